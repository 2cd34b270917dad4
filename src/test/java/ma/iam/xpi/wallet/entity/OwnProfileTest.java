/*
 * Tests a signed-in customer's own profile screen and blocking its own number. The profile tests
 * submit through actionsButton and read either the server's dialog or a field error.
 */
package ma.iam.xpi.wallet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;

import org.junit.Test;

/** My profile (showProfile) and blocking my own wallet (oppositionMyNd). */
public class OwnProfileTest extends EntityTestBase {

    private View open(String menu) {
        HomeViewController home = login("0661000001", "1234");
        return openMenu(home, menu).getView();
    }

    @Test
    public void savesNewEmailAndShowsServerCopy() {
        View v = open("showProfile");
        assertEquals("Yassine", text(v, R.id.firstNameEdit));
        // The profile screen is filled from the server when it opens, since these checks run
        // without waiting.
        assertEquals("yassine.alaoui@example.ma", text(v, R.id.emailEdit));
        type(v, R.id.emailEdit, "y.alaoui@example.ma");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Votre profil a ete mis a jour");
        // Clearing the field before OK means the value that comes back can only come from the
        // profile being fetched again.
        type(v, R.id.emailEdit, "");
        clickDialogButton("OK");
        // the profile is fetched again: the field shows what the server stored
        waitUntil("the stored e-mail", () -> text(v, R.id.emailEdit).equals("y.alaoui@example.ma"));
    }

    @Test
    public void showsTheCustomerLevelAndLetsItEditItsNames() {
        View v = open("showProfile");
        assertEquals("Client", text(v, R.id.textLevel));
        assertTrue(v.findViewById(R.id.lastNameEdit).isEnabled());
    }

    @Test
    public void blankFirstNameIsRefused() {
        View v = open("showProfile");
        type(v, R.id.firstNameEdit, "");
        v.findViewById(R.id.actionsButton).performClick();
        assertTrue(String.valueOf(((TextInputLayout) v.findViewById(R.id.cardView2)).getError()).endsWith("est obligatoire"));
        // Refusal happens on the screen alone: no dialog, so no request, follows the field error.
        assertNull(shownDialog());
    }

    @Test
    public void blocksMyOwnWallet() {
        View v = open("oppositionMyNd");
        // This press shows a confirmation at once, which the next line accepts before the server's
        // answer is awaited.
        v.findViewById(R.id.actionsButton).performClick();
        clickDialogButton("OK");
        waitForDialog("L'opposition sur votre numero est enregistree");
    }
}
