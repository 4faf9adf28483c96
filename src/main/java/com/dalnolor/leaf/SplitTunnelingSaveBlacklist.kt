/*
 * Saves the apps left unchecked in the split-tunneling list as the blacklist, then runs
 * SplitTunnelingFlow on the main dispatcher.
 */
package com.dalnolor.leaf

import com.solvator.ui.settings.SplitTunnelingFragment
import com.dalnolor.root.Root
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SplitTunnelingSaveBlacklist(val fragment: SplitTunnelingFragment) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Unchecked apps make up the blacklist
        val packages = fragment.adapter.currentList
            .filter { !(it as AppItem).checked }
            .map { (it as AppItem).info.packageName }
        Root.saveBlacklist(fragment.requireContext(), packages)

        // withContext suspends until the flow block finishes, and that block starts only after
        // saveBlacklist has returned.
        withContext(Dispatchers.Main, SplitTunnelingFlow(fragment, null, 1))
    }
}
