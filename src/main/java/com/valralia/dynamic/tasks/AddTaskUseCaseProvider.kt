/*
 * Looks up an AddTaskUseCase through Koin on every call, so the object can be passed wherever a ()
 * -> AddTaskUseCase? is accepted, such as Kotlin's lazy. The qualifier and the parameter lambda
 * are stored once and passed to each lookup unchanged.
 */
package com.valralia.dynamic.tasks

import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AddTaskUseCaseProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<AddTaskUseCase?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): AddTaskUseCase? {
        // A scope component resolves from its own scope, and any other component uses the Koin
        // root scope.
        return if (component is KoinScopeComponent) {
            component.scope.get(AddTaskUseCase::class, qualifier, parameters)
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                AddTaskUseCase::class,
                qualifier,
                parameters
            )
        }
    }

}
