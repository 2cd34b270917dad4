package ma.iam.xpi.wallet.lib.internal.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.external.sclalertview.SCLAlertView
import ma.iam.xpi.wallet.lib.internal.common.XLog

/**
 * Class used to display different types of alerts on the screen
 * @property mContext A context, used to build and show the alerts
 * @property disable When true, alerts displayed after the current one are not shown
 */
class XUIAlert(
    private var mContext: Context?,
    private var disable: Boolean = false
) {
    private fun displayAlertView(
        type: Int,
        title: String,
        message: String?,
        done: () -> Unit = {}
    ) {
        // Without a context no alert can be built, so the call returns without showing anything or
        // running done.
        if (mContext == null) return
        // Whether to show is decided now, before this call updates the shared flag below
        val show = !isSession

        // The alert is built and shown on the main thread, so callers may invoke this from any
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            val alert = SCLAlertView(mContext)
            alert.setMessage(message).addButton(
                mContext?.getString(R.string.text_done),
                android.R.color.black,
                R.drawable.grey_btn,
                SCLAlertView.PrettyDialogCallback {
                    // The dialog is dismissed before the caller's done callback runs.
                    alert.dismiss()
                    done()
                }
            )
            // An unrecognised type leaves the alert without an icon; title is never applied here.
            when (type) {
                SUCCESS -> alert.setIcon(
                    R.drawable.pdlg_icon_success, R.color.pdlg_color_green,
                    null
                )
                ERROR -> alert.setIcon(R.drawable.pdlg_icon_close, R.color.pdlg_color_red, null)
                INFO -> alert.setIcon(R.drawable.pdlg_icon_info, R.color.pdlg_color_yellow, null)
                CONFIRMATION -> alert.setIcon(
                    R.drawable.ic_confirmation, R.color.holo_orange_dark,
                    null
                )
            }

            // isSession lives in the companion object, so this check sees a flag shared by every
            // XUIAlert instance.
            if (show)
                alert.show()
        }

        isSession = disable
    }

    fun displayConfirmationAlert(
        message: String = mContext!!.getString(R.string.msg_confirm),
        no: () -> Unit = {},
        yes: () -> Unit = {}
    ) {
        // Unlike displayAlertView, this builds the dialog on the calling thread and skips both the
        // context check and isSession.
        val alert = SCLAlertView(mContext)
        alert.setIcon(R.drawable.ic_confirmation, R.color.color_error, null).setMessage(message)
            .addButton(
                mContext?.getString(R.string.text_done), R.color.white,
                R.drawable.red_btn, SCLAlertView.PrettyDialogCallback {
                    // The yes and no callbacks run before the dialog is dismissed.
                    yes()
                    alert.dismiss()
                })
            .addButton(
                mContext?.getString(R.string.cancel), R.color.pdlg_color_red,
                R.drawable.red_border_btn, SCLAlertView.PrettyDialogCallback {
                    no()
                    alert.dismiss()
                }
            )
        alert.show()
    }

    /**
     * This function is used to display an error message in a personalized box
     * @param title A string, the title of the box to display
     * @param message A string, the content of the box, the error message to display
     */
    fun displayError(
        title: String? = mContext!!.getString(R.string.title_error),
        message: String? = mContext!!.getString(R.string.msg_909),
        done: () -> Unit = {}
    ) {
        XLog.debug("ERROR: $title;$message")
        // A null title becomes the text "null" through toString.
        displayAlertView(ERROR, title.toString(), message, done)
    }

    /**
     * This function is used to display an Information message in a personalized box
     * @param title A string, the title of the box to display
     * @param message A string, the content of the box, the information message to display
     */
    fun displayInfo(
        title: String? = mContext!!.getString(R.string.title_info),
        message: String? = mContext!!.getString(R.string.msg_success),
        done: () -> Unit = {}
    ) {
        XLog.debug("INFO: $title;$message")
        displayAlertView(INFO, title.toString(), message, done)
    }

    /**
     * This function is used to display a success message in a personalized box
     * @param message A string, the content of the box, the success message to display
     */
    fun displaySuccess(
        message: String? = mContext!!.getString(R.string.msg_success),
        done: () -> Unit = {}
    ) {
        // The title is always the literal "SUCCESS", and a null message falls back to msg_success.
        displayAlertView(SUCCESS, "SUCCESS", (message ?: mContext?.getString(R.string.msg_success)), done)
    }

    companion object {
        private const val SUCCESS = 0
        private const val ERROR = -1
        private const val INFO = 1
        private const val CONFIRMATION = 2
        /**
         * This flag is shared by all instances and set from the disable value of the last instance
         * that showed an alert.
         */
        var isSession = false
    }
}
