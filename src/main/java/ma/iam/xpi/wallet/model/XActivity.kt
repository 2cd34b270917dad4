/*
 * Models one account activity entry and converts the "accountactivityList" array of a JSON
 * response into a list of them by writing the array back to text for Gson.
 */
package ma.iam.xpi.wallet.model

import com.google.gson.Gson

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.ArrayList

import org.json.JSONObject

/**
 * Every property has a default, so JSON fields that are absent keep these values.
 */
data class XActivity(
    val accountactivityId: String = "",
    val customerName: String? = "",
    val customerNumberSrc: String = "",
    val customerNumberDest: String = "",
    val cancelable:Boolean = false,
    val transactionId: String = "",
    val sign: String = "",
    val transactionType: String = "",
    val transactionTypeWording: String = "",
    val accountingOperationType: String = "",
    val ERROR: String = "",
    val amount: String = "",
    val customerNumber: String = "",
    val dateTime: String = ""
) {
    companion object {
        fun getAccountActivityList(activityData: JSONObject): MutableList<XActivity> {
            var accountActivityList: MutableList<XActivity> = ArrayList();
            // Throws JSONException if the key is absent or does not hold an array.
            var activityListObject = activityData.getJSONArray("accountactivityList")
            if (activityListObject != null) {
                // The anonymous TypeToken keeps the element type, so Gson builds XActivity objects
                // rather than maps.
                var listType: Type? =
                    object : TypeToken<List<XActivity>?>() {}.type
                accountActivityList =  Gson().fromJson<Any>(
                    activityListObject.toString(),
                    listType
                ) as MutableList<XActivity>
            }
            return accountActivityList;
        }
    }
}
