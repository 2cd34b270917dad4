/*
 * An EditText for money amounts that reformats its own text after each edit. init attaches a
 * NumberTextWatcher built on the pattern "##.##". onTextChanged records whether a decimal
 * separator is present and how many zeros end the fraction, and afterTextChanged reads those
 * fields to rebuild the text, so the two callbacks share state and rely on TextWatcher calling
 * them in that order. Text without a separator is shown with two decimals, and text with one keeps
 * the zeros the user typed.
 */
package ma.iam.xpi.wallet.lib.internal.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public final class XUIIAmountInput extends EditText {


    /**
     * Every constructor routes here, so each instance gets one watcher attached to itself.
     */
    private final void init(AttributeSet attr) {
        this.addTextChangedListener(new NumberTextWatcher((EditText)this, "##.##"));
        this.setGravity(5);
    }

    /**
     * Loads the typeface from the app's assets at fonts/<font>.ttf.
     */
    private final void setFont(String font) {
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf");
        this.setTypeface(typeface);
    }

    public XUIIAmountInput(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.init((AttributeSet)null);
    }

    public XUIIAmountInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init(attrs);
    }

    public XUIIAmountInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init(attrs);
    }

    public final class NumberTextWatcher implements TextWatcher {
        /**
         * Zeros ending the fractional part, as counted by onTextChanged; the padding loop in
         * afterTextChanged consumes it and leaves it at -1.
         */
        private int trailingZeroCount;
        private final EditText et;
        private final DecimalFormat df;
        private final DecimalFormat dfnd;
        private boolean hasFractionalPart;

        @SuppressLint("SetTextI18n")
        public void afterTextChanged(Editable s) {
            try {
                // The listener is removed while setText runs so that its own edit does not trigger
                // it again. It is added back after a NumberFormatException or a ParseException, and
                // text that does not parse is left as typed.
                this.et.removeTextChangedListener(this);
                if (s != null && s.toString().length() != 0) {
                    try {
                        int oldLength = this.et.getText().length();
                        int newLength = this.et.getText().length();
                        // Commas are stripped before parsing, so grouping characters typed by the
                        // user never reach df.
                        String value = StringsKt.replace(s.toString(), ",", "", false);
                        Number number = this.df.parse(value);
                        int selection = this.et.getSelectionStart();
                        // Example: "12.50" gives a count of 1, df formats 12.5 as "12.5" and one
                        // zero is appended, giving "12.50"; "12." stays "12." because df always
                        // shows the separator.
                        if (this.hasFractionalPart) {
                            StringBuilder trailingZeros = new StringBuilder();

                            while (this.trailingZeroCount-- > 0) {
                                trailingZeros.append('0');
                            }

                            this.et.setText(this.df.format(number) + trailingZeros.toString());
                        } else {
                            // With no separator, dfnd forces two decimals, so "12" becomes
                            // "12.00".
                            this.et.setText(this.dfnd.format(number));
                        }

                        // Both lengths are read before setText, so end equals the selection start
                        // taken before reformatting.
                        int end = selection + (newLength - oldLength);
                        if (end > 0 && end < this.et.getText().length()) {
                            this.et.setSelection(end);
                        } else if (this.trailingZeroCount > -1) {
                            this.et.setSelection(this.et.getText().length() - 3);
                        } else {
                            this.et.setSelection(this.et.getText().length());
                        }
                    } catch (NumberFormatException | ParseException e) {
                        e.printStackTrace();
                    }
                }

                this.et.addTextChangedListener(this);
            } catch (Throwable thrown) {
                // propagates any other exception unchanged
                throw rethrow(thrown);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Intrinsics.checkParameterIsNotNull(s, "s");
        }

        /**
         * Scans each character after the first decimal separator: a zero increments the count and
         * any other character resets it, so only the final run of zeros counts, and "1.020" gives
         * 1.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Intrinsics.checkParameterIsNotNull(s, "s");
            String value = s.toString();
            DecimalFormatSymbols symbols = this.df.getDecimalFormatSymbols();
            Intrinsics.checkExpressionValueIsNotNull(symbols, "df.decimalFormatSymbols");
            int index = StringsKt.indexOf((CharSequence)value, String.valueOf(symbols.getDecimalSeparator()), 0, false);
            this.trailingZeroCount = 0;
            if (index > -1) {
                for(int i = index + 1; i < s.length(); ++i) {
                    if (s.charAt(i) == '0') {
                        ++this.trailingZeroCount;
                    } else {
                        this.trailingZeroCount = 0;
                    }
                }

                this.hasFractionalPart = true;
            } else {
                this.hasFractionalPart = false;
            }

        }

        /**
         * df keeps the separator visible even with no fraction digits, so a trailing separator the
         * user just typed survives reformatting.
         */
        public NumberTextWatcher(EditText et, String pattern) {
            super();
            Intrinsics.checkParameterIsNotNull(et, "et");
            Intrinsics.checkParameterIsNotNull(pattern, "pattern");
            this.et = et;
            this.df = new DecimalFormat(pattern);
            this.df.setDecimalSeparatorAlwaysShown(true);
            this.dfnd = new DecimalFormat("##.00");
            this.hasFractionalPart = false;
        }

        /**
         * The unchecked cast lets a checked Throwable leave afterTextChanged unwrapped even though
         * it declares none; the RuntimeException return type lets the caller write throw
         * rethrow(...).
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
