/*
 * Maps a KClass to the boxed Java class when its underlying class is primitive. Non-primitive
 * classes are returned as they are.
 */
package app.reflect

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass
import java.lang.Boolean as JBoolean
import java.lang.Character as JCharacter
import java.lang.Byte as JByte
import java.lang.Short as JShort
import java.lang.Integer as JInteger
import java.lang.Float as JFloat
import java.lang.Long as JLong
import java.lang.Double as JDouble
import java.lang.Void as JVoid

/**
 * The receiver is cast to ClassReference, so this only works for KClass instances of that type.
 */
val <T: Any> KClass<T>.javaObjectType: Class<T>
    get() = ((this as ClassReference).jClass as Class<T>).let { clazz ->
        if (!clazz.isPrimitive) return clazz

        // For example, Int::class has the primitive class "int" and maps to java.lang.Integer. Any
        // unlisted primitive name falls through unchanged.
        when (clazz.name) {
            "boolean" -> JBoolean::class.java
            "char" -> JCharacter::class.java
            "byte" -> JByte::class.java
            "short" -> JShort::class.java
            "int" -> JInteger::class.java
            "float" -> JFloat::class.java
            "long" -> JLong::class.java
            "double" -> JDouble::class.java
            "void" -> JVoid::class.java
            else -> clazz
        } as Class<T>
    }
