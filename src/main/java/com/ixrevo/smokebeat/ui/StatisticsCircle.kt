/*
 * Round statistics badge with a main, secondary and bottom text, inflated from statistics_circle
 * and configured from StatisticsCircle styled attributes. The circleSize attribute sets the
 * circle's width and height and the root's width. Its ratio to minimalCircleSize becomes a
 * multiplier that scales every text size set here. A watcher resizes the main text on each later
 * change, and the attribute values are read once before the TypedArray is recycled at the end of
 * init.
 */
package com.ixrevo.smokebeat.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.support.constraint.ConstraintLayout
import com.ixrevo.smokebeat.R
import ixrevo.com.comutils.extensions.toPixel

class StatisticsCircle(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    val minimalCircleSize = toPixel(120, context)
    var circleView: ImageView
    var mainText: TextView
    var secondaryText: TextView
    var bottomText: TextView
    private var multiplier = 1f
    private val topView: View

    init {
        inflate(context, R.layout.statistics_circle, this)
        topView = findViewById(R.id.circle_root)
        circleView = findViewById(R.id.statistics_circle_circle_view)
        mainText = findViewById(R.id.statistics_circle_mainText)
        secondaryText = findViewById(R.id.statistics_circle_secondaryText)
        bottomText = findViewById(R.id.statistics_circle_bottomText)
        val attributes = context.obtainStyledAttributes(attrs,
                com.solrofen.smokebeat.R.styleable.StatisticsCircle)
        // circle size
        val size = attributes.getDimension(R.styleable.StatisticsCircle_circleSize, circleView.width.toFloat())


        // The same size is written to the circle's layout params and to the root's width, so the
        // root is as wide as the circle.
        circleView.layoutParams.width = size.toInt()
        circleView.layoutParams.height = size.toInt()
        topView.layoutParams.width = size.toInt()

        // For example, a size twice minimalCircleSize gives a multiplier of 2, so the bottom text
        // becomes 28sp.
        multiplier = size / minimalCircleSize

        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * multiplier)

        // main text
        mainText.setText(attributes.getText(R.styleable.StatisticsCircle_mainText))
        mainText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // The size is chosen from after, the number of characters replacing the changed
                // range. For example, 5 gives 36sp, 7 gives 28sp, 9 gives 24sp, and 11 or more
                // gives 18sp, each times the multiplier.
                val value = when (after) {
                    in 0..5 -> 36
                    in 6..7 -> 28
                    in 8..10 -> 24
                    else -> 18
                }
                mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value * multiplier)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // secondary and bottom text
        secondaryText.setText(attributes.getText(R.styleable.StatisticsCircle_secondaryText))
        bottomText.setText(attributes.getText(R.styleable.StatisticsCircle_bottomText))

        // The TypedArray may be recycled only after every attribute above has been read.
        attributes.recycle()
    }

}
