/*
 * Shows a long Snackbar on the connection screen. It turns an error's ordinal back into the
 * Root.Error and picks the matching string.
 */
package com.dalnolor.leaf

import android.view.View
import com.dalnolor.root.Root
import com.google.android.material.snackbar.Snackbar
import com.solvator.R
import com.solvator.ui.connection.ConnectionFragment

/** Tells the user, on the connection screen's view, of the Root.Error whose ordinal is [resultCode]. */
class PostToViewAction(private val resultCode: Int, private val fragment: ConnectionFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        // entries[resultCode] throws IndexOutOfBoundsException for a code outside the enum. The
        // when covers every entry, so adding one to Root.Error fails to compile until it is mapped
        // here.
        val message = when (Root.Error.entries[resultCode]) {
            Root.Error.INVALID_TOKEN -> R.string.error_invalid_token
            Root.Error.GET_CONFIG_ERROR -> R.string.error_get_config
            Root.Error.NO_SERVER_AVAILABLE -> R.string.error_no_server_available
            Root.Error.CHECK_TOKEN_ERROR -> R.string.error_check_token
            Root.Error.NO_PERMISSION -> R.string.error_no_permission
            Root.Error.NO_INTERNET -> R.string.error_no_internet
            Root.Error.INVALID_CONFIG -> R.string.error_invalid_config
            Root.Error.VPN_SERVICE_NOT_EXISTS -> R.string.error_vpn_service_not_exists
            Root.Error.CREATE_TUN_FAILED -> R.string.error_create_tun_failed
            Root.Error.START_LEAF_FAILED -> R.string.error_start_leaf_failed
        }
        // getString needs the fragment attached to a context at the moment the action runs.
        Snackbar.make(view, fragment.getString(message), Snackbar.LENGTH_LONG).show()
    }
}
