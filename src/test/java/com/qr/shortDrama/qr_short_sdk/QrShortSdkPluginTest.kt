/*
 * Checks the replies on the plugin's main channel. PSSDK is an object whose language and audience
 * settings outlive a test, so setUp resets both before building a fresh Host. Plays and titles
 * come from PSSDK's catalogue.
 */
package com.qr.shortDrama.qr_short_sdk

import com.bytedance.sdk.shortplay.api.PSSDK
import com.quavilio.interactive_sdk.InteractiveSdkPlugin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QrShortSdkPluginTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        PSSDK.setEligibleAudience(false)
        PSSDK.setContentLanguage("")
        host = Host()
    }

    private fun call(method: String, arguments: Any? = null) = host.call(QrShortSdkPlugin.CHANNEL_ID, method, arguments)

    private fun detail(shortId: Int) = (call("requestShortDetail", mapOf("shortId" to shortId)) as Map<*, *>)["short"]

    @Test
    fun getPlatformVersion() = assertEquals("Android 15", call("getPlatformVersion"))

    @Test
    fun initializeIsRefusedByTheLicenceAndAppliesTheLanguage() {
        // initialize answers 0 because PSSDK.init always reports failure, yet the language passed
        // is still applied: afterwards 1001 is not found and 1003 comes back in Spanish.
        assertEquals(0, call("initialize", mapOf("appid" to "a", "securityKey" to "k", "language" to "es")))
        assertEquals(null, detail(1001))
        assertEquals("El Regreso", JSONObject(detail(1003) as String).getString("title"))
    }

    @Test
    fun setContentLanguage() {
        assertEquals(1, call("setContentLanguage", mapOf("language" to "es")))
        // With "es" set, play 1002 is filtered out, so "short" is null; switching to "en" brings
        // it back.
        assertEquals(null, detail(1002))
        call("setContentLanguage", mapOf("language" to "en"))
        assertEquals("Moonlit Contract", JSONObject(detail(1002) as String).getString("title"))
    }

    @Test
    fun areaDetectionIsSupportedOnceInitialized() {
        // The same call answers 0 before initialize and 1 after it, even when initialize gets an
        // empty map.
        assertEquals(0, call("areaDetection"))
        call("initialize", emptyMap<String, Any>())
        assertEquals(1, call("areaDetection"))
    }

    @Test
    fun requestShortDetail() {
        val play = JSONObject(detail(1004) as String)
        assertEquals(1004, play.getInt("shortplay_id"))
        // The title holds quotes, so parsing with JSONObject also checks that the reply is
        // escaped, valid JSON.
        assertEquals("Amor en \"Silencio\"", play.getString("title"))
        assertEquals("covers/1004.png", play.getString("cover_image"))
        assertEquals(12, play.getInt("total"))
        assertEquals("es", play.getString("language"))
        // An id missing from the catalogue gives a null "short" entry, not an error.
        assertEquals(null, detail(42))
    }

    @Test
    fun unknownMethodIsNotImplemented() = assertEquals(Host.NOT_IMPLEMENTED, call("nope"))

    @Test
    fun interactiveWebViewLoadsItsUrl() {
        val url = "https://example.com/game"
        val view = host.show(InteractiveSdkPlugin.WEB_VIEW_TYPE_ID, 1, mapOf("url" to url))
        assertEquals(url, shadowOf(view.getView() as android.webkit.WebView).lastLoadedUrl)
    }
}
