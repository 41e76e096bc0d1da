/*
 * Builds an Either typed on both sides, so a Left or Right fits where Either<L, R> is expected.
 */
package com.pelvitro.iu.helpers

import arrow.core.Either

/**
 * Either.left and Either.right with both sides named, as ReactiveHelpers calls them.
 */
fun <L, R> Either.Companion.left(left: L): Either<L, R> = Either.Left(left)

fun <L, R> Either.Companion.right(right: R): Either<L, R> = Either.Right(right)
