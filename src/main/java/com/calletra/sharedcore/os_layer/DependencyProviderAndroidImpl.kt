/*
 * Serves as the SDK's Android service locator. Each dependency is a Kotlin lazy property in the
 * default synchronized mode, so even concurrent first reads get a single instance. Reading one
 * property can build others: the session tracker pulls in the HTTP client, the preferences store
 * and the date and id factories, and the geolocation provider pulls in the lifecycle tracker.
 * Callers reach the session tracker only through provideSessionTracker.
 */
package com.calletra.sharedcore.os_layer

import android.app.Application
import android.content.Context
import com.calletra.sharedcore.domain_layer.analytics.session_id.FakeAnalyticsApiServiceImpl
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.analytics.session_id.ProdAnalyticsApiService
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionStore
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.diagnostics.DiagnosticsApiService
import com.calletra.sharedcore.domain_layer.geolocation_provider.GeolocationProvider
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.analytics.SessionBackgroundTaskAndroidImpl
import com.calletra.sharedcore.os_layer.app_lifecycle_events.AppLifecycleTrackerAndroidImpl
import com.calletra.sharedcore.os_layer.analytics.SessionTrackerAndroidImpl
import com.calletra.sharedcore.os_layer.analytics.session_id.IDFAFactoryAndroidImpl
import com.calletra.sharedcore.os_layer.date_time.R89DateFactoryAndroidImpl
import com.calletra.sharedcore.os_layer.geolocation_provider.GeolocationProviderAndroidImpl
import com.calletra.sharedcore.os_layer.permission_provider.PermissionProviderAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.SerializationLibraryAndroidImp
import com.calletra.sharedcore.os_layer.third_party_libraries.SimpleDataSaveAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.UUIDLibraryAndroidImpl
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.plugin
import io.ktor.http.Url
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import java.lang.ref.WeakReference

/**
 * Builds the SDK's Android objects, each once, on first use. It needs no Activity and no start-up
 * state, so the session worker can build one in a process where the SDK never started.
 *
 * Setting the system property [SERVER_BASE_URL_PROPERTY] (e.g. "http://127.0.0.1:8089") sends
 * every request of the HTTP client to that server, keeping each request's path.
 */
class DependencyProviderAndroidImpl(val app: Application, apiVersion: String) {

    /**
     * Built on the main thread, once: a second tracker would report every event twice.
     */
    val appLifecycleTracker: AppLifecycleTracker by lazy { AppLifecycleTrackerAndroidImpl(app) }

    /**
     * All stored values share one private SharedPreferences file named PREFERENCES_NAME. The
     * option selector and the session store both read and write through this same instance.
     */
    val simpleDataSave: ISimpleDataSave by lazy {
        SimpleDataSaveAndroidImpl(app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
    }

    /**
     * One date factory is shared by the session tracker and its SessionStore.
     */
    val dateFactory: R89DateFactory by lazy { R89DateFactoryAndroidImpl() }

    val idfaFactory: IDFAFactory by lazy { IDFAFactoryAndroidImpl(app) }

    val serializationLibrary: SerializationLibrary by lazy { SerializationLibraryAndroidImp() }

    val optionSelectorFactory: OptionSelectorFactory by lazy { OptionSelectorFactory(simpleDataSave) }

    /**
     * The system property is read only once, when the client is first built. Setting it later
     * changes nothing for this provider.
     */
    val httpClient: HttpClient by lazy {
        HttpClient(OkHttp) {
            // ignoreUnknownKeys lets responses carry fields the models lack. explicitNulls = false
            // leaves null properties out of request bodies and reads absent keys of nullable
            // properties as null.
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; explicitNulls = false }) }
            // Requests given only a path resolve against the diagnostics base URL, while a request
            // with a full URL keeps its own host.
            defaultRequest { url(DiagnosticsApiService.BASE_URL) }
        }.also { client ->
            val baseUrl = System.getProperty(SERVER_BASE_URL_PROPERTY) ?: return@also
            val server = Url(baseUrl)
            // The HttpSend interceptor runs for every request, full URLs included, and replaces
            // only the scheme, host and port. Path and query stay, so a request for /a/b reaches
            // /a/b on the chosen server.
            client.plugin(HttpSend).intercept { request ->
                request.url.protocol = server.protocol
                request.url.host = server.host
                // Ktor's Url.port falls back to the protocol's default, so a property value
                // without a port sends requests to 80 for http or 443 for https.
                request.url.port = server.port
                execute(request)
            }
        }
    }

    /**
     * Asks for the location permissions on the started Activity when its settings say so.
     */
    val geolocationProvider: GeolocationProvider by lazy {
        // Reading this property also builds appLifecycleTracker if it does not exist yet. Its
        // first read must then happen on the main thread too.
        GeolocationProviderAndroidImpl(app, PermissionProviderAndroidImpl(WeakReference(app), appLifecycleTracker))
    }

    private val sessionTracker: SessionTracker by lazy {
        SessionTrackerAndroidImpl(
            app,
            idfaFactory,
            dateFactory,
            UUIDLibraryAndroidImpl(),
            CoroutineManager.r89Scope,
            Dispatchers.IO,
            FakeAnalyticsApiServiceImpl(),
            ProdAnalyticsApiService(httpClient),
            SessionStore(simpleDataSave, dateFactory),
            SessionBackgroundTaskAndroidImpl(app)
        )
    }

    /**
     * Returns the same tracker on every call. The first call builds it and everything it depends
     * on.
     */
    fun provideSessionTracker(): SessionTracker = sessionTracker

    companion object {
        /**
         * Renaming this starts a new, empty preferences file, and values stored under the old name
         * are no longer read.
         */
        const val PREFERENCES_NAME = "r89_sdk_preferences"
        const val SERVER_BASE_URL_PROPERTY = "r89.serverBaseUrl"
    }
}
