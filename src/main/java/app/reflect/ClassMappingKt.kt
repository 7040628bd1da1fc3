package app.reflect

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

/**
 * Maps primitive classes to their boxed wrappers, e.g. Int::class gives java.lang.Integer instead
 * of int; other classes return unchanged.
 */
val <T: Any> KClass<T>.javaObjectType: Class<T>
    get() = ((this as ClassReference).jClass as Class<T>).let { clazz ->
        if (!clazz.isPrimitive) return clazz

        // Primitive class names are keyword names such as "int"; void maps to Void.
        when (clazz.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            else -> clazz
        } as Class<T>
    }
