/*
 * Extension properties convert between Kotlin KClass and Java Class objects. Two of them cast the
 * receiver to the Kotlin runtime's ClassBasedDeclarationContainer and read its jClass. The third
 * asks Reflection for a KClass.
 */
package app.reflect

import kotlin.jvm.internal.Reflection
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import java.lang.Boolean as JavaLangBoolean
import java.lang.Byte as JavaLangByte
import java.lang.Double as JavaLangDouble
import java.lang.Float as JavaLangFloat
import java.lang.Long as JavaLangLong
import java.lang.Short as JavaLangShort

/**
 * The cast throws ClassCastException for a KClass that is not a ClassBasedDeclarationContainer.
 */
val <T : Any> KClass<T>.java: Class<T>
    get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }
        // Only primitive classes reach this point. Each is mapped by name to its boxed wrapper;
        // for example int becomes Integer and void becomes Void. An unlisted name falls back to
        // the primitive class itself.
        val name = jClass.name
        return when (name) {
            "boolean" -> JavaLangBoolean::class.java
            "char" -> Character::class.java
            "byte" -> JavaLangByte::class.java
            "short" -> JavaLangShort::class.java
            "int" -> Integer::class.java
            "float" -> JavaLangFloat::class.java
            "long" -> JavaLangLong::class.java
            "double" -> JavaLangDouble::class.java
            "void" -> Void::class.java
            else -> jClass
        } as Class<T>
    }

val <T : Any> Class<T>.kotlin: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
