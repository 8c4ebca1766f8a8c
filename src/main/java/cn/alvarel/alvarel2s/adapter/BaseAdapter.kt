/*
 * Template RecyclerView adapter. Subclasses supply a layout per view type and fill each row in
 * bindData, while this class inflates the rows and, only when isItemClickable returns true,
 * forwards row taps to onItemClick.
 */
package cn.alvarel.alvarel2s.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    abstract fun getLayoutId(viewType: Int): Int

    abstract fun bindData(baseViewHolder: BaseViewHolder?, position: Int)

    open fun isItemClickable() = false

    open fun onItemClick(view: View?, position: Int) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindData(holder, position)
        // The listener reads adapterPosition at tap time rather than the bound position, so a row
        // that moved since binding reports its current index.
        if (isItemClickable()) holder.itemView.setOnClickListener { onItemClick(it, holder.adapterPosition) }
    }
}
