package app.view

import com.ralvemex.miniplaylet.mvp.model.MusicBean

/**
 * updateMusicProgress passes progress and percent as two separate Int values.
 */
interface MusicView : BaseView {
    fun showMusic(music: MusicBean)
    fun refreshMusic()
    fun updateMusicProgress(progress: Int, percent: Int)
}
