/*
 * Holds the state of an entity-edit screen and builds the JSON requests it sends. Each request is
 * tagged with a function name and a module, handed to XJson.post, and the JSONObject reply is
 * returned to the caller. getEntityInfo records the customer number that editEntity reuses later,
 * so it has to run first. loadProfiles and loadProfileListSup turn server arrays into
 * wording-to-id maps, and editEntity looks up the user's choices in those maps. xProfile must be
 * set before editEntity or isMoral can give useful results.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.arch.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ma.iam.xpi.wallet.lib.getValueOrEmpty
import ma.iam.xpi.wallet.lib.internal.common.CUSTOMER_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.XKPhoneNumber
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.model.XUserLogin
import org.json.JSONArray
import org.json.JSONObject

class EditEntityManager : ViewModel() {

    var xProfile: XUserLogin? = null

    private val jobJson = Job()
    /**
     * Work launched in this scope is cancelled all at once when onCleared cancels the shared
     * jobJson.
     */
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)
    var mPhoneNumber = ""
    var entityProfileWording = ""
    /**
     * Maps each profile wording to its entityProfileId. loadProfiles fills it and editEntity reads
     * it.
     */
    val profileList = HashMap<String, String>()
    /**
     * Maps each superior-entity label to its value. loadProfileListSup rebuilds it.
     */
    val profileListSuperior = HashMap<String, String>()

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }


    /**
     * Posts an editEntityProfile request built from the current xProfile and the two chosen
     * wordings. It throws if xProfile or its card list is null, if the card list is empty, or if
     * entityProfileWording is not a key of profileList.
     */
    fun editEntity(entityProfileWording: String, supEntityWording: String): JSONObject {

        val x = JSONObject()
        x.put(XKFunctionName, "editEntityProfile")
        x.put(XKModule, "admin.EntityJSON")
        x.put(CUSTOMER_NUMBER, mPhoneNumber)
        x.put("entityProfileWording", entityProfileWording)
        x.put("entityStatusWording", xProfile?.entityStatusWording)
        // Only the first card's number is sent.
        x.put("cardNumber", xProfile?.cardsArray!![0].cardNumber)

        val customer = JSONObject()
        customer.put("gender", xProfile?.customer?.gender)
        customer.put("firstName", xProfile?.customer?.firstName)
        customer.put("lastName", xProfile?.customer?.lastName)
        // A null or blank birth date is left out of the request instead of being parsed and
        // reformatted.
        if (!xProfile?.customer?.birthDate.isNullOrBlank()) {
            val dob = XDate(xProfile?.customer?.birthDate).getFormattedDate()
            customer.put("birthDate", dob)
        }

        customer.put("legalIdentification", xProfile?.customer?.legalIdentification)

        profileList.forEach {
            XLog.debug("${it.value}")
        }
        // getValue throws NoSuchElementException when this wording was never loaded by
        // loadProfiles.
        customer.put("entityProfile", profileList.getValue(entityProfileWording))
        customer.put("supEntity", profileListSuperior.getValueOrEmpty(supEntityWording))
        x.put("customer", customer)

        val note = JSONObject()
        note.put("ice", xProfile?.customer?.note?.ice)
        note.put("if", xProfile?.customer?.note?.identityFiscal)
        note.put("tp", xProfile?.customer?.note?.tp)
        note.put("cnss", xProfile?.customer?.note?.cnss)
        x.put("note", note)

        val address = JSONObject()
        address.put("email", xProfile?.address?.email)
        address.put("line1", xProfile?.address?.line1)
        x.put("address", address)

        return XJson.post(x)
    }

    fun getEligibleProfileListForUpGrade(phoneNumber: String): JSONObject {
        val x = JSONObject()
        x.put(XKFunctionName, "getElligibleProfileListForUpGrade")
        x.put(XKModule, "display.EntityJSON")
        x.put(XKPhoneNumber, GlobalVariables.loggedPhoneNumber)
        x.put(CUSTOMER_NUMBER, phoneNumber)
        x.put("entityType", "57")

        return XJson.post(x)
    }

    fun getEntityInfo(phoneNumber: String): JSONObject {
        val x = JSONObject()
        x.put(XKFunctionName, "getCustomerInfo")
        x.put(XKModule, "display.EntityJSON")
        x.put(CUSTOMER_NUMBER, phoneNumber)
        // Stored so that a later editEntity call sends the same customer number.
        mPhoneNumber = phoneNumber
        return XJson.post(x)
    }

    fun getSupEntitiesByEntityProfile(id: String): JSONObject {
        val x = JSONObject()
        x.put(XKFunctionName, "getSupEntitiesByEntityProfile")
        x.put(XKModule, "display.EntityJSON")
        x.put("entityProfileId", id)

        return XJson.post(x)
    }

    fun isMoral(): Boolean {
        // Returns true only for the exact subtype MORAL. A null or empty subtype gives false.
        return if (xProfile?.customer?.entitySubType.isNullOrEmpty()) {
            false
        } else {
            xProfile?.customer?.entitySubType == "MORAL"
        }
    }

    fun loadProfileListSup(levelsJSON: JSONArray) {

        // Clearing first keeps labels from an earlier load from lingering. If a label repeats, the
        // last value wins.
        profileListSuperior.clear()
        for (i in 0 until levelsJSON.length()) {
            // Each element must be a JSONObject with string label and value keys, or the cast or
            // getString throws.
            val jsonObject: JSONObject = levelsJSON[i] as JSONObject
            profileListSuperior[jsonObject.getString("label")] =
                jsonObject.getString("value")
        }
    }

    fun loadProfiles(levelsJSON: JSONArray) {
        // Unlike the superior map, this map is never cleared here. Repeated loads add new wordings
        // and overwrite existing ones.
        for (i in 0 until levelsJSON.length()) {
            val jsonObject: JSONObject = levelsJSON[i] as JSONObject
            profileList[jsonObject.getString("wording")] =
                jsonObject.getString("entityProfileId")
        }
    }

}
