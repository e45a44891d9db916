/*
 * Step indicator of up to five dots in which only the dot at currentPosition uses the active
 * drawable. The number of visible dots is read from the view's attributes at inflation, and
 * moveNext and movePrev shift the active dot within that range, redrawing every dot each time.
 */
package com.ixrevo.smokebeat.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import com.ixrevo.smokebeat.R

class DotsProgressView(context: Context, attrs: AttributeSet)
    : ConstraintLayout(context, attrs) {

    val steps: Array<AppCompatImageView>
    var currentPosition = 0

    val maxSteps: Int

    init {
        ConstraintLayout.inflate(context, R.layout.dots_progress_view, this)
        steps = arrayOf(
                findViewById(R.id.progress_dot1),
                findViewById(R.id.progress_dot2),
                findViewById(R.id.progress_dot3),
                findViewById(R.id.progress_dot4),
                findViewById(R.id.progress_dot5)
        )

        // Reads the tag's maxSteps attribute as an int, defaulting to 2; dots from index
        // maxSteps onward are hidden with GONE, so a value of 3 shows three dots.
        maxSteps = attrs.getAttributeIntValue(null, "maxSteps", 2)
        for (i in 0..4) {
            steps[i].visibility = if (i < maxSteps) View.VISIBLE else View.GONE
        }
        setupDots()
    }


    private fun setupDots() {
        for (i in 0..4) {
            if (i == currentPosition)
                steps[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dot_active))
            else
                steps[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dot))
        }
    }

    fun moveNext() {
        // Movement stops at the last visible dot, so with maxSteps 3 the position never passes 2.
        if (currentPosition < maxSteps - 1) {
            currentPosition++
            setupDots()
        }
    }

    fun movePrev() {
        if (currentPosition > 0) {
            currentPosition--
            setupDots()
        }
    }
}
