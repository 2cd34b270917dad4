/*
 * Shows a list of user profiles in a RecyclerView and routes user actions out of each row. Each
 * bind fills a row's text fields and wires its three icons to the supplied OnClickListener. A tap
 * on the row itself opens UserDetailViewController, carrying the row's profile as a Parcelable
 * extra. XProfile is the row model: getListUser builds it from JSON with Gson, and a hand-written
 * Parcelable implementation moves it between screens.
 */
package ma.iam.xpi.wallet.ui.menu.usermanagement.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson

import java.io.Serializable

import kotlinx.android.synthetic.main.custom_managment_user.view.*

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.ui.menu.usermanagement.listener.OnClickListener
import ma.iam.xpi.wallet.ui.menu.usermanagement.userdetail.UserDetailViewController

import org.json.JSONException
import org.json.JSONObject

class UserRecyclerAdapter(private val items: List<UserRecyclerAdapter.XProfile>?,
                            private val context: Context,
                            val onClick: OnClickListener
                            ) : RecyclerView.Adapter<UserRecyclerAdapter.ViewHolder>() {
    /**
     * A null list counts as zero rows, so onBindViewHolder is not called and its non-null
     * assertion on items is not reached.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]
        holder.set(item)
        // Listeners are set again on every bind, so a recycled row always acts on the item it
        // currently shows rather than an earlier one.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, UserDetailViewController::class.java).apply {
                // XProfile is both Parcelable and Serializable, so the cast picks the Parcelable
                // putExtra overload instead of an ambiguous call.
                putExtra("entityUser", item as Parcelable)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed so the row's layout params resolve against the list, while
        // attachToRoot stays false because RecyclerView attaches the view itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_managment_user, parent, false)

        return ViewHolder(itemView)
    }

    /**
     * The class is inner so that set can reach the adapter's onClick listener.
     */
    inner class ViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun set(item: XProfile){
            itemView.textFullName.text = item.userName
            itemView.textEntityProfile.text = item.entityProfileWording
            itemView.textEmail.text = item.email
            itemView.textUserProfile.text = item.userProfileWording
            itemView.imageReactive.setOnClickListener {
                onClick.onReactive(item)
            }
            itemView.imageResetPassword.setOnClickListener {
                onClick.onResetPassword(item)
            }
            itemView.imageSuspension.setOnClickListener {
                onClick.onSuspension(item)
            }
        }
    }

    /**
     * Every field is a nullable String with a default, so a profile can be built from partial JSON
     * or from an empty constructor call.
     */
    data class XProfile(
        var userName: String? = null,
        var phoneNumber: String? = null,
        var entitytype: String? = null,
        var entityProfileWording: String? = null,
        var education: String? = null,
        var statusDate: String? = null,
        var idNumber: String? = null,
        var gender: String? = null,
        var birthDate: String? = "",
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
    ) :Parcelable, Serializable {
        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where Android's Parcel looks
             * for it when rebuilding the object.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<XProfile> {
                // The 22 strings are read back positionally into the constructor. The order must
                // match both the property declaration order and the writes in writeToParcel, or
                // values land in the wrong fields.
                override fun createFromParcel(parcel: Parcel) = XProfile(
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
                    parcel.readString()
                )

                override fun newArray(size: Int) = arrayOfNulls<XProfile>(size)
            }

            // Deserializes the "subUsers" JSON array into a list of profiles
            @Throws(JSONException::class)
            fun getListUser(userData: JSONObject): List<XProfile> {
                // This throws JSONException if "subUsers" is missing or is not an array.
                val jsonArray = userData.getJSONArray("subUsers")
                // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // XProfile objects rather than untyped maps.
                val type = object : com.google.gson.reflect.TypeToken<List<XProfile>>() {}.type
                return Gson().fromJson<Any>(jsonArray.toString(), type) as List<XProfile>
            }
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * Writes every property as a string in declaration order. A field added to XProfile needs
         * a matching write here and a matching read in CREATOR at the same position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(userName)
            parcel.writeString(phoneNumber)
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
    }
}
