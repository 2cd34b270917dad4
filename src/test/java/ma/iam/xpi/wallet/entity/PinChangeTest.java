/*
 * Tests a customer changing its PIN and the field check for an empty new PIN. A successful change
 * must also update the session password held in GlobalVariables, stored encrypted.
 */
package ma.iam.xpi.wallet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText;
import ma.iam.xpi.wallet.ui.HomeViewController;

import org.junit.Test;

/** Change my PIN (menu userPassword). */
public class PinChangeTest extends EntityTestBase {

    private View open() {
        HomeViewController home = login("0661000001", "1234");
        Fragment f = openMenu(home, "userPassword");
        return f.getView();
    }

    @Test
    public void changesPinAndKeepsItAsSessionPassword() {
        View v = open();
        type(v, R.id.editCurrentPin, "1234");
        type(v, R.id.editNewPin, "9876");
        type(v, R.id.editConfirmNewPin, "9876");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Votre code PIN a ete change");
        clickDialogButton("OK");
        // The session password is kept encrypted with XAESEncrypt's default key, so it is
        // decrypted before being compared with the new PIN.
        assertEquals("9876", XAESEncrypt.INSTANCE.decrypt(XAESEncrypt.INSTANCE.getDefaultKey(), GlobalVariables.INSTANCE.getPassword()));
    }

    @Test
    public void emptyNewPinShowsFieldError() {
        View v = open();
        type(v, R.id.editCurrentPin, "1234");
        v.findViewById(R.id.actionsButton).performClick();
        // The error is read from the XUIPasswordOptionsText itself, and no dialog may follow, so
        // no request was made.
        assertEquals("Champ obligatoire", ((XUIPasswordOptionsText) v.findViewById(R.id.editNewPin)).getError());
        assertNull(shownDialog());
    }
}
