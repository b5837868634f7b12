/*
 * Base fragment that passes its content layout ID to Fragment, so each subclass inflates that
 * layout.
 */
package com.gallerex.android.ui

import androidx.fragment.app.Fragment

open class BaseFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {

     fun loadFragment(containerViewId: Int, fragment: Fragment, tag: String? = null) {
        activity?.supportFragmentManager
    }
}
