/*
 * Describes a tree of menu entries read from the "menus" JSON array, where each entry can hold
 * children of the same type. writeToParcel flattens the tree depth-first, and
 * Creator.createFromParcel rebuilds it by recursing through CREATOR, so both must keep the same
 * field order. getListMenu returns an empty list when the key is missing and otherwise
 * deserializes with Gson.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

import org.json.JSONObject

data class XMenu(
    val name: String,
    val menuFunction: String,
    val visible: Boolean,
    val dashboard: Boolean,
    val wordingTag: String,
    val moduleVue: String,
    val moduleId: String = "9",
    val order: Int,
    val menuChild:List<XMenu> = emptyList()
): Parcelable,Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(menuFunction)
        // Booleans are stored as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (visible) 1 else 0)
        parcel.writeInt(if (dashboard) 1 else 0)
        parcel.writeString(wordingTag)
        parcel.writeString(moduleVue)
        parcel.writeString(moduleId)
        parcel.writeInt(order)
        // child count followed by each child, without null markers
        parcel.writeInt(menuChild.size)
        for (menu in menuChild) {
            // Each child's whole subtree is written before its next sibling.
            menu.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XMenu> {
        override fun createFromParcel(parcel: Parcel): XMenu {
            val name = parcel.readString()!!
            val menuFunction = parcel.readString()!!
            val visible = parcel.readInt() != 0
            val dashboard = parcel.readInt() != 0
            val wordingTag = parcel.readString()!!
            val moduleVue = parcel.readString()!!
            val moduleId = parcel.readString()!!
            val order = parcel.readInt()
            // For example, a menu with two children, where the first has one grandchild, is stored
            // as 2, then child1's fields and 1, then the grandchild's fields and 0, then child2's
            // fields and 0.
            var size = parcel.readInt()
            val menuChild = ArrayList<XMenu>(size)
            // Counts down from the stored size, so a size of zero leaves an empty list.
            while (size != 0) {
                // Each iteration reads one whole child subtree through the same Creator.
                menuChild.add(CREATOR.createFromParcel(parcel))
                size--
            }
            return XMenu(name, menuFunction, visible, dashboard, wordingTag, moduleVue, moduleId, order, menuChild)
        }

        override fun newArray(size: Int): Array<XMenu?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMenu> = Creator()

        fun getListMenu(userData:JSONObject):List<XMenu>{
            val menus = userData.optString("menus")
            // optString gives "" for a missing key, so a missing "menus" returns early. A value
            // that is present but not an array still reaches getJSONArray, which throws
            // JSONException.
            if(menus.isNullOrEmpty()) return emptyList()

            val navigationJson = userData.getJSONArray("menus")
             val type = object : TypeToken<List<XMenu>>() {}.type
             // Gson does not call the constructor here, so defaults such as moduleId "9" and the
             // empty menuChild are not applied when those JSON keys are missing.
             return Gson().fromJson<Any>(navigationJson.toString(), type) as List<XMenu>
        }
    }
}
