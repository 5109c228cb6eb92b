package app.view

import com.ralvemex.miniplaylet.mvp.model.HongbaoBean

/**
 * showWithdraw reports whether the packet pays out as cash, the amount and the unit id together.
 */
interface HongbaoView : BaseView {
    fun hideHongbao()
    fun showHongbao(hongbao: HongbaoBean)
    fun showHongbaoDetail(hongbaoBean: HongbaoBean)
    fun showHongbaoEmpty()
    fun showHongbaoOpened(openHongbao: HongbaoBean)
    fun showHongbaoError()
    fun updateHongbaoProgress(amount: Int, total: Int)
    fun showHongbaoClosed()
    fun showWithdraw(isRapids: Boolean, amount: Double, unitId: String)
}
