/*
 * View contract fed user data, banners and hot style types; each update arrives through its own
 * callback.
 */
package app.view

import com.ralvemex.miniplaylet.mvp.model.BannerList
import com.ralvemex.miniplaylet.mvp.model.HotStyleTypesList
import com.ralvemex.miniplaylet.mvp.model.SignInfoBean
import com.ralvemex.miniplaylet.mvp.model.UserBean

/**
 * showUserInfo receives the UserBean together with the SignInfoBean.
 */
interface HomeView : BaseView {
    fun showUser(user: UserBean)
    /**
     * The sign info may be null, so implementations must handle a user without it.
     */
    fun showUserInfo(userBean: UserBean, signBean: SignInfoBean?)
    /**
     * Both banner callbacks accept a null list.
     */
    fun showBanners(banners: BannerList?)
    fun showBannersLoaded(banners: BannerList?)
    fun showHotStyleTypes(types: HotStyleTypesList)
}
