package com.valralia.dynamic.domain.usecase.cache

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.core.models.either
import com.valralia.core.models.toRight
import com.valralia.dynamic.domain.usecase.taskServerCall
import com.valralia.dynamic.models.domain.cache.CacheKeyEnum
import java.io.File
import java.io.IOException
import java.net.http.HttpRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches each key's content from the task server at [serverUrl] and stores it in [cacheDir], one
 * file per key. A key that fails ends the load when [Params.mandatory], and is skipped otherwise.
 */
class LoadAllCacheUseCase(private val serverUrl: String, private val cacheDir: File) {

    class Params(val mandatory: Boolean, val parameters: List<CacheKeyEnum>)

    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, Unit> = either {
        cacheDir.mkdirs()
        params.parameters.forEach { key ->
            try {
                File(cacheDir, key.name).writeText(taskServerCall(HttpRequest.newBuilder().GET(), "/cache/${key.name}", serverUrl))
            } catch (e: IOException) {
                if (params.mandatory) throw e
            }
        }
        Unit.toRight()
    }
}
