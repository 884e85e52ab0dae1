/*
 * Embeds a short-play detail fragment inside a Flutter platform view and links it to Dart over a
 * method channel of its own. At construction the view reads its settings from the creation args.
 * It decodes rawJson into a ShortPlay and, when that works, builds the fragment and adds it to a
 * FrameLayout through the host activity's support fragment manager. Player listener callbacks are
 * passed on to Dart as channel invocations, and onMethodCall passes Dart commands to
 * detailFragment when that is non-null. The VideoPlayInfo stored by onVideoInfoFetched is read by
 * setResolution, and both use positions in resolutions as the shared resolution code.
 */
package com.qr.shortDrama.qr_short_sdk

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.PSSDK.DetailPageConfig
import com.bytedance.sdk.shortplay.api.PSSDK.ErrorInfo
import com.bytedance.sdk.shortplay.api.PSSDK.ShortPlayDetailPageListener
import com.bytedance.sdk.shortplay.api.PSSDK.ShortPlayDetailPageListener.ItemType
import com.bytedance.sdk.shortplay.api.PSSDK.VideoPlayInfo
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.ss.ttvideoengine.model.VideoRef
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.platform.PlatformView

class ShortView(
    val context: Context,
    val typeId: String,
    val fpBinding: FlutterPlugin.FlutterPluginBinding,
    val apBinding: ActivityPluginBinding,
    val viewId: Int,
    val args: Map<*, *>?,
) : PlatformView, MethodCallHandler {

    val channel: MethodChannel
    /**
     * True for every view type other than the list type, and passed to the detail page config as
     * playSingleItem.
     */
    val playSingleItem get() = typeId != QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID
    /**
     * The position of an entry is the integer exchanged with Dart in both directions, so "720P"
     * travels as 3 and "4K" as 6. Being a getter, it builds a new list on each access.
     */
    val resolutions get() = listOf<String>(
        "0",
        "360P",
        "480P",
        "720P",
        "1080P",
        "2K",
        "4K"
    )
    /**
     * Read from the creation args in init, with 1 as the default when absent. It is passed to the
     * config as startPlayIndex.
     */
    var startIndex: Int
    /**
     * Read from the creation args in init, with 0 as the default.
     */
    var startTime: Int

    /**
     * Stays 0 until updateExtraParams receives a non-null map.
     */
    var lockEpisodes: Int = 0

    /// 当前播放视频序号
    private var playingIndex = 1
    /**
     * The generated id lets the fragment transaction in buildFragment target this container by id.
     */
    private var frameLayout = FrameLayout(context)
        .apply {
            this.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            this.id = View.generateViewId()
        }


    init {
        // Each view instance gets its own channel name, the type id followed by the view id. For
        // example, type id "short" and view id 7 give "short7".
        channel = MethodChannel(fpBinding.binaryMessenger, "$typeId${viewId}").apply {
            setMethodCallHandler(this@ShortView)
        }
        startIndex = args?.argument<Int>("startIndex") ?: 1
        startTime = args?.argument<Int>("startTime") ?: 0
        LogUtils.d("init: ${apBinding.activity}")
        // When rawJson is missing or decodes to null, buildFragment still runs with null and
        // returns without creating a fragment.
        args?.argument<String>("rawJson")?.let { rawJson: String ->
            LogUtils.d("rawJson: $rawJson")
            GsonUtils.fromJson(rawJson, ShortPlay::class.java)
        }
            .let {
                buildFragment(it)
            }
        updateExtraParams(args?.argument<Map<String, Any?>>("extraParams"))

    }

    /**
     * A null map leaves lockEpisodes unchanged. A non-null map sets it to the Int under
     * "lockEpisodes", or to 1 when that key is absent or not an Int. For example, {"lockEpisodes":
     * 5} gives 5 and {} gives 1.
     */
    private fun updateExtraParams(extraParams: Map<String, Any?>?) {
        extraParams?.apply {
            this["lockEpisodes"].let {
                lockEpisodes = it as? Int ?: 1
            }
        }
    }

    /**
     * Returns the container. The fragment, if any, is placed inside it by buildFragment.
     */
    override fun getView(): View {
        LogUtils.d("getView: ")
        return frameLayout
    }

    private var videoPlayInfo: VideoPlayInfo? = null

    /**
     * Does nothing without a ShortPlay or when detailFragment is already set, so a second call
     * never creates a second fragment.
     */
    fun buildFragment(shortPlay: ShortPlay?) {
        LogUtils.d("buildFragment: ")
        if (shortPlay == null) {
            return
        }
        if (detailFragment != null) {
            return
        }
        // The start index and the single-item flag come from this view's fields. Autoplay of the
        // next item is on, and the progress bar and top-left close and title are hidden.
        val detailPageConfig = DetailPageConfig.Builder()
            .displayBottomExtraView(false)
            .setVideoDisplayMode(2)
            .startPlayIndex(startIndex)
            .playSingleItem(playSingleItem)
            .enableAutoPlayNext(true)
            .displayProgressBar(false)
            .hideLeftTopCloseAndTitle(true, null)
            .displayTextFont(1, null)
            .displayTextVisibility(2, false)
            .displayTextVisibility(3, false)
            .build()

        // The listener below only reports player events to Dart through channel, apart from the
        // bookkeeping in onItemSelected and onVideoInfoFetched.
        detailFragment = PSSDK.createDetailFragment(
            shortPlay,
            detailPageConfig,
            object : ShortPlayDetailPageListener {
                override fun onShortPlayPlayed(shortPlay: ShortPlay, index: Int) {
                    LogUtils.d("onShortPlayPlayed() called with: shortPlay = [$shortPlay], index = [$index]")
                    channel.invokeMethod(
                        "playStart",
                        mapOf(
                            "index" to index,
                        )
                    )
                }

                // The Boolean goes back to the SDK. It is true only for error code 10011, and
                // every failure is first reported to Dart.
                override fun onPlayFailed(errorInfo: ErrorInfo): Boolean {
                    LogUtils.d("onPlayFailed() called with: errorInfo = [$errorInfo]")
                    channel.invokeMethod(
                        "playFailed",
                        mapOf(
                            "index" to playingIndex,
                            "error" to errorInfo.msg,
                            "errorCode" to errorInfo.code,
                        )
                    )
                    if (errorInfo.code == 10011) {
                        return true
                    }
                    return false
                }

                // Stores index, not position.
                override fun onItemSelected(position: Int, type: ItemType, index: Int) {
                    LogUtils.d("onItemSelected: $position")
                    playingIndex = index
                }

                override fun onVideoPlayStateChanged(
                    shortPlay: ShortPlay,
                    index: Int,
                    playbackState: Int
                ) {
                    LogUtils.d("onVideoPlayStateChanged: playbackState=$playbackState-$index")
                    channel.invokeMethod(
                        "playStateChanged",
                        mapOf(
                            "index" to index,
                            "state" to playbackState,
                        )
                    )
                }

                override fun onVideoPlayCompleted(shortPlay: ShortPlay, index: Int) {
                    LogUtils.d("onVideoPlayCompleted: index=$index")
                    channel.invokeMethod(
                        "playFinish",
                        mapOf(
                            "index" to index,
                        )
                    )
                }

                override fun onOverScroll(direction: Int) {
                }

                override fun onProgressChange(
                    shortPlay: ShortPlay?,
                    index: Int,
                    currentPlayTimeInSeconds: Int,
                    durationInSeconds: Int
                ) {
                    LogUtils.d("onProgressChange:index=$index $currentPlayTimeInSeconds $durationInSeconds}")
                    channel.invokeMethod(
                        "progressChanged",
                        mapOf(
                            "index" to index,
                            "currentPlayTime" to currentPlayTimeInSeconds,
                            "duration" to durationInSeconds,
                        )
                    )
                }

                // Stores the info for setResolution, then reports resolutions as positions in
                // resolutions. For example, supported 480P and 1080P with 1080P current send [2,
                // 4] and 4. Supported entries whose uppercased text is not in the list are
                // dropped, and an unlisted current resolution is sent as -1.
                override fun onVideoInfoFetched(
                    shortPlay: ShortPlay,
                    index: Int,
                    playInfo: VideoPlayInfo
                ) {
                    LogUtils.d("onVideoInfoFetched: currentResolution=")
                    videoPlayInfo = playInfo
                    videoPlayInfo?.apply {
                        // Indexes into resolutions of the supported entries, and of the current one
                        val supportRes = supportResolutions.filter {
                            resolutions.contains(it.toString(VideoRef.TYPE_VIDEO).uppercase())
                        }.map {
                            resolutions.indexOfFirst { e ->
                                e == it.toString(VideoRef.TYPE_VIDEO).uppercase()
                            }
                        }
                        val curRes = resolutions.indexOfFirst {
                            it == currentResolution.toString(VideoRef.TYPE_VIDEO)
                                .uppercase()
                        }
                        channel.invokeMethod(
                            "onVideoInfoFetched",
                            mapOf(
                                "index" to index,
                                "currentResolution" to curRes,
                                "supportResolutions" to supportRes,
                            )
                        )
                    }
                }

                // No extra player control views are supplied.
                override fun onObtainPlayerControlViews(): List<View?>? {
                    return emptyList()
                }

                override fun onEnterImmersiveMode() {
                    LogUtils.d("onEnterImmersiveMode() called")
                    channel.invokeMethod(
                        "enterImmersiveMode", null
                    )
                }

                override fun onExitImmersiveMode() {
                    LogUtils.d("onExitImmersiveMode() called")
                    channel.invokeMethod(
                        "exitImmersiveMode", null
                    )
                }

                // Always answers false for every index.
                override fun isNeedBlock(shortPlay: ShortPlay, index: Int): Boolean {
                    LogUtils.d("isNeedBlock() called with: shortPlay = [$shortPlay], index = [$index]")
                    return false
                }

                // Only notifies Dart with the index.
                override fun showAdIfNeed(
                    shortPlay: ShortPlay,
                    index: Int,
                    listener: PSSDK.ShortPlayBlockResultListener
                ) {
                    LogUtils.d("showAdIfNeed() called with: shortPlay = [$shortPlay], index = [$index], listener = [$listener]")
                    channel.invokeMethod(
                        "showAd", mapOf(
                            "index" to index,
                        )
                    )
                }

            }
        )
        LogUtils.d("buildFragment: getFragmentManager() ${getFragmentManager()}")
        // When the activity is not a FragmentActivity, no manager exists and no fragment is
        // attached.
        getFragmentManager()?.apply {
            this.beginTransaction().replace(this@ShortView.frameLayout.id, detailFragment!!)
                .show(detailFragment!!).commit()
        }
    }

    private var detailFragment: ShortPlayFragment? = null


    /**
     * Removes and clears detailFragment only when a fragment manager is available. Unregistering
     * the handler afterwards stops later Dart calls from reaching this view.
     */
    override fun dispose() {
        detailFragment?.apply {
            this@ShortView.getFragmentManager()?.apply {
                this.beginTransaction().remove(detailFragment!!).commit()
                detailFragment = null
            }
        }
        channel.setMethodCallHandler(null)
    }

    /**
     * Null when the bound activity is not a FragmentActivity.
     */
    fun getFragmentManager(): FragmentManager? = (apBinding.activity as? FragmentActivity)?.supportFragmentManager
    fun getActivity(): FragmentActivity? = apBinding.activity as? FragmentActivity
    /**
     * Handled methods answer null. Exceptions from any branch are caught, printed and answered as an
     * error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            LogUtils.d("onMethodCall: ${call.method} ${call.arguments}")
            when (call.method) {
                "startPlay" -> {
                    detailFragment?.startPlay()
                }

                "pausePlay" -> {
                    detailFragment?.pausePlay()
                }

                "requestStartImmersiveMode" -> {
                    detailFragment?.requestStartImmersiveMode()
                }

                "requestStopImmersiveMode" -> {
                    detailFragment?.requestStopImmersiveMode()
                }

                "playIndex" -> {
                    // Defaults to 1 when the argument is missing.
                    detailFragment?.startPlayIndex(call.argument<Int>("playIndex") ?: 1)
                }

                "playTime" -> {
                    // Defaults to 0 seconds when the argument is missing.
                    detailFragment?.setCurrentPlayTimeSeconds(call.argument<Int>("time") ?: 0)
                }

                "stopPlay" -> {
                    detailFragment?.stopPlay()
                }

                "setVideoSpeed" -> {
                    detailFragment?.apply {
                        // Dart sends a Double, and it is narrowed to Float. A missing argument
                        // means normal speed, 1.0.
                        setVideoSpeed(
                            (call.argument<Double>("speed") ?: 1.0).toFloat()
                        )
                    }
                }

                "setResolution" -> {
                    // The index is a position in resolutions, as sent by onVideoInfoFetched. An
                    // out-of-range index, or no supported entry matching it, throws and is
                    // answered as an error by the catch below. Nothing happens before video info
                    // has been fetched.
                    val index = call.argument<Int>("resolution") ?: 0
                    videoPlayInfo?.let { info ->
                        val resolution = info.supportResolutions.first {
                            // For example, index 3 selects "720P", and the first supported entry
                            // whose uppercased text is "720P" is applied.
                            it.toString(VideoRef.TYPE_VIDEO).uppercase() == resolutions[index]
                        }
                        detailFragment?.setResolution(resolution)
                    }
                }

                "setExtraParams" -> {
                    updateExtraParams(call.argument<Map<String, Any?>>("extraParams"))
                }

                else -> {
                    // Returning here keeps the success below from answering the same call a second
                    // time.
                    result.notImplemented()
                    return
                }
            }
            // Reached for every handled method, including those that did nothing because
            // detailFragment or videoPlayInfo was null.
            result.success(null)
        } catch (e: Exception) {
            e.printStackTrace()
            result.error("error", e.message, null)
        }
    }

}
