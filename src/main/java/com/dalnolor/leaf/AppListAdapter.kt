/*
 * Shows the installed apps as rows with an icon, a name and a switch, and writes each switch flip
 * back into its AppItem before telling onAppClicked. ListAdapter diffs each submitted list on a
 * background thread through SamePackage, so rows are matched by package and rebound only when the
 * name or checked differs. The switch's listener is detached while a row is bound, so only real
 * user flips reach the callback.
 */
package com.dalnolor.leaf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.materialswitch.MaterialSwitch
import com.solvator.R

/** The split-tunneling list: each installed app with a switch that is on while the app goes through the VPN. */
class AppListAdapter : ListAdapter<AppItem, AppListAdapter.AppViewHolder>(SamePackage) {
    /** Called with the item once a row's switch has changed its checked. */
    var onAppClicked: ((AppItem) -> Unit)? = null

    /**
     * Looks up the row's views once, when the row is created, so binding only sets their values.
     */
    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.app_icon)
        val name: TextView = view.findViewById(R.id.app_name)
        val switch: MaterialSwitch = view.findViewById(R.id.app_switch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false))

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item = getItem(position)
        holder.icon.setImageDrawable(item.info.icon)
        holder.name.text = item.info.appName
        // A recycled row's listener goes first, so that showing this item's state reports nothing.
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.isChecked = item.checked
        // The row's current item is looked up on a change: a reload with the same contents keeps
        // the row but brings new items.
        holder.switch.setOnCheckedChangeListener { _, checked ->
            val position = holder.bindingAdapterPosition
            // A row that is being removed, or not yet laid out after a list change, has no
            // position, and its flip is then not recorded.
            if (position == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
            val current = getItem(position)
            current.checked = checked
            onAppClicked?.invoke(current)
        }
    }

    private object SamePackage : DiffUtil.ItemCallback<AppItem>() {
        override fun areItemsTheSame(oldItem: AppItem, newItem: AppItem) =
            oldItem.info.packageName == newItem.info.packageName

        /**
         * The icon is left out, so a changed icon alone does not rebind the row.
         */
        override fun areContentsTheSame(oldItem: AppItem, newItem: AppItem) =
            oldItem.info.appName == newItem.info.appName && oldItem.checked == newItem.checked
    }
}
