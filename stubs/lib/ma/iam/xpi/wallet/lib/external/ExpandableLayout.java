// Stand-in for ExpandableLayout (cachapa): a FrameLayout whose content is shown by expand() and
// hidden by collapse(); callers read the state from its visibility.
package ma.iam.xpi.wallet.lib.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        // The content appears at once here, unlike the library, which animates the height as it
        // expands or collapses.
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }
}
