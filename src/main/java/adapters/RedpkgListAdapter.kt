/*
 * Renders chat messages of two item types, each with a nickname and an avatar: type 1 shows text,
 * type 2 shows a red packet whose state text and finger follow isGetRedpkg and showFinger. A tap
 * on the packet's iv_content reaches itemChildClickListener with its index in data, and markOpened
 * takes that same index back.
 */
package adapters

import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.UpFetchModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.MSGMultiItemEntity

/** The red-packet group's messages, each under its avatar: item type 1 a text message, 2 a red packet (its iv_content is tappable). */
class RedpkgListAdapter : BaseMultiItemQuickAdapter<MSGMultiItemEntity, BaseViewHolder>(), UpFetchModule {

    var itemChildClickListener: ItemChildClickListener? = null

    init {
        addItemType(1, R.layout.item_redpkg_text)
        addItemType(2, R.layout.item_redpkg_hongbao)
    }

    /**
     * The listener is set once per created holder rather than per bind, so recycled rows never
     * stack listeners. The position is read at tap time minus the header count: with one header,
     * adapter position 3 reports data index 2.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        if (viewType == 2) {
            viewHolder.getView<View>(R.id.iv_content).setOnClickListener {
                itemChildClickListener?.onItemChildClick(it, viewHolder.bindingAdapterPosition - headerLayoutCount)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MSGMultiItemEntity) {
        val msg = item.data
        holder.setText(R.id.tv_nickname, msg.nickname)
        Glide.with(holder.itemView).load(msg.avatar).into(holder.getView(R.id.iv_avatar))
        when (item.itemType) {
            1 -> holder.setText(R.id.tv_text, msg.text)
            2 -> {
                holder.setImageResource(R.id.iv_content, msg.bgRes)
                holder.setText(R.id.tv_redpkg_text, msg.text)
                holder.setText(R.id.tv_redpkg_state, if (msg.isGetRedpkg) "已领取" else "领取红包")
                // The finger shows only when showFinger is true and the packet is still unopened.
                holder.setGone(R.id.tv_finger, !msg.showFinger || msg.isGetRedpkg)
            }
        }
    }

    /** The red packet at this position has been opened. */
    fun markOpened(position: Int) {
        // An index outside data, such as -1 or data.size, is ignored.
        if (position !in data.indices) return
        data[position].data.isGetRedpkg = true
        // Adds the header count back, so data index 2 with one header redraws adapter position 3.
        notifyItemChanged(position + headerLayoutCount)
    }

    interface ItemChildClickListener {
        fun onItemChildClick(view: View, position: Int)
    }
}
