/*
 * Runs the screen callback chosen by kind when it is invoked. Only kind 8 does anything, and the
 * invoked value is ignored because the saving block is given only the fragment.
 */
package com.dalnolor.leaf

import androidx.lifecycle.lifecycleScope
import com.solvator.ui.settings.SplitTunnelingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The screens' callbacks by kind; the capture is the screen that set it. Kind 8: an app's
 * split-tunneling switch changed, so the blacklist is saved off the main thread.
 */
class FragmentLambda(private val kind: Int, private val capture: Any) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            8 -> {
                val fragment = capture as SplitTunnelingFragment
                // Launched on the fragment's lifecycleScope, so a save still running when the
                // fragment is destroyed is cancelled.
                fragment.lifecycleScope.launch(Dispatchers.IO, block = SplitTunnelingSaveBlacklist(fragment))
            }
        }
    }
}
