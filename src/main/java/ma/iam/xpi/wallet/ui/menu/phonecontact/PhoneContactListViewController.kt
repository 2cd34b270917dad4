/*
 * Lets the user pick a phone number from the device contacts and hands it back to the calling
 * activity as a result. On creation it checks READ_CONTACTS and, if it is already held, reads the
 * contacts at once; otherwise it asks for it, and the EasyPermissions callbacks read them after
 * the grant. Loaded contacts go into one in-memory list, which the search view filters by name or
 * number, rebuilding the recycler adapter on every change. Tapping a contact finishes with
 * RESULT_OK and the number under "phoneNumber", while both back paths finish with RESULT_CANCELED.
 */
package ma.iam.xpi.wallet.ui.menu.phonecontact

import android.Manifest
import android.app.Activity
import android.app.SearchManager
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.View
import kotlinx.android.synthetic.main.phone_contact_list_view_controller_fragment.*
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.model.XPhoneContact
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.phonecontact.adapter.PhoneContactAdapter
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class PhoneContactListViewController : BaseViewController(), EasyPermissions.PermissionCallbacks, PhoneContactAdapter.OnclickListener {

    private val manager: PhoneContactManager by lazy { ViewModelProviders.of(this).get(PhoneContactManager::class.java) }

    private lateinit var phoneContactAdapter: PhoneContactAdapter
    /**
     * Full, unfiltered set of loaded contacts. Search results are derived from it and never
     * replace it, so clearing the query can always restore everything.
     */
    private val list = mutableListOf<XPhoneContact>()

    /**
     * Each row of the Phone table is one number, so a contact with two numbers comes back as two
     * rows with the same name. Because rows are sorted by name and repeats are skipped, only the
     * first number of such a contact is kept.
     */
    private fun getContactFromPhone() {

        /**
         *Content Provider public constant
         * ( to query via URI)
         */
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI
        )

        // query content URI
        val c = contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            projection,
            null,
            null,
            "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC"
        )

        // The !! makes a null cursor throw. With zero rows nothing is added, but the list is still
        // shown, so the empty view appears.
        if (c!!.count > 0) {
            // Rows are sorted by name; consecutive rows with the same name are skipped
            var previousName = " "
            while (c.moveToNext()) {

                /********** Contact Names ********************/
                val name =
                    c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))

                val photoUri =
                    c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI))


                // The match ignores case, so "Anna" followed by "anna" keeps only the first row.
                // The initial " " only means the first row is never skipped unless its name is a
                // single space.
                if (name.equals(previousName, true)) {
                    continue
                } else {

                    val contactName =
                        c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    // Example: "+212 6-12-34-56-78" loses its dashes to give "+212 612345678",
                    // then "+212" becomes "0" to give "0 612345678", and the spaces are removed to
                    // give "0612345678". The "+212" replacement applies anywhere in the string,
                    // not only at the start.
                    val phoneNumber =
                        c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(
                            "-",
                            ""
                        ).replace("+212", "0").replace(" ", "")


                    val test = XPhoneContact(photoUri, contactName, phoneNumber)

                    list.add(test)
                    previousName = name
                }
            }
        }

        c.close()
        updateContactList(list)

    }

    /**
     * EasyPermissions uses 123 to match this method to the request made in onCreate. Loading
     * itself happens in onPermissionsGranted and onCreate, not here.
     */
    @AfterPermissionGranted(123)
    private fun hasReadContactPermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {
        getContactFromPhone()
    }

    /**
     * On denial nothing is loaded and the adapter is never set.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {
    }

    private fun returnEmptyResult() {
        val result = Intent()
        setResult(Activity.RESULT_CANCELED, result)
        finish()
    }

    private fun returnPhoneNumber(phoneNumber: String) {
        val result = Intent()
        result.putExtra("phoneNumber", phoneNumber)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun showSearchView() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))


        // Both callbacks filter case-insensitively on number or name, and a blank query restores
        // the full list. Submit returns true to mark the query as handled.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {

                return if (query.isBlank()) {
                    updateContactList(list)
                    true
                } else {
                    val filterList = list.filter { contact ->
                        contact.contactNumber.contains(query, true) || contact.contactName.contains(query, true)
                    }

                    updateContactList(filterList)
                    true
                }
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return if (newText.isBlank()) {
                    updateContactList(list)
                    true
                } else {
                    val filterList = list.filter { contact ->
                        contact.contactNumber.contains(newText, true) || contact.contactName.contains(newText, true)
                    }

                    updateContactList(filterList)
                    false
                }
            }
        })

        // The title is hidden while the search field is open.
        searchView.setOnSearchClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                titleText.text = ""
            }
        })

        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Restores the activity title, which may differ from the text set in onCreate.
                titleText.text = title
                XLog.debug("closed ++")
                return false
            }
        })

    }

    /**
     * Forwarding the result to EasyPermissions is what triggers onPermissionsGranted or
     * onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Ends with RESULT_CANCELED, matching the back-image handler.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        returnEmptyResult()
    }

    /**
     * The parameter shadows the field, so this shows whatever list it is given, whether full or
     * filtered. A new adapter and layout manager are built on each call.
     */
    private fun updateContactList(list: List<XPhoneContact>) {
        phoneContactAdapter = PhoneContactAdapter(list, this)
        phoneRecycler.layoutManager = LinearLayoutManager(this)
        phoneRecycler.adapter = phoneContactAdapter
        phoneRecycler.setEmptyView(viewEmpty, getString(R.string.text_empty_contact))
    }


    /**
     * Returns the number already normalized during loading.
     */
    override fun onClick(contact: XPhoneContact) {
        returnPhoneNumber(contact.contactNumber)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.phone_contact_list_view_controller_fragment)
        titleText.text = getString(R.string.text_select_phone_contact)

        imageBackHome.setOnClickListener {
            returnEmptyResult()
        }

        showSearchView()

        if (hasReadContactPermission()) {
            getContactFromPhone()
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_contact), 123,
                Manifest.permission.READ_CONTACTS
            )

        }
    }

    companion object {
        fun newInstance() = PhoneContactListViewController()
    }
}
