// Stand-in for the UTS runtime (package io.dcloud.uts) that loads this plugin in the host app. It is
// not served by any registry, so this file holds only the members that the module and its page call.
package io.dcloud.uts

import android.app.ActivityThread
import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.lang.reflect.Modifier

open class UTSObject

/** A JS object: keys set by `_uO`, or fields declared on a subclass; both are read by key. */
open class UTSJSONObject {
    internal val entries = LinkedHashMap<String, Any?>()

    private fun fields() = generateSequence<Class<*>>(javaClass) { it.superclass }
        .takeWhile { it != UTSJSONObject::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !it.isSynthetic && !Modifier.isStatic(it.modifiers) }

    operator fun get(key: String): Any? {
        if (entries.containsKey(key)) return entries[key]
        return fields().firstOrNull { it.name == key }?.let { it.isAccessible = true; it.get(this) }
    }

    override fun toString(): String =
        (entries.keys + fields().map { it.name }).distinct().joinToString(", ", "{", "}") { "$it: ${get(it)}" }
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { entries.putAll(pairs) }

open class UTSArray<T> : ArrayList<T>() {
    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }

    fun splice(start: Number, deleteCount: Number): UTSArray<T> {
        val removed = UTSArray<T>()
        repeat(minOf(deleteCount.toInt(), size - start.toInt())) { removed.add(removeAt(start.toInt())) }
        return removed
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** JS Map: insertion-ordered; `Map(_uA(_uA(key, value), …))` starts it with those entries. */
open class Map<K, V>() {
    private val entries = LinkedHashMap<K, V>()

    @Suppress("UNCHECKED_CAST")
    constructor(pairs: UTSArray<out UTSArray<*>>) : this() {
        pairs.forEach { entries[it[0] as K] = it[1] as V }
    }

    fun get(key: K): V? = entries[key]
    fun set(key: K, value: V) { entries[key] = value }
    fun has(key: K): Boolean = entries.containsKey(key)
    fun delete(key: K): Boolean = entries.remove(key) != null
    fun clear() = entries.clear()
}

/** A JS function handed to Kotlin; `fnJS` is the slot where Kotlin caches its wrapper of it. */
abstract class UTSCallback {
    open var fnJS: Any? = null
    abstract fun invoke(vararg args: Any?): Any?
}

/** Keeps the instances handed to JS; the handle is what the page holds instead of the object. */
object UTSBridge {
    private val instances = ArrayList<Any>()

    fun registerJavaScriptClassInstance(instance: Any): Int {
        instances.add(instance)
        return instances.size - 1
    }

    fun getJavaScriptClassInstance(handle: Int): Any? = instances.getOrNull(handle)
}

open class UTSPromise<T> internal constructor(internal val deferred: Deferred<T>) {
    companion object {
        fun <T> resolve(value: T): UTSPromise<T> = UTSPromise(CompletableDeferred(value))
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred

object Date {
    fun now(): Number = System.currentTimeMillis()
}

/** JS `Number.prototype.toString(radix)` for whole numbers. */
fun Number.toString(radix: Number): String = java.lang.Long.toString(this.toLong(), radix.toInt())

fun numberEquals(a: Number?, b: Number?): Boolean = if (a == null || b == null) a == b else a.toDouble() == b.toDouble()

object UTSAndroid {
    /** The host application's context. */
    fun getAppContext(): Context? = ActivityThread.currentApplication()
}

object console {
    fun info(vararg args: Any?) = println(args.joinToString(" "))
    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}
