/*
 * Builds a bill-list request from the values the user typed into a dynamic form, posts it through
 * XJson and returns the reply. The biller being paid sits in a companion-level SubList shared by
 * every instance, while billerCode and billerFavName are per-instance fields that callers set
 * before getFactures. An IO coroutine scope is tied to a job that is cancelled when the ViewModel
 * is cleared.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.dynamic

import android.arch.lifecycle.ViewModel
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.toS
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.ui.XUIIMatriculationText
import ma.iam.xpi.wallet.ui.menu.paybill.model.SubList

import org.json.JSONException
import org.json.JSONObject

class DynamicFormManager : ViewModel() {

    // Data of XBiller to be paid
    companion object {
        /**
         * Shared by all instances and read by getFactures; while null, the criteria carry no form
         * fields.
         */
        var subList: SubList? = null
    }

    // Coroutine context
    var jobJson: Job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    var billerName: String = ""
    var billerCode: String = ""
    var billerIcon: String = ""
    var billerFavName: String = ""

    override fun onCleared() {
        super.onCleared()
        // Cancelling the job also cancels any coroutine started in ioScope.
        jobJson.cancel()
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun getFactures(): JSONObject {
        val json = JSONObject().apply {
            put(XKFunctionName, "getListFactures")
            put(XKModule, "display.EntityJSON")
            put("criteria", JSONObject().apply {
                subList?.form?.forEach {
                        if (it.component != null && it.component !is XUIIMatriculationText)
                            // Any other component is cast to TextView and stored under its tag.
                            this.put(it.tag, (it.component as TextView).text)
                        else if (it.component != null && it.component is XUIIMatriculationText) {
                            // The text must hold at least three "|" parts; for example, "12|A|34"
                            // gives "12", "A" and "34", and contrat becomes "12A34".
                            this.put("matricule1", (it.component as XUIIMatriculationText).text.split("|")[0])
                            this.put("matricule2", (it.component as XUIIMatriculationText).text.split("|")[1])
                            this.put("matricule3", (it.component as XUIIMatriculationText).text.split("|")[2])
                            this.put("contrat", (it.component as XUIIMatriculationText).text.split("|")[0] + (it.component as XUIIMatriculationText).text.split("|")[1] + (it.component as XUIIMatriculationText).text.split("|")[2])
                        }
                    }
                this.put("billerCode", billerCode)
                this.put("productCode", subList?.code)
                 })
            // The flag follows whether a favourite name is set, and the name itself is sent only
            // in that case.
            put("addfavoris", toS(!billerFavName.isBlank()))
            if(!billerFavName.isBlank())
                put("favoriName", billerFavName)
            }
        // Declared to throw InterruptedException and JSONException, so callers must handle both.
        return XJson.post(json)
        }
    }
