package app.classref

/** The Kotlin class reference that app.reflect maps to and from Java classes. */
typealias KClassRef<T> = kotlin.reflect.KClass<T>
