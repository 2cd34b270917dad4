// Stand-in for the vendored CurrencyEditText widget: an EditText taking a decimal amount; its
// text is the number typed.
package ma.iam.xpi.wallet.lib.external.editamount;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

public class CurrencyEditText extends AppCompatEditText {

    public CurrencyEditText(Context context) {
        this(context, null);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
