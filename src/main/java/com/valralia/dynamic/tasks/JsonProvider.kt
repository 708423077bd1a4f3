/*
 * Gets the Json configuration from Koin whenever the object is called, so callers can defer the
 * lookup until first use. The same qualifier and parameter lambda are sent with every request, and
 * each call repeats the lookup.
 */
package com.valralia.dynamic.tasks

import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class JsonProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<Json?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): Json? {
        // A KoinScopeComponent carries its own scope. For any other component the lookup falls
        // back to the root scope.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                Json::class,
                qualifier,
                parameters
            )
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                Json::class,
                qualifier,
                parameters
            )
        }
    }

}
