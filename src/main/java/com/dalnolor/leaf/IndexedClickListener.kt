package com.dalnolor.leaf

import android.view.View
import com.solvator.ui.connection.ConnectionFragment

/** The screens' click handlers, one per kind; the capture is the screen that set it. */
class IndexedClickListener(private val kind: Int, private val capture: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // The connection screen's power card connects when disconnected, else disconnects.
            1 -> (capture as ConnectionFragment).root.toggle()
        }
    }
}
