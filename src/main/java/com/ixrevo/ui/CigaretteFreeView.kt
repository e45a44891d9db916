/*
 * A custom constraint layout that inflates a smoke-free-days view and wires its floating button to
 * share the day count. On a tap it builds a plain-text send intent from the current text and opens
 * a chooser, so no share target is fixed in advance.
 */
package com.ixrevo.ui

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ixrevo.smokebeat.R

class CigaretteFreeView(context: Context, attributeSet: AttributeSet? = null) : ConstraintLayout(context, attributeSet) {

    /**
     * Left public so the owner can write the day count here. The share message reads it when the
     * button is clicked, not at construction, so later updates are included.
     */
    val noCigarettesText: TextView

    init {
        inflate(context, R.layout.cigarette_free_view, this)

        noCigarettesText = findViewById(R.id.cig_free_days)

        val button = findViewById<FloatingActionButton>(R.id.share_result_button)

        button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Just wanted to tell you that i'm cigarette free for the past " + noCigarettesText.text
                                + " days"
                )
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I'm smoke free!")

                // The chooser wrapper shows an app picker on every share instead of using a
                // default app.
                context.startActivity(Intent.createChooser(sendIntent, "Share using"))
            }
        })
    }
}
