/*
 * Gets the TaskDBRepository from Koin whenever the object is invoked, so a caller can hold the
 * lookup as a function and run it later. The qualifier and parameter lambda are fixed at
 * construction, and every call repeats the resolution instead of caching a result.
 */
package com.valralia.dynamic.tasks

import com.valralia.dynamic.domain.repository.TaskDBRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TaskDBRepositoryProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<TaskDBRepository?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): TaskDBRepository? {
        // Uses the component's own scope when it has one, and otherwise the root scope, which
        // holds only definitions registered outside any scope.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                TaskDBRepository::class,
                qualifier,
                parameters
            )
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                TaskDBRepository::class,
                qualifier,
                parameters
            )
        }
    }

}
