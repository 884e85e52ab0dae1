// Stand-in for the short-play SDK's video engine (can't be had here): the types the player reports.
package com.ss.ttvideoengine.model

object VideoRef {
    const val TYPE_VIDEO = 0
}

enum class Resolution(private val label: String) {
    P360("360p"), P480("480p"), P720("720p"), P1080("1080p");

    /** The label, e.g. "720p", that a resolution shows for the given type; plain toString() gives the name. */
    fun toString(type: Int) = label
}
