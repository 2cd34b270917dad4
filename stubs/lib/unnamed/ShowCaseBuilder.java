// Stand-in for the showcase library under the app's name `unnamed` (BubbleShowCaseBuilder-like):
// describes one hint (text, target view, dim and bubble colours as colour resources, listener);
// with setId the hint is shown only once per install (SharedPreferences "showcase").
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ShowCaseBuilder {
    final Activity activity;
    String id;
    String text;
    View target;
    int dimColorRes = android.R.color.transparent;
    int bubbleColorRes = android.R.color.black;
    ShowCaseListener listener;

    public ShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShowCaseBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public ShowCaseBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ShowCaseBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    public ShowCaseBuilder setBackgroundDimColor(int colorRes) {
        this.dimColorRes = colorRes;
        return this;
    }

    public ShowCaseBuilder setBubbleColor(int colorRes) {
        this.bubbleColorRes = colorRes;
        return this;
    }

    public ShowCaseBuilder setListener(ShowCaseListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the hint once its target is laid out; onDismissed runs when it closes or is skipped. */
    void show(Runnable onDismissed) {
        if (id != null && activity.getSharedPreferences("showcase", Context.MODE_PRIVATE).getBoolean(id, false)) {
            onDismissed.run();
            return;
        }
        if (id != null) activity.getSharedPreferences("showcase", Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
        new BubbleShowCase(this, onDismissed).show();
    }
}
