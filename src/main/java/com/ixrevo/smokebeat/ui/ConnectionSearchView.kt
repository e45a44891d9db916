/*
 * Shows a looping signal animation of three fading signal views while a connection is searched
 * for. The six animators are chained through their listeners, each one starting the next when it
 * ends, while onAnimationStart records the running index in current. showConnected makes the loop
 * halt and show signal3_activ. stop sets a flag so that the end callback caused by cancelling
 * starts nothing further.
 */
package com.ixrevo.smokebeat.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.ixrevo.smokebeat.R
import kotlinx.android.synthetic.main.connection_search_view.view.*

class ConnectionSearchView : ConstraintLayout {

    // The animators are stored in cycle order, and each listener's next holds the index to start
    // after it: 0→1→2→3→4→5→0.
    val animations : Array<ObjectAnimator>
    // Read at every animation end and set by showConnected, and nothing shown here resets it.
    var connected = false
    // Index of the running animator, kept by onAnimationStart so stop can cancel it.
    var current : Int = 0
    private var stopped = false

    constructor(context: Context, attributeSet: AttributeSet? = null) : super(context, attributeSet){
        ConstraintLayout.inflate(context, R.layout.connection_search_view, this)

        // Signal1 fades only between 0.3 and 1.0 so it stays partly visible, while signals 2 and 3
        // go fully transparent.
        val signal1In = ObjectAnimator.ofFloat(signal1, "alpha", 0.3f, 1.0f).also {
            it.duration = 400
            it.interpolator = AccelerateDecelerateInterpolator()
            it.addListener(ListenerToAnimation(1))

        }
        val signal2In = ObjectAnimator.ofFloat(signal2, "alpha", 0.0f, 1.0f).also {
            it.duration = 300
            it.addListener(ListenerToAnimation(2))
            it.interpolator = AccelerateDecelerateInterpolator()
        }

        val signal3in = ObjectAnimator.ofFloat(signal3, "alpha", 0.0f, 1.0f).also {
            it.duration = 200
            it.addListener(ListenerToAnimation(3))
            it.interpolator = AccelerateDecelerateInterpolator()
        }
        val signal3out = ObjectAnimator.ofFloat(signal3, "alpha", 1.0f, 0.0f).also {
            it.duration = 200
            it.addListener(ListenerToAnimation(4))
            it.interpolator = AccelerateDecelerateInterpolator()
        }

        val signal2out = ObjectAnimator.ofFloat(signal2, "alpha", 1.0f, 0.0f).also {
            it.duration = 200
            it.addListener(ListenerToAnimation(5))
            it.interpolator = AccelerateDecelerateInterpolator()
        }
        val signal1out = ObjectAnimator.ofFloat(signal1, "alpha", 1.0f, 0.3f).also {
            it.duration = 200
            it.addListener(ListenerToAnimation(0))
            it.interpolator = AccelerateDecelerateInterpolator()
        }

        // One full loop lasts 400+300+200+200+200+200 = 1500 ms.
        animations = arrayOf(signal1In, signal2In, signal3in, signal3out, signal2out, signal1out)

    }

    fun animateSignal()
    {
        stopped = false
        // The loop starts at index 3, the signal3 fade-out, and runs 3,4,5,0,1,2,3 and on; each
        // animator sets its own start alpha.
        animations[3].start()
    }

    inner class ListenerToAnimation(val next : Int) : Animator.AnimatorListener{
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            // Because we want to show here that the connection is established we avoid to animate the out symbol of the signal
            if(stopped){
                return
            }
            // next is 4 only on the signal3 fade-out's listener, so once connected the loop halts
            // after that fade-out and shows signal3_activ instead of starting index 4.
            if(connected && next == 4){
                signal3_activ.visibility = View.VISIBLE
            }
            else
            {
                animations[next].start()
            }
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {
            // current becomes next minus one, with 0 wrapping to 5, which is the starting
            // animator's own index; for example signal1out has next 0, so current is set to 5.
            current = next
            if(current == 0)
            {
                current = 5
            }
            else{
                current--
            }
        }

    }

    fun showConnected()
    {
        connected = true
    }

    fun stop(){
        // Cancelling also calls onAnimationEnd, which starts no next animation once stopped is set.
        stopped = true
        // Only the animator recorded in current is cancelled.
        animations[current].cancel()
        clearAnimation()
    }
}
