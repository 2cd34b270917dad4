/*
 * Runs a two-step screen for changing a customer's level. The user first enters a phone number,
 * then edits a prefilled profile form and submits it. One action button keeps the current step in
 * its tag, and each click goes to the lookup or the submission depending on that tag. Network
 * calls run in the manager's IO scope, which also holds the fetched profile and level map between
 * steps. The screen switches back to the main thread for any view change.
 */
package ma.iam.xpi.wallet.ui.menu.changelevel

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatSpinner
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XUserLogin
import ma.iam.xpi.wallet.lib.requireView

class ChangeLevelViewController  : Fragment(){
    // Step markers stored in the action button's tag
    private var phone = 0
    private val form = 1



    companion object {
        fun newInstance() = ChangeLevelViewController()
    }

    /**
     * Gets the manager through ViewModelProviders for this fragment, so the fetched profile and
     * level map last as long as the fragment's view model scope.
     */
    private lateinit var manager : ChangeLevelManager
    private lateinit var alert: XUIAlert


    /**
     * Needs the fragment to be attached, because the alert is built on the host activity cast to
     * Activity.
     */
    private fun init(savedInstanceState: Bundle?){
        manager= ViewModelProviders.of(this).get(ChangeLevelManager::class.java)
        alert = XUIAlert(activity as Activity)

    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Passes false for attachToRoot because the fragment framework adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.change_level_view_controller, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        init(savedInstanceState)
        // Starting at the phone step means the first click runs the phone lookup.
        requireView().findViewById<XUIButton>(R.id.actionsButton).tag = phone
        // The tag is read again on every click, so once showForm changes it, later clicks submit
        // the form. A tag matching neither step does nothing.
        requireView().findViewById<XUIButton>(R.id.actionsButton).setOnClickListener( { view ->
            when (requireView().findViewById<XUIButton>(R.id.actionsButton).tag) {
                phone -> {
                    fillForm()
                }
                form -> {
                    sendChangeLevel()
                }

            }

        })


    }

    private fun fillForm(){
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                // Starts the button animation on the main thread because views may only be touched
                // there.
                requireView().findViewById<XUIButton>(R.id.actionsButton).startAnimation()
            }
            val phone = requireView().findViewById<EditText>(R.id.editPhoneNumber).text.toString()
            val result = manager.getProfileInfo(phone)

            // Only the "000" code counts as success. Any other code is shown with its description,
            // and the form stays hidden.
            if (result.getString("ERROR") == "000") {
                manager.xUserLogin1 = XUserLogin.setProfile(result)
                // loadLevels fills manager.levelList from this array. The spinner in
                // fillProfileForm and the lookup in sendChangeLevel both read that map.
                val entitirsList = result.getJSONArray("entitiesProfileList")
                manager.loadLevels(entitirsList)
                withContext(Dispatchers.Main) {
                    // The view can be gone if the fragment was torn down during the request. In
                    // that case the UI steps are skipped.
                    if (view == null) return@withContext
                    hidePhone()
                    fillProfileForm()
                    showForm()
                }

            } else {

                this@ChangeLevelViewController.alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))

            }
            // Runs after both success and error, so the animation always stops. The safe calls
            // keep it from failing when the view no longer exists.
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }

    internal fun hidePhone(){
        // INVISIBLE hides the phone card but keeps its layout space.
        requireView().findViewById<ConstraintLayout>(R.id.cardViewPhone).visibility = View.INVISIBLE

    }
    internal fun fillProfileForm(){
        // The safe calls give null text when the profile or its address or customer part is
        // missing.
        requireView().findViewById<EditText>(R.id.editPhoneNumber).setText(manager.xUserLogin1?.address?.mobilePhone)
        requireView().findViewById<EditText>(R.id.idNumberEdit).setText(manager.xUserLogin1?.customer?.legalIdentification)
        requireView().findViewById<EditText>(R.id.firstNameEdit).setText(manager.xUserLogin1?.customer?.firstName)
        requireView().findViewById<EditText>(R.id.lastNameEdit).setText(manager.xUserLogin1?.customer?.lastName)
        requireView().findViewById<EditText>(R.id.dateBirthdayEdit).setText(manager.xUserLogin1?.customer?.birthDate)

        requireView().findViewById<EditText>(R.id.emailEdit).setText(manager.xUserLogin1?.address?.email)
        requireView().findViewById<EditText>(R.id.addressEdit).setText(manager.xUserLogin1?.address?.line1)


        val spinner =  requireView().findViewById<AppCompatSpinner>(R.id.spinnerLevels)
        // The spinner shows the level names, which are the map keys, in the map's iteration order.
        val levelList = ArrayList(manager.levelList.keys)
        spinner.adapter = ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, levelList)


    }

    internal fun showForm(){
        // Changing the tag here is what makes the next click submit the form.
        requireView().findViewById<XUIButton>(R.id.actionsButton).tag = form
        requireView().findViewById<ConstraintLayout>(R.id.formInfoView).visibility = View.VISIBLE
    }

    private fun sendChangeLevel(){
        requireView().findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        // These are the live Editable contents, so their values are read when the checks run.
        val idNumber =  requireView().findViewById<EditText>(R.id.idNumberEdit).text
        val firstName =  requireView().findViewById<EditText>(R.id.firstNameEdit).text
        val lastName =  requireView().findViewById<EditText>(R.id.lastNameEdit).text
        val address =  requireView().findViewById<EditText>(R.id.addressEdit).text

        // The first empty required field shows an alert, stops the animation and returns, so
        // nothing is sent.
        if (idNumber.isNullOrBlank()){
            alert.displayInfo("100",getString(R.string.required_field, "CIN"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }
        if (firstName.isNullOrBlank()){
            alert.displayInfo("100",getString(R.string.required_field, "first name"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }
        if (lastName.isNullOrBlank()){
            alert.displayInfo("100",getString(R.string.required_field, "last name"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }
        if (address.isNullOrBlank()){
            alert.displayInfo("100",getString(R.string.required_field, "Address"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        if (idNumber.isNullOrBlank()){
            alert.displayInfo("100",getString(R.string.required_field, "CIN"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        // The selected name came from levelList's keys, so getValue maps it back to its level
        // value. If the profile is null, all these assignments are skipped.
        manager.xUserLogin1?.customer?.entityProfile = manager.levelList.getValue(requireView().findViewById<Spinner>(R.id.spinnerLevels).selectedItem.toString())
        manager.xUserLogin1?.customer?.firstName = requireView().findViewById<EditText>(R.id.firstNameEdit).text.toString()
        manager.xUserLogin1?.customer?.lastName = requireView().findViewById<EditText>(R.id.lastNameEdit).text.toString()
        manager.xUserLogin1?.customer?.birthDate = requireView().findViewById<EditText>(R.id.dateBirthdayEdit).text.toString()
        manager.xUserLogin1?.customer?.legalIdentification = requireView().findViewById<EditText>(R.id.idNumberEdit).text.toString()
        manager.xUserLogin1?.customer?.gender = requireView().findViewById<Spinner>(R.id.genderDropDownList).selectedItem.toString()
        manager.xUserLogin1?.customer?.mobilePhone = requireView().findViewById<EditText>(R.id.editPhoneNumber).text.toString()

        manager.xUserLogin1?.address?.email = requireView().findViewById<EditText>(R.id.emailEdit).text.toString()
        manager.xUserLogin1?.address?.line1 = requireView().findViewById<EditText>(R.id.addressEdit).text.toString()



        // The request runs in the IO scope, after the form values have been copied into the stored
        // profile on the main thread.
        manager.ioScope.launch {
            val result = manager.sendNewLevel()
            // As in the lookup, only the "000" code counts as success.
            if (result.getString("ERROR") == "000") {
                alert.displaySuccess()
            } else {
                this@ChangeLevelViewController.alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))

            }
            // Stops the button animation whatever the result, using safe calls in case the view
            // has been destroyed.
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }


    }





}
