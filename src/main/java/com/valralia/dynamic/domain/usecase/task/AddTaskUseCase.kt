/*
 * Encodes the task as JSON, posts it to the server's /tasks path and decodes the returned id; any
 * thrown error comes back as a Left Failure through either.
 */
package com.valralia.dynamic.domain.usecase.task

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.core.models.either
import com.valralia.core.models.toRight
import com.valralia.dynamic.domain.usecase.taskServerCall
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import java.net.http.HttpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Posts a task to the task server at [serverUrl].
 */
class AddTaskUseCase(private val serverUrl: String, private val json: Json) {

    /**
     * Serialized as the request body; with the module's Json, which sets encodeDefaults, isHidden
     * and sync are sent even when left false.
     */
    @Serializable
    data class Params(
        val name: String,
        val taskTypeGuid: String,
        val parameters: List<TaskParameterUI>,
        val isHidden: Boolean = false,
        val sync: Boolean = false,
    )

    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, CompletedTaskUI> = either {
        val request = HttpRequest.newBuilder()
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json.encodeToString(params)))
        /**
         * taskServerCall throws on a non-2xx answer, and an answer that doesn't decode throws too;
         * both end as Left.
         */
        json.decodeFromString<CompletedTaskUI>(taskServerCall(request, "/tasks", serverUrl)).toRight()
    }
}
