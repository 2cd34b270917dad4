/*
 * An ExpandableListView that measures itself at the full height of all its rows and writes that
 * height into its layout params, so it can sit inside a scrolling parent without scrolling on its
 * own.
 */
package ma.iam.xpi.wallet.lib.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

public final class XUIScrollExpandableListView extends ExpandableListView {

    public XUIScrollExpandableListView(Context context) {
        super(context);
    }

    public XUIScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XUIScrollExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest allowed height so every row is laid out inside a scrolling parent
        heightMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        // The bound 536870911 is Integer.MAX_VALUE >> 2, so with AT_MOST the list reports the
        // summed height of its rows instead of the parent's limit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Storing the measured height in the layout params keeps the full height for the parent's
        // next layout pass.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = this.getMeasuredHeight();
    }
}
