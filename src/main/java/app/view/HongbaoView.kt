package app.view

import com.ralvemex.miniplaylet.mvp.model.HongbaoBean

/**
 * showWithdraw reports a success flag, the score and a message together.
 */
interface HongbaoView : BaseView {
    fun hideHongbao()
    fun showHongbao(hongbao: HongbaoBean)
    fun showHongbaoDetail(hongbaoBean: HongbaoBean)
    fun showHongbaoEmpty()
    fun showHongbaoOpened(openHongbao: HongbaoBean)
    fun showHongbaoError()
    fun updateHongbaoProgress(progress: Int, percent: Int)
    fun showHongbaoClosed()
    fun showWithdraw(success: Boolean, score: Double, msg: String)
}
