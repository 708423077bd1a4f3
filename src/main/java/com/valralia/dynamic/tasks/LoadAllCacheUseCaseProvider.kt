/*
 * Gets a LoadAllCacheUseCase from Koin each time it is invoked, as a no-argument function
 * returning that type. The constructor arguments are captured once and applied unchanged to every
 * lookup, so a different qualifier needs a different provider object.
 */
package com.valralia.dynamic.tasks

import com.valralia.dynamic.domain.usecase.cache.LoadAllCacheUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoadAllCacheUseCaseProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<LoadAllCacheUseCase?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): LoadAllCacheUseCase? {
        // Scope-aware components resolve within their own scope, so definitions registered only
        // there are found. Other components use the root scope.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                LoadAllCacheUseCase::class,
                qualifier,
                parameters
            )
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                LoadAllCacheUseCase::class,
                qualifier,
                parameters
            )
        }
    }

}
