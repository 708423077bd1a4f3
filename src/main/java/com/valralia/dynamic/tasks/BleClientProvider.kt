package com.valralia.dynamic.tasks

import com.valralia.platform.ble.chat.BleClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BleClientProvider(
    thisInject: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
) : Function0<BleClient?> {

    private val thisInject: KoinComponent = thisInject
    private val qualifier: Qualifier? = qualifier
    private val parameters: (() -> ParametersHolder)? = parameters
    /**
     * Called on demand; repeated calls resolve again rather than reusing a stored instance.
     */
    override operator fun invoke(): BleClient? {
        val thisGet = thisInject
        val qualifierIv = qualifier
        val parametersIv = parameters
        // BleClient comes from the component's scope if it has one, so scope-bound definitions are
        // used; otherwise the root scope supplies it.
        return if (thisGet is KoinScopeComponent) {
            thisGet.scope.get(
                BleClient::class,
                qualifierIv,
                parametersIv
            )
        } else {
            thisGet.getKoin().scopeRegistry.rootScope.get(
                BleClient::class,
                qualifierIv,
                parametersIv
            )
        }
    }

}
