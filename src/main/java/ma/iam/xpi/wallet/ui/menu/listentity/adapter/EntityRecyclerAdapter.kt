/*
 * Shows a list of entity records in a RecyclerView, one inflated custom_entity row per record, and
 * defines the record type those rows display. A record can travel through a Parcel, written field
 * by field in a fixed order that its Creator reads back. A list of records can be built from the
 * "subEntityList" array of a user JSON object through Gson and then handed to the adapter.
 */
package ma.iam.xpi.wallet.ui.menu.listentity.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

import ma.iam.mtcash.R

import org.json.JSONArray
import org.json.JSONObject

class EntityRecyclerAdapter(private val items: List<XEntity>?, private val context: Context) : RecyclerView.Adapter<EntityRecyclerAdapter.ViewHolder>() {
    /**
     * A null list counts as zero items, so the adapter shows an empty list instead of failing.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is bound only for positions below getItemCount, which is zero when items is
        // null, so the non-null assertion holds here.
        holder.set(items!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_entity, parent, false))


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun set(item: XEntity) {
            // A null name part prints as the text "null", e.g. firstName null and lastName "X"
            // show "null X".
            itemView.findViewById<TextView>(R.id.textName).text = "${item.firstName} ${item.lastName}"
            itemView.findViewById<TextView>(R.id.textEntityProfile).text = item.entityProfileWording
            // The email field is always cleared, since the record has no email property.
            itemView.findViewById<TextView>(R.id.textEmail).text = ""
            itemView.findViewById<TextView>(R.id.textIdentification).text = item.legalIdentification

        }

    }


    data class XEntity(
            var firstName: String? = null,
            var lastName: String? = null,
            var gender: String? = null,
            var entityStatus: String? = null,
            var entityType: String? = null,
            var legalIdentification: String? = null,
            var entityProfileWording: String? = null,
            var entitySubType: String? = null,
            var entityProfile: String? = null,
            var hostEntityNumber: String? = null,
            var entityId: String? = null,
            var birthDate: String? = null
    ) : Parcelable, Serializable {

        /**
         * Twelve strings are written in constructor-parameter order so that createFromParcel can
         * pass them back positionally; a new field must be added at the same place in both
         * methods.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(firstName)
            parcel.writeString(lastName)
            parcel.writeString(gender)
            parcel.writeString(entityStatus)
            parcel.writeString(entityType)
            parcel.writeString(legalIdentification)
            parcel.writeString(entityProfileWording)
            parcel.writeString(entitySubType)
            parcel.writeString(entityProfile)
            parcel.writeString(hostEntityNumber)
            parcel.writeString(entityId)
            parcel.writeString(birthDate)
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<XEntity> {
            // Reads the fields in the same order as writeToParcel writes them
            override fun createFromParcel(parcel: Parcel): XEntity {
                return XEntity(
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

            override fun newArray(size: Int): Array<XEntity?> {
                return arrayOfNulls<XEntity>(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<XEntity> = Creator()

            fun getSubEntityList(userData: JSONObject): List<XEntity> {
                // A reply without a "subEntityList" array (a user without sub-entities) gives an
                // empty list.
                val arrayJson = userData.optJSONArray("subEntityList") ?: JSONArray()
                // The anonymous TypeToken subclass keeps the generic type List<XEntity>, so Gson
                // builds XEntity objects rather than untyped maps.
                val listType = object : TypeToken<List<XEntity>>() {}.getType()
                // Gson matches JSON keys to property names; a key that is absent from an element
                // leaves that property null.
                return Gson().fromJson<Any>(arrayJson.toString(), listType) as List<XEntity>
            }
        }
    }
}
