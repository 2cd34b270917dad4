// Stand-in for SimpleTooltip's SimpleTooltipUtils (douglasjunior): dp to px.
package ma.iam.xpi.wallet.lib.external.tooltip;

import android.content.res.Resources;

public final class SimpleTooltipUtils {
    private SimpleTooltipUtils() {
    }

    public static float pxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
