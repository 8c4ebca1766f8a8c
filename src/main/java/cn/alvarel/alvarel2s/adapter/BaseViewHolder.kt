/*
 * Row holder that finds child views by id inside its item view, giving null when none matches.
 */
package cn.alvarel.alvarel2s.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun getView(id: Int): View? = itemView.findViewById(id)
}
