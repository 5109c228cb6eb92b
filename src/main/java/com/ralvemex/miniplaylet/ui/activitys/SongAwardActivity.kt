package com.ralvemex.miniplaylet.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.miniplaylet.utils.CoinConverter

/**
 * Shows the red packets ("SONG_REDPACKET") and gold ("SONG_YUANBAO") of the quiz's "more" reward;
 * the button hands both back to the caller under the same keys.
 */
class SongAwardActivity : BaseActivity() {
    private var redPacket = 0
    private var yuanbao = 0

    override fun getLayoutId(): Int = R.layout.activity_song_award

    override fun parseArguments(intent: Bundle?) {
        super.parseArguments(intent)
        redPacket = intent?.getInt("SONG_REDPACKET", 0) ?: 0
        yuanbao = intent?.getInt("SONG_YUANBAO", 0) ?: 0
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_song_redpacket).text = "+" + CoinConverter.convert(redPacket) + "元"
        findViewById<TextView>(R.id.tv_song_yuanbao).text = "+${yuanbao}个"
        findViewById<Button>(R.id.btn_song_award).setOnClickListener {
            val data = Intent()
            data.putExtra("SONG_REDPACKET", redPacket)
            data.putExtra("SONG_YUANBAO", yuanbao)
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
