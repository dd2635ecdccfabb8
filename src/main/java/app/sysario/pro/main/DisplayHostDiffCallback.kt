/*
 * Lets DiffUtil compare two host lists. Rows count as the same item only when both class and id
 * match, so a discovered host and a manual host that share an id stay distinct. Contents count as
 * unchanged when name, address and registered host match, and also the discovery data for
 * discovered hosts.
 */
package app.sysario.pro.main

import androidx.recyclerview.widget.DiffUtil
import app.sysario.pro.common.DiscoveredDisplayHost
import app.sysario.pro.common.DisplayHost

class DisplayHostDiffCallback(val old: List<DisplayHost>, val new: List<DisplayHost>) : DiffUtil.Callback() {
    override fun getOldListSize() = old.size
    override fun getNewListSize() = new.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        old[oldItemPosition].javaClass == new[newItemPosition].javaClass && old[oldItemPosition].id == new[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val o = old[oldItemPosition]
        val n = new[newItemPosition]
        // When neither host was discovered, both casts give null, so that part compares equal.
        return o.name == n.name && o.host == n.host && o.registeredHost == n.registeredHost &&
            (o as? DiscoveredDisplayHost)?.discoveredHost == (n as? DiscoveredDisplayHost)?.discoveredHost
    }
}
