package com.valralia.dynamic.tasks

import com.russhwolf.settings.Settings
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Deferred lookup of Settings: constructing this does no Koin work, and resolution happens in
 * invoke.
 */
class SettingsProvider(
    thisInject: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<Settings?> {

    private val thisInject: KoinComponent = thisInject
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): Settings? {
        val thisGet = thisInject
        val qualifierIv = qualifier
        val parametersIv = parameters
        // Scoped components resolve through their own scope; the root scope covers components that
        // have none.
        return if (thisGet is KoinScopeComponent) {
            thisGet.scope.get(
                Settings::class,
                qualifierIv,
                parametersIv
            )
        } else {
            thisGet.getKoin().scopeRegistry.rootScope.get(
                Settings::class,
                qualifierIv,
                parametersIv
            )
        }
    }

}
