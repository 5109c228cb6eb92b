package app.sdk

import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget

/** Creates the content SDK's draw widget, as DPSdk.factory() does. */
object DrawWidgetFactory {

    fun get(): DrawWidgetFactory = this

    fun createDraw(params: DPWidgetDrawParams): IDPWidget? = DPSdk.factory().createDraw(params)
}
