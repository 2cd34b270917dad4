/*
 * An EditText whose two-argument and three-argument constructors replace the default background
 * with the field_border drawable. The one-argument constructor skips that step, so a view built in
 * code keeps the platform background, and init does nothing on either path.
 */
package ma.iam.xpi.wallet.lib.internal.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

import ma.iam.mtcash.R;

public final class XUIInputText extends EditText {

    public XUIInputText(Context context) {
        super(context);
        this.init(null);
    }

    public XUIInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
        setCustom(attrs, 0, 0);
    }

    public XUIInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
        setCustom(attrs, defStyleAttr, 0);
    }

    private final void init(AttributeSet attrs) {
    }

    private final void setCustom(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The attrs and style arguments are not read; every styled instance gets the same bordered
        // background.
        this.setBackground(this.getResources().getDrawable(R.drawable.field_border));
    }

    private final void setFont(String fontName) {
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // The name maps to an asset path, for example "Name" loads assets/fonts/Name.ttf, and
        // createFromAsset throws when that file is absent.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf"));
    }

    private final void setPlaceHolderColor(int colorRes) {
        // colorRes must be a colour resource id, which getColor resolves to the colour value
        // passed to setHintTextColor.
        this.setHintTextColor(this.getResources().getColor(colorRes));
    }
}
