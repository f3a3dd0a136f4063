/*
 * Shows the host app's own package data on a cheat-screen page as colour-highlighted,
 * manifest-style XML text, followed by plain lists of the requested permissions and activity class
 * names. The package queries run once, when the class is constructed, and the composable reads the
 * stored PackageInfo, ApplicationInfo and meta-data Bundle later. getNavigation must run before
 * execute. It stores the NavController and registers a nested graph routed by the command name, so
 * execute's navigate call enters that graph at its single screen. The XML text is built from those
 * fields with string templates, then walked keyword by keyword to add colour spans.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandManifestReader
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

class CommandManifestReaderAndroidImpl(
    private val packageManager: PackageManager,
    private val packageName: String
) : CommandManifestReader(), AndroidCheatScreenCommand {

    /**
     * Stays null until getNavigation assigns it, so until then the safe call in execute does
     * nothing.
     */
    override var navController: NavController? = null
        private set
    override val commandName: String
        get() = "Manifest Reader"

    /**
     * The constant's name is both the route of the only destination in the nested graph and that
     * graph's start destination.
     */
    enum class ManifestReaderNavigation {
        COMMAND_MANIFEST_READER
    }

    /**
     * Queried during construction with the flags for permissions and all four component kinds, so
     * the arrays read below are filled in. getPackageInfo throws NameNotFoundException for an
     * unknown package name, which would fail construction.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private val packageInfo: PackageInfo = packageManager.getPackageInfo(
        packageName,
        PackageManager.GET_PERMISSIONS or PackageManager.GET_ACTIVITIES or
            PackageManager.GET_SERVICES or PackageManager.GET_RECEIVERS or
            PackageManager.GET_PROVIDERS
    )

    /**
     * A separate lookup with GET_META_DATA, the flag that fills the Bundle. The Bundle can still
     * be null, and getMetaData handles that.
     */
    @Suppress("DEPRECATION")
    private val metaData = packageManager.getApplicationInfo(
        packageName,
        PackageManager.GET_META_DATA
    ).metaData

    /**
     * Fetched without flags and used only for the class name, label and SDK levels.
     */
    private val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, 0)

    override fun execute() {
        // commandName is the route of the nested graph registered in getNavigation, so this opens
        // the manifest reader screen.
        navController?.navigate(commandName)
    }

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        // Kept so execute can navigate later. Each call to getNavigation replaces the earlier
        // controller.
        this.navController = navController

        builder.navigation(
            startDestination = ManifestReaderNavigation.COMMAND_MANIFEST_READER.name,
            route = commandName
        ) {
            composable(ManifestReaderNavigation.COMMAND_MANIFEST_READER.name) {
                // Back pops this screen off the stack, and closing is handed to the caller's
                // listener.
                CommandManifestReaderScreen(
                    onBackPressed = { navController.popBackStack() },
                    onCloseListener = onCloseListener
                )
            }
        }
    }

    @Composable
    private fun CommandManifestReaderScreen(
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        // remember keeps the built text across recompositions, so the string building and the
        // highlighting loop run once while the screen stays composed.
        val manifestText = remember { generateFakeManifest() }

        // Unlike the text above, these lists are rebuilt on every recomposition. A null array
        // becomes an empty list, and the header then shows a count of 0.
        val requestedPermissions = packageInfo.requestedPermissions?.toList() ?: emptyList()

        val activities = packageInfo.activities?.map { it.name } ?: emptyList()

        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                CheatScreenTopBar(
                    commandName,
                    onBackPressed,
                    onCloseListener
                )
            },
            content = { paddingValues ->
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .padding(horizontal = 8.dp)
                ) {
                    item {
                        Text(text = manifestText)
                    }
                    item {
                        Text(text = "Requested permissions (${requestedPermissions.size})")
                    }
                    items(requestedPermissions) { permission ->
                        Text(text = permission)
                    }
                    item {
                        Text(text = "Activities (${activities.size})")
                    }
                    items(activities) { activity ->
                        Text(text = activity)
                    }
                }
            }
        )
    }

    private fun generateFakeManifest(): AnnotatedString = buildAnnotatedString {
        // versionName may be null in PackageInfo, in which case "Unknown" is shown.
        val versionName = packageInfo.versionName ?: "Unknown"
        val className = applicationInfo.className
        val applicationLabel = packageManager.getApplicationLabel(applicationInfo).toString()

        // longVersionCode exists from API 28 and also carries the major version bits. Older
        // devices fall back to the deprecated int versionCode.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toString()
        }

        // The app's own SDK levels; the compile SDK is only known to the platform from API 31.
        val compileSdkVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            applicationInfo.compileSdkVersion.toString()
        } else {
            "Unknown"
        }
        // The codename can be null even on API 31 and later, which also gives "Unknown".
        val compileSdkVersionCodename = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            applicationInfo.compileSdkVersionCodename ?: "Unknown"
        } else {
            "Unknown"
        }
        val targetSdkVersion = applicationInfo.targetSdkVersion.toString()

        val usesPermissions = packageInfo.requestedPermissions?.toList() ?: emptyList()

        // Each element ends with its own "\n" and the separator adds another newline, so entries
        // are split by a blank line. trimIndent on the template runs after interpolation, so the
        // separator's 20 spaces lose the template's common 12 and end up as 8.
        val usesPermissionsString = usesPermissions.joinToString(
            separator = "\n                "
        ) { "<uses-permission android:name=\"$it\" />\n" }

        val activityNames = packageInfo.activities?.map { it.name } ?: emptyList()

        val activityNamesString = activityNames.joinToString(
            separator = "\n                    "
        ) { "<activity android:name=\"$it\" />\n" }

        val services = packageInfo.services?.map { it.name } ?: emptyList()

        val servicesString = services.joinToString(
            separator = "\n                    "
        ) { "<service android:name=\"$it\" />\n" }

        val receivers = packageInfo.receivers?.map { it.name } ?: emptyList()

        // Receivers and providers use 18 spaces, so after trimIndent they sit 6 spaces in rather
        // than 8.
        val receiversString = receivers.joinToString(
            separator = "\n                  "
        ) { "<receiver android:name=\"$it\" />\n" }

        val providers = packageInfo.providers?.map { it.name } ?: emptyList()

        val providersString = providers.joinToString(
            separator = "\n                  "
        ) { "<provider android:name=\"$it\" />\n" }

        // Unlike the component entries, meta-data entries get no trailing "\n", so they are split
        // only by the separator's single newline.
        val optionalMetaData = getMetaData(metaData)

        val optionalMetaDataString = optionalMetaData.entries.joinToString(
            separator = "\n                    "
        ) { "<meta-data android:name=\"${it.key}\" android:value=\"${it.value}\" />" }

        // trimIndent drops the blank first and last lines and removes the smallest indentation
        // shared by non-blank lines, which is 12 spaces here, from interpolated lines as well.
        val manifestText = """
            <?xml version="1.0" encoding="utf-8"?>
            <manifest xmlns:android="http://schemas.android.com/apk/res/android"
                xmlns:tools="http://schemas.android.com/tools"
                package="$packageName"
                android:versionName="$versionName"
                android:versionCode="$versionCode"
                compileSdkVersion="$compileSdkVersion"
                compileSdkVersionCodename="$compileSdkVersionCodename">

                <application
                    android:name="$className"
                    android:label="$applicationLabel"
                    tools:targetApi="$targetSdkVersion">
					
                    $activityNamesString
                    $servicesString
                    $receiversString
                    $providersString
                    $optionalMetaDataString
					
                </application>
            
                $usesPermissionsString
            </manifest>
            """.trimIndent()

        // Only these strings are coloured. Receiver, provider and meta-data tags stay unstyled
        // except for their android:name= attribute.
        val keywordsToColour = mapOf<String, Color>(
            "<manifest" to Color.Blue,
            "</manifest>" to Color.Blue,
            "<application" to Color.Magenta,
            "</application>" to Color.Magenta,
            "<activity" to Color.Cyan,
            "<service" to Color.Green,
            "<uses-permission" to Color.Yellow,
            "android:name=" to Color.Red,
            "APPLICATION_ID" to Color.Green
        )

        // Walks the text, colouring the closest upcoming keyword each step
        var startIndex = 0
        while (startIndex < manifestText.length) {
            // Each pass searches the rest of the text for every key and picks the one with the
            // smallest index, ranking missing keys as Int.MAX_VALUE. Example: for `<activity
            // android:name="X" />` from 0, "<activity" at 0 wins and is appended in cyan, moving
            // startIndex to 9. Next, "android:name=" at 10 wins, so " " is appended plain and the
            // attribute in red, with startIndex becoming 23.
            val nextKeyword = keywordsToColour.keys.minByOrNull {
                val index = manifestText.indexOf(it, startIndex)
                if (index >= 0) index else Int.MAX_VALUE
            }

            // When no key remains, minByOrNull still returns a key because all ranks tie on a
            // non-empty map. The re-search here then gives -1.
            val nextIndex = manifestText.indexOf(nextKeyword ?: "", startIndex)

            // In the example, nothing matches after index 23, so `"X" />` is appended unstyled and
            // the loop stops.
            if (nextKeyword == null || nextIndex < 0) {
                append(manifestText.substring(startIndex))
                break
            }

            append(manifestText.substring(startIndex, nextIndex))

            // pushStyle and pop bracket only the keyword, so the plain text appended next stays
            // uncoloured.
            pushStyle(SpanStyle(color = keywordsToColour[nextKeyword] ?: Color.White))
            append(nextKeyword)
            pop()

            // Moving past the whole keyword stops the same match from being found again on the
            // next pass.
            startIndex = nextIndex + nextKeyword.length
        }
    }

    /**
     * Any value that is not a String gives null from getString and is shown as "Unknown". An app
     * without meta-data has a null Bundle, which gives an empty map.
     */
    private fun getMetaData(metaData: Bundle?): Map<String, String> {
        return try {
            val bundle = metaData ?: return mapOf()
            bundle.keySet()?.associateWith { key ->
                bundle.getString(key) ?: "Unknown"
            } ?: mapOf()
        } catch (e: PackageManager.NameNotFoundException) {
            mapOf()
        }
    }
}
