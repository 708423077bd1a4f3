/*
 * Gets a BleClient from Koin each time it is invoked, acting as a () -> BleClient? function.
 * Nothing is cached here, so whether repeated calls share one client depends on how the Koin
 * definition was registered.
 */
package com.valralia.dynamic.tasks

import com.valralia.platform.ble.chat.BleClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BleClientProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<BleClient?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): BleClient? {
        // Components that own a scope use it. Plain components go to the global root scope, so
        // scoped definitions are only visible in the first branch.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                BleClient::class,
                qualifier,
                parameters
            )
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                BleClient::class,
                qualifier,
                parameters
            )
        }
    }

}
