/*
 * Feeds the home banner carousel: the banner library asks onCreateHolder for a page inflated from
 * item_banner, then calls onBindView for each BannerBean. The bind loads imageRes into the page's
 * image with Glide and sets the page's title text.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.BannerBean

/** The home banner's pages: each shows the banner's image and title. */
class BannerAdapter(datas: MutableList<BannerBean>) :
    com.youth.banner.adapter.BannerAdapter<BannerBean, BannerAdapter.BannerHolder>(datas) {

    /**
     * Looks up both views once per inflated page, so each later bind only sets content.
     */
    class BannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_banner)
        val title: TextView = view.findViewById(R.id.tv_banner_title)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerHolder =
        BannerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false))

    override fun onBindView(holder: BannerHolder, data: BannerBean, position: Int, size: Int) {
        // Glide.with(itemView) ties the request to that view, so a reused page replaces its
        // earlier image load.
        Glide.with(holder.itemView).load(data.imageRes).into(holder.image)
        holder.title.text = data.title
    }
}
