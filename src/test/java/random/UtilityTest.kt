/*
 * Checks helper code without an emulator. StorageRandom is compared with a java.util.Random seeded
 * the same way, and ThreadLocalRandomProvider's range checks are exercised. The app.reflect
 * mappings are compared with Kotlin's own, the numbered function interfaces are checked for arity,
 * and signUrl is checked against CoolTools.method04. UtilityAppTest runs under Robolectric to
 * check what application start sets up and how VIP status follows the saved user.
 */
package random

import app.function.*
import app.reflect.java
import app.reflect.javaObjectType
import app.reflect.kotlin
import app.sdk.*
import com.goodc.c.CoolTools
import com.ralvemex.miniplaylet.AppTestBase
import com.ralvemex.miniplaylet.mvp.model.UserBean
import com.tendcloud.tenddata.TCAgent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import random.threadlocal.ThreadLocalRandomProvider
import java.util.concurrent.ThreadLocalRandom
import kotlin.jvm.javaObjectType as std

class UtilityTest {
    /** StorageRandom draws from its held Random (top bits, caller's array); the thread's random; empty ranges throw. */
    @Test
    fun randoms() {
        // The reference Random has seed 7 too and is drawn in the same order as r, so each
        // assertion below compares matching draws and reordering them would break the test.
        val r = StorageRandom().apply { delegate().setSeed(7) }
        val ref = java.util.Random(7)
        assertEquals(ref.nextInt(), r.nextInt())
        // Eight bits are the top eight of the next int: the int shifted right by 24.
        assertEquals(ref.nextInt() ushr 24, r.nextBits(8))
        val a = ByteArray(5)
        assertSame(a, r.nextBytes(a))
        assertArrayEquals(ByteArray(5).also { ref.nextBytes(it) }, a)
        assertEquals(0, r.nextBits(0))
        val t = ThreadLocalRandomProvider()
        assertSame(ThreadLocalRandom.current(), t.delegate())
        // Each call asks for an empty range, such as the 5 to 5 range or a bound of 0, and must
        // throw IllegalArgumentException.
        for (f in listOf({ t.nextInt(5, 5) }, { t.nextLong(5L, 5L) }, { t.nextLong(0L) }, { t.nextDouble(0.0) }))
            assertThrows(IllegalArgumentException::class.java) { f() }
    }

    /** Mappings agree with Kotlin's on real KClass/Class; function interfaces extend kotlin.Function; signUrl's timestamp. */
    @Test
    fun reflectAndFunctions() {
        for (k in listOf(Boolean::class, Char::class, Byte::class, Short::class, Int::class, Float::class, Long::class,
                Double::class, String::class, IntArray::class)) {
            // k.std is Kotlin's own javaObjectType, imported under another name so it can be
            // compared with app.reflect's.
            assertEquals(k.std, k.javaObjectType)
            assertEquals(k, k.java.kotlin)
        }
        assertSame(Integer.TYPE, Integer.TYPE.kotlin.java)
        listOf(NullaryFunction::class, UnaryFunction::class, BinaryFunction::class, TernaryFunction::class,
            QuaternaryFunction::class, QuinaryFunction::class, SenaryFunction::class, SeptenaryFunction::class,
            OctonaryFunction::class, NonaryFunction::class, DecaFunction::class, UndecaFunction::class, DodecaFunction::class
        ).forEachIndexed { n, k -> assertTrue(Function::class.java.isAssignableFrom(k.java) && k.java.typeParameters.size == n + 1) }
        // signUrl takes the timestamp as a Long and must sign exactly as method04 does with its
        // decimal string.
        assertEquals(CoolTools.method04("c", "1700000000123", "s"), CoolToolsWrapper.signUrl("c", 1700000000123L, "s"))
    }
}

@RunWith(RobolectricTestRunner::class)
class UtilityAppTest : AppTestBase() {
    /** MintsApplication starts TalkingData and CoolTools; getVipStatus follows AuthManager's user. */
    @Test
    fun appStartAndVip() {
        val app = RuntimeEnvironment.getApplication()
        // Application start must have handed TalkingData the application with channel "official"
        // and given CoolTools the same application.
        assertTrue(TCAgent.context === app && TCAgent.channel == "official" && CoolTools.application === app)
        for (vip in listOf(false, true)) {
            // Saving a user whose isVip is true must make getVipStatus return 1, and false must
            // make it return 0.
            AuthManager.getInstance().saveUser(UserBean(UserBean.UserMsgBean(isVip = vip)))
            assertEquals(if (vip) 1 else 0, VipStatusProvider.getVipStatus())
        }
    }
}
