/*
 * Builds a "getListFactures" request from the form fields of the shared subList and the biller
 * fields, passes it to XJson.post and returns that result. The caller must set subList and
 * billerCode (and optionally billerFavName) before calling getFactures. ioScope runs on the IO
 * dispatcher under jobJson, which onCleared cancels.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.dynamic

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
import ma.iam.xpi.wallet.ui.menu.paybill.model.XForm
import ma.iam.xpi.wallet.ui.menu.paybillothers.model.SubList

import org.json.JSONException
import org.json.JSONObject

class DynamicFormOthersManager : ViewModel() {

    companion object {
        /**
         * Held in the companion, so every instance reads the same value; while it is null no form
         * criteria are added and productCode is null.
         */
        var subList: SubList? = null
    }

    var jobJson: Job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    var billerName = ""
    var billerIcon = ""
    var billerCode = ""
    var billerFavName = ""

    //region Facture
    @Throws(InterruptedException::class, JSONException::class)
    fun getFactures(): JSONObject{
        var jsonObject = JSONObject()
        jsonObject.put(XKFunctionName, "getListFactures")
        jsonObject.put(XKModule, "display.EntityJSON")

        var criteria = JSONObject()
        // Entries whose component is null match neither branch and add nothing.
        subList?.form?.forEach { it: XForm ->
            when {
                it.component !== null && it.component !is XUIIMatriculationText -> {
                    // The field's current text is stored under the entry's tag.
                    criteria.put(it.tag, (it.component as TextView).text)
                }
                it.component !== null && it.component is XUIIMatriculationText -> {
                    // The matriculation text holds its three parts separated by "|"
                    criteria.put("matricule1", (it.component as XUIIMatriculationText).text.split("|")[0])
                    // The text needs at least two "|" separators, or indexing the split result
                    // throws.
                    criteria.put("matricule2", (it.component as XUIIMatriculationText).text.split("|")[1])
                    criteria.put("matricule3", (it.component as XUIIMatriculationText).text.split("|")[2])
                    // Joins the three parts with no separator, so "12|34|5" gives "12345".
                    criteria.put("contrat", (
                            (it.component as XUIIMatriculationText).text.split("|")[0] +
                                    (it.component as XUIIMatriculationText).text.split("|")[1] +
                                    (it.component as XUIIMatriculationText).text.split("|")[2]
                            ))
                }
            }
        }

        criteria.put("billerCode", billerCode)
        criteria.put("productCode", subList?.code)

        jsonObject.put("criteria", criteria)
        // The flag and the favoriName field both depend on billerFavName being non-blank.
        jsonObject.put("addfavoris", toS(billerFavName.isNotBlank()))
        if (billerFavName.isNotBlank()){
            jsonObject.put("favoriName", billerFavName)
        }
        return XJson.post(jsonObject)
    }
    //endregion

    override fun onCleared() {
        super.onCleared()
        // Cancelling jobJson also cancels anything launched in ioScope.
        jobJson.cancel()
    }


}
