package ma.iam.xpi.wallet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;

import org.junit.Test;

import stubserver.WalletServer;

/** The agent's entities: create one with a one-time code, list them, edit one and change its level. */
public class EntityManagementTest extends EntityTestBase {

    private HomeViewController home;

    private View open(String menu) {
        home = login("0661000003", "3333");
        return openMenu(home, menu).getView();
    }

    @Test
    public void listsSubEntities() {
        View v = open("listEntity");
        waitForRow(v, R.id.entityRecycler, "Yassine Alaoui");
        List<String> shown = listTexts(v, R.id.entityRecycler);
        assertTrue(shown.toString(), shown.contains("Karim Tazi"));
        assertTrue(shown.toString(), shown.contains("Marchand standard"));
    }

    @Test
    public void createsPhysicalEntityWithOneTimeCode() {
        View v = open("createEntity");
        type(v, R.id.editPhoneNumber, "0661000050");
        v.findViewById(R.id.actionsButton).performClick();
        waitUntil("the entity type step", () -> v.findViewById(R.id.EntityView).getVisibility() == View.VISIBLE);
        pickFromSheet(v.findViewById(R.id.entityType), "Client");
        pickFromSheet(v.findViewById(R.id.entity_profile), "Client niveau 1");
        v.findViewById(R.id.actionsButton).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.formPhysicView).getVisibility());
        type(v, R.id.editAuthCode, WalletServer.lastOtp("0661000050"));
        type(v, R.id.firstNameEdit, "Amine");
        type(v, R.id.lastNameEdit, "Fassi");
        type(v, R.id.dateBirthdayEdit, "04/04/1992");
        pickFromSheet(v.findViewById(R.id.genderDropDownList), "Homme");
        type(v, R.id.addressEdit, "5 rue Atlas, Fes");
        type(v, R.id.cinEdit, "MM505050");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("est creee, un code PIN temporaire a ete envoye au 0661000050");
        clickDialogButton("OK");
        View list = openMenu(home, "listEntity").getView();
        waitForRow(list, R.id.entityRecycler, "Amine Fassi");
    }

    @Test
    public void createsMoralEntityWithOneTimeCode() {
        View v = open("createEntity");
        type(v, R.id.editPhoneNumber, "0661000051");
        v.findViewById(R.id.actionsButton).performClick();
        waitUntil("the entity type step", () -> v.findViewById(R.id.EntityView).getVisibility() == View.VISIBLE);
        pickFromSheet(v.findViewById(R.id.entityType), "Marchand");
        pickFromSheet(v.findViewById(R.id.subtype), "Morale");
        pickFromSheet(v.findViewById(R.id.entity_profile), "Marchand standard");
        v.findViewById(R.id.actionsButton).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.formMoralView).getVisibility());
        type(v, R.id.editMoralAuthCode, WalletServer.lastOtp("0661000051"));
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
        clickDialogButton("OK");
        // the entity edit screen finds it as a company with its notes
        View edit = openMenu(home, "editEntity").getView();
        type(edit, R.id.editPhoneNumber, "0661000051");
        edit.findViewById(R.id.actionsButton).performClick();
        waitUntil("the company form", () -> edit.findViewById(R.id.formMoralView).getVisibility() == View.VISIBLE);
        assertEquals("Atlas Services", text(edit, R.id.socialEdit));
        assertEquals("000111222333444", text(edit, R.id.iCEEdit));
    }

    @Test
    public void emptyPhoneNumberShowsFieldError() {
        View v = open("createEntity");
        v.findViewById(R.id.actionsButton).performClick();
        TextInputLayout field = v.findViewById(R.id.textInputLayoutPhoneNumber);
        assertTrue(String.valueOf(field.getError()).endsWith("est obligatoire"));
    }

    /** Opens the entity edit screen from the given menu and looks the merchant up. */
    private View editMerchant(String menu) {
        if (home == null) home = login("0661000003", "3333");
        View v = openMenu(home, menu).getView();
        type(v, R.id.editPhoneNumber, "0661000002");
        v.findViewById(R.id.actionsButton).performClick();
        waitUntil("the entity form", () -> v.findViewById(R.id.formPhysicView).getVisibility() == View.VISIBLE);
        return v;
    }

    @Test
    public void editsEntity() {
        View v = editMerchant("editEntity");
        assertEquals("Karim", text(v, R.id.firstNameEdit));
        type(v, R.id.firstNameEdit, "Karima");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("L'entite Karima Tazi a ete modifiee");
    }

    @Test
    public void changesEntityLevel() {
        View v = editMerchant("changeLevel");
        assertEquals("Marchand standard", text(v, R.id.profileEdit));
        pickFromSheet(v.findViewById(R.id.profileEdit), "Marchand premium");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("a ete modifiee");
        clickDialogButton("OK");
        View again = editMerchant("changeLevel");
        assertEquals("Marchand premium", text(again, R.id.profileEdit));
    }

    @Test
    public void editEntityNeedsFirstName() {
        View v = editMerchant("editEntity");
        type(v, R.id.firstNameEdit, "");
        v.findViewById(R.id.actionsButton).performClick();
        assertTrue(String.valueOf(((TextInputLayout) v.findViewById(R.id.cardView2)).getError()).endsWith("est obligatoire"));
    }
}
