/*
 * Shows the user's wallet profile in a form and saves edits to it. init fills the form from
 * manager.xProfile, attaches the date picker, and adds text watchers so the action button turns on
 * only after a field changes. A click runs editProfile, which checks four required fields, copies
 * the form into manager.xProfile and sends it on manager.ioScope. On success it calls
 * getUserProfile, which rebuilds the profile from the server reply and refills the form on the
 * main thread. formController then locks fields based on the entity and the user level.
 */
package ma.iam.xpi.wallet.ui.menu.myprofile

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import kotlinx.android.synthetic.main.edit_profile_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.LEVEL_1
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.toB
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class MyProfileViewController : Fragment() {

    /**
     * Scoped to this fragment through ViewModelProviders, so the same manager and its xProfile
     * survive configuration changes of the fragment.
     */
    private val manager by lazy { ViewModelProviders.of(this).get(MyProfileManager::class.java) }

    /**
     * Lazy, so activity!! is read on first use; the fragment must be attached by then.
     */
    private val alert by lazy { XUIAlert(activity!!) }


    /**
     * Also disables the button, so a further save needs a new edit; editProfile calls this after
     * every reply, success or error.
     */
    private fun clearFocus(){

        firstNameEdit.clearFocus()
        lastNameEdit.clearFocus()
        addressEdit.clearFocus()
        idNumberEdit.clearFocus()
        dateBirthdayEdit.clearFocus()
        emailEdit.clearFocus()
        actionsButton.toEnable(false)

    }

    /**
     * Checks first name, last name, address and ID number in that order; whitespace-only text
     * counts as blank. Only the first blank field gets an error, shown for ERROR_TIMEOUT_MILLIS,
     * and the method stops the animation and returns. Email and birth date are not checked.
     */
    private fun editProfile(){
        actionsButton.startAnimation()
        if (firstNameEdit.text.isNullOrBlank()){
            cardView2.error = getString(R.string.required_field, getString(R.string.prompt_firstName))
            cardView2.postDelayed({
                cardView2.error = null
            }, ERROR_TIMEOUT_MILLIS)
            actionsButton.stopAnimation()
            return
        }

        if (lastNameEdit.text.isNullOrBlank()){
            textInputLayout2.error = getString(R.string.required_field, getString(R.string.prompt_name))
            textInputLayout2.postDelayed({
                textInputLayout2.error = null
            }, ERROR_TIMEOUT_MILLIS)
            actionsButton.stopAnimation()
            return
        }

        if (addressEdit.text.isNullOrBlank()){
            cardView4.error = getString(R.string.required_field, getString(R.string.prompt_Address))
            cardView4.postDelayed({
                cardView4.error = null
            }, ERROR_TIMEOUT_MILLIS)
            actionsButton.stopAnimation()
            return
        }

        if (idNumberEdit.text.isNullOrBlank()){
            cardView9.error = getString(R.string.required_field, getString(R.string.prompt_CIN))
            cardView9.postDelayed({
                cardView9.error = null
            }, ERROR_TIMEOUT_MILLIS)
            actionsButton.stopAnimation()
            return
        }


        // Safe calls: when xProfile is null these assignments are skipped, yet the request below
        // is still sent.
        manager.xProfile?.idNumber = idNumberEdit.text.toString()
        manager.xProfile?.firstName = firstNameEdit.text.toString()
        manager.xProfile?.lastName = lastNameEdit.text.toString()
        manager.xProfile?.email = emailEdit.text.toString()
        manager.xProfile?.adress = addressEdit.text.toString()
        manager.xProfile?.birthDate = dateBirthdayEdit.text.toString()

        // Runs off the main thread; view changes below are switched to Dispatchers.Main.
        manager.ioScope.launch {

            val response = manager.editProfile()

            // "000" in ERROR means success; the success alert's callback reloads the profile so
            // the form shows the stored values.
            if (response.getString("ERROR") == "000"){
                alert.displaySuccess(response.getString("ERROR_DESC")) {
                    getUserProfile()
                }

            }else{
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }

            // Runs after both outcomes, so focus is cleared and the animation stops either way.
            withContext(Dispatchers.Main){
                clearFocus()
                actionsButton.stopAnimation()
            }
        }

    }


    private fun  formController(){

        // A user with no moral entity and a level other than LEVEL_1 can edit only the email. In
        // every other case nothing is changed here, and no field is re-enabled.
        if( !manager.hasMoralEntity() && manager.xProfile?.userProfile != LEVEL_1 ){
            emailEdit.isEnabled = true
            idNumberEdit.isEnabled = false
            firstNameEdit.isEnabled = false
            lastNameEdit.isEnabled = false
            addressEdit.isEnabled = false
            dateBirthdayEdit.isEnabled = false
        }
    }

    private fun getUserProfile() {

        actionsButton.startAnimation()
        // The server call runs on ioScope. Form updates are wrapped in
        // withContext(Dispatchers.Main).
        manager.ioScope.launch {

            val response = manager.getUserInfo()
            if (response.getString("ERROR") == "000") {
                // Replaces the manager's profile with one rebuilt from the fresh response, also
                // kept as the global profile.
                manager.xProfile = (XProfile.setProfile(response, setGlobal = true))
                withContext(Dispatchers.Main) {
                updateForm()
                formController()
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))

            }

            // Outside the if, so the animation stops on both success and error.
            withContext(Dispatchers.Main){
                actionsButton.stopAnimation()
            }

        }
     }


    /**
     * updateForm runs before watchFormEdited, so filling the form here attaches no listeners yet
     * and leaves the button disabled.
     */
    private fun init() {
        dateBirthdayEdit.asDatePicker(activity!!)
        updateForm()
        watchFormEdited()
    }

    /**
     * Each call adds a new listener that is never removed. Any text change in the field enables
     * the button.
     */
    private fun startTextChanged(text:EditText){
        text.addTextChangedListener(object  : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
              actionsButton.toEnable(true)
            }

        })
    }

    /**
     * Throws on the !! reads unless xProfile, its entity, a cardsArray with at least one card and
     * emailVerificationFlag are all present. The wallet number is the first card's number.
     */
    internal fun updateForm(){

        walletNumberEdit.text = manager.xProfile?.entity?.cardsArray!![0].cardNumber

        textLevel.text = manager.xProfile?.userProfileWording


        idNumberEdit.setText(manager.xProfile?.idNumber)

        firstNameEdit.setText(manager.xProfile?.firstName)

        lastNameEdit.setText(manager.xProfile?.lastName)

        // A null birth date gives an empty field; otherwise XDate reformats it with
        // formattedDateIn.
        val dob = if (manager.xProfile?.birthDate != null) XDate(manager.xProfile?.birthDate!!).formattedDateIn else ""

        dateBirthdayEdit.setText(dob)

        emailEdit.setText(manager.xProfile?.email)

        val emailVerification = manager.xProfile?.emailVerificationFlag?.toB()

        imageEmailChecked.setImageDrawable(resources.getDrawable(if (emailVerification!!) R.drawable.ic_checked else R.drawable.ic_unchecked))

        addressEdit.setText(manager.xProfile?.adress)

        socialEdit.setText(manager.xProfile?.entity?.customer?.firstName)

        CompanyEmailEdit.setText(manager.xProfile?.entity?.address?.email)

        CompanyIDEdit.setText(manager.xProfile?.entity?.customer?.legalIdentification)

        profileEdit.setText(manager.xProfile?.entity?.entityProfileWording)

        companyAddressEdit.setText(manager.xProfile?.entity?.address?.line1)

        cNSSEdit.setText(manager.xProfile?.entity?.customer?.note?.cnss)

        tPEdit.setText(manager.xProfile?.entity?.customer?.note?.tp)

        iFEdit.setText(manager.xProfile?.entity?.customer?.note?.identityFiscal)

        iCEEdit.setText(manager.xProfile?.entity?.customer?.note?.ice)

        // Company fields stay hidden unless the profile has a moral entity.
        companyInfoView.visibility = if (!manager.hasMoralEntity()) View.GONE else View.VISIBLE



        formController()

    }



    private fun watchFormEdited(){

        // Disabled before the watchers are attached, so a freshly loaded form can't be submitted
        // until the user edits it.
        actionsButton.toEnable(false)

        startTextChanged(firstNameEdit)

        startTextChanged(lastNameEdit)

        startTextChanged(addressEdit)

        startTextChanged(idNumberEdit)

        startTextChanged(dateBirthdayEdit)

        startTextChanged(emailEdit)



    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()


        // Leaves this screen through XMenuReflection.showMySpace.
        imageBackHome.setOnClickListener { XMenuReflection().showMySpace(activity!!, true, false) }


        actionsButton.setOnClickListener {

            // Checks isEnabled again, so a click on a disabled button does nothing.
            if (actionsButton.isEnabled) editProfile()
        }

    }

    /**
     * The synthetic view references used in onActivityCreated resolve against this layout, so they
     * are available only after this returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_profile_view_controller_fragment, container, false)
    }

    companion object {
        /**
         * Takes no arguments; the profile comes from the manager.
         */
        fun newInstance():MyProfileViewController = MyProfileViewController()
    }

}
