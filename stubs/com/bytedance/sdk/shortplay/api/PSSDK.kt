// Stand-in for the short-play SDK (can't be had here): a small working replacement that serves
// plays from the catalogue file shortplay_catalogue.json, and refuses the licence it can't verify.
package com.bytedance.sdk.shortplay.api

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.ttvideoengine.model.Resolution

/**
 * Holds the content language and audience flag as shared state that checkPlayStatus and
 * requestFeedListByCategoryIds read, and loads the catalogue once, on first use, from a classpath
 * resource. Unlike the SDK, where these settings shape the session and the player, every
 * Config.Builder setter here ignores its argument, and DetailPageConfig.Builder keeps only
 * startPlayIndex and playSingleItem, dropping the display and auto-play options.
 */
object PSSDK {
    const val ERROR_LICENSE = 1
    const val ERROR_PAGE = 2

    private var contentLanguage = ""
    private var eligibleAudience = false
    private val catalogue: List<ShortPlay> by lazy {
        PSSDK::class.java.getResourceAsStream("/shortplay_catalogue.json")!!.reader().use {
            Gson().fromJson(it, object : TypeToken<List<ShortPlay>>() {}.type)
        }
    }

    class Config private constructor() {
        class Builder {
            fun appId(appId: String) = this
            fun vodAppId(vodAppId: String) = this
            fun securityKey(securityKey: String) = this
            fun licenseAssertPath(path: String) = this
            fun userId(userId: String) = this
            fun debug(debug: Boolean) = this
            fun build() = Config()
        }
    }

    data class ErrorInfo(val code: Int, val msg: String)

    class FeedListLoadResult<T>(val dataList: List<T>)

    interface FeedListResultListener {
        fun onFail(errorInfo: ErrorInfo?)
        fun onSuccess(result: FeedListLoadResult<ShortPlay>?)
    }

    enum class ServiceAvailableResult { SUPPORT, NOT_SUPPORT }

    /** The licence (securityKey, licenseAssertPath) can't be verified here, so init always fails. */
    fun init(context: Context?, config: Config, callback: (Boolean, ErrorInfo?) -> Unit) =
        callback(false, ErrorInfo(ERROR_LICENSE, "licence can't be verified"))

    fun setContentLanguage(language: String) {
        contentLanguage = language
    }

    fun setEligibleAudience(eligible: Boolean) {
        eligibleAudience = eligible
    }

    fun checkPlayStatus(callback: (ServiceAvailableResult) -> Unit) =
        callback(if (eligibleAudience) ServiceAvailableResult.SUPPORT else ServiceAvailableResult.NOT_SUPPORT)

    /** One page of the plays whose id is in ids and, once a content language is set, in that language. */
    fun requestFeedListByCategoryIds(
        unused: Any?, ids: List<Long>, pageIndex: Int, pageSize: Int, listener: FeedListResultListener,
    ) {
        if (pageIndex < 1 || pageSize < 1) return listener.onFail(ErrorInfo(ERROR_PAGE, "bad page $pageIndex/$pageSize"))
        val plays = catalogue.filter { it.id in ids && (contentLanguage.isEmpty() || it.language == contentLanguage) }
        listener.onSuccess(FeedListLoadResult(plays.drop((pageIndex - 1) * pageSize).take(pageSize)))
    }

    class DetailPageConfig(val startPlayIndex: Int, val playSingleItem: Boolean) {
        class Builder {
            private var startPlayIndex = 1
            private var playSingleItem = false
            fun startPlayIndex(index: Int) = apply { startPlayIndex = index }
            fun playSingleItem(single: Boolean) = apply { playSingleItem = single }
            fun displayBottomExtraView(display: Boolean) = this
            fun setVideoDisplayMode(mode: Int) = this
            fun enableAutoPlayNext(enable: Boolean) = this
            fun displayProgressBar(display: Boolean) = this
            fun hideLeftTopCloseAndTitle(hide: Boolean, onClose: Any?) = this
            fun displayTextFont(textType: Int, font: Any?) = this
            fun displayTextVisibility(textType: Int, visible: Boolean) = this
            fun build() = DetailPageConfig(startPlayIndex, playSingleItem)
        }
    }

    class VideoPlayInfo(val supportResolutions: List<Resolution>, val currentResolution: Resolution)

    interface ShortPlayBlockResultListener

    interface ShortPlayDetailPageListener {
        enum class ItemType { VIDEO }

        fun onShortPlayPlayed(shortPlay: ShortPlay, index: Int)
        fun onPlayFailed(errorInfo: ErrorInfo): Boolean
        fun onItemSelected(position: Int, type: ItemType, index: Int)
        fun onVideoPlayStateChanged(shortPlay: ShortPlay, index: Int, playbackState: Int)
        fun onVideoPlayCompleted(shortPlay: ShortPlay, index: Int)
        fun onOverScroll(direction: Int)
        fun onProgressChange(shortPlay: ShortPlay?, index: Int, currentPlayTimeInSeconds: Int, durationInSeconds: Int)
        fun onVideoInfoFetched(shortPlay: ShortPlay, index: Int, playInfo: VideoPlayInfo)
        fun onObtainPlayerControlViews(): List<View?>?
        fun onEnterImmersiveMode()
        fun onExitImmersiveMode()
        fun isNeedBlock(shortPlay: ShortPlay, index: Int): Boolean
        fun showAdIfNeed(shortPlay: ShortPlay, index: Int, listener: ShortPlayBlockResultListener)
    }

    fun createDetailFragment(shortPlay: ShortPlay, config: DetailPageConfig, listener: ShortPlayDetailPageListener) =
        ShortPlayFragment(shortPlay, config, listener)
}
