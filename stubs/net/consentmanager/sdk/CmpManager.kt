// Stand-in for the consentmanager SDK's CmpManager (consent management platform), which no
// registry here serves. The consent layer is a plain dialog with "Accept" and "Reject" shown over
// an Activity; the choice is stored under the IAB TCF and US Privacy keys of the default
// SharedPreferences, where ad SDKs read it.
package net.consentmanager.sdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.WindowManager
import java.lang.ref.WeakReference
import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback
import net.consentmanager.sdk.common.callbacks.OnCloseCallback
import net.consentmanager.sdk.common.callbacks.OnErrorCallback
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback
import net.consentmanager.sdk.common.callbacks.OnOpenCallback
import net.consentmanager.sdk.consentlayer.model.CmpConfig
import net.consentmanager.sdk.consentlayer.model.CmpUIConfig
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent

class CmpManager private constructor(
    private val appContext: Context,
    val config: CmpConfig,
    private val openCallback: OnOpenCallback,
    private val closeCallback: OnCloseCallback,
    private val notOpenedCallback: OnNotOpenedCallback,
    private val errorCallback: OnErrorCallback,
    private val buttonClickedCallback: OnButtonClickedCallback,
) {
    private var dialog: AlertDialog? = null

    /** Shows the consent layer, unless a choice is already stored. */
    fun initialize(context: Context): CmpManager {
        onMain {
            if (prefs(context).contains(KEY_TC_STRING)) {
                notOpenedCallback.onConsentLayerNotOpened()
            } else {
                show(context)
            }
        }
        return this
    }

    fun openConsentLayer(context: Context) {
        onMain { show(context) }
    }

    /** The stored TC string, or "" when no choice has been made. */
    fun exportCmpString(): String = prefs(appContext).getString(KEY_TC_STRING, null) ?: ""

    /**
     * Shows over [context] when it is an Activity, else over the resumed Activity of the app, if
     * any is known, else as an application overlay window.
     */
    private fun show(context: Context) {
        if (dialog?.isShowing == true) return
        val activity = (context as? Activity ?: ResumedActivity.get())?.takeUnless { it.isFinishing || it.isDestroyed }
        val appName = config.appName.ifEmpty { "This app" }
        dialog = AlertDialog.Builder(activity ?: appContext)
            .setTitle("Privacy")
            .setMessage("$appName and its partners would like to store and use data on this device to show ads.")
            .setPositiveButton("Accept") { _, _ -> choose(accepted = true) }
            .setNegativeButton("Reject") { _, _ -> choose(accepted = false) }
            .setCancelable(!CmpUIConfig.activityPreventBackPress)
            .setOnCancelListener { buttonClickedCallback.onButtonClicked(CmpButtonEvent.Close) }
            .setOnDismissListener {
                dialog = null
                closeCallback.onConsentLayerClosed()
            }
            .create()
            .apply { if (activity == null) window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) }
            .also { it.show() }
        openCallback.onConsentLayerOpened()
    }

    private fun choose(accepted: Boolean) {
        // Only gdprApplies, the TC string and the US Privacy string are written. A TCF CMP also
        // stores keys such as IABTCF_PurposeConsents and IABTCF_VendorConsents, so ad SDKs that
        // read those find them absent here.
        val saved = prefs(appContext).edit()
            .putInt(KEY_GDPR_APPLIES, 1)
            .putString(KEY_TC_STRING, tcString(accepted))
            .putString(KEY_US_PRIVACY, if (accepted) "1YNN" else "1YYN")
            .commit()
        buttonClickedCallback.onButtonClicked(if (accepted) CmpButtonEvent.AcceptAll else CmpButtonEvent.RejectAll)
        if (!saved) errorCallback.onErrorOccurred(CmpError.ConsentReadWriteError, "The consent choice could not be stored")
    }

    /** Encodes the choice, the CMP id, the language and the time (in seconds). */
    private fun tcString(accepted: Boolean): String {
        // The dotted text is Base64-encoded as it is, not packed into the TCF bit fields, so a
        // reader that parses IABTCF_TCString as a TCF string cannot read it.
        val raw = "1.${config.id}.${config.language}.${if (accepted) 1 else 0}.${System.currentTimeMillis() / 1000}"
        return Base64.encodeToString(raw.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    companion object {
        private const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"
        private const val KEY_TC_STRING = "IABTCF_TCString"
        private const val KEY_US_PRIVACY = "IABUSPrivacy_String"

        @JvmStatic
        fun createInstance(
            context: Context,
            config: CmpConfig,
            openCallback: OnOpenCallback,
            closeCallback: OnCloseCallback,
            notOpenedCallback: OnNotOpenedCallback,
            errorCallback: OnErrorCallback,
            buttonClickedCallback: OnButtonClickedCallback,
        ): CmpManager {
            ResumedActivity.watch(context)
            return CmpManager(
                context.applicationContext ?: context,
                config,
                openCallback,
                closeCallback,
                notOpenedCallback,
                errorCallback,
                buttonClickedCallback,
            )
        }

        /** Forgets the stored choice. */
        @JvmStatic
        fun reset(context: Context) {
            prefs(context).edit()
                .remove(KEY_GDPR_APPLIES)
                .remove(KEY_TC_STRING)
                .remove(KEY_US_PRIVACY)
                .apply()
        }

        /** The default SharedPreferences, as PreferenceManager.getDefaultSharedPreferences names them. */
        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

        private fun onMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
        }
    }

    /** Keeps the app's resumed Activity, so the layer can be shown when given the Application. */
    private object ResumedActivity : Application.ActivityLifecycleCallbacks {
        private var application: Application? = null
        private var current: WeakReference<Activity>? = null

        fun watch(context: Context) {
            val app = context.applicationContext as? Application ?: return
            if (app !== application) {
                application?.unregisterActivityLifecycleCallbacks(this)
                app.registerActivityLifecycleCallbacks(this)
                application = app
                current = null
            }
            if (context is Activity) current = WeakReference(context)
        }

        fun get(): Activity? = current?.get()

        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (current?.get() === activity) current = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
