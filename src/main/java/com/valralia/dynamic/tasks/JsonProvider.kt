package com.valralia.dynamic.tasks

import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class JsonProvider(
    thisInject: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<Json?> {

    private val thisInject: KoinComponent = thisInject
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    /**
     * Each call returns whatever Koin yields for Json and the given qualifier.
     */
    override operator fun invoke(): Json? {
        val thisGet = thisInject
        val qualifierIv = qualifier
        val parametersIv = parameters
        // Using the component's scope when present keeps any scope-specific Json definition in
        // effect; otherwise the root definition is used.
        return if (thisGet is KoinScopeComponent) {
            thisGet.scope.get(
                Json::class,
                qualifierIv,
                parametersIv
            )
        } else {
            thisGet.getKoin().scopeRegistry.rootScope.get(
                Json::class,
                qualifierIv,
                parametersIv
            )
        }
    }

}
