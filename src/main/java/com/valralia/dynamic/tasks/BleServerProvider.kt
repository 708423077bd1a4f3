/*
 * Gets a BleServer from Koin each time it is invoked, acting as a () -> BleServer? function.
 * Nothing is kept between calls, so whether one server instance is shared depends on how its Koin
 * definition was registered.
 */
package com.valralia.dynamic.tasks

import com.valralia.platform.ble.chat.BleServer
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BleServerProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<BleServer?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): BleServer? {
        // Picks the component's own scope when it has one, and otherwise the root scope of the
        // component's Koin instance.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                BleServer::class,
                qualifier,
                parameters
            )
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                BleServer::class,
                qualifier,
                parameters
            )
        }
    }

}
