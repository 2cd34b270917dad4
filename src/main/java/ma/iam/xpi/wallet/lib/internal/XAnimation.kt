/*
 * Loads the three view animations from resources each time one is read.
 */
package ma.iam.xpi.wallet.lib.internal

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import ma.iam.mtcash.R

/**
 * The app's view animations: slide in from the right, slide out to the left, and a pop-up scale.
 */
class XAnimation(private val context: Context) {

    /**
     * Each read loads a new Animation, so several views can run one at the same moment without
     * sharing its state.
     */
    val slideIn: Animation
        get() = AnimationUtils.loadAnimation(context, R.anim.slide_in_right)

    val slideOut: Animation
        get() = AnimationUtils.loadAnimation(context, R.anim.slide_out_left)

    val showUp: Animation
        get() = AnimationUtils.loadAnimation(context, R.anim.show_up)
}
