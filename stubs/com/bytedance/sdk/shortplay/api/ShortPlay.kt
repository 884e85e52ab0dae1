// Stand-in for the short-play SDK (can't be had here): a play, named in JSON as requestShortDetail writes it.
package com.bytedance.sdk.shortplay.api

import com.google.gson.annotations.SerializedName

class ShortPlay(
    @SerializedName("shortplay_id") val id: Long = 0,
    val title: String = "",
    @SerializedName("cover_image") val coverImage: String = "",
    val total: Int = 0,
    val language: String = "",
)
