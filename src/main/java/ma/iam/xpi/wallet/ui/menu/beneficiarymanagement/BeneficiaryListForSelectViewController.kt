/*
 * Shows the user's beneficiaries in a list and hands the chosen one's phone number back to the
 * calling activity as its result. Each resume and each swipe-to-refresh reloads the list through
 * the manager on its I/O scope, stores it on the manager, and rebinds the recycler on the main
 * thread. A response whose ERROR code isn't "000" is shown as an alert instead. Tapping an item
 * finishes with RESULT_OK, while the back arrow and the back key finish with RESULT_CANCELED.
 */
package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_beneficiary_list_for_select_view_controller.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.model.XBeneficiary
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.adapter.BeneficiaryRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary.AddNewBeneficiaryViewController

class BeneficiaryListForSelectViewController : BaseViewController(), BeneficiaryRecyclerAdapter.OnClickListener {

    /**
     * Obtained through ViewModelProviders, so the same manager, and the list it holds, outlives
     * configuration changes of this activity.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this)
                .get(BeneficiaryListingManager::class.java)
    }

    internal val alert by lazy {
        XUIAlert(this)
    }

    private fun getBeneficiary() {
        // The spinner turned on here is turned off at the end of the coroutine, on both the
        // success and the error path.
        swipeContainer.isRefreshing = true
        manager.ioScope.launch {
            val response = manager.getBeneficiaryList_2()

            // Only "000" counts as success; any other code shows the server's ERROR and ERROR_DESC
            // texts.
            if (response.getString("ERROR") == "000") {

                manager.beneficiaryList = XBeneficiary.getListBenif(response)
                withContext(Dispatchers.Main) {
                    // View updates must run on the main thread; each load builds a fresh adapter
                    // over the newly stored list.
                    benefRecycler.layoutManager = LinearLayoutManager(this@BeneficiaryListForSelectViewController)


                    benefRecycler.adapter = BeneficiaryRecyclerAdapter(manager.beneficiaryList, this@BeneficiaryListForSelectViewController)
                    benefRecycler.setEmptyView(viewEmpty, getString(R.string.text_select_beneficiary))
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }

            withContext(Dispatchers.Main) {
                swipeContainer.isRefreshing = false
            }

        }
    }

    private fun returnEmptyResult() {
        val returnIntent = Intent()
        setResult(Activity.RESULT_CANCELED, returnIntent)
        finish()
    }

    private fun returnPhoneNumber(clientId: String) {
        val returnIntent = Intent()
        // The caller receives the chosen number under the "phoneNumber" extra.
        returnIntent.putExtra("phoneNumber", clientId)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()

    }

    /**
     * This screen does not use selection mode, so it always reports not selected and ignores the
     * selection callbacks.
     */
    override fun getSelected(): Boolean {
        return false
    }

    override fun setSelected(selected: Boolean) {

    }


    /**
     * Reports a cancelled result so the caller gets no number.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        returnEmptyResult()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beneficiary_list_for_select_view_controller)


        // The list isn't loaded in onCreate; onResume does the first load.
        swipeContainer.setOnRefreshListener { getBeneficiary() }
        titleText.text = getString(R.string.text_select_beneficiary)
        imageBackHome.setOnClickListener {
            returnEmptyResult()
        }


        imageAction.setOnClickListener {
            val intent = Intent(this, AddNewBeneficiaryViewController::class.java)
            startActivity(intent)
        }

    }


    override fun onItemSelected(beneficiary: XBeneficiary) {

        // The phone number is asserted non-null, so a beneficiary without one throws here.
        returnPhoneNumber(beneficiary.contactPhoneNumber!!)
    }

    override fun onItemUnSelected(beneficiary: XBeneficiary) {


    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume makes a beneficiary added on the add screen show up on return.
        getBeneficiary()
    }

    override fun onSelectAll(select: Boolean) {

    }
}
