package com.valralia.core.models

sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()
}

data class Failure(val message: String)

fun <T> T.toRight(): Either<Nothing, T> = Either.Right(this)

/**
 * Runs [block]; an error it throws becomes a Left(Failure) with the error's message.
 */
suspend fun <T> either(block: suspend () -> Either<Failure, T>): Either<Failure, T> = try {
    block()
} catch (e: Exception) {
    Either.Left(Failure(e.message ?: e.toString()))
}
