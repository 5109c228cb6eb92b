/*
 * Declares the view callbacks for displaying a banner list or hiding banners.
 */
package app.view

import com.ralvemex.miniplaylet.mvp.model.BannerList

interface BannerView : BaseView {
    fun showBannerItems(banners: BannerList)
    fun hideBanners()
}
