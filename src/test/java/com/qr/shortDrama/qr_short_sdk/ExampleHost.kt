/*
 * Drives one scripted session through Host and prints every Dart call with its reply. The session
 * makes calls on the plugin's method channel, then shows a play-list view built from a detail
 * reply and sends it commands, then shows an interactive web view.
 */
package com.qr.shortDrama.qr_short_sdk

import android.webkit.WebView
import com.quavilio.interactive_sdk.InteractiveSdkPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: does the Flutter engine's part for both plugins and prints the conversation with Dart.
 * Not a test (it asserts nothing); run it with `mvn -B test -Dtest=ExampleHost`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val host = Host()
        // Replaces Host's own toDart, so events are printed as they happen instead of being
        // collected in Host.events.
        host.messenger.toDart = { channel, method, arguments -> println("  event on $channel: $method $arguments") }
        fun dart(channel: String, method: String, arguments: Any? = null) =
            host.call(channel, method, arguments).also { println("Dart $channel.$method $arguments -> $it") }

        val channel = QrShortSdkPlugin.CHANNEL_ID
        dart(channel, "getPlatformVersion")
        dart(channel, "initialize", mapOf("appid" to "demo", "vodAppId" to "vod", "securityKey" to "key",
            "licenseAssertPath" to "license.lic", "appUserId" to "user-1", "language" to "en"))
        dart(channel, "areaDetection")
        // The reply is a map whose "short" entry is the play's JSON, passed unchanged as rawJson
        // below. A reply that is not a map, such as notImplemented, makes the cast throw.
        val rawJson = (dart(channel, "requestShortDetail", mapOf("shortId" to 1001)) as Map<*, *>)["short"]

        val view = host.show(QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID, 1, mapOf("rawJson" to rawJson, "startIndex" to 1))
        println("shown playListWidget 1")
        // Each view has its own channel named by view type plus view id, here playListWidget1.
        val viewChannel = "${QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID}1"
        dart(viewChannel, "startPlay")
        dart(viewChannel, "playIndex", mapOf("playIndex" to 2))
        dart(viewChannel, "setResolution", mapOf("resolution" to 4))
        dart(viewChannel, "pausePlay")
        // After dispose the view no longer answers on playListWidget1; ShortViewTest checks this.
        view.dispose()
        println("disposed playListWidget 1")

        val web = host.show(InteractiveSdkPlugin.WEB_VIEW_TYPE_ID, 2, mapOf("url" to "https://example.com/play"))
        // Robolectric's WebView fetches nothing; lastLoadedUrl shows what loadUrl was given.
        println("shown interactiveWebView 2, loaded ${shadowOf(web.getView() as WebView).lastLoadedUrl}")
    }
}
