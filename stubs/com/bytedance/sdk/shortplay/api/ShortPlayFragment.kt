// Stand-in for the short-play SDK's player (a renderer, not rebuilt): a plain coloured view that
// reports to its listener what a player reports.
package com.bytedance.sdk.shortplay.api

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bytedance.sdk.shortplay.api.PSSDK.ShortPlayDetailPageListener.ItemType
import com.ss.ttvideoengine.model.Resolution

/**
 * Shows only a dark grey view and turns each control call straight into listener callbacks,
 * treating every episode as 90 seconds; speed is stored but unused, unlike the SDK's player, which
 * plays real video at that speed.
 */
class ShortPlayFragment(
    private val play: ShortPlay,
    private val config: PSSDK.DetailPageConfig,
    val listener: PSSDK.ShortPlayDetailPageListener,
) : Fragment() {
    companion object {
        const val STATE_STOPPED = 0
        const val STATE_PLAYING = 1
        const val STATE_PAUSED = 2
        const val EPISODE_SECONDS = 90
        const val ERROR_INDEX = 3
    }

    private var index = config.startPlayIndex
    private var resolution = Resolution.P720
    var speed = 1f
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        View(inflater.context).apply { setBackgroundColor(Color.DKGRAY) }

    fun startPlay() {
        listener.onShortPlayPlayed(play, index)
        listener.onVideoPlayStateChanged(play, index, STATE_PLAYING)
        reportVideoInfo()
    }

    fun pausePlay() = listener.onVideoPlayStateChanged(play, index, STATE_PAUSED)

    fun stopPlay() = listener.onVideoPlayStateChanged(play, index, STATE_STOPPED)

    fun startPlayIndex(index: Int) {
        if (index !in 1..play.total || config.playSingleItem && index != config.startPlayIndex) {
            listener.onPlayFailed(PSSDK.ErrorInfo(ERROR_INDEX, "episode $index can't be played"))
            return
        }
        this.index = index
        listener.onItemSelected(index - 1, ItemType.VIDEO, index)
        startPlay()
    }

    fun setCurrentPlayTimeSeconds(seconds: Int) {
        listener.onProgressChange(play, index, seconds, EPISODE_SECONDS)
        if (seconds >= EPISODE_SECONDS) listener.onVideoPlayCompleted(play, index)
    }

    fun setVideoSpeed(speed: Float) {
        this.speed = speed
    }

    fun setResolution(resolution: Resolution) {
        this.resolution = resolution
        reportVideoInfo()
    }

    fun requestStartImmersiveMode() = listener.onEnterImmersiveMode()

    fun requestStopImmersiveMode() = listener.onExitImmersiveMode()

    private fun reportVideoInfo() =
        listener.onVideoInfoFetched(play, index, PSSDK.VideoPlayInfo(Resolution.entries, resolution))
}
