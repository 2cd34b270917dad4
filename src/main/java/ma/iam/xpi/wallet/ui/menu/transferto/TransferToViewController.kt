/*
 * A Fragment that drives a two-step money transfer: first a recipient phone number, then an amount
 * and a source account, before asking the parent screen to confirm and submitting through the
 * manager. When the activity is created it shows the phone step, loads the user's accounts in the
 * background to prefill the default account, wires the click handlers and starts a two-bubble
 * tutorial. The actions button's tag holds the current step, and a valid phone number moves it
 * from 0 to 1 and swaps the visible panel. Results from the scanner, beneficiary and contact
 * screens fill the phone and amount fields and store a tlv value on the manager. Network calls run
 * on manager.ioScope, and view updates switch to Dispatchers.Main.
 */
package ma.iam.xpi.wallet.ui.menu.transferto

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import kotlinx.android.synthetic.main.transfer_to_view_controller_fragment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.lib.isValidPhoneNumber
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.BeneficiaryListForSelectViewController
import ma.iam.xpi.wallet.ui.menu.phonecontact.PhoneContactListViewController
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController
import ma.iam.xpi.wallet.ui.parent
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection
import unnamed.BubbleShowCase
import unnamed.ShowCaseBuilder
import unnamed.ShowCaseListener
import unnamed.ShowCaseSequence

class TransferToViewController : Fragment() {
    /**
     * Request codes for startActivityForResult; onActivityResult never checks requestCode, so all
     * three results are handled the same way.
     */
    val SCANNER = 1
    val BENEFICIARY = 2
    val PHONE_CONTACT = 3

    /**
     * Obtained through ViewModelProviders scoped to this fragment, so TransferToManager must be a
     * ViewModel and one instance is kept for this fragment.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this)[TransferToManager::class.java]
    }

    /**
     * Built on first use; the cast requires the fragment to be attached to an activity at that
     * moment.
     */
    internal val alert by lazy {
        XUIAlert(activity as Activity)
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden account panel's layout space, so the screen does
     * not reflow between steps.
     */
    private fun displayPhoneNumberView() {
        view!!.phoneNumberView.visibility = View.VISIBLE
        view!!.accountView.visibility = View.INVISIBLE
    }

    /**
     * Reads the amount, the shown account description and the phone number inside the ioScope
     * coroutine and calls transferToAccount. An ERROR of "000" counts as success: the global
     * profile balance is updated from the response, and the dashboard opens once the success alert
     * is acknowledged. Any other code is shown as an error. In both cases the button animation
     * stops on the main thread, with safe calls because the view may be gone by then.
     */
    internal fun doTransfer() {
        view!!.actionsButton.startAnimation()
        manager.ioScope.launch {
            val amount = view!!.editAmount.text.toString()
            val account = view!!.accountActionSheetText.text.toString()
            val phone = view!!.editPhoneNumber.text.toString()
            // The account argument is the displayed description text, which getAccounts and
            // showAccountSheet fill only with accountDesc values.
            val response = manager.transferToAccount(amount, account, phone)
            if (response.getString("ERROR") == "000") {
                GlobalVariables.profile?.updateBalance(response)
                alert.displaySuccess(response.getString("ERROR_DESC")) {
                    XMenuReflection().showDashboard(activity as Activity)
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                view?.actionsButton?.stopAnimation()
            }
        }
    }

    /**
     * Fetches the user's accounts, stores the profile built from the response in
     * manager.userLogged, and shows the default account of the first card. showAccountSheet reads
     * the same userLogged, so it depends on this call having succeeded first.
     */
    private fun getAccounts() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                view!!.actionsButton.startAnimation()
            }
            val response = manager.getUserAccount()
            if (response.getString("ERROR") == "000") {
                manager.userLogged = XProfile.setProfile(response)
                withContext(Dispatchers.Main) {
                    // Only the first entry of cardsArray is used; an empty array makes this index
                    // throw.
                    view?.accountActionSheetText?.setText(manager.userLogged.entity!!.cardsArray[0].defaultAccount?.accountDesc)
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                view?.actionsButton?.stopAnimation()
            }
        }
    }

    /**
     * Switches to the amount and account step; this is the inverse of displayPhoneNumberView.
     */
    internal fun hidePhoneNumberView() {
        view!!.phoneNumberView.visibility = View.INVISIBLE
        view!!.accountView.visibility = View.VISIBLE
    }

    private fun goToMyBeneficiary() {
        val intent = Intent(activity, BeneficiaryListForSelectViewController::class.java)
        startActivityForResult(intent, BENEFICIARY)
    }

    private fun goToPhoneContact() {
        val intent = Intent(activity, PhoneContactListViewController::class.java)
        startActivityForResult(intent, PHONE_CONTACT)
    }

    /**
     * Lets the user pick the recipient from saved beneficiaries or phone contacts; each choice
     * opens a screen whose result arrives in onActivityResult.
     */
    private fun setPhoneNumberFromContact() {
        val items = arrayOf(
            getString(R.string.text_select_beneficiary),
            getString(R.string.text_select_phone_contact)
        )

        val actionSheet = XUIActionSheet(activity, items.asList())
            .setTitle(getString(R.string.text_contact))

        actionSheet.listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                when (position) {
                    // Positions 0 and 1 follow the order of the items array above, so the two
                    // lists must be kept in the same order.
                    0 -> goToMyBeneficiary()
                    1 -> goToPhoneContact()
                }
                actionSheet.dismiss()
            }

        actionSheet.show()
    }

    /**
     * Lists only the first card's accounts whose accountType is "00", labelled as description plus
     * balance and currency, for example "Main (150.0 MAD)".
     */
    @SuppressLint("SetTextI18n")
    private fun showAccountSheet() {
        val accounts = manager.userLogged.entity!!.cardsArray[0].accountsArray
        val mList = java.util.ArrayList(accounts)
        val filterList = java.util.ArrayList<String>()
        for (account in mList) {
            if (account.accountType == "00")
                filterList.add("${account.accountDesc} (${account.balance} ${getString(R.string.text_currency)})")
        }
        val actionSheet = XUIActionSheet(activity, filterList)
            .setTitle("${getString(R.string.title_select)}")

        // If no rebuilt label matches the tapped one, the field is left unchanged and the sheet
        // stays open, because dismiss runs only on a match.
        actionSheet.listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                for (account in manager.userLogged.entity!!.cardsArray[0].accountsArray) {
                    // The chosen label is matched back to an account by rebuilding each listed
                    // account's label and comparing it exactly.
                    if (account.accountType == "00" && filterList[position] == "${account.accountDesc} (${account.balance} ${getString(R.string.text_currency)})") {
                        view!!.accountActionSheetText.setText(account.accountDesc)
                        actionSheet.dismiss()
                    }
                }
            }
        actionSheet.show()
    }

    /**
     * Uses the SCANNER request code; the scanned result fills the same fields as a chosen contact.
     */
    private fun showQRCodeScanner() {
        val intent = Intent(activity, QRCodeScannerViewController::class.java)
        startActivityForResult(intent, SCANNER)
    }

    /**
     * Builds two tutorial bubbles, one on the contact icon and one on constraintLayout2, both with
     * transparent dim and bubble colors. Tapping the background dismisses the current bubble, and
     * the other callbacks do nothing.
     */
    private fun startShowCase() {
        val scT1 = ShowCaseBuilder(parent).setId("scT1").setText(getString(R.string.showcase_desc_contact))
            .setTarget(view!!.imageContact)
            .setBackgroundDimColor(android.R.color.transparent)
            .setBubbleColor(android.R.color.transparent)
            .setListener(object : ShowCaseListener {
                override fun onTargetClick(bubbleShowCase: BubbleShowCase) {

                }

                override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {

                }

                override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }

                override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {

                }
            })


        val scT2 = ShowCaseBuilder(parent).setText(getString(R.string.showcase_desc_scan))
            .setTarget(view!!.constraintLayout2)
            .setBackgroundDimColor(android.R.color.transparent)
            .setBubbleColor(android.R.color.transparent)
            .setListener(object : ShowCaseListener {
                override fun onTargetClick(bubbleShowCase: BubbleShowCase) {

                }

                override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {

                }

                override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }

                override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {

                }
            })

        // The contact bubble is added before the scan bubble.
        val sequence = ShowCaseSequence()
        sequence.add(scT1)
        sequence.add(scT2)
        sequence.start()
    }

    /**
     * enableBackViews gets both panels and the button before the phone step is shown. getAccounts
     * then runs in the background while the remaining handlers are wired.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        parent.enableBackViews(listOf(view!!.phoneNumberView, view!!.accountView), view!!.actionsButton)

        displayPhoneNumberView()
        getAccounts()


        parent.setTitle(view!!.titleText)

        view!!.imageBackHome.setOnClickListener {
            parent.backPress()
        }

        view!!.imageQRCode.setOnClickListener {
            showQRCodeScanner()
        }

        view!!.imageContact.setOnClickListener {
            setPhoneNumberFromContact()
        }

        view!!.accountActionSheetText.setOnClickListener {
            showAccountSheet()
        }

        // The button tag holds the current step: 0 = phone number, 1 = amount
        view!!.actionsButton.setOnClickListener {
            // The tag's string form must parse as an Int; a missing or non-numeric tag makes this
            // line throw.
            when (view!!.actionsButton.tag.toString().toInt()) {
                0 -> {
                    // A blank phone number shows a required-field error that clears itself after
                    // ERROR_TIMEOUT_MILLIS, and the button animation is stopped so the user can
                    // retry.
                    if (view!!.editPhoneNumber.text.isNullOrBlank()) {
                        view!!.textInputLayout.apply {
                            error = getString(R.string.required_field, getString(R.string.prompt_phone_number))
                            postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                        }
                        view!!.actionsButton.stopAnimation()
                    } else {
                        // Non-blank text must also pass isValidPhoneNumber before the step can
                        // advance.
                        if (!view!!.editPhoneNumber.isValidPhoneNumber()) {
                            view!!.textInputLayout.apply {
                                error = getString(R.string.invalid_phone)
                                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                            }
                            view!!.actionsButton.stopAnimation()
                        } else {
                            hidePhoneNumberView()
                            // Moves to the amount step; nothing in this handler sets the tag back
                            // to 0.
                            view!!.actionsButton.tag = 1
                        }
                    }
                }
                1 -> {
                    if (view!!.editAmount.text.isNullOrBlank()) {
                        view!!.cardView911.apply {
                            error = getString(R.string.required_field, getString(R.string.prompt_amount))
                            postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                        }
                        view!!.actionsButton.stopAnimation()
                    } else {
                        if (view!!.editAmount.text.isNullOrBlank()) {
                            view!!.cardView911.apply {
                                error = getString(R.string.required_field, getString(R.string.prompt_amount))
                                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                            }
                            view!!.actionsButton.stopAnimation()
                        } else {
                            // Text that does not parse counts as 0.0, so "abc", "0" and "-5" all
                            // show invalid_amount, while "12.5" passes.
                            if ((view!!.editAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                                view!!.cardView911.apply {
                                    error = getString(R.string.invalid_amount)
                                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                                }
                                view!!.actionsButton.stopAnimation()
                            } else {
                                // The transfer is sent only from the parent's confirmation
                                // callback, so cancelling the confirmation sends nothing.
                                parent.showConfirmTransaction {
                                    doTransfer()}
                            }
                        }
                    }
                }
            }
        }

        startShowCase()
    }

    /**
     * Any RESULT_OK, whichever screen sent it, overwrites the phone and amount fields with the
     * extras and stores the "tlv" extra on the manager. intent!! requires every OK result to carry
     * an intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            view!!.editPhoneNumber.setText(intent!!.getStringExtra("phoneNumber"))
            view!!.editAmount.setText(intent.getStringExtra("amount"))
            manager.mTlv = intent.getStringExtra("tlv")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.transfer_to_view_controller_fragment, container, false)
        return view
    }

    companion object {
        /**
         * Takes no arguments and sets no bundle; all state is built in onActivityCreated.
         */
        fun newInstance() : TransferToViewController {
            return TransferToViewController()
        }
    }
}
