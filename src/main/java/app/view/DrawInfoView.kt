/*
 * View contract that receives a DrawInfoBean through two separate update callbacks.
 */
package app.view

import com.ralvemex.miniplaylet.mvp.model.DrawInfoBean

interface DrawInfoView : BaseView {
    fun updateRedPacketInfo(drawInfo: DrawInfoBean)

    fun updateDrawInfo(drawInfo: DrawInfoBean)
}
