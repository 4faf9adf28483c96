/*
 * Holds an API error message, with a status code that defaults to 0.
 */
package com.dalnolor.root.model

data class ApiErr(
    val statusCode: Int = 0,
    val message: String,
)
