/*
 * Shows the withdrawal amounts as a list and tracks one selected row. Each bind sets the amount,
 * shows the label only when unitTag is not empty, and picks the highlight by comparing the row
 * with selectedPosition. A tap tells the listener, then moves the selection and rebinds every row.
 */
package com.ralvemex.miniplaylet.ui.fragment.draw

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.DrawInfoBean

class DrawCashAdapter : BaseQuickAdapter<DrawInfoBean.DrawInfoItemBean, BaseViewHolder>(R.layout.item_draw_cash) {

    /**
     * Starts at 0, so the first row is highlighted before any tap or selectPosition call.
     */
    var selectedPosition = 0
        private set

    private var listener: OnItemSelectListener? = null

    fun setOnItemSelectListener(listener: OnItemSelectListener?) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, data: DrawInfoBean.DrawInfoItemBean) {
        holder.getView<View>(R.id.root_view).setOnClickListener { v: View? -> onItemClick(holder) }
        holder.setText(R.id.tv_title, data.cash.toString() + "元")
        if (TextUtils.isEmpty(data.unitTag)) {
            holder.getView<View>(R.id.tv_label).visibility =
                View.GONE
        } else {
            holder.getView<View>(R.id.tv_label).visibility =
                View.VISIBLE
            holder.setText(R.id.tv_label, data.unitTag)
        }
        val position = holder.adapterPosition
        if (selectedPosition == position) {
            holder.getView<View>(R.id.root_view)
                .setBackgroundResource(R.drawable.shape_draw_adapter)
        } else {
            holder.getView<View>(R.id.root_view)
                .setBackgroundResource(R.drawable.shape_draw_adapter_none)
        }
    }

    private fun onItemClick(holder: BaseViewHolder) {
        // The listener runs before selectedPosition changes, so during the callback it still holds
        // the old row.
        listener?.onItemSelected(holder.adapterPosition)
        selectPosition(holder.adapterPosition)
    }

    fun selectPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        // A full rebind is needed so the old row loses its highlight as well as the new row
        // gaining it.
        notifyDataSetChanged()
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }
}
