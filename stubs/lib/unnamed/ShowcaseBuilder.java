// Stand-in for the unidentified showcase builder the app names `unnamed.ShowcaseBuilder`
// (dashboard hints), written from its one caller: a hint over the activity window pointing at a
// target view, with an icon, a description, colours given as colour resources and an "OK"
// button (showcaseButton) that closes it and tells the Listener. showcaseView.show() shows it
// (once per install when setId was given). Builders are kept per activity, in the order made:
// ShowcaseBuilder.of(activity).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ShowcaseBuilder {

    public interface Listener {
        /** The user closed the hint with its button. */
        void onDismiss(ShowcaseBuilder showcase);
    }

    private static final Map<Activity, List<ShowcaseBuilder>> built = new WeakHashMap<>();

    private final Activity activity;
    private String id;
    private String description;
    private View target;
    private int iconRes;
    private int backgroundColorRes = android.R.color.transparent;
    private int textColorRes = android.R.color.white;
    private Listener listener;
    private ShowcaseView showcaseView;

    public ShowcaseBuilder(Activity activity) {
        this.activity = activity;
        synchronized (built) {
            List<ShowcaseBuilder> list = built.get(activity);
            if (list == null) built.put(activity, list = new ArrayList<>());
            list.add(this);
        }
    }

    /** The builders made for this activity, oldest first. */
    public static List<ShowcaseBuilder> of(Activity activity) {
        synchronized (built) {
            List<ShowcaseBuilder> list = built.get(activity);
            return list == null ? new ArrayList<ShowcaseBuilder>() : new ArrayList<>(list);
        }
    }

    public void setId(String id) { this.id = id; }

    public void setDescription(String description) { this.description = description; }

    public void setTarget(View target) { this.target = target; }

    public void setIcon(int drawableRes) { this.iconRes = drawableRes; }

    public void setBackgroundColor(int colorRes) { this.backgroundColorRes = colorRes; }

    public void setTextColor(int colorRes) { this.textColorRes = colorRes; }

    public void setListener(Listener listener) { this.listener = listener; }

    public ShowcaseView getShowcaseView() {
        if (showcaseView == null) showcaseView = new ShowcaseView();
        return showcaseView;
    }

    public View getShowcaseButton() {
        return getShowcaseView().button;
    }

    /** Replays a click on the given view (e.g. another hint's button). */
    public void performOldClick(View view) {
        if (view != null) view.performClick();
    }

    public class ShowcaseView {
        private final FrameLayout overlay;
        private final Button button;

        ShowcaseView() {
            overlay = new FrameLayout(activity);
            overlay.setClickable(true);
            button = new Button(activity);
            button.setText(android.R.string.ok);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) listener.onDismiss(ShowcaseBuilder.this);
                }
            });
        }

        public void show() {
            if (overlay.getParent() != null) return;
            if (id != null) {
                android.content.SharedPreferences seen = activity.getSharedPreferences("showcase", Context.MODE_PRIVATE);
                if (seen.getBoolean(id, false)) return;
                seen.edit().putBoolean(id, true).apply();
            }
            overlay.removeAllViews();
            overlay.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            if (iconRes != 0) {
                ImageView icon = new ImageView(activity);
                icon.setImageResource(iconRes);
                box.addView(icon);
            }
            TextView text = new TextView(activity);
            text.setText(description);
            text.setTextColor(ContextCompat.getColor(activity, textColorRes));
            box.addView(text);
            if (button.getParent() != null) ((ViewGroup) button.getParent()).removeView(button);
            box.addView(button);
            FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (target != null) {
                int[] decorAt = new int[2], targetAt = new int[2];
                decor.getLocationOnScreen(decorAt);
                target.getLocationOnScreen(targetAt);
                at.topMargin = targetAt[1] - decorAt[1] + target.getHeight();
            }
            overlay.addView(box, at);
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void dismiss() {
            ViewGroup parent = (ViewGroup) overlay.getParent();
            if (parent != null) parent.removeView(overlay);
        }
    }
}
