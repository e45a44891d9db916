/*
 * Base activity shared by the screens. It gets the analytics instance in onCreate, sets up the
 * toolbar, and offers helpers for fragment transitions, dialogs and relaunching the app.
 * Connection broadcasts reach broadcastReceiver, which calls setConnectionStatus, an empty hook
 * that subclasses override. createIntentFilter lists the same two actions the receiver handles, so
 * the two must change together. Nothing in this class registers the receiver.
 */
package com.ixrevo.smokebeat.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import android.transition.Fade
import android.transition.Slide
import android.view.Gravity
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.solrofen.smokebeat.R
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

abstract class BaseActivity: AppCompatActivity() {
    /**
     * Assigned in onCreate, so reading it before onCreate runs throws.
     */
    protected lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * JvmField exposes it to Java subclasses as a plain field. Nothing in this class reads or
     * writes it.
     */
    @JvmField
    protected var connectedSinceLastTimer: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * JvmOverloads generates Java overloads for the defaulted parameters.
     */
    @JvmOverloads
    protected fun setUpToolbar(toolbarView: Toolbar, showTitle: Boolean = false, overrideBack: Boolean = true) {
        setSupportActionBar(toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(showTitle)
        // When the title is hidden, the image label is shown in its place. The layout must contain
        // toolbar_label, otherwise the !! throws.
        if(!showTitle) {
            findViewById<AppCompatImageView>(R.id.toolbar_label)!!.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.toolbar_label)!!.visibility = View.GONE
        }
        // With overrideBack set, the navigation icon runs onBackPressed instead of the default up
        // navigation.
        if(overrideBack) {
            toolbarView.setNavigationOnClickListener({ onBackPressed() })
        }
    }

    @JvmField
    protected val broadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both actions lead to the same refresh; any other action is ignored.
            when(intent.action) {
                "connection_lost", "com.ixrevo.smokebeat.connection_changed" -> setConnectionStatus()
            }
        }
    }

    protected fun setupTransition(fragment: Fragment, reverse: Boolean = false) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same as the fragment version: a slide from the end edge, adjusted for layout
            // direction, and a fade on exit, applied only on Lollipop and later.
            val end = if(reverse) Gravity.START else Gravity.END
            var slideTransition = Slide(GravityCompat.getAbsoluteGravity(end,
                    resources.configuration.layoutDirection))
            var fadeTransition = Fade(Fade.OUT)
            fragment.enterTransition = slideTransition
            fragment.exitTransition = fadeTransition
        }
    }

    /**
     * Relaunches the app through the package's own launch intent, with FLAG_ACTIVITY_CLEAR_TASK
     * added.
     */
    protected fun restartApplication() {
        val packageManager = baseContext.packageManager
        val intent = packageManager.getLaunchIntentForPackage(baseContext.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    protected open fun setConnectionStatus() { }

    /**
     * showNegative has no default and follows defaulted parameters, so a Kotlin caller that relies
     * on the default texts must name it. The dialog cannot be cancelled, so the user has to press
     * a button.
     */
    fun showDialog(title: String, msg: String,
                   onPositiveClick: DialogInterface.OnClickListener,
                   onNegativeClick: DialogInterface.OnClickListener,
                   positiveText: String = getString(android.R.string.ok),
                   negativeText: String = getString(android.R.string.cancel),
                   showNegative: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveText, onPositiveClick)
        if(showNegative) {
            builder.setNegativeButton(negativeText, onNegativeClick)
        }
        builder.create().show()
    }

    /**
     * Open so that subclasses can add actions; any added action still needs a branch in the
     * receiver's when.
     */
    protected open fun createIntentFilter() = IntentFilter().apply {
        addAction("com.ixrevo.smokebeat.connection_changed")
        addAction("connection_lost")
    }
}
