/*
 * Shows one StopInfoItem row: the route colour swatch, short name, full name and avg text. bind
 * only sets views and holds no subscriptions, so recycling needs nothing undone; views are looked
 * up again on every bind.
 */
package com.pelvitro.iu.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.android.adapter.ViewHolderManager
import com.pelvitro.iu.R
import com.pelvitro.iu.helpers.BusSystemColorParser
import javax.inject.Inject

class StopInfoItemViewHolder @Inject constructor(private val colorParser: BusSystemColorParser) : ViewHolderManager {

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.stop_info_item, parent, false))

    override fun matches(baseAdapterItem: BaseAdapterItem): Boolean = baseAdapterItem is StopInfoItem

    inner class ViewHolder(itemView: View) : ViewHolderManager.BaseViewHolder<StopInfoItem>(itemView) {

        override fun bind(item: StopInfoItem) {
            // The colour arrives as a string and is parsed on every bind, so a holder reused for
            // another route shows that route's colour.
            itemView.findViewById<View>(R.id.stop_info_item_color).setBackgroundColor(colorParser.safeParseSystemColor(item.color))
            itemView.findViewById<TextView>(R.id.stop_info_item_short_name).text = item.shortName
            itemView.findViewById<TextView>(R.id.stop_info_item_name).text = item.name
            itemView.findViewById<TextView>(R.id.stop_info_item_avg).text = item.avg
        }
    }
}
