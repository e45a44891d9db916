/*
 * Shows alert dialogs titled with the app name and opens the app's store page. Both dialog helpers
 * build and show the dialog at once, so the Context must be able to host a window. goToGooglePlay
 * tries the market: scheme first and falls back to the web page for the same package.
 */
package com.ixrevo.smokebeat.ui.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog

import com.ixrevo.smokebeat.R

/**
 * Both buttons call the same listener, which tells them apart by its which argument: positive for
 * yes, negative for no.
 */
fun showDialogOKorCancel(context: Context, message: String, okListener: DialogInterface.OnClickListener)
{
    AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.app_name))
            .setMessage(message)
            .setPositiveButton(R.string.yes, okListener)
            .setNegativeButton(R.string.no, okListener)
            .create()
            .show()
}

/**
 * The dialog is not cancelable, so back presses and outside taps do not close it; only the yes
 * button does.
 */
fun showDialogOK(context: Context, message: String, title: String = context.getString(R.string.app_name), okListener: DialogInterface.OnClickListener)
{
    AlertDialog.Builder(context).setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(R.string.yes, okListener).create().show()
}


fun goToGooglePlay(context: Context)
{
    // Posting to the main looper lets callers on any thread open the store.
    Handler(Looper.getMainLooper()).post {
        val appPackageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }
}
