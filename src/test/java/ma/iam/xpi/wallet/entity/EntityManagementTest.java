/*
 * Runs the agent's entity screens against the stub server: listing sub-entities, creating a person
 * or a company, editing one and changing its level. Creation is a sequence of steps. A phone
 * lookup comes first, then a type and profile chosen from action sheets; the form then asks for
 * the server's one-time code, the identity card upload and the personal or company fields. Each
 * creation is checked again through a second screen that reads what the server stored. The home
 * activity is kept in a field, so later steps and the edit helpers reuse the agent's session.
 */
package ma.iam.xpi.wallet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelper;
import ma.iam.xpi.wallet.registration.RegistrationTestBase;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.uploadCIN.UploadCINViewController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.WalletServer;

/** The agent's entities: create one with a one-time code and its documents, list them, edit one and change its level. */
public class EntityManagementTest extends EntityTestBase {

    /**
     * Set by open or editCustomer; sendIdentityCard reads the activity that started the upload
     * screen from it.
     */
    private HomeViewController home;

    private View open(String menu) {
        home = login("0661000003", "3333");
        return openMenu(home, menu).getView();
    }

    @Test
    public void listsSubEntities() {
        View v = open("listEntity");
        waitForRow(v, R.id.entityRecycler, "Yassine Alaoui");
        // Read only after waitForRow saw one row, so the adapter has been filled when the texts
        // are collected.
        List<String> shown = listTexts(v, R.id.entityRecycler);
        assertTrue(shown.toString(), shown.contains("Karim Tazi"));
        assertTrue(shown.toString(), shown.contains("N2"));
    }

    /** Taps the form's identity card and sends both sides: they go under the new number, and the upload screen returns to the form. */
    private void sendIdentityCard(View form, int cardId, String phone) throws Exception {
        form.findViewById(cardId).performClick();
        // peekNextStartedActivityForResult leaves the intent queued, and building the upload
        // screen from it hands over the extras the form set.
        Activity cin = Robolectric.buildActivity(UploadCINViewController.class,
                shadowOf(home).peekNextStartedActivityForResult().intent).setup().get();
        RegistrationTestBase.pickFromGallery(cin, R.id.frontView, "front");
        RegistrationTestBase.pickFromGallery(cin, R.id.BackView, "back");
        cin.findViewById(R.id.actionsButton).performClick();
        // Finishing is what the upload screen does after its upload, so waiting on it covers the
        // network round trip.
        waitUntil("the upload screen to close", cin::isFinishing);
        // Only the upload screen's own result code is checked; the form's handling of that result
        // is not exercised here.
        assertEquals(Activity.RESULT_OK, shadowOf(cin).getResultCode());
        // The server must hold both sides under the new customer's number, whatever else is stored
        // there.
        assertTrue(server.uploadedFiles(phone).containsAll(Arrays.asList("front", "back")));
    }

    @Test
    public void createsLevel2CustomerWithItsDocuments() throws Exception {
        RegistrationTestBase.useDevices();
        View v = open("createEntity");
        type(v, R.id.editPhoneNumber, "0661000050");
        v.findViewById(R.id.actionsButton).performClick();
        // The entity type step appears only after the server answered the phone lookup, so it is
        // waited for.
        waitUntil("the entity type step", () -> v.findViewById(R.id.EntityView).getVisibility() == View.VISIBLE);
        pickFromSheet(v.findViewById(R.id.entityType), "Client");
        pickFromSheet(v.findViewById(R.id.entity_profile), "Niveau 2");
        v.findViewById(R.id.actionsButton).performClick();
        // Checked with no wait: pressing the button on this step shows the form at once, without a
        // server round trip.
        assertEquals(View.VISIBLE, v.findViewById(R.id.formPhysicView).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.attachmentPhysiqueLayout).getVisibility());
        // The code the server last issued for the new number, read only after the steps above have
        // run.
        type(v, R.id.editAuthCode, WalletServer.lastOtp("0661000050"));
        sendIdentityCard(v, R.id.cardPhysiqueAttached, "0661000050");
        type(v, R.id.firstNameEdit, "Amine");
        type(v, R.id.lastNameEdit, "Fassi");
        type(v, R.id.dateBirthdayEdit, "04/04/1992");
        // The gender sheet opens from its own drop-down and is matched by exact label.
        pickFromSheet(v.findViewById(R.id.genderDropDownList), "Homme");
        type(v, R.id.addressEdit, "5 rue Atlas, Fes");
        type(v, R.id.cinEdit, "MM505050");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("est creee, un code PIN temporaire a ete envoye au 0661000050");
        clickDialogButton("OK");
        View list = openMenu(home, "listEntity").getView();
        // The new entity must appear in the agent's list under the names typed above.
        waitForRow(list, R.id.entityRecycler, "Amine Fassi");
    }

    /** In Arabic, as in French: the subtypes are the labels the form matches, and the company is stored as one. */
    @Test
    public void createsMoralEntityInArabicWithOneTimeCode() throws Exception {
        RegistrationTestBase.useDevices();
        // Set before the screen opens, so the fragment's texts load in Arabic.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), new Locale("ar"));
        View v = open("createEntity");
        type(v, R.id.editPhoneNumber, "0661000051");
        v.findViewById(R.id.actionsButton).performClick();
        waitUntil("the entity type step", () -> v.findViewById(R.id.EntityView).getVisibility() == View.VISIBLE);
        pickFromSheet(v.findViewById(R.id.entityType), "Marchand");
        // Confirms the Arabic resources are active before the French subtype label is checked.
        assertEquals("مساحتي", home.getString(R.string.title_myspace));
        // The subtype field shows the label the form matches even in Arabic; picking Morale below
        // switches to the company form.
        assertEquals("Physique", text(v, R.id.subtype));
        pickFromSheet(v.findViewById(R.id.subtype), "Morale");
        pickFromSheet(v.findViewById(R.id.entity_profile), "N2");
        v.findViewById(R.id.actionsButton).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.formMoralView).getVisibility());
        type(v, R.id.editMoralAuthCode, WalletServer.lastOtp("0661000051"));
        // the company's identity card, from the block the form shows
        assertTrue(v.findViewById(R.id.cardAttached).isShown());
        sendIdentityCard(v, R.id.cardAttached, "0661000051");
        type(v, R.id.moralFirstEdit, "Hind");
        type(v, R.id.moralNameEdit, "Berrada");
        type(v, R.id.birthDateMoralEdit, "05/05/1985");
        type(v, R.id.cinMoralEdit, "NN606060");
        type(v, R.id.addressMoralEdit, "Rabat");
        type(v, R.id.socialEdit, "Atlas Services");
        type(v, R.id.rcEdit, "RC7788");
        type(v, R.id.iCEEdit, "000111222333444");
        type(v, R.id.tPEdit, "TP11");
        type(v, R.id.iFEdit, "IF22");
        type(v, R.id.cNSSEdit, "CN33");
        type(v, R.id.companyAddressEdit, "10 avenue Allal Ben Abdellah, Rabat");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("est creee, un code PIN temporaire a ete envoye au 0661000051");
        // The button label comes from resources, since it is localized in Arabic.
        clickDialogButton(string(R.string.text_done));
        // the entity edit screen finds it as a company with its notes
        View edit = openMenu(home, "editEntity").getView();
        type(edit, R.id.editPhoneNumber, "0661000051");
        edit.findViewById(R.id.actionsButton).performClick();
        waitUntil("the company form", () -> edit.findViewById(R.id.formMoralView).getVisibility() == View.VISIBLE);
        assertEquals("Atlas Services", text(edit, R.id.socialEdit));
        // The company fields read back from the edit screen show the entity was stored as a
        // company.
        assertEquals("000111222333444", text(edit, R.id.iCEEdit));
    }

    @Test
    public void emptyPhoneNumberShowsFieldError() {
        View v = open("createEntity");
        v.findViewById(R.id.actionsButton).performClick();
        TextInputLayout field = v.findViewById(R.id.textInputLayoutPhoneNumber);
        // String.valueOf turns a missing error into "null", which fails endsWith; the error is set
        // as the button is pressed, with no dialog.
        assertTrue(String.valueOf(field.getError()).endsWith("est obligatoire"));
    }

    /** Opens the entity edit screen from the given menu and looks the customer up. */
    private View editCustomer(String menu) {
        // Logs in only once per test, so changesEntityLevel's second call reuses the same home
        // screen and session.
        if (home == null) home = login("0661000003", "3333");
        View v = openMenu(home, menu).getView();
        type(v, R.id.editPhoneNumber, "0661000001");
        v.findViewById(R.id.actionsButton).performClick();
        waitUntil("the entity form", () -> v.findViewById(R.id.formPhysicView).getVisibility() == View.VISIBLE);
        return v;
    }

    @Test
    public void editsEntity() {
        View v = editCustomer("editEntity");
        assertEquals("Yassine", text(v, R.id.firstNameEdit));
        type(v, R.id.firstNameEdit, "Yassin");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("L'entite Yassin Alaoui a ete modifiee");
    }

    @Test
    public void changesEntityLevel() {
        View v = editCustomer("changeLevel");
        // The level shows as "Niveau 1" but is picked as "N2", and after saving it reads back as
        // "N2".
        assertEquals("Niveau 1", text(v, R.id.profileEdit));
        pickFromSheet(v.findViewById(R.id.profileEdit), "N2");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("a ete modifiee");
        clickDialogButton("OK");
        View again = editCustomer("changeLevel");
        assertEquals("N2", text(again, R.id.profileEdit));
    }

    @Test
    public void editEntityNeedsFirstName() {
        View v = editCustomer("editEntity");
        type(v, R.id.firstNameEdit, "");
        v.findViewById(R.id.actionsButton).performClick();
        // The first-name error sits on the TextInputLayout cardView2, which wraps the field.
        assertTrue(String.valueOf(((TextInputLayout) v.findViewById(R.id.cardView2)).getError()).endsWith("est obligatoire"));
    }
}
