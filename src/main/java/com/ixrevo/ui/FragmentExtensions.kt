package com.ixrevo.ui

import android.support.v4.app.Fragment
import android.view.View

/**
 * Fragment.requireView() as in later support/AndroidX fragments; support-fragment 28.0.0 lacks it.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
