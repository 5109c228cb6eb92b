package com.ralvemex.miniplaylet.video.tx

/** What an episode item plays. */
data class VideoModel(val url: String?)
