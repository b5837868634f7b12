/*
 * Shows Agenda items in a RecyclerView: ListAdapter diffs each submitted list, and every view
 * holder gets the same bookmark callback.
 */
package com.gallerex.android.schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.gallerex.android.schedule.data.Agenda
import com.galberio.eventapp.R

class AgendaAdapter(
    private val onBookmarked: (Agenda) -> Unit
) : ListAdapter<Agenda, AgendaViewHolder>(DiffCallback) {

    companion object DiffCallback : DiffUtil.ItemCallback<Agenda>() {
        override fun areItemsTheSame(oldItem: Agenda, newItem: Agenda): Boolean {
            // Identity is the id alone, so an edited agenda that keeps its id is redrawn in place
            // instead of being removed and inserted.
            return oldItem.id == newItem.id
        }
        override fun areContentsTheSame(oldItem: Agenda, newItem: Agenda): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): AgendaViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_agenda, parent, false)
        return AgendaViewHolder(view, onBookmarked)
    }

    override fun onBindViewHolder(holder: AgendaViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

}
