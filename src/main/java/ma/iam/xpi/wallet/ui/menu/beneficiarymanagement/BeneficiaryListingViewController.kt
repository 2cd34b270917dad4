/*
 * Shows the user's beneficiaries in a pull-to-refresh list where entries can be multi-selected and
 * deleted. onResume, a swipe and each successful delete call getBeneficiary. It fetches on the
 * manager's IO scope, stores the result in the manager and rebuilds the adapter on the main
 * thread. The adapter's callbacks keep the manager's selection in step and toggle the delete icon.
 * The delete icon asks for confirmation, calls removeBeneficiaries and then reloads.
 */
package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.beneficiary_listing_view_controller_fragment.view.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.model.XBeneficiary
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.adapter.BeneficiaryRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary.AddNewBeneficiaryViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class BeneficiaryListingViewController : Fragment(), BeneficiaryRecyclerAdapter.OnClickListener {


    companion object {
        fun newInstance() = BeneficiaryListingViewController()
    }

    /**
     * Obtained through ViewModelProviders scoped to this fragment, so the list and the selection
     * it holds outlive configuration changes.
     */
    private val manager: BeneficiaryListingManager by lazy {
        ViewModelProviders.of(this).get(BeneficiaryListingManager::class.java)
    }


    private val alert: XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }

    /**
     * Assigned only inside getBeneficiary after a successful fetch, so the select-all checkbox
     * listener needs at least one completed load before it runs.
     */
    lateinit var mAdapter: BeneficiaryRecyclerAdapter
    /**
     * Part of the adapter's listener interface; this screen always answers false, and setSelected
     * below does nothing.
     */
    override fun getSelected(): Boolean {
        return false
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.beneficiary_listing_view_controller_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getParent(this).setTitle(view!!.titleText)

        // The resource chain is forced with !!, so this requires the fragment to be attached to an
        // activity.
        val c1 = activity?.resources?.getColor(R.color.colorPrimary)!!
        val c2 = activity?.resources?.getColor(R.color.colorAccent)!!
        // The refresh spinner cycles primary, accent, primary.
        view!!.swipeContainer.setColorSchemeColors(c1, c2, c1)
        view!!.swipeContainer.setOnRefreshListener {
            getBeneficiary()
        }

        view!!.checkBoxAll.setOnCheckedChangeListener { _, isChecked -> mAdapter.selectAll(isChecked) }

        view!!.imageBackHome.setOnClickListener {
            val reflection = XMenuReflection()
            reflection.showMySpace(activity as Activity, true, false)
        }
        view!!.imageAction.setOnClickListener {
            val isx = Intent(context, AddNewBeneficiaryViewController::class.java)
            startActivity(isx)
        }

        view!!.imageDelete.setOnClickListener {
            onRemoved()
        }
    }

    /**
     * Clears the selection first because the adapter is rebuilt and old selections would no longer
     * match any row. UI changes are switched to Main while the request stays on the IO scope.
     */
    internal fun getBeneficiary(){
        // clear selected beneficiaries
        manager.getSelectedBeneficiary().clear()
        manager.getIoScope().launch {

            withContext(Dispatchers.Main) {
                view!!.imageDelete.gone()
                if (view!!.swipeContainer != null)
                    view!!.swipeContainer.isRefreshing = true
            }

            // network
            val json = manager.getBeneficiaryList_2()

            // Only the code "000" counts as success; any other code shows ERROR and ERROR_DESC and
            // leaves the stored list unchanged.
            if (json.getString("ERROR") == "000") {
                manager.setBeneficiaryList(XBeneficiary.getListBenif(json))

                withContext(Dispatchers.Main) {
                    // The view may have been destroyed while the request was running, so later
                    // view access is skipped when it is null.
                    if (view == null) return@withContext
                    if (view!!.benefRecycler != null) {
                        // A new adapter is built from the manager's list on every load rather than
                        // updating the existing one.
                        mAdapter = BeneficiaryRecyclerAdapter(manager.getBeneficiaryList(), this@BeneficiaryListingViewController)
                        view!!.benefRecycler.layoutManager = LinearLayoutManager(activity)
                        view!!.benefRecycler.adapter = mAdapter
                        view!!.benefRecycler.setEmptyView(view!!.viewEmpty, getString(R.string.text_empty_beneficaire))
                    }

                    // The select-all row is hidden when the list is empty.
                    if (manager.getBeneficiaryList().isEmpty())
                        view!!.viewCheckBox.gone()
                    else
                        view!!.viewCheckBox.visible()
                }
            } else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }

            // Runs after both the success and error branches, so the spinner always stops.
            withContext(Dispatchers.Main) {
                if (view == null) return@withContext
                if (view!!.swipeContainer != null)
                    view!!.swipeContainer.isRefreshing = false
            }
        }
    }

    /**
     * removeBeneficiaries takes no argument here, so what it deletes is decided inside the
     * manager.
     */
    private fun onRemoved(){

        // get user confirmation
        alert.displayConfirmationAlert (getString(R.string.text_msg_delete_beneficier)) {

            if (view!!.swipeContainer != null)
                view!!.swipeContainer.isRefreshing = true

            manager.getIoScope().launch {

                // network
                val json = manager.removeBeneficiaries()

                if (json.getString("ERROR") == "000") {

                    // refresh ui
                    alert.displaySuccess(json.getString("ERROR_DESC"))
                    // Launches its own coroutine, reloading the list and clearing the selection.
                    getBeneficiary()

                } else {
                    alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
                }

                withContext(Dispatchers.Main) {
                    if (view == null) return@withContext
                    if (view!!.swipeContainer != null)
                        view!!.swipeContainer.isRefreshing = false
                }
            }
        }
    }

    override fun setSelected(isSelected: Boolean) {
    }

    override fun onItemSelected(beneficiary: XBeneficiary) {
        manager.getSelectedBeneficiary().add(beneficiary)
        view!!.imageDelete.visible()
    }

    /**
     * Setting checkBoxAll to false fires its listener when the state changes, which calls
     * mAdapter.selectAll(false).
     */
    override fun onItemUnSelected(beneficiary: XBeneficiary) {
        manager.getSelectedBeneficiary().remove(beneficiary)
        if (manager.getSelectedBeneficiary().isEmpty()){
            view!!.imageDelete.gone()
            view!!.checkBoxAll.isChecked = false
        }
    }

    /**
     * Clearing before addAll stops duplicates when select-all is toggled repeatedly. Selecting all
     * copies every loaded beneficiary into the selection.
     */
    override fun onSelectAll(isSelected: Boolean) {
        manager.getSelectedBeneficiary().clear()
        if (isSelected){
            manager.getSelectedBeneficiary().addAll(manager.getBeneficiaryList())
            view!!.imageDelete.visible()
        }else{
            view!!.imageDelete.gone()
        }
    }

    /**
     * Reloading on every resume makes a beneficiary added in AddNewBeneficiaryViewController
     * appear on return.
     */
    override fun onResume() {
        super.onResume()
        getBeneficiary()
    }
}
