/*
 * Supplies a Kotlin Random whose calls all go to the calling thread's ThreadLocalRandom.
 */
package random.threadlocal

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.DelegatingRandom

class ThreadLocalRandomProvider() : DelegatingRandom() {
    /**
     * Looked up on each call, not cached, because ThreadLocalRandom.current() belongs to the
     * calling thread.
     */
    override fun delegate(): Random {
        return ThreadLocalRandom.current()
    }
    override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }
    /**
     * Range overloads pass straight through; ThreadLocalRandom throws IllegalArgumentException
     * when from is not below until.
     */
    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }
    override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }
    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }
}
