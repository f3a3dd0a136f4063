/*
 * Starts the cheat screen activity from the application context whenever showCheatScreen is
 * invoked; the interceptor is only passed up to the base listener.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import android.app.Application
import android.content.Intent
import com.calletra.sharedcore.domain_layer.cheat_screen.CheatScreenOpenListener
import com.calletra.sharedcore.domain_layer.input_interceptor.R89GlobalInputInterceptor

class CheatScreenOpenListenerAndroidImpl(
    private val context: Application,
    interceptor: R89GlobalInputInterceptor) : CheatScreenOpenListener(interceptor) {

    override fun showCheatScreen() {
        val intent = Intent(context, CheatScreenViewAndroidImplActivity::class.java)
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
