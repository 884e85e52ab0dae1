/*
 * Tests the short-play views along the engine's path. Host.show builds a ShortView with view id 7,
 * commands go over that view's own channel, and the fragment's listener callbacks come back as
 * events on the same channel. Each helper command clears the event list first, so only the events
 * that command caused are compared.
 */
package com.qr.shortDrama.qr_short_sdk

import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShortViewTest {
    private lateinit var host: Host
    private lateinit var rawJson: String

    @Before
    fun setUp() {
        // Cleared because PSSDK's language survives from earlier tests and could filter play 1001
        // out.
        PSSDK.setContentLanguage("")
        host = Host()
        // Taken from the plugin channel, so the views get JSON in the form requestShortDetail
        // writes.
        rawJson = (host.call(QrShortSdkPlugin.CHANNEL_ID, "requestShortDetail", mapOf("shortId" to 1001)) as Map<*, *>)["short"] as String
    }

    private fun show(typeId: String, params: Map<String, Any?>) = host.show(typeId, 7, params) as ShortView

    /**
     * Gives null when the activity holds no fragment, and also when it holds more than one.
     */
    private fun fragment() = host.activity.supportFragmentManager.fragments.singleOrNull() as ShortPlayFragment?

    /** Sends a command on the view's channel, checks that it is answered, and returns the events it brought to Dart. */
    private fun command(typeId: String, method: String, arguments: Any? = null): List<Pair<String, Any?>> {
        host.events.clear()
        // NO_REPLY means the handler never answered; any other reply passes, notImplemented
        // included.
        assertNotEquals(Host.NO_REPLY, host.call("$typeId${7}", method, arguments))
        // Every event must come from this view's channel; the channel is then dropped from each
        // entry.
        return host.events.onEach { assertEquals("$typeId${7}", it.first) }.map { it.second to it.third }
    }

    private fun list(method: String, arguments: Any? = null) = command(QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID, method, arguments)

    private fun showList() = show(QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID, mapOf("rawJson" to rawJson, "startIndex" to 1))

    @Test
    fun playListWidgetPlaysThroughTheList() {
        val view = showList()
        // The fragment's view sits directly inside the platform view.
        assertSame(view.getView(), fragment()!!.view!!.parent)
        // Resolutions travel as numbers 1 to 4; the fragment starts at 720p, which comes out as 3,
        // so setResolution 4 later reports 4 as current.
        val info = { current: Int -> "onVideoInfoFetched" to mapOf("index" to 2, "currentResolution" to current, "supportResolutions" to listOf(1, 2, 3, 4)) }
        // Events arrive in this order: playStart, state 1 (playing), then video info; the item
        // selection itself yields no event.
        assertEquals(
            listOf("playStart" to mapOf("index" to 2), "playStateChanged" to mapOf("index" to 2, "state" to 1), info(3)),
            list("playIndex", mapOf("playIndex" to 2)),
        )
        // Pause reports state 2 and stop reports state 0, both still for episode 2.
        assertEquals(listOf("playStateChanged" to mapOf("index" to 2, "state" to 2)), list("pausePlay"))
        assertEquals(listOf("playStateChanged" to mapOf("index" to 2, "state" to 0)), list("stopPlay"))
        val progress = { time: Int -> "progressChanged" to mapOf("index" to 2, "currentPlayTime" to time, "duration" to 90) }
        assertEquals(listOf(progress(30)), list("playTime", mapOf("time" to 30)))
        // 90 seconds is the fragment's episode length, so progress is followed by playFinish; 30
        // reports progress only.
        assertEquals(listOf(progress(90), "playFinish" to mapOf("index" to 2)), list("playTime", mapOf("time" to 90)))
        list("setVideoSpeed", mapOf("speed" to 1.5))
        // setVideoSpeed sends no event, so the fragment's stored speed is checked instead.
        assertEquals(1.5f, fragment()!!.speed)
        assertEquals(listOf(info(4)), list("setResolution", mapOf("resolution" to 4)))
        assertEquals(listOf("enterImmersiveMode" to null), list("requestStartImmersiveMode"))
        assertEquals(listOf("exitImmersiveMode" to null), list("requestStopImmersiveMode"))
    }

    @Test
    fun adsAreLeftToDartAndNothingIsBlocked() {
        showList()
        // Calls the listener the view gave the fragment directly, as the player would.
        val listener = fragment()!!.listener
        host.events.clear()
        listener.showAdIfNeed(ShortPlay(1001), 3, object : PSSDK.ShortPlayBlockResultListener {})
        assertEquals(listOf(Triple("playListWidget7", "showAd", mapOf("index" to 3))), host.events)
        // No episode is blocked, so none waits on an ad.
        assertFalse(listener.isNeedBlock(ShortPlay(1001), 3))
    }

    @Test
    fun playSingleWidgetFailsOnAnotherIndex() {
        show(QrShortSdkPlugin.PLAY_SINGLE_VIEW_TYPE_ID, mapOf("rawJson" to rawJson, "startIndex" to 1))
        // The single widget plays only its start episode, so index 2 fails. The failure carries
        // index 1, the episode still current, not the one asked for.
        val failed = command(QrShortSdkPlugin.PLAY_SINGLE_VIEW_TYPE_ID, "playIndex", mapOf("playIndex" to 2)).single()
        assertEquals("playFailed", failed.first)
        assertEquals(mapOf("index" to 1, "error" to "episode 2 can't be played", "errorCode" to ShortPlayFragment.ERROR_INDEX), failed.second)
    }

    @Test
    fun withoutRawJsonThereIsNoFragmentAndCommandsDoNothing() {
        // Without rawJson no fragment is made; commands are still answered, as command checks, but
        // cause no events.
        show(QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID, mapOf("startIndex" to 1))
        assertEquals(null, fragment())
        assertEquals(emptyList<Any>(), list("startPlay"))
    }

    @Test
    fun setResolutionNeedsVideoInfoAndAKnownIndex() {
        showList()
        // Before any play the view has no video info, so nothing is sent.
        assertEquals(emptyList<Any>(), list("setResolution", mapOf("resolution" to 4)))
        list("startPlay")
        // After startPlay, numbers outside the reported 1 to 4 are ignored as well.
        assertEquals(emptyList<Any>(), list("setResolution", mapOf("resolution" to 9)))
        assertEquals(emptyList<Any>(), list("setResolution", mapOf("resolution" to 6)))
    }

    @Test
    fun setExtraParamsFollowsItsRule() {
        // lockEpisodes is read from the creation params' extraParams.
        val view = show(QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID, mapOf("rawJson" to rawJson, "extraParams" to mapOf("lockEpisodes" to 5)))
        assertEquals(5, view.lockEpisodes)
        // A call without extraParams leaves the value unchanged.
        list("setExtraParams")
        assertEquals(5, view.lockEpisodes)
        // A String is not parsed as a number: "3" gives 1, not 3.
        list("setExtraParams", mapOf("extraParams" to mapOf("lockEpisodes" to "3")))
        assertEquals(1, view.lockEpisodes)
    }

    @Test
    fun unknownCommandIsNotImplemented() {
        showList()
        // The view's own handler answers notImplemented for a method it doesn't know.
        assertEquals(Host.NOT_IMPLEMENTED, host.call("playListWidget7", "rewind"))
    }

    @Test
    fun disposeRemovesTheFragmentAndDetachesTheChannel() {
        showList().dispose()
        // Runs the queued main-looper work, so the fragment's removal is finished before it is
        // checked.
        host.idle()
        assertEquals(null, fragment())
        // The same reply as for an unknown command, but it now comes from the messenger, because
        // the channel has no handler left.
        assertEquals(Host.NOT_IMPLEMENTED, host.call("playListWidget7", "rewind"))
    }
}
