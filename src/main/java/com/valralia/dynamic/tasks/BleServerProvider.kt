package com.valralia.dynamic.tasks

import com.valralia.platform.ble.chat.BleServer
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Lazy provider for BleServer; the qualifier and parameters captured here apply to every lookup.
 */
class BleServerProvider(
    thisInject: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<BleServer?> {

    private val thisInject: KoinComponent = thisInject
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    override operator fun invoke(): BleServer? {
        val thisGet = thisInject
        val qualifierIv = qualifier
        val parametersIv = parameters
        // A KoinScopeComponent resolves BleServer from its own scope; other components use the
        // root scope of their Koin instance.
        return if (thisGet is KoinScopeComponent) {
            thisGet.scope.get(
                BleServer::class,
                qualifierIv,
                parametersIv
            )
        } else {
            thisGet.getKoin().scopeRegistry.rootScope.get(
                BleServer::class,
                qualifierIv,
                parametersIv
            )
        }
    }

}
