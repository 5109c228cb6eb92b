package com.ralvemex.miniplaylet.ad.draw

import com.ralvemex.miniplaylet.ad.express.FeedAdSlot

/** Draw (full-screen feed) ads of the episode list. */
class DrawExpressManager private constructor() : FeedAdSlot("Draw") {
    companion object {
        private val instance = DrawExpressManager()

        @JvmStatic
        fun getInstance(): DrawExpressManager = instance
    }
}
