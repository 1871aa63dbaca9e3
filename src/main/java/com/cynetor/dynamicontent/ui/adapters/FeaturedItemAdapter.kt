/*
 * Shows a horizontal row of header card images loaded with Glide and reports card taps by
 * position.
 */
package com.cynetor.dynamicontent.ui.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.content.ContentItem

interface FeaturedItemAdapterListener {
    fun onFeatureClicked(position: Int)
}

/** The header cards of a carousel screen. */
class FeaturedItemAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: FeaturedItemAdapterListener? = null
    /**
     * Null until set, which makes the count 0.
     */
    private var items: List<ContentItem>? = null

    fun setFeaturedItemAdapterListener(listener: FeaturedItemAdapterListener) {
        this.listener = listener
    }

    fun setRecyclerViewItems(items: List<ContentItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 240 by 135 dp scaled by density: at density 2.0 a card is 480 by 270 pixels, a 16:9
        // crop.
        val density = context.resources.displayMetrics.density
        val image = ImageView(context).apply {
            layoutParams = RecyclerView.LayoutParams((240 * density).toInt(), (135 * density).toInt())
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Not null here, because binding only happens while the count is above 0.
        val card = items!![position]
        val image = holder.itemView as ImageView
        image.contentDescription = card.title
        // The placeholder shows until the image loads, and loading into a recycled view replaces
        // that view's earlier request.
        Glide.with(image).load(card.imageUrl).placeholder(R.drawable.hero_placeholder).into(image)
        // The position is read at click time, not when the card is bound.
        image.setOnClickListener { listener?.onFeatureClicked(holder.bindingAdapterPosition) }
    }
}
