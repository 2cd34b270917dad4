/*
 * Shows a biller's bills taken from intent extras, lets the user pick up to five of them and a
 * source account, and pays them through FactureOthersManager. onCreate starts loading the profile
 * in the background, builds the bill list and the biller header, then wires the select-all
 * checkbox, the account picker and the validate button. The adapter reports selection changes back
 * through OnFactureClick, and those callbacks edit manager.selectedFactures and refresh the
 * totals. The manager holds all shared state: the parsed JSON, biller code, icon, profile and
 * selection. Validation needs a chosen account and a positive total before the confirmation dialog
 * runs payBills off the main thread.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.factures

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_bills_view_controller.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.internal.ui.XUIIMatriculationText
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XFacture
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.paybillothers.dynamic.DynamicFormOthersManager
import ma.iam.xpi.wallet.ui.menu.paybillothers.factures.adapter.FactureOthersRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.paybillothers.factures.listener.OnFactureClick

import org.json.JSONObject

class FactureOthersViewController : BaseViewController(), OnFactureClick {

    /**
     * Comes from ViewModelProviders, so its state survives activity recreation. It is created on
     * first access.
     */
    internal val manager: FactureOthersManager by lazy { ViewModelProviders.of(this).get(FactureOthersManager::class.java) }
    private val alert: XUIAlert by lazy { XUIAlert(this) }
    /**
     * Holds the bills from facturesJSON minus the "FRAIS" entries. It is set in getFactures, and
     * reading it before then throws.
     */
    lateinit var listBills: List<XFacture>
    lateinit var mAdapter: FactureOthersRecyclerAdapter

    /**
     * Reads manager.userAccount on ioScope and stores the parsed profile only when ERROR is "000".
     * Any other code shows the server error instead. The button animation is switched on Main
     * around the call. showFromAccountSheet relies on userLogged being set here.
     */
    private fun getAccounts() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                buttonValidate.startAnimation()
            }
            val userJSON = manager.userAccount
            if (userJSON.getString("ERROR") == "000") {
                manager.userLogged = XProfile.setProfile(userJSON)
            } else {
                alert.displayError(userJSON.getString("ERROR"), userJSON.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                buttonValidate.stopAnimation()
            }
        }

    }

    /**
     * Back press has an empty body, so the screen closes only through imageBackHome or the finish
     * calls after payment.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bills_view_controller)

        titleText.text = getString(R.string.title_activity_my_bills_others)

        imageBackHome.setOnClickListener { finish() }
        // The order matters. getFactures must run before setBillerContentView, which needs
        // manager.icon, and before showUserInfo and the vignet block, which need facturesJSON. It
        // must also run before the checkbox listener touches the lateinit mAdapter.
        getAccounts()
        getFactures()
        setBillerContentView()
        showUserInfo()

        initAmount()

        checkboxAll.setOnCheckedChangeListener { _, isChecked ->
            mAdapter.selectAll(isChecked)
        }

        accountFromActionSheetText.setOnClickListener { showFromAccountSheet() }

        buttonValidate.setOnClickListener {
            // The checks run in order: a missing source account first, then a total of zero or
            // less. The dialog opens only when both pass.
            if (accountFromActionSheetText.text.isNullOrBlank()) this.alert.displayError(message = getString(R.string.required_field, getString(R.string.msg_src_accounts)))
            else if (manager.totalAmount.toFloat() <= 0) {
                this.alert.displayError(message = getString(R.string.msg_required_facture))
            } else {
                showConfirmationView()
            }
        }

        // Vignet mode hides the holder details and the source-account card, and fills the vehicle
        // fields from privatedata.marque and the "criteria" extra. Each getString on criteria
        // throws if its key is absent.
        if (GlobalVariables.isVignet) {
            vignetLayout.visibility = View.VISIBLE
            textName.visibility = View.GONE
            textAddress.visibility = View.GONE
            textImportant.visibility = View.GONE
            textImportant.visibility = View.GONE
            cardViewFromAccounts.visibility = View.GONE
            textView8.visibility = View.GONE
            if (manager.facturesJSON.has("privatedata") && manager.facturesJSON.getJSONObject("privatedata").has("marque")) {
                vehicule.text = manager.facturesJSON.getJSONObject("privatedata").getString("marque")
                Log.e("dev", "json" + manager.facturesJSON.getJSONObject("privatedata").getString("marque"))
            }
            if (intent.getStringExtra("criteria") != null) {
                val criteria = JSONObject(intent.getStringExtra("criteria").toString())
                annee.text = criteria.getString("periode_annee")
                typecarburant.text = criteria.getString("carburant_type")
                email.text = criteria.getString("email")
                puissancefiscale.text = criteria.getString("puissance_fiscale")
                immatriculation.text = criteria.getString("matricule")
            }
        }
    }

    private fun getFactures() {
        manager.facturesJSON = JSONObject(intent.getStringExtra("jsonFactures"))
        manager.billerCode = intent.getStringExtra("billerCode")
        manager.icon = intent.getStringExtra("icon")
        // Entries whose idArticle is "FRAIS" are dropped. For example, four entries with one FRAIS
        // leave three rows.
        listBills = XFacture.getList(manager.facturesJSON).filter {
            it.idArticle != "FRAIS"
        }
        factureRecycler.layoutManager = LinearLayoutManager(this)

        mAdapter = FactureOthersRecyclerAdapter(listBills,manager.paymentConstraint, this)
        factureRecycler.apply {
            layoutManager = LinearLayoutManager(this@FactureOthersViewController)
            adapter = adapter
        }

        factureRecycler.adapter = mAdapter

        factureRecycler.setEmptyView(viewEmpty)

    }

    @SuppressLint("StringFormatMatches")
    private fun initAmount() {
        layoutAmount.visibility = View.VISIBLE
        // Both labels start at 0.0 before any selection; showAmount replaces them later.
        textTotalAmount.text = getString(R.string.text_total_amount, 0.0F)
        textServiceAmount.text = getString(R.string.text_total_service, 0.0F)
        buttonValidate.visibility = View.VISIBLE
    }


    @SuppressLint("SetTextI18n")
    private fun setBillerContentView() {
        // Without billerName, the favourite name is shown and the shared subList is cleared, so
        // the subList branch below is skipped.
        if (intent.getStringExtra("billerName") != null) textBillerName.text = intent.getStringExtra("billerName") else {
            textBillerName.text = intent.getStringExtra("billerFavName")
            DynamicFormOthersManager.subList = null
        }

        Glide.with(this)
                .load(GlobalVariables.serverAddress + GlobalVariables.serverimagepath + manager.icon)
                .into(imageBiller)

        // The prompt above the list depends on whether the billerCode extra equals "1024".
        if(intent.getStringExtra("billerCode") == "1024") textView8.setText(R.string.select_facture) else textView8.setText(R.string.select_creancier)
        if (DynamicFormOthersManager.subList != null) {
            if (DynamicFormOthersManager.subList!!.form[0].component !is XUIIMatriculationText) {
                textBillerReference.text = "${DynamicFormOthersManager.subList!!.form[0].label} : ${(DynamicFormOthersManager.subList!!.form[0].component as TextView).text}"
            }
        }
        textBillerReference.text = "${getString(R.string.contract_id)}${GlobalVariables.currentContratId}"

    }

    @SuppressLint("StringFormatMatches")
    private fun showAmount() {
        // With no bills, the zero values set by initAmount stay on screen.
        if (listBills.isEmpty()) return
        layoutAmount.visibility = View.VISIBLE
        textTotalAmount.text = getString(R.string.text_total_amount, manager.totalAmount)
        textServiceAmount.text = getString(R.string.text_total_service, manager.fees.toFloat())
        buttonValidate.visibility = View.VISIBLE
    }

    @SuppressLint("InflateParams")
    private fun showConfirmationView() {
        val builder = AlertDialog.Builder(this)
        val dialogLayout = layoutInflater.inflate(R.layout.alert_confirmation_factures, null)
        builder.setView(dialogLayout)
        val confirmationView = builder.create()
        confirmationView.setCancelable(true)

        val textAmount = dialogLayout.findViewById<TextView>(R.id.textAmount)
        textAmount.text = getString(R.string.text_total_amount, manager.totalAmount)

        // Pay goes through showConfirmTransaction. Its block starts the spinner and calls payBills
        // on ioScope with the chosen account's description text.
        dialogLayout.findViewById<XUIButton>(R.id.buttonPay).setOnClickListener {
            showConfirmTransaction {
                dialogLayout.findViewById<XUIButton>(R.id.buttonPay).startAnimation()
                manager.ioScope.launch {
                    val reponse = manager.payBills(accountFromActionSheetText.text.toString())
                    // On "000", the success alert's callback closes the dialog and the activity.
                    // Any other code shows the error, and once it is dismissed the activity
                    // finishes with result code 999 for the caller.
                    if (reponse.getString("ERROR") == "000") {
                        alert.displaySuccess(message = reponse.getString("ERROR_DESC")) {
                            confirmationView.cancel()
                            this@FactureOthersViewController.finish()
                        }
                    } else this@FactureOthersViewController.alert.displayError(reponse.getString("ERROR"), reponse.getString("ERROR_DESC")) {
                        val intent = Intent()
                        setResult(999, intent)
                        this@FactureOthersViewController.finish()
                    }

                    // The spinner is stopped on Main after payBills returns, whatever the outcome.
                    withContext(Dispatchers.Main) {
                        dialogLayout.findViewById<XUIButton>(R.id.buttonPay).stopAnimation()
                    }
                }
            }
        }

        confirmationView.show()

    }


    private fun showFromAccountSheet() {
        val json = manager.userLogged
        // Only accounts of the first card with type "DS" are offered, each labelled with its
        // description, balance and currency. entity!! throws if the profile has not loaded yet.
        val accounts = ArrayList(json.entity!!.cardsArray[0].accountsArray)
        val dsAccounts = accounts.filter { it.accountType == "DS" }
        val adapterArray = dsAccounts.mapTo(ArrayList()) { "${it.accountDesc} (${it.balance} ${getString(R.string.text_currency)})" }
        val actionSheet = XUIActionSheet(this, adapterArray)
                .setTitle(getString(R.string.title_select))
        actionSheet.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val account = dsAccounts[position]
            accountFromActionSheetText.setText(account.accountDesc)
            actionSheet.dismiss()
        }
        actionSheet.show()
    }

    /**
     * Name, address and the optional important note come from privatedata. A value whose lowercase
     * form contains "null", such as "NULL", is not shown. Any exception, for example a missing
     * privatedata object, is swallowed and leaves the remaining fields unchanged.
     */
    private fun showUserInfo() {
        try {
            var tmp = manager.facturesJSON.getJSONObject("privatedata").getString("nom")
            if (!tmp.toLowerCase(Locale.ROOT).contains("null")) {
                textName.text = tmp
            }
            tmp = manager.facturesJSON.getJSONObject("privatedata").getString("address")
            if (!tmp.toLowerCase(Locale.ROOT).contains("null")) {
                textAddress.text = tmp
            }
            if (manager.facturesJSON.getJSONObject("privatedata").has("important")) {
                tmp = manager.facturesJSON.getJSONObject("privatedata").getString("important")
                if (!tmp.toLowerCase(Locale.ROOT).contains("null")) {
                    textImportant.text = tmp
                    textImportant.visibility = View.VISIBLE
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Checking replaces the selection with the first five bills in list order. For example, eight
     * bills select indices 0 to 4, and three bills select all three. Unchecking empties the
     * selection.
     */
    override fun onSelectAll(isChecked: Boolean) {
        if (isChecked) {
            manager.selectedFactures.clear()
            // Only the first five bills can be selected at once
            listBills.forEachIndexed { index, xFacture ->
                if (index < 5) manager.selectedFactures.add(xFacture)
            }
        } else manager.selectedFactures.clear()
        showAmount()
    }


    /**
     * Selections past the fifth are ignored, and the totals are not refreshed for them.
     */
    override fun onSelected(item: XFacture) {
        if (manager.selectedFactures.size < 5) {
            manager.selectedFactures.add(item)
            showAmount()
        }
    }

    /**
     * Removing the last selected bill also unchecks select-all. That fires its listener, which
     * calls mAdapter.selectAll(false).
     */
    override fun unSelected(item: XFacture) {
        manager.selectedFactures.remove(item)
        showAmount()
        if (manager.selectedFactures.isEmpty()) checkboxAll.isChecked = false
    }
}
