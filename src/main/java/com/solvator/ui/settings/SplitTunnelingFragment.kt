/*
 * Sets up the split-tunneling screen: a list of apps and a snackbar message. createBinding
 * inflates the layout and checks that both required child views exist. onViewCreated builds the
 * snackbar, hooks the adapter's click handler and list, and launches a main-thread coroutine.
 * onResume launches another coroutine each time and hides the snackbar if it is showing. It reads
 * the lateinit tunnelingMessage, so onViewCreated must run first. loadApps pairs Root's installed
 * apps with its blacklist.
 */
package com.solvator.ui.settings

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvator.R
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.SnackbarContentLayout
import com.dalnolor.leaf.AppItem
import com.dalnolor.leaf.AppListAdapter
import com.dalnolor.leaf.BaseFragment
import com.dalnolor.leaf.ClickListener
import kotlinx.coroutines.Dispatchers
import androidx.recyclerview.widget.DividerItemDecoration
import com.dalnolor.leaf.FragmentLambda
import com.dalnolor.leaf.FragmentSplitTunnelingBinding
import com.google.android.material.snackbar.Snackbar
import com.dalnolor.leaf.SplitTunnelingResumeLambda
import com.dalnolor.leaf.SuspendLambdaGroup
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings.findChildViewById
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import com.dalnolor.root.Root
import com.dalnolor.root.model.AppDetail

class SplitTunnelingFragment : BaseFragment<FragmentSplitTunnelingBinding>() {
    val adapter = AppListAdapter()
    var shouldShowMessage = false
    /**
     * Assigned only in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tunnelingMessage: Snackbar

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_split_tunneling, container, false)
        // missingId follows the view being checked, so the exception names the first absent view:
        // app_list if it is missing, otherwise progress_bar.
        var missingId = R.id.app_list
        val appList = findChildViewById<RecyclerView>(view, R.id.app_list)
        if (appList != null) {
            missingId = R.id.progress_bar
            val progressBar = findChildViewById<LinearProgressIndicator>(view, R.id.progress_bar)
            if (progressBar != null) {
                // The cast throws ClassCastException if the layout's root is not a LinearLayout.
                return FragmentSplitTunnelingBinding(view as LinearLayout, appList, progressBar)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View) {
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed, for example by onResume.
        tunnelingMessage = Snackbar.make(view, R.string.show_tunneling_message, Snackbar.LENGTH_INDEFINITE).apply {
            setAction(R.string.tunneling_message_action, ClickListener())

            val text = resources.getColor(R.color.black, null)
            setTextColor(text)

            val color = resources.getColor(R.color.black, null)
            setActionTextColor(color)

            val background = resources.getColor(R.color.exit_color_1, null)
            setBackgroundTint(background)

            animationMode = Snackbar.ANIMATION_MODE_SLIDE
        }

        adapter.onAppClicked = FragmentLambda(8, this)

        binding!!.apply {
            appList.layoutManager = LinearLayoutManager(requireContext())
            // The divider takes its orientation from the layout manager set just above, so the two
            // always match.
            appList.addItemDecoration(
                DividerItemDecoration(
                    requireContext(),
                    (appList.layoutManager as LinearLayoutManager).orientation
                )
            )
            appList.adapter = adapter
            // The RecyclerView may then skip re-measuring itself when adapter contents change.
            appList.setHasFixedSize(true)

            // lifecycleScope cancels this coroutine when the fragment's lifecycle is destroyed.
            lifecycleScope.launch(Dispatchers.Main, block = SuspendLambdaGroup(this@SplitTunnelingFragment, null, 6))
        }
    }

    override fun onResume() {
        super.onResume()
        // A new coroutine starts on every resume, not only the first.
        lifecycleScope.launch(Dispatchers.Main, block = SplitTunnelingResumeLambda(this, null))
        // Hide the tunneling message if it is the snackbar currently on screen
        val message = tunnelingMessage
        val isShown = message.isShown
        if (isShown) {
            tunnelingMessage.dismiss()
        }
    }

    companion object {
        // Pairs every installed app with whether it is tunneled, i.e. not in the blacklist
        @JvmStatic
        suspend fun loadApps(fragment: SplitTunnelingFragment): List<AppItem> {
            // The blacklist is copied into a mutable set so each matched name can be removed once
            // it has been used.
            val blacklist = Root.getBlacklist(fragment.requireContext()).toMutableSet()
            val installedApps = Root.getInstalledApps(fragment.requireContext())
            // Example: blacklist {a} and installed [a, b, a] give [a false, b true, a true]. The
            // first match removes a, so a repeated package name is marked as blacklisted only
            // once.
            return installedApps.map { detail: AppDetail ->
                val allowed = if (blacklist.contains(detail.packageName)) {
                    blacklist.remove(detail.packageName)
                    false
                } else {
                    true
                }
                AppItem(detail, allowed)
            }
        }
    }
}
