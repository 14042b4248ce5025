/*
 * Base class for fragments that reach shared objects such as prefs, the download client and the
 * Instagram API through the hosting BaseActivity. Each getter returns null while the fragment is
 * detached. Subclasses override the selection-mode hooks, which by default report that selection
 * mode is off. onViewCreated keeps the view in rootView, and onResume refreshes the app-wide
 * remove-ads state.
 */
package com.pritador.instasaver.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.prefs.KeyValueStore
import app.ui.AppState
import app.ui.InstagramApi
import com.pritador.instasaver.BaseActivity
import com.pritador.instasaverx.R
import com.tonyodev.fetch2.Fetch

open class   BaseFragment() : Fragment() {

    var rootView: View? = null

    open fun exitSelectionMode() {
    }

    open fun enterSelectionMode() {
    }

    open fun isInSelectionMode(): Boolean
        = false

    /**
     * isAdded is checked first because requireActivity throws when the fragment is detached. The
     * cast requires the host to be a BaseActivity.
     */
    val prefs: KeyValueStore?
        get() = if (isAdded()) (this.requireActivity() as BaseActivity).prefs else null

    /**
     * This getter checks the activity's type instead of isAdded, so it returns null both when the
     * fragment is detached and when the host is another activity type.
     */
    val fetch: Fetch?
        get() = if (getActivity() is BaseActivity) (getActivity() as BaseActivity).fetch else null

    val userSession: InstagramApi?
        get() = if (this.isAdded()) (this.requireActivity() as BaseActivity).instaApi else null

    /**
     * The activity's loadCookies runs first, and only then is instaApi read, so the caller gets
     * the API object as it stands after that reload.
     */
    fun getUserSessionAfterReset(): InstagramApi? {
        if (this.isAdded()) {
            (this.requireActivity() as BaseActivity).loadCookies()
            return (this.requireActivity() as BaseActivity).instaApi
        }
        return null
    }

    /**
     * context!! throws if the fragment is not attached. The dialog cannot be cancelled, so the
     * caller must keep the returned dialog and dismiss it.
     */
    fun showProgressDialog(): AlertDialog {
        val c = context!!
        val builder = AlertDialog.Builder(c)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.fragment_progress_dialog, null)
        builder.setView(dialogLayout)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        AppState.getInstance().updateRemoveAds()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
    }
}
