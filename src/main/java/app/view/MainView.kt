/*
 * Callbacks switching the mine section among login, logout, empty, banner, refresh and hidden
 * states.
 */
package app.view

import com.ralvemex.miniplaylet.mvp.model.BannerList

interface MainView : BaseView {
    fun showMineLogout()
    fun showMineLogin()
    fun refreshMine()
    fun hideMine()
    fun showMineEmpty()
    fun showMineBanners(banners: BannerList)
}
