/*
 * Gets a Settings key-value store from Koin each time the object is invoked, serving as a () ->
 * Settings? function. Each lookup reuses the qualifier and parameter lambda captured at
 * construction.
 */
package com.valralia.dynamic.tasks

import com.russhwolf.settings.Settings
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SettingsProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<Settings?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): Settings? {
        // A scope component supplies its own scope. Any other component falls back to the root
        // scope of the Koin instance behind it.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                Settings::class,
                qualifier,
                parameters
            )
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                Settings::class,
                qualifier,
                parameters
            )
        }
    }

}
