/*
 * Runs the cache-loading use case in the caller's coroutine scope and hands its Either straight
 * back, so any failure reaches the caller unchanged.
 */
package com.valralia.dynamic.tasks

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.usecase.cache.LoadAllCacheUseCase
import com.valralia.dynamic.models.domain.cache.CacheKeyEnum
import kotlinx.coroutines.CoroutineScope

/**
 * Reloads the caches for the supplied keys.
 */
internal suspend fun CoroutineScope.reloadCache(
    viewModel: TaskQueueViewModel,
    cacheKeyEnum: List<CacheKeyEnum>,
): Either<Failure, Unit> {
    // Every reload is marked mandatory, and the key list is forwarded as given.
    return viewModel.loadAllCacheUseCase.invoke(this, LoadAllCacheUseCase.Params(mandatory = true, parameters = cacheKeyEnum))
}
