/*
 * Shows a customer's balance in three steps: look up a customer by the phone number typed in, fill
 * a profile form for that customer, then list their accounts with a total balance.
 * onActivityCreated shows the phone card and wires the button to getUserInfo. On a "000" response
 * that method stores the profile in the manager and calls displayForm, which fills one of two
 * forms and starts getCustomerAccounts. The manager carries state between these steps: xProfile
 * must be set before a form is filled, and userLogged must be set before showTotalBalance reads
 * it.
 */
package ma.iam.xpi.wallet.ui.menu.solde

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.solde_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.model.XUserLogin
import ma.iam.xpi.wallet.ui.menu.solde.adapter.AccountsRecyclerAdapter

class BalanceViewController : Fragment() {

    companion object {
        fun newInstance(): BalanceViewController {
            return BalanceViewController()
        }
    }

    /**
     * Scoped to this fragment through ViewModelProviders, so xProfile and userLogged stay on one
     * shared object across the lookup and account steps.
     */
    internal val manager: BalanceManager by lazy {
        ViewModelProviders.of(this@BalanceViewController)[BalanceManager::class.java]
    }
    /**
     * Lazy, so the activity is read on first use; the cast needs the fragment to be attached by
     * then.
     */
    internal val alert: XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }

    private fun displayPhoneNumberView() {
        cardViewPhone.visibility = View.VISIBLE
    }

    internal fun hidePhoneNumberView() {
        // INVISIBLE keeps the card's layout space, unlike GONE.
        cardViewPhone.visibility = View.INVISIBLE
    }

    /**
     * Runs on the main thread after xProfile is set; manager.isMoral decides which of the two
     * forms is filled and shown, and the account load starts only after that.
     */
    internal fun displayForm() {
        actionsButton.visibility = View.INVISIBLE
        if (manager.isMoral) {
            fillMoralForm()
            formMoralView.visibility = View.VISIBLE
        } else {
            fillPhysicForm()
            formPhysicView.visibility = View.VISIBLE
        }
        getCustomerAccounts()

    }

    private fun fillMoralForm() {
        val user = manager.xProfile
        profileMoralUserEditText.setText(user?.entityProfileWording)
        socialEdit.setText(user?.customer?.firstName)
        CompanyEmailEdit.setText(user?.address?.email)
        CompanyIDEdit.setText(user?.customer?.legalIdentification)
        companyAddressEdit.setText(user?.address?.line1)
        cNSSEdit.setText(user?.customer?.note?.cnss)
        tPEdit.setText(user?.customer?.note?.tp)
        iFEdit.setText(user?.customer?.note?.identityFiscal)
        iCEEdit.setText(user?.customer?.note?.ice)
    }

    private fun fillPhysicForm() {
        val user = manager.xProfile
        EditGender.setText(user?.customer?.gender)
        idNumberEdit.setText(user?.customer?.legalIdentification)
        firstNameEdit.setText(user?.customer?.firstName)
        lastNameEdit.setText(user?.customer?.lastName)
        // A profile without a birth date leaves that field empty; the rest is still filled.
        dateBirthdayEdit.setText(user?.customer?.birthDate?.let { XDate(it).formattedDateIn })
        emailEdit.setText(user?.address?.email)
        addressEdit.setText(user?.address?.line1)
        profileEdit.setText(user?.entityProfileWording)
    }

    /**
     * The lookup runs on manager.ioScope, and each view change is switched to Dispatchers.Main;
     * the phone number is sent as typed, without trimming.
     */
    private fun getUserInfo() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) { actionsButton.startAnimation() }
            val data = manager.getCustomerForTransaction(editPhoneNumber.text.toString())
            // "000" is the success code of the service response
            when (data.getString("ERROR")) {
                "000" -> {
                    // Stored before displayForm, because both fill methods read manager.xProfile.
                    manager.xProfile = XUserLogin.setProfile(data)
                    withContext(Dispatchers.Main) {
                        hidePhoneNumberView()
                        displayForm()
                    }
                }
                else -> {
                    alert.displayError(
                        data.getString("ERROR"),
                        data.getString("ERROR_DESC")
                    )
                }
            }
            // Reached after either branch, so the button animation stops on success and on error.
            withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
        }
    }

    private fun getCustomerAccounts() {
        // Called directly because displayForm already runs on the main thread.
        actionsButton.startAnimation()
        manager.ioScope.launch {
            val data = manager.getCustomerAccount()
            when (data.getString("ERROR")) {
                "000" -> {
                    // Must be set before showTotalBalance, which reads its entity.
                    manager.userLogged = XProfile.setProfile(data)
                    withContext(Dispatchers.Main) {
                        recyclerWallet.layoutManager = LinearLayoutManager(activity)
                        val entity = manager.userLogged.entity
                        // Each card of the logged entity becomes one row of the list.
                        recyclerWallet.adapter = AccountsRecyclerAdapter(entity?.cardsArray?.toList()!!)
                        showTotalBalance()
                    }
                }
                else -> {
                    alert.displayError(
                        data.getString("ERROR"),
                        data.getString("ERROR_DESC")
                    )
                }
            }
            withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
        }

    }

    internal fun showTotalBalance() {
        textTotalBalance.visibility = View.VISIBLE
        // The entity's totalBalance is formatted into the text_total_balance string resource.
        textTotalBalance.text = getString(R.string.text_total_balance, manager.userLogged.entity?.totalBalance)
    }

    /**
     * The synthetic view references need the inflated layout, which exists by this point since
     * onCreateView runs first.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        displayPhoneNumberView()
        actionsButton.setOnClickListener {
            getUserInfo()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.solde_view_controller_fragment, container, false)
    }
}
