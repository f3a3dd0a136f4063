/*
 * Keeps a device id for ad inspection in the key value store, and at construction passes any
 * stored non-empty id to the subclass's registerDeviceAsATestDevice. Subclasses supply the id
 * lookup and the registration, while setSimpleDataStoreDeviceId saves an id without registering
 * it.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

abstract class CommandOpenAdInspector(private val simpleDataStore: ISimpleDataSave) : CheatScreenCommand {
    private var simpleDataStoreDeviceId: String = ""

    init {
        simpleDataStoreDeviceId =
            simpleDataStore.getString(AD_INSPECTOR_DEVICE_ID, "") ?: ""
        // A null or empty stored id means none was saved, so nothing is registered.
        if (simpleDataStoreDeviceId.isNotEmpty()) {
            registerDeviceAsATestDevice(simpleDataStoreDeviceId)
        }
    }

    protected fun setSimpleDataStoreDeviceId(deviceId: String) {
        simpleDataStore
            .edit()
            .putString(AD_INSPECTOR_DEVICE_ID, deviceId)
            .apply()
        simpleDataStoreDeviceId = deviceId
    }

    override fun isFullScreenCommand() = false

    abstract fun tryToGetDeviceID(): String

    abstract fun registerDeviceAsATestDevice(id: String)

    companion object {
        const val TAG = "COMMAND_AD_INSPECTOR"
        const val AD_INSPECTOR_DEVICE_ID = "r89_test_device_id"
    }
}
