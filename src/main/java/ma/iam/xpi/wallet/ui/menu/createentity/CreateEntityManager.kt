/*
 * Supports creating a new entity. It requests an auth code for a phone number, fetches sub-entity
 * types, profiles for an entity type and superior entities for a profile, then posts a filled
 * Entity. The load methods turn each returned array into a label-to-value map that the caller
 * reads back. authCode must be assigned before either save method runs, because both send that
 * field rather than the one inside Entity.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import android.arch.lifecycle.ViewModel

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.AUTH_CODE
import ma.iam.xpi.wallet.lib.internal.common.CUSTOMER_NUMBER
import ma.iam.xpi.wallet.model.XNote
import ma.iam.xpi.wallet.model.XUserLogin

import org.json.JSONArray
import org.json.JSONObject

class CreateEntityManager : ViewModel(){
    var xProfile:XUserLogin? = null
    var jobJson: Job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO.plus(jobJson))
    val MORAL = "MORAL"
    val PHYSIC = "PHYSIC"
    /**
     * Each map goes from a display label to a value. profileList, entityTypeList and
     * profileListSuperior hold ids taken from server arrays, while subTypeList holds MORAL or
     * PHYSIC.
     */
    val profileList = hashMapOf<String,String>()
    val entityTypeList = hashMapOf<String,String>()
    val subTypeList = hashMapOf<String,String>()
    val profileListSuperior = hashMapOf<String,String>()
    /**
     * Stays empty until the caller stores a code. Both save methods send it exactly as it is.
     */
    var authCode = ""
    var genderKey = "M"


    /**
     * Asks the server for an auth code tied to phoneNumber and to the "subscribeOthers" operation,
     * which is the same function name the save methods post. The reply is returned unparsed.
     */
    fun getAuthCode(phoneNumber:String) :JSONObject {
        val requestParameters = JSONObject()
        requestParameters.put(XKFunctionName, "sendAuthCode")
        requestParameters.put(XKModule, "admin.EntityJSON")
        requestParameters.put("operationType", "subscribeOthers")
        requestParameters.put("customerNumber", phoneNumber)
        val response = XJson.post(requestParameters)
        return response
    }


    fun getEntitiesProfileByEntityType(id:String) :JSONObject{
        val requestParameters = JSONObject()
        requestParameters.put(XKFunctionName, "getEntitiesProfileByEntityType")
        requestParameters.put(XKModule, "display.EntityJSON")
        requestParameters.put("entityType", id)
        val response = XJson.post(requestParameters)
        return response
    }


    fun getSubEntityTypeList() :JSONObject{
        val requestParameters = JSONObject()
        requestParameters.put(XKFunctionName, "getSubEntityTypeList")
        requestParameters.put(XKModule, "display.EntityJSON")
        val response = XJson.post(requestParameters)
        return response
    }

    fun getSupEntitiesByEntityProfile(id:String) :JSONObject{
        val requestParameters = JSONObject()
        requestParameters.put(XKFunctionName, "getSupEntitiesByEntityProfile")
        requestParameters.put(XKModule, "display.EntityJSON")
        requestParameters.put("entityProfileId", id)
        val response = XJson.post(requestParameters)
        return response
    }


    /**
     * Clears entityTypeList first, so it holds only the latest array. Each element's "label" maps
     * to its "value", a repeated label keeps the last value, and a missing key makes getString
     * throw JSONException.
     */
    fun loadEntityType(levelsJSON: JSONArray){
        entityTypeList.clear()
        for( i in 0..levelsJSON.length()-1){
            val level = levelsJSON.get(i) as JSONObject
            val  name = level.getString("label")
            val  value = level.getString("value")
            entityTypeList[name] = value
        }

    }

    /**
     * Follows the same clear-then-fill pattern as loadEntityType, but reads "wording" as the key
     * and "entityProfileId" as the value.
     */
    fun loadProfile(levelsJSON: JSONArray){
        profileList.clear()
        for( i in 0..levelsJSON.length()-1){
            val level = levelsJSON.get(i) as JSONObject
            val  name = level.getString("wording")
            val  value = level.getString("entityProfileId")
            profileList[name] = value
        }

    }

    /**
     * Clears and refills profileListSuperior from "label"/"value" pairs, so each call replaces the
     * superiors loaded by the previous one.
     */
    fun loadProfileListSup(levelsJSON: JSONArray){
        profileListSuperior.clear()
        for( i in 0..levelsJSON.length()-1){
            val level = levelsJSON.get(i) as JSONObject
            val  name = level.getString("label")
            val  value = level.getString("value")
            profileListSuperior[name] = value
        }

    }

    /**
     * Needs at least two strings, or indexing throws IndexOutOfBoundsException. The first label
     * maps to MORAL and the second to PHYSIC, so ["A","B"] gives {A=MORAL, B=PHYSIC}. Extra
     * strings are ignored, and if both labels are equal the key ends up as PHYSIC.
     */
    fun loadSubType(strings: List<String>){
        subTypeList[strings[0]] = MORAL
        subTypeList[strings[1]] = PHYSIC
    }

    /**
     * Builds the subscribeOthers request: AUTH_CODE takes this manager's authCode, CUSTOMER_NUMBER
     * takes the entity's phone number, and entityJSON takes the whole Entity serialized by Gson,
     * with the nested user and note included.
     */
    fun saveMotalEntity(entity: Entity):JSONObject {
        val requestParameters = JSONObject()
        requestParameters.put(XKFunctionName, "subscribeOthers")
        requestParameters.put(XKModule, "admin.EntityJSON")
        requestParameters.put(AUTH_CODE, authCode)
        requestParameters.put(CUSTOMER_NUMBER, entity.phoneNumber)
        val jsonEntity = JSONObject(Gson().toJson(entity))
        requestParameters.put("entityJSON", jsonEntity)
        val response = XJson.post(requestParameters)
        return response
    }

    /**
     * Sends the same parameters as saveMotalEntity, so only the serialized Entity fields, such as
     * entitySubType, set the two kinds apart in the request.
     */
    fun savePhysicEntity(entity: Entity):JSONObject {
         val requestParameters = JSONObject()
         requestParameters.put(XKFunctionName, "subscribeOthers")
         requestParameters.put(XKModule, "admin.EntityJSON")
         requestParameters.put(AUTH_CODE, authCode)
         requestParameters.put(CUSTOMER_NUMBER, entity.phoneNumber)
        val json = JSONObject(Gson().toJson(entity))
        requestParameters.put("entityJSON", json)
        val response = XJson.post(requestParameters)
        return response
    }

    /**
     * Data holder serialized by Gson into entityJSON, so each property name becomes a JSON key
     * exactly as written, including both addresse, which defaults to empty, and adress.
     */
    class Entity(
        val authCode:String,
        val lastName:String,
        val firstName:String,
        val email:String,
        val birthDate:String,
        val addresse:String = "",
        val legalIdentification:String,
        val phoneNumber:String,
        val adress:String,
        val entityType:String,
        val entitySubType:String,
        val entityProfile:String,
        val supEntity:String,
        val user:UserEntity,
        val note:XNote
    )

    /**
     * Serialized as a nested JSON object under the "user" key of Entity.
     */
    class UserEntity (
        val lastName:String,
        val firstName:String,
        val email:String,
        val birthDate:String,
        val gender:String,
        val idNumber:String,
        val adress:String
    )


}
