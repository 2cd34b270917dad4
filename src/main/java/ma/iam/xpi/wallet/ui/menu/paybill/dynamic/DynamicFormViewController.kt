/*
 * Shows a biller's dynamic bill-search form, checks that its fields are filled, runs the search in
 * the background and opens the bills screen with the result. onCreate loads the form through
 * readForm, copies the biller name, icon and code from the intent into the manager, and wires the
 * search button. That button either calls getFactures directly or first asks for a favourite name,
 * which is stored on the manager. getFactures sends the request through searchFactures on
 * manager.ioScope. On success it forwards LISTFACTURES to facturesScreen, and onActivityResult
 * either searches again or closes this screen.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.dynamic

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.internal.ui.XUICustomAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIIMatriculationText
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.paybill.dynamic.adapter.DynamicFormRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.paybill.factures.FactureViewController
import ma.iam.xpi.wallet.ui.menu.paybill.model.XForm

import org.json.JSONObject

open class DynamicFormViewController : BaseViewController() {

    /**
     * Obtained from ViewModelProviders scoped to this activity, so the same manager instance is
     * kept across configuration changes and holds the biller data shared by the redirect methods.
     */
    protected val manager: DynamicFormManager by lazy {
        ViewModelProviders.of(this)
                .get(DynamicFormManager::class.java)
    }
    private val alert by lazy { XUIAlert(this) }

    // What DynamicFormOthersViewController changes: the bills screen, the title, where the form
    // is kept, its adapter and the search request.
    protected open val facturesScreen: Class<*> = FactureViewController::class.java
    protected open val titleId = R.string.title_activity_search_bills
    /**
     * The form lives in DynamicFormManager.subList, which is shared rather than per instance, so
     * readForm must run before form() or formAdapter() is used; onCreate keeps that order.
     */
    protected open fun form(): List<XForm>? = DynamicFormManager.subList?.form
    protected open fun readForm() {
        DynamicFormManager.subList = intent.getParcelableExtra("subList")
    }
    protected open fun formAdapter(): RecyclerView.Adapter<*> = DynamicFormRecyclerAdapter(form())
    protected open fun searchFactures(): JSONObject = manager.getFactures()

    /**
     * The search aborts at the first blank field: it shows error "100" with that field's label,
     * stops the button animation and returns without sending anything.
     */
    private fun getFactures() {
        // isVignet is reset on each search and set when any field is a plate input; after the
        // response it decides whether criteria are also forwarded.
        GlobalVariables.isVignet = false
        form()?.forEach {
            // Fields with no component are skipped; any other component that is not a plate input
            // is read as a TextView.
            if (it.component != null)
                if (it.component is XUIIMatriculationText) {
                    GlobalVariables.isVignet = true
                    // A plate input counts as filled only when all three of its edit texts are
                    // non-blank.
                    if (findViewById<EditText>(R.id.editImmatriculationText).text.isBlank() ||
                            findViewById<EditText>(R.id.alphabetCode).text.isBlank() ||
                            findViewById<EditText>(R.id.editText2).text.isBlank()) {
                        alert.displayError("100", getString(R.string.required_field, it.label))
                        findViewById<XUIButton>(R.id.buttonSearch).stopAnimation()
                        return
                    }
                } else if ((it.component as TextView).text.isBlank()) {
                    alert.displayError("100", getString(R.string.required_field, it.label))
                    findViewById<XUIButton>(R.id.buttonSearch).stopAnimation()
                    return
                }

        }
        // searchFactures runs on the manager's IO scope, and each UI step switches back to
        // Dispatchers.Main.
        manager.ioScope.launch {
            val res = searchFactures()
            // "000" is the success code; any other code is shown with ERROR_DESC and no navigation
            // happens.
            if (res.getString("ERROR") == "000") {
                withContext(Dispatchers.Main) {
                    //redirect to facture
                    //CURRENT CONTRATId
                    if (res.has("factureId"))
                        // factureId is optional; when it is absent, the currentContratId cleared
                        // in onCreate stays empty.
                        GlobalVariables.currentContratId = res.getString("factureId")
                    Log.e("sam", " response:" + res.toString())
                    if (GlobalVariables.isVignet) {
                        val facturesJsonArray = res.getString("LISTFACTURES")
                        val criteria = res.getString("criteria")
                        redirectToFactures(facturesJsonArray, criteria)
                    } else {
                        val facturesJsonArray = res.getString("LISTFACTURES")
                        redirectToFactures(facturesJsonArray)
                    }
                }
            } else alert.displayError(res.getString("ERROR"), res.getString("ERROR_DESC")) {}

            // Runs after both the success and the error branch, so the button animation always
            // stops once a response has been parsed.
            withContext(Dispatchers.Main) {
                findViewById<XUIButton>(R.id.buttonSearch).stopAnimation()
            }

        }

    }

    /**
     * LISTFACTURES is passed on as the raw JSON string, together with the biller extras from the
     * manager; request code 0 is answered in onActivityResult.
     */
    private fun redirectToFactures(facturesJsonArray: String, criteria: String) {
        val intent = Intent(this@DynamicFormViewController, facturesScreen)
        intent.putExtra("billerName", manager.billerName)
        intent.putExtra("billerCode", manager.billerCode)
        intent.putExtra("icon", manager.billerIcon)
        intent.putExtra("jsonFactures", facturesJsonArray)
        intent.putExtra("criteria", criteria)
        startActivityForResult(intent, 0)
    }
    private fun redirectToFactures(facturesJsonArray: String) {
        val intent = Intent(this@DynamicFormViewController, facturesScreen)
        intent.putExtra("billerName", manager.billerName)
        intent.putExtra("billerCode", manager.billerCode)
        intent.putExtra("icon", manager.billerIcon)
        intent.putExtra("jsonFactures", facturesJsonArray)
        startActivityForResult(intent, 0)
    }

    private fun setBillerContentView() {
        findViewById<TextView>(R.id.textBillerName).text = manager.billerName
        // The image URL is the plain concatenation of the server address, the image path and the
        // icon name taken from the intent.
        Glide.with(this)
                .load(GlobalVariables.serverAddress +
                        GlobalVariables.serverimagepath +
                        manager.billerIcon)
                .into(findViewById<ImageView>(R.id.imageBiller))
    }

    private fun showFavNameAlert() {
        val builder = XUICustomAlert(this@DynamicFormViewController, R.layout.alert_bill_fav, true)
        builder.setCancelable(true)
        builder.show()
        // A blank name keeps the dialog open with an error; otherwise the name is saved on the
        // manager before getFactures runs, so the search can use it.
        builder.getDialogView().findViewById<XUIButton>(R.id.btnValidate).setOnClickListener {
            if (builder.getDialogView().findViewById<EditText>(R.id.favNameText).text.isBlank()) {
                alert.displayError("100", getString(R.string.required_field,
                        getString(R.string.prompt_fav_name)))
                return@setOnClickListener
            }
            manager.billerFavName = builder.getDialogView().findViewById<EditText>(R.id.favNameText).text.toString()
            getFactures()
            builder.hide()
        }

        // Dismissing the dialog unchecks the favourite switch, so the next tap searches directly
        // unless the user turns the switch back on.
        builder.setOnDismissListener {
            findViewById<SwitchCompat>(R.id.switchFav).isChecked = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result of 999 from the bills screen reruns the same search with the favourite name
        // cleared; any other result, including a cancel, also closes this form.
        if (resultCode == 999) {
            manager.billerFavName = ""
            getFactures()
        } else finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_bills)
        // reset currentContratId
        GlobalVariables.currentContratId = ""
        // set titleView
        findViewById<XUIAutoResizeTextView>(R.id.titleText).text = getString(titleId)
        // on back button clicked
        findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            finish()
        }
        // The form and the biller extras must be set before the biller header and the adapter
        // below are built from them.
        readForm()
        Log.e("samm", DynamicFormManager.subList?.form?.toString() + "")
        manager.billerName = intent.getStringExtra("billerName")
        manager.billerIcon = intent.getStringExtra("billerIcon")
        manager.billerCode = intent.getStringExtra("billerCode")
        // set billerView
        setBillerContentView()
        // set dynamicForm
        findViewById<RecyclerView>(R.id.dynamicFormRecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.dynamicFormRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.dynamicFormRecyclerView).adapter = formAdapter()
        findViewById<XUIButton>(R.id.buttonSearch).setOnClickListener {
            // The name is cleared on every tap, so an earlier favourite name is reused only if the
            // dialog sets it again.
            manager.billerFavName = ""
            if (findViewById<SwitchCompat>(R.id.switchFav).isChecked) showFavNameAlert()
            else getFactures()
        }
    }

}
