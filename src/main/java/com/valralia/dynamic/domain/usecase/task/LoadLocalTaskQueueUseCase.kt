/*
 * Reads the whole local queue from TaskDBRepository in insertion order and wraps it as Right; a
 * database or decoding error thrown by the read becomes Left.
 */
package com.valralia.dynamic.domain.usecase.task

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.core.models.either
import com.valralia.core.models.toRight
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import kotlinx.coroutines.CoroutineScope

/**
 * Every task of the local queue.
 */
class LoadLocalTaskQueueUseCase(private val taskDBRepository: TaskDBRepository) {

    /**
     * Carries no fields; invoke ignores it.
     */
    class Params

    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, List<TaskLocalUI>> =
        either { taskDBRepository.loadTasks().toRight() }
}
