/*
 * Animates its own visibility with circular reveals. show makes the view visible and then expands
 * a circle; hide shrinks a circle and sets GONE when the animation ends.
 */
package ma.iam.xpi.wallet.lib.internal.ui.semicircle.circularreveal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout

/**
 * A frame that appears and disappears as a circle growing from, or shrinking to, a point (x, y)
 * given in its parent's coordinates.
 */
class RevealLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The radius is the diagonal, so a circle centred anywhere inside the view still covers all of
     * it.
     */
    private fun radius(): Float = Math.hypot(width.toDouble(), height.toDouble()).toFloat()

    fun show(x: Int, y: Int, duration: Int) {
        visibility = View.VISIBLE
        // A detached or unmeasured view cannot run a reveal, so it simply becomes visible.
        if (!isAttachedToWindow || width == 0 || height == 0) return
        // Subtracting left and top converts the parent's point to this view's coordinates. x=300
        // with left=100 centres the circle at 200.
        val animator = ViewAnimationUtils.createCircularReveal(this, x - left, y - top, 0f, radius())
        animator.duration = duration.toLong()
        animator.start()
    }

    fun hide(x: Int, y: Int, duration: Int) {
        // Under the same condition as show, the view is hidden at once with no animation.
        if (!isAttachedToWindow || width == 0 || height == 0) {
            visibility = View.GONE
            return
        }
        // The view is made visible first so the shrinking circle can be seen even if it was
        // hidden.
        visibility = View.VISIBLE
        val animator = ViewAnimationUtils.createCircularReveal(this, x - left, y - top, radius(), 0f)
        animator.duration = duration.toLong()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
        animator.start()
    }
}
