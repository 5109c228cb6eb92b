/*
 * Shows VedioBean items as a cover image and a title. The adapter keeps the list it was given, so
 * count and binding both follow that same list. A tap on a row is reported as its adapter position
 * through the listener set with setOnItemClickListener.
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
import com.ralvemex.miniplaylet.mvp.model.VedioBean

/** Videos as cover and title; a tap reports the item's position. */
class VideoAdapter(private val list: MutableList<VedioBean>) :
    RecyclerView.Adapter<VideoAdapter.VideoHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_video_cover)
        val title: TextView = view.findViewById(R.id.tv_video_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder =
        VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false))

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val video = list[position]
        Glide.with(holder.itemView).load(video.coverImage).into(holder.cover)
        holder.title.text = video.title
        // Reads bindingAdapterPosition when the tap happens instead of capturing the bind-time
        // position, so a row moved by later inserts or removals reports where it is now; with no
        // listener set, nothing happens.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = list.size
}
