/*
 * Plain stand-in for the Result types of the bundled ad SDK (com.draratix.android.sdk.utility,
 * not the real SDK): a parse result is a success holding its value or an error with a message.
 */
package com.draratix.android.sdk.utility

sealed class Result<out T>

class SuccessResult<out T>(val result: T) : Result<T>()

class ErrorResult(val message: String, val code: Int, val exception: Throwable?) : Result<Nothing>()
