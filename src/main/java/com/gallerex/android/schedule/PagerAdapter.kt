/*
 * Shows agenda pages: each outer item is a list of Agenda drawn by its own nested RecyclerView
 * with an AgendaAdapter. The bookmark callback passes from the constructor to every inner adapter,
 * and all pages share one offset decoration.
 */
package com.gallerex.android.schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.gallerex.eventapp.ui.common.ItemOffsetDecoration
import com.gallerex.android.schedule.data.Agenda
import com.galberio.eventapp.R

class PagerAdapter(private val onBookmarked: (Agenda) -> Unit) : ListAdapter<List<Agenda>, PagerAdapter.PagerViewHolder>(
    DiffCallback
) {
    /**
     * One instance is shared by every page's inner list, since each view holder adds this same
     * object to its own RecyclerView.
     */
    private val itemOffsetDecoration = ItemOffsetDecoration(16)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder = PagerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_agenda_pager, parent, false)
    )

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    inner class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = AgendaAdapter(onBookmarked)
            addItemDecoration(itemOffsetDecoration)
            setHasFixedSize(true)
            // Disable change animation
            itemAnimator = null
        }

        /**
         * Hands the page's list to the inner adapter, which diffs it against what that page showed
         * before.
         */
        fun bind(agendaList: List<Agenda>) {
            (recyclerView.adapter as? AgendaAdapter)?.submitList(agendaList)
        }
    }

    companion object DiffCallback : DiffUtil.ItemCallback<List<Agenda>>() {
        /**
         * zip stops at the shorter list, so only the common prefix is compared: [a, b] and [a, b,
         * c] count as the same page, and an empty list matches any list.
         */
        override fun areItemsTheSame(oldItem: List<Agenda>, newItem: List<Agenda>): Boolean =
            oldItem.zip(newItem).all { it.first.id == it.second.id }

        /**
         * The size check catches the case where one list extends the other, which zip alone would
         * miss.
         */
        override fun areContentsTheSame(oldItem: List<Agenda>, newItem: List<Agenda>): Boolean =
            oldItem.size == newItem.size && oldItem.zip(newItem).all { it.first == it.second }
    }
}
