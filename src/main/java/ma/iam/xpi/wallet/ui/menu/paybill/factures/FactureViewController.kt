/*
 * Shows the bills for one biller, decoded from JSON passed in the launching Intent, and lets the
 * user pick up to five bills and a source account before confirming payment. In onCreate,
 * setBillerContentView must run before getFactures, because it fills manager.facturesJSON, which
 * the bill list, the vehicle block and showUserInfo all read. Shared state lives in the
 * FactureManager view model: the profile, the selected bills, the totals and the bill JSON. The
 * adapter reports taps through the OnFactureClick callbacks, which edit manager.selectedFactures
 * and refresh the totals. Account loading and payment run in manager.ioScope and switch to
 * Dispatchers.Main for the view calls shown.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.factures

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide

import java.util.Locale

import kotlinx.android.synthetic.main.activity_bills_view_controller.*
import kotlinx.android.synthetic.main.alert_confirmation_factures.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIIMatriculationText
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XAccount
import ma.iam.xpi.wallet.model.XFacture
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.paybill.dynamic.DynamicFormManager
import ma.iam.xpi.wallet.ui.menu.paybill.factures.adapter.FactureRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.paybill.factures.listener.OnFactureClick

import org.json.JSONException
import org.json.JSONObject

class FactureViewController : BaseViewController(), OnFactureClick {

    /**
     * Created lazily on first use and scoped to this activity by ViewModelProviders, so the
     * manager outlives configuration changes.
     */
    internal val manager: FactureManager by lazy {
        ViewModelProviders.of(this).get(FactureManager::class.java)
    }
    /**
     * Assigned in getFactures. The checkboxAll listener set in onCreate calls it, so the list must
     * be built before that box can change.
     */
    lateinit var mAdapter: FactureRecyclerAdapter
    internal val alert: XUIAlert by lazy { XUIAlert(this) }
    /**
     * Holds the displayed bills without the "FRAIS" entries. showAmount and onSelectAll both read
     * it.
     */
    lateinit var listBills: List<XFacture>
    var contractId: String = ""

    /**
     * The empty body turns off the system back action, so the screen closes only through
     * imageBackHome or after a payment result.
     */
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bills_view_controller)
        titleText.text = getString(R.string.title_activity_my_bills)
        imageBackHome.setOnClickListener { finish() }
        getAccounts()
        accountFromActionSheetText.setOnClickListener { showFromAccountSheet() }
        setBillerContentView()
        getFactures()
        showUserInfo()
        initAmount()
        // When paymentConstraint is "3", the select-all box is disabled. The same constraint is
        // also passed to the adapter.
        checkboxAll.isEnabled = manager.paymentConstraint != "3"
        checkboxAll.setOnCheckedChangeListener { _, isChecked -> mAdapter.selectAll(isChecked) }
        buttonValidate.setOnClickListener {
            // The checks run in order: a source account label is required first, then a positive
            // total. Only after both pass does the confirmation dialog open.
            if (accountFromActionSheetText.text.isNullOrBlank()) {
                alert.displayError(
                    message = getString(
                        R.string.required_field,
                        getString(R.string.msg_src_accounts)
                    )
                )
                return@setOnClickListener
            }
            if (manager.totalAmount.toFloat() <= 0) {
                alert.displayError(message = getString(R.string.msg_required_facture))
                return@setOnClickListener
            }
            showConfirmationView()
        }

        // In vignette mode, the customer and account views are hidden and the vehicle layout is
        // shown instead.
        if (GlobalVariables.isVignet) {
            vignetLayout.visibility = View.VISIBLE

            textName.visibility = View.GONE
            textAddress.visibility = View.GONE
            textImportant.visibility = View.GONE
            textImportant.visibility = View.GONE
            cardViewFromAccounts.visibility = View.GONE
            textView8.visibility = View.GONE

            // The brand is read only when both "privatedata" and "marque" exist, so if either is
            // missing the field stays untouched.
            if (manager.facturesJSON.has("privatedata") && manager.facturesJSON.getJSONObject("privatedata")
                    .has("marque")
            )
                vehicule.text =
                    manager.facturesJSON.getJSONObject("privatedata").getString("marque")

            // If any key in the criteria JSON is missing, a JSONException stops the rest. Fields
            // set before the missing key keep their new values, and later fields stay as they
            // were.
            if (intent.getStringExtra("criteria") != null) {
                try {
                    val criteria = JSONObject(intent.getStringExtra("criteria").toString())
                    annee.text = criteria.getString("periode_annee")
                    typecarburant.text = criteria.getString("carburant_type")
                    email.text = criteria.getString("email")
                    puissancefiscale.text = criteria.getString("puissance_fiscale")
                    immatriculation.text = criteria.getString("matricule")
                } catch (e: JSONException) {
                }
            }
        }
    }

    private fun getAccounts() {
        // manager.userAccount is read on the IO scope. For "000", the response becomes the logged
        // profile and the first card's default account description fills the source field. Any
        // other code shows ERROR and ERROR_DESC.
        manager.ioScope.launch(block = {
            withContext(Dispatchers.Main) {
                buttonValidate.startAnimation()
            }
            val params = manager.userAccount
            if (params.getString("ERROR") == "000") {
                manager.userLogged = XProfile.setProfile(params)
                withContext(Dispatchers.Main) {
                    accountFromActionSheetText.setText(
                        manager.userLogged.entity!!.cardsArray[0].defaultAccount?.accountDesc
                    )
                }
            } else {
                alert.displayError(params.getString("ERROR"), params.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                // Runs after either branch, so the button animation always stops.
                buttonValidate.stopAnimation()
            }
        })
    }

    private fun getFactures() {
        manager.billerCode = intent.getStringExtra("billerCode")

        // Entries whose idArticle is "FRAIS" are dropped. For example, three entries with one
        // "FRAIS" line give two rows.
        listBills = XFacture.getList(manager.facturesJSON).filter { it.idArticle!= "FRAIS" }
            .toList()
        mAdapter = FactureRecyclerAdapter(listBills, manager.paymentConstraint, this)
        factureRecycler.apply {
            layoutManager = LinearLayoutManager(this@FactureViewController)
            adapter = adapter
        }
        factureRecycler.adapter = mAdapter
        // viewEmpty is shown in place of the list when it has no rows.
        factureRecycler.setEmptyView(viewEmpty)
    }

    @SuppressLint("StringFormatMatches")
    private fun initAmount() {
        layoutAmount.visibility = View.VISIBLE
        // Totals start at zero until a bill is selected.
        textTotalAmount.text = getString(R.string.text_total_amount, 0.0f)
        textServiceAmount.text = getString(R.string.text_total_service, 0.0f)
        buttonValidate.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun setBillerContentView() {
        // The Intent comes in two shapes. If "billerName" is present, "jsonFactures" is the bill
        // JSON itself. Otherwise it is a wrapper whose "LISTFACTURES" string holds the bills,
        // along with "biller_name" and "reference"; the title then reads "biller_name
        // (billerFavName)" and DynamicFormManager.subList is cleared.
        manager.icon = intent.getStringExtra("icon")
        if (intent.getStringExtra("billerName") != null) {
            textBillerName.text = intent.getStringExtra("billerName")
            manager.facturesJSON = JSONObject(intent.getStringExtra("jsonFactures"))
        } else {
            val params = JSONObject(intent.getStringExtra("jsonFactures").toString())
            manager.facturesJSON = JSONObject(params.getString("LISTFACTURES"))
            textBillerName.text =
                params.getString("biller_name") + " (" + intent.getStringExtra("billerFavName") + ")"
            textBillerReference.text = params.getString("reference")
            DynamicFormManager.subList = null
        }
        // The image URL is serverAddress + serverimagepath + icon.
        Glide.with(this).load(GlobalVariables.serverAddress + GlobalVariables.serverimagepath + manager.icon)
            .into(imageBiller)
        // The "select facture" prompt is used only for billerCode "1024". Every other biller gets
        // the creditor prompt.
        textView8.setText(
            if (intent.getStringExtra("billerCode").equals("1024"))
                R.string.select_facture
            else
                R.string.select_creancier
        )

        // The label and entered text of the first dynamic form field are used unless that field is
        // a matriculation input.
        if (DynamicFormManager.subList != null) {
            if (DynamicFormManager.subList?.form!![0].component !is XUIIMatriculationText) {
                textBillerReference.text =
                    DynamicFormManager.subList?.form!![0].label.toString() + " : " + (DynamicFormManager.subList?.form!![0].component as TextView).text
            }
        }
        // Builds the reference from the contract_id string followed by
        // GlobalVariables.currentContratId.
        textBillerReference.text = getString(R.string.contract_id) + GlobalVariables.currentContratId
    }

    @SuppressLint("StringFormatMatches")
    private fun showAmount() {
        // Nothing is updated when the list is empty.
        if (listBills.isNotEmpty()) {
            layoutAmount.visibility = View.VISIBLE
            textTotalAmount.text = getString(R.string.text_total_amount, manager.totalAmount)
            textServiceAmount.text = getString(R.string.text_total_service, manager.fees)
            buttonValidate.visibility = View.VISIBLE
        }
    }

    @SuppressLint("InflateParams")
    private fun showConfirmationView() {
        // The view is inflated with no parent because the dialog becomes its container.
        val viewInflated = layoutInflater.inflate(
            R.layout.alert_confirmation_factures,
            null
        )
        val builder = AlertDialog.Builder(this)
        builder.setView(viewInflated)
        val dialog = builder.create()
        dialog.setCancelable(true)
        viewInflated.textAmount.text = getString(R.string.text_total_amount, manager.totalAmount)
        viewInflated.buttonPay.setOnClickListener {
            // The payment runs inside the lambda given to showConfirmTransaction, using the source
            // field's text as the account. Success shows ERROR_DESC, then closes the dialog and
            // the screen. Failure shows the error, then finishes with result code 999.
            showConfirmTransaction({
                viewInflated.buttonPay.startAnimation()
                manager.ioScope.launch(block = {
                    val params = manager.payBills(accountFromActionSheetText.text.toString())
                    if (params.getString("ERROR") == "000") {
                        alert.displaySuccess(params.getString("ERROR_DESC")) {
                            dialog.cancel()
                            finish()
                        }
                    } else {
                        alert.displayError(params.getString("ERROR"), params.getString("ERROR_DESC")) {
                            setResult(999, Intent())
                            finish()
                        }
                    }
                    withContext(Dispatchers.Main) {
                        viewInflated.buttonPay.stopAnimation()
                    }
                })
            })
        }
        dialog.show()
    }

    override fun onSelected(item: XFacture) {
        // Selection is capped at five. A sixth tap is ignored, with no add and no total refresh.
        if (manager.selectedFactures.size < 5) {
            manager.selectedFactures.add(item)
            showAmount()
        }
    }

    private fun showFromAccountSheet() {
        // Only accounts of type "00" or "80" are listed, each labelled "desc (balance currency)".
        val list =
            manager.userLogged.entity!!.cardsArray[0].accountsArray.toMutableList() as ArrayList<XAccount>
        val filterList = arrayListOf<String>()
        list.forEach {
            if (it.accountType == "00" || it.accountType == "80") {
                filterList.add(it.accountDesc + " (${it.balance} ${getString(R.string.text_currency)})")
            }
        }
        val actionSheet = XUIActionSheet(this, filterList).setTitle(
            getString(R.string.title_select)
        )
        actionSheet.listView.setOnItemClickListener { _, _, position, _ ->
            manager.userLogged.entity!!.cardsArray[0].accountsArray.forEach {
                // The tapped label is matched back to an account by comparing it with that
                // account's full label.
                if (filterList[position] == it.accountDesc + " (${it.balance} ${getString(R.string.text_currency)})") {
                    // Only accountDesc goes into the field, and that text is what payBills later
                    // receives.
                    accountFromActionSheetText.setText(it.accountDesc)
                    actionSheet.dismiss()
                }
            }
        }
        actionSheet.show()
    }

    //Unselect the facture
    override fun unSelected(item: XFacture) {
        // When the last bill is removed, select-all is unchecked. That triggers its listener,
        // which calls mAdapter.selectAll(false).
        manager.selectedFactures.remove(item)
        showAmount()
        if (manager.selectedFactures.isEmpty()) {
            checkboxAll.isChecked = false
        }
    }

    override fun onSelectAll(isChecked: Boolean) {
        if (isChecked) {
            // The selection is rebuilt from the first five bills. For example, with seven bills,
            // indices 0 to 4 are selected.
            manager.selectedFactures.clear()
            listBills.forEachIndexed { index, it -> if (index < 5) manager.selectedFactures.add(it) }
        } else {
            manager.selectedFactures.clear()
        }
        showAmount()
    }

    private fun showUserInfo() {
        try {
            // A value containing "null" in any case, such as "NULL", is not shown. Any exception,
            // such as a missing "nom", abandons the rest of the block, including address and
            // important.
            var value = manager.facturesJSON.getJSONObject("privatedata").getString("nom")
            if (!value.toLowerCase(
                    Locale.ROOT
                ).contains("null")
            ) {
                textName.text = value
            }

            value = manager.facturesJSON.getJSONObject("privatedata").getString("address")
            if (!value.toLowerCase(
                    Locale.ROOT
                ).contains("null")
            ) {
                textAddress.text = value
            }

            if (manager.facturesJSON.getJSONObject("privatedata").has("important")) {
                value = manager.facturesJSON.getJSONObject("privatedata").getString("important")
                if (!value.toLowerCase(
                        Locale.ROOT
                    ).contains("null")
                ) {
                    textImportant.text = value
                }
                // Made visible whenever the key exists, even if its value was skipped.
                textImportant.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }
}
