/*
 * Lets the user view and replace the server address: the text field is prefilled from
 * GlobalVariables, and the validate button stores the typed value in preferences under "adressip",
 * applies it to GlobalVariables and confirms with a toast.
 */
package ma.iam.xpi.wallet.ui.admin.validateip;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.ui.BaseViewController;

public final class ChangeIpViewController extends BaseViewController {

    //region Data members
    private ChangeIpViewController viewModel;

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the view
        setContentView(R.layout.changeip_manager_fragment);
        ((EditText) findViewById(R.id.editText)).setText(GlobalVariables.INSTANCE.getServerAddress());

        ((Button) findViewById(R.id.validateip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Each tap reads the field again, so the stored preference, the in-memory address
                // and the toast text all match what is typed at the moment of the tap.
                XDataPreference xDataPreference = new XDataPreference(ChangeIpViewController.this);
                xDataPreference.putString("adressip", ((EditText) findViewById(R.id.editText)).getText().toString());
                GlobalVariables.INSTANCE.setServerAddress(((EditText) findViewById(R.id.editText)).getText().toString());
                Toast.makeText(getApplicationContext(), "IP applied "+((EditText) findViewById(R.id.editText)).getText().toString(), Toast.LENGTH_LONG).show();

            }
        });

    }
    public static final class Companion {
        /**
         * Returns a new ChangeIpManager, not an instance of this controller; the private
         * constructor leaves the static Companion field as the only holder instance.
         */
        public final ChangeIpManager newInstance() {
            return new ChangeIpManager();
        }
        private Companion() {
        }
    }
    public static final ChangeIpViewController.Companion Companion = new ChangeIpViewController.Companion();
}
