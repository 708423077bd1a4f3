/*
 * Gets a LoadLocalTaskQueueUseCase from Koin whenever the object is invoked, acting as a () ->
 * LoadLocalTaskQueueUseCase? function. The captured qualifier selects among several definitions of
 * the type, and the optional parameter lambda is passed unchanged with each lookup.
 */
package com.valralia.dynamic.tasks

import com.valralia.dynamic.domain.usecase.task.LoadLocalTaskQueueUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoadLocalTaskQueueUseCaseProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<LoadLocalTaskQueueUseCase?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): LoadLocalTaskQueueUseCase? {
        // The lookup goes through the component's own scope when it implements KoinScopeComponent,
        // and otherwise through the root scope of its Koin instance.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                LoadLocalTaskQueueUseCase::class,
                qualifier,
                parameters
            )
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                LoadLocalTaskQueueUseCase::class,
                qualifier,
                parameters
            )
        }
    }

}
