package app.reflect

import app.classref.KClassRef
import kotlin.jvm.internal.Reflection
import kotlin.jvm.internal.ClassBasedDeclarationContainer

val <T : Any> KClassRef<T>.java: Class<T>
    get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

/**
 * For a primitive class, returns the boxed wrapper instead (int gives java.lang.Integer). Any
 * other class is returned unchanged.
 */
val <T : Any> KClassRef<T>.javaObjectType: Class<T>
    get() {
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        // Only primitive classes are mapped. Arrays and reference types pass through as they are.
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }
        val name = jClass.name
        return when (name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            else -> jClass
        } as Class<T>
    }

val <T : Any> Class<T>.kotlin: KClassRef<T>
    get() = Reflection.getOrCreateKotlinClass(this)
