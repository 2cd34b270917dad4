/*
 * A compound view that inflates view_matricule into itself and treats three of its EditText fields
 * as one value. getText joins the number, alphabet and region fields with '|', and setText splits
 * such a string back into the same three fields, so a value round-trips as long as no field holds
 * '|'. The spinner's items come from setAlphaImmatriculation.
 */
package ma.iam.xpi.wallet.lib.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


import java.util.List;

import ma.iam.mtcash.R;

public final class XUIIMatriculationText extends RelativeLayout {
    /**
     * Each call replaces the adapter, so the spinner shows exactly the given list.
     */
    public final void setAlphaImmatriculation(List<String> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        Spinner spinner = (Spinner) this.findViewById(R.id.spinnerMatriculeItem);
        spinner.setAdapter(new ArrayAdapter(spinner.getContext(), 17367043, (List)list));
    }


    /**
     * Example: fields "12345", "A" and "6" give "12345|A|6"; empty fields still produce their
     * separators, as in "||".
     */
    public final String getText() {
        EditText numberText = (EditText)this.findViewById(R.id.editImmatriculationText);
        Intrinsics.checkExpressionValueIsNotNull(numberText, "editImmatriculationText");
        String number = String.valueOf(numberText.getText());
        EditText alphabetText = (EditText)this.findViewById(R.id.alphabetCode);
        Intrinsics.checkExpressionValueIsNotNull(alphabetText, "alphabetCode");
        String alphabet = String.valueOf(alphabetText.getText());
        EditText regionText = (EditText)this.findViewById(R.id.editText2);
        Intrinsics.checkExpressionValueIsNotNull(regionText, "editText2");
        char separator = '|';
        String result = number + separator + alphabet + separator + regionText.getText();
        return result;
    }

    /**
     * Needs at least three parts: fewer makes data.get throw IndexOutOfBoundsException, and any
     * parts after the third are ignored. Returns true whenever it completes.
     */
    public final boolean setText(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        List data = StringsKt.split(value, new String[]{"|"}, false, 0);
        EditText editText = (EditText)this.findViewById(R.id.editImmatriculationText);
        CharSequence part = (CharSequence)data.get(0);
        editText.setText(part);
        editText = (EditText)this.findViewById(R.id.alphabetCode);
        part = (CharSequence)data.get(1);
        editText.setText(part);
        editText = (EditText)this.findViewById(R.id.editText2);
        part = (CharSequence)data.get(2);
        editText.setText(part);
        return true;
    }

    /**
     * Adds the layout's children to this view, so the findViewById lookups in the other methods
     * work only after a constructor has run this.
     */
    private final void init(AttributeSet attr) {


        inflate(this.getContext(), R.layout.view_matricule, this);
    }

    public XUIIMatriculationText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init(attrs);
    }

    public XUIIMatriculationText(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.init((AttributeSet)null);
    }

    public XUIIMatriculationText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init(attrs);
    }
}
