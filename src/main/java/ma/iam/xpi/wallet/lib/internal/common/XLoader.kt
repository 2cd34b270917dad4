/*
 * Shows a loading state over the screen: a full-screen, transparent, non-cancelable dialog built
 * from R.layout.overlay and, when requested, a progress dialog with the loader text. initOverlay
 * must run before start for the overlay to appear, since start and end act on it only when it
 * exists. start and end do nothing when the context is null, and end hides rather than dismisses
 * the overlay, so a later start can show the same dialog again.
 */
package ma.iam.xpi.wallet.lib.internal.common

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import ma.iam.mtcash.R

class XLoader(private var mContext: Context?) {

    private var progressDialog: ProgressDialog? = null
    private var overlayView: Dialog? = null

    fun initOverlay() {

        // Throws when the context is null, unlike start and end, which check for it.
        overlayView = Dialog(mContext!!)
        overlayView?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        overlayView?.setContentView(R.layout.overlay)
        overlayView?.setCancelable(false)
        // Full-screen size, no dimming and a transparent background make the dialog an invisible
        // layer that covers the whole screen without darkening it.
        val window = overlayView?.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    /**
     * Maps 1 to 29 to indicator class names; any other index, such as 0 or 30, falls back to
     * LineScaleIndicator, which 14 also returns.
     */
    fun getStyleForIndex(index: Int): String {
        when (index) {
            1 -> return "BallPulseIndicator"
            2 -> return "BallGridPulseIndicator"
            3 -> return "BallClipRotateIndicator"
            4 -> return "BallClipRotatePulseIndicator"
            5 -> return "SquareSpinIndicator"
            6 -> return "BallClipRotateMultipleIndicator"
            7 -> return "BallPulseRiseIndicator"
            8 -> return "BallRotateIndicator"
            9 -> return "CubeTransitionIndicator"
            10 -> return "BallZigZagIndicator"
            11 -> return "BallZigZagDeflectIndicator"
            12 -> return "BallTrianglePathIndicator"
            13 -> return "BallScaleIndicator"
            14 -> return "LineScaleIndicator"
            15 -> return "LineScalePartyIndicator"
            16 -> return "BallScaleMultipleIndicator"
            17 -> return "BallPulseSyncIndicator"
            18 -> return "BallBeatIndicator"
            19 -> return "LineScalePulseOutIndicator"
            20 -> return "LineScalePulseOutRapidIndicator"
            21 -> return "BallScaleRippleIndicator"
            22 -> return "BallScaleRippleMultipleIndicator"
            23 -> return "BallSpinFadeLoaderIndicator"
            24 -> return "LineSpinFadeLoaderIndicator"
            25 -> return "TriangleSkewSpinIndicator"
            26 -> return "PacmanIndicator"
            27 -> return "BallGridBeatIndicator"
            28 -> return "SemiCircleSpinIndicator"
            29 -> return "com.wang.avi.sample.MyCustomIndicator"
            else -> return "LineScaleIndicator"
        }
    }


    fun start(loader: Boolean = false) {

        if (mContext != null) {

            if (loader) {
                // A new ProgressDialog is created on each call and replaces the stored reference,
                // so end dismisses only the most recent one.
                progressDialog = ProgressDialog(mContext)
                progressDialog?.setMessage(mContext?.getString(R.string.text_loader))
                progressDialog?.show()
            }

            overlayView?.show()

        }
    }

    fun end() {
        if (mContext != null) {
            progressDialog?.dismiss()
            overlayView?.hide()

        }
    }

}
