package com.valralia.core.architecture

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.core.models.either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.container
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

abstract class BaseScreenModel<S : Any, E : Any>(initialState: S) : ScreenModel, ContainerHost<S, E>, KoinComponent {

    override val container: Container<S, E> = screenModelScope.container(initialState)

    val state: S get() = container.stateFlow.value

    /** The latest message of setSuccess or setError. */
    val notices = Notices()

    /** Set by setStatus; the screen shows progress while it is true or an operation runs. */
    val loading = MutableStateFlow(false)
    val operations = MutableStateFlow(0)

    /**
     * Runs [operation] off the UI thread, then hands its result to [success] or [failure]. A thrown
     * error counts as a failure.
     */
    fun <T> launchOperation(
        operation: suspend CoroutineScope.() -> Either<Failure, T>,
        success: (T) -> Unit = {},
        failure: (Failure) -> Unit = { setError(it.message) },
    ): Job = screenModelScope.launch {
        operations.update { it + 1 }
        val result = try {
            either { withContext(Dispatchers.IO, operation) }
        } finally {
            operations.update { it - 1 }
        }
        when (result) {
            is Either.Left -> failure(result.value)
            is Either.Right -> success(result.value)
        }
    }

    /** Reduces at once, so it can be called where nothing suspends, such as a success callback. */
    fun SimpleSyntax<S, E>.reduceLocal(reducer: IntentContext<S>.() -> S) = runBlocking { reduce(reducer) }

    fun setStatus(status: Boolean) {
        loading.value = status
    }

    fun setError(message: String) = notices.error(message)

    fun setSuccess(message: String) = notices.success(message)
}
