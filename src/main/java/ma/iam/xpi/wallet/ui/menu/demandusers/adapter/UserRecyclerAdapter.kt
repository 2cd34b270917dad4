/*
 * Shows a list of user profiles in a RecyclerView and turns a JSON payload into the profile
 * objects it displays. getListUser reads the "subUsers" array into XProfile objects, and the
 * adapter takes that list. Each row is inflated once in onCreateViewHolder. ViewHolder.set then
 * fills it with the name, entity profile, email and user profile wording. Tapping a row's accept
 * or refuse image hands that row's profile to the shared OnClickListener. XProfile can also be
 * written to and read back from a Parcel, with the same field order on both sides.
 */
package ma.iam.xpi.wallet.ui.menu.demandusers.adapter

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson

import java.io.Serializable

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.ui.menu.demandusers.listener.OnClickListener

import org.json.JSONException
import org.json.JSONObject

/**
 * A null items list is allowed and is shown as an empty list.
 */
class UserRecyclerAdapter(private val items: List<XProfile>?, private val context: Context, val onClickListener: OnClickListener) : RecyclerView.Adapter<UserRecyclerAdapter.ViewHolder>() {

    /**
     * Returning 0 for a null list means the RecyclerView never asks for a row, so onBindViewHolder
     * is not reached with null items.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! relies on getItemCount, because binding only happens for positions below the
        // count it returned.
        holder.set(items!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_demand_user, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The views are looked up by id on every bind, and both click listeners are set again. A
         * recycled row therefore reports the profile it now shows, not the one it showed before.
         */
        fun set(item: XProfile) {
            itemView.findViewById<TextView>(R.id.textFullName).text = item.userName
            itemView.findViewById<TextView>(R.id.textEntityProfile).text = item.entityProfileWording
            itemView.findViewById<TextView>(R.id.textEmail).text = item.email
            itemView.findViewById<TextView>(R.id.textUserProfile).text = item.userProfileWording
            itemView.findViewById<ImageView>(R.id.imageAccept).setOnClickListener {
                onClickListener.onAccept(item)
            }
            itemView.findViewById<ImageView>(R.id.imageRefuse).setOnClickListener {
                onClickListener.onRefuse(item)
            }

        }

    }


    /**
     * Every field is a nullable String with a null default, so any key missing from the JSON stays
     * null.
     */
    data class XProfile(
            var userName: String? = null,
            var publicUserId: String? = null,
            var entitytype: String? = null,
            var entityProfileWording: String? = null,
            var education: String? = null,
            var statusDate: String? = null,
            var idNumber: String? = null,
            var gender: String? = null,
            var birthDate: String? = null,
            var entityProfile: String? = null,
            var firstName: String? = null,
            var lastName: String? = null,
            var email: String? = null,
            var adress: String? = null,
            var hostEntityNumber: String? = null,
            var entityType: String? = null,
            var entityId: String? = null,
            var entityStatus: String? = null,
            var entitySubType: String? = null,
            var nationality: String? = null,
            var userProfileWording: String? = null,
            var totalBalance: String? = null
     ) : Parcelable, Serializable

    {

        // Writes 22 strings in the exact order createFromParcel reads them back. Any field added,
        // removed or moved must change both methods and the constructor order together.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(userName)
            parcel.writeString(publicUserId)
            parcel.writeString(entitytype)
            parcel.writeString(entityProfileWording)
            parcel.writeString(education)
            parcel.writeString(statusDate)
            parcel.writeString(idNumber)
            parcel.writeString(gender)
            parcel.writeString(birthDate)
            parcel.writeString(entityProfile)
            parcel.writeString(firstName)
            parcel.writeString(lastName)
            parcel.writeString(email)
            parcel.writeString(adress)
            parcel.writeString(hostEntityNumber)
            parcel.writeString(entityType)
            parcel.writeString(entityId)
            parcel.writeString(entityStatus)
            parcel.writeString(entitySubType)
            parcel.writeString(nationality)
            parcel.writeString(userProfileWording)
            parcel.writeString(totalBalance)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<XProfile> {

            override fun createFromParcel(parcel: Parcel): XProfile {
                // The arguments are positional and follow the constructor order, so the first
                // string read fills userName and the last fills totalBalance.
                return XProfile(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            /**
             * Gives back an array of the requested size with every slot null.
             */
            override fun newArray(size: Int): Array<XProfile?> {
                return arrayOfNulls(size)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<XProfile> = Creator()

            /**
             * Throws JSONException when "subUsers" is missing or is not an array, because
             * getJSONArray throws in both cases.
             */
            @Throws(JSONException::class)
            fun getListUser(userData: JSONObject): List<XProfile> {

                val jsonArray = userData.getJSONArray("subUsers")

                // The anonymous TypeToken subclass keeps the generic type List<XProfile> at
                // runtime, so Gson builds XProfile objects instead of generic maps.
                val listType = object : com.google.gson.reflect.TypeToken<List<XProfile>>() {

                }.type
                // The array is turned back into text and parsed again by Gson, and the result is
                // cast without a check. For example, "subUsers": [] gives an empty list.
                return Gson().fromJson<Any>(jsonArray.toString(), listType) as List<XProfile>

            }
        }

    }

}
