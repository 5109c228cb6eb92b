package com.ralvemex.miniplaylet.utils

/** The answer session of the quiz: reset() closes the current one and starts the next. */
class SongSessionManager private constructor() {
    /** Number of the current answer session, counted from 0. */
    var session = 0
        private set

    fun reset() {
        session++
    }

    companion object {
        private val instance = SongSessionManager()

        fun get(): SongSessionManager = instance
    }
}
