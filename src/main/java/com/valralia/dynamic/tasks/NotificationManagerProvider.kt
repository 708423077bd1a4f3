/*
 * Gets this package's NotificationManager interface, not Android's class, from Koin each time it
 * is invoked. The provider holds only the lookup inputs, so each call asks Koin again rather than
 * keeping an instance.
 */
package com.valralia.dynamic.tasks

import com.valralia.dynamic.manager.api.NotificationManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class NotificationManagerProvider(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<NotificationManager?> {

    private val component: KoinComponent = component
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): NotificationManager? {
        // A component with its own scope is asked directly. Other components go through their Koin
        // instance's scope registry to the root scope.
        return if (component is KoinScopeComponent) {
             component.scope.get(
                NotificationManager::class,
                qualifier,
                parameters
            )
        } else {
             component.getKoin().scopeRegistry.rootScope.get(
                NotificationManager::class,
                qualifier,
                parameters
            )
        }
    }

}
