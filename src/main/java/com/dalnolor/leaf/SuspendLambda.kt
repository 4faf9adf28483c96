/*
 * Declares the two members every lambda of this shape must provide; arity is accepted but not
 * stored.
 */
package com.dalnolor.leaf

/**
 * The base of a suspend lambda as the compiler writes it (the stdlib's own is internal): create
 * makes a fresh copy that carries the same captures, and invokeSuspend runs the body.
 */
abstract class SuspendLambda(@Suppress("UNUSED_PARAMETER") arity: Int) {
    abstract fun create(value: Any?): SuspendLambda

    abstract suspend fun invokeSuspend(result: Any?): Any?
}
