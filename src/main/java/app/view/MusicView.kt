package app.view

import com.ralvemex.miniplaylet.mvp.model.MusicBean

/**
 * updateMusicProgress passes the credited red-packet amount and gold (yuanbao) as two separate Int values.
 */
interface MusicView : BaseView {
    fun showMusic(music: MusicBean)
    fun refreshMusic()
    fun updateMusicProgress(amount: Int, yuanbao: Int)
}
