/*
 * Screen for adding a beneficiary: it collects a phone number, first name, last name, email and
 * rib value, then submits them through the manager's background scope. The phone number can come
 * from typing, from the launch intent's PHONE_NUMBER extra, or from the contact list screen
 * (opened from an action sheet, returned through onActivityResult). The action button animates
 * from the tap until validation fails or the request finishes.
 */
package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import kotlinx.android.synthetic.main.addnew_bineficiary_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.phonecontact.PhoneContactListViewController

class AddNewBeneficiaryViewController : BaseViewController(){

    /**
     * Created lazily on first use, so the manager is only looked up once the activity exists and
     * can act as the ViewModel owner.
     */
    private val manager: AddNewBeneficiaryManager by lazy {
        ViewModelProviders.of(this).get(AddNewBeneficiaryManager::class.java)
    }

    /**
     * Request code for the contact picker; onActivityResult does not compare it, so any RESULT_OK
     * result fills the phone field.
     */
    private val PHONE_CONTACT = 3
    private val alert : XUIAlert by lazy {
        XUIAlert(this)
    }


    private fun createBeneficiary(){
        actionsButton.startAnimation()
        // Checks run in the order phone, first name, last name. The first empty one shows its
        // error for ERROR_TIMEOUT_MILLIS, stops the animation and returns, so only one error shows
        // at a time. Email and rib are never checked.
        if(editLogin.text.isNullOrBlank()){
            textInputLayout.error = getString(R.string.required, getString(R.string.prompt_phone_number))
            textInputLayout.postDelayed({
                textInputLayout.error = null
            }, ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS)
            actionsButton.stopAnimation()
            return
        }
        if(firstNameEdit.text.isNullOrBlank()){
            cardView2.error = getString(R.string.required, getString(R.string.prompt_firstName))
            cardView2.postDelayed({
                cardView2.error = null
            }, ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS)
            actionsButton.stopAnimation()
            return
        }
        if(lastNameEdit.text.isNullOrBlank()){
            cardView11.error = getString(R.string.required, getString(R.string.prompt_name))
            cardView11.postDelayed({
                cardView11.error = null
            }, ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS)
            actionsButton.stopAnimation()
            return
        }

        // The request runs in manager.ioScope. An ERROR code of "000" counts as success, and
        // closing that alert finishes the screen. Any other code shows the ERROR and ERROR_DESC
        // values.
        manager.ioScope.launch {
            val response = manager.addbeneficiary(editLogin.text.toString(),firstNameEdit.text.toString(),lastNameEdit.text.toString(),emailEdit.text.toString(),ribEdit.text.toString())
            if (response.getString("ERROR") == "000") {
                alert.displaySuccess(response.getString("ERROR_DESC")) {
                    finish()
                }
            } else {
                alert.displayError(
                    response.getString("ERROR"),
                    response.getString("ERROR_DESC")
                )
            }
            // The button is a view, so stopping its animation switches to the main dispatcher. It
            // runs after either alert.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }
    private fun goToPhoneContact() {
        val phoneContactIntent =
            Intent(this@AddNewBeneficiaryViewController, PhoneContactListViewController::class.java)
        startActivityForResult(phoneContactIntent, PHONE_CONTACT)
    }


    private fun setPhoneNumberFromContact(){
        val value = arrayOf(getString(R.string.text_select_phone_contact))
        val presentation = XUIActionSheet(this@AddNewBeneficiaryViewController, value.asList())
                .setTitle(getString(R.string.text_contact))
        // The sheet holds a single entry, so only index 0 can open the contact screen. Every click
        // dismisses the sheet.
        presentation.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            if(i == 0)
                goToPhoneContact()
            presentation.dismiss()
        }
        presentation.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode){
            // The non-null assertion expects every OK result to carry an intent with a phoneNumber
            // extra.
            editLogin.setText(data!!.getStringExtra("phoneNumber"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addnew_bineficiary_view_controller_fragment)
        titleText.text = getString(R.string.title_add_benefice)
        // Pre-fills the phone field only when the launch intent carries a non-blank number.
        if(!intent.getStringExtra(ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER).isNullOrBlank())
            editLogin.setText(intent.getStringExtra(ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER))

        imageContact.setOnClickListener {
            setPhoneNumberFromContact()
        }


        actionsButton.setOnClickListener {
            createBeneficiary()
        }

        imageBackHome.setOnClickListener {
            finish()
        }
    }
    companion object {
        fun newInstance() = AddNewBeneficiaryViewController()
    }
}
