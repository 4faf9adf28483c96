/*
 * Either a success value in Ok or an error value in Err, covariant in both.
 */
package com.dalnolor.root.model

sealed interface Result<out T, out E> {
    data class Ok<T>(val value: T) : Result<T, Nothing>
    data class Err<E>(val value: E) : Result<Nothing, E>
}
