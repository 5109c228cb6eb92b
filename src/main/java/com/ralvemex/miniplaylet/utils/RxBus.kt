package com.ralvemex.miniplaylet.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** An app-wide event bus: what is posted reaches the observers of its class subscribed at that time. */
class RxBus private constructor() {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    class RxEvent(val msg: String)

    companion object {
        private val instance = RxBus()

        fun get(): RxBus = instance
    }
}
