/*
 * Creates and binds rows for EmptyItem. The manager matches only EmptyItem instances and inflates
 * the empty-stop layout, and its holder tints the empty-stop icon with the item's color.
 */
package com.pelvitro.iu.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.android.adapter.ViewHolderManager
import com.pelvitro.iu.R
import com.pelvitro.iu.helpers.changeImageColor
import javax.inject.Inject

class StopInfoEmptyItemViewHolder @Inject constructor() : ViewHolderManager {

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder {
        // With false, the inflater applies the parent's layout params but leaves adding the row to
        // the adapter.
        return ViewHolder(inflater.inflate(R.layout.stop_info_empty_item, parent, false))
    }

    override fun matches(baseAdapterItem: BaseAdapterItem): Boolean {
        return baseAdapterItem is EmptyItem
    }

    inner class ViewHolder(itemView: View) : ViewHolderManager.BaseViewHolder<EmptyItem>(itemView) {

        override fun bind(item: EmptyItem) {
            val context = itemView.context
            val view = itemView.findViewById<ImageView>(R.id.stop_info_empty_view)
            context.changeImageColor(view, R.drawable.ic_empty_stop, item.color)
        }
    }

}
