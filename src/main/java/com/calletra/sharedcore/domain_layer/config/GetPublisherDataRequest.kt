/*
 * Fetches publisher data asynchronously, with invoke launching a coroutine on the injected scope
 * and dispatcher. It asks ManagerRepository for the publisher info, passing the SDK key and flags
 * from R89SDKCommon, then routes the result to the matching callback.
 */
package com.calletra.sharedcore.domain_layer.config

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.domain_layer.repositories.ManagerRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GetPublisherDataRequest(private val scope: CoroutineScope,
                                       private val dispatcher: CoroutineDispatcher,
                                       private val managerRepository: ManagerRepository) {
    operator fun invoke(pubId: String,
                        onSuccess: (PublisherData) -> Unit,
                        onFailure: (Throwable) -> Unit) {
        // Returns at once; callbacks run inside the launched coroutine, and a cancelled scope
        // calls neither.
        scope.launch(dispatcher) {
            // Key and flags are read when the coroutine runs, not when invoke is called.
            managerRepository.getPublisherInfo(pubId, R89SDKCommon.sdkApiKey, R89SDKCommon.isDebug, R89SDKCommon.isIOS).also {
                it.onSuccess(onSuccess)
                it.onFailure(onFailure)
            }
        }
    }
}
