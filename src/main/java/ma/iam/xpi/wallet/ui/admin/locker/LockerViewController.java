package ma.iam.xpi.wallet.ui.admin.locker;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import d.e.b.i;
import d.e.b.j;
import d.e.b.l;
import d.e.b.q;
import d.f_2;
import d.h.g_2;

import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.locker.digit.IndicatorDots;
import ma.iam.xpi.wallet.lib.external.locker.digit.PinLockListener;
import ma.iam.xpi.wallet.lib.external.locker.digit.PinLockView;
import ma.iam.xpi.wallet.lib.external.locker.pattern.PatternLockView;
import ma.iam.xpi.wallet.lib.external.locker.pattern.listener.PatternLockViewListener;
import ma.iam.xpi.wallet.lib.external.locker.pattern.utils.PatternLockUtils;
import ma.iam.xpi.wallet.lib.internal.common.XLog;
import ma.iam.xpi.wallet.ui.BaseViewController;

/**
 * Screen that collects either a PIN or a drawn pattern, hands the result to the static listener,
 * then closes itself.
 */
public final class LockerViewController extends BaseViewController {

    /**
     * Property metadata for the lazy type delegate; slot 0 is the "type" property set up in the
     * static block.
     */
    static final d.h.g_2[] delegatedProperties;
    private final f_2 typeDelegate = d.g_2.a(new TypeProvider());
    /**
     * Static, so it outlives any one screen; callers must set it before launching and clear it
     * themselves, or the old listener stays in place.
     */
    private static PasswordOptionsListener mPasswordOptionsListener;

    public static final Companion Companion = new Companion(null);
    public static final int digit = 0;
    public static final int pattern = 1;

    /**
     * Resolved once on first use from the intent extra "type"; a missing extra gives 0, which
     * means digit mode.
     */
    private final int getType() {
        f_2 f_2 = this.typeDelegate;
        d.h.g_2 g2 = delegatedProperties[0];
        return ((Number) f_2.getValue()).intValue();
    }

    /**
     * Indicator dots must be attached before input begins so they follow the PIN length.
     */
    private final void onDigit() {
        showDigitView();

        ((PinLockView) findViewById(e.a.a.a.a_2.pinView)).attachIndicatorDots((IndicatorDots) findViewById(e.a.a.a.a_2.indicatorDots));

        ((PinLockView) findViewById(e.a.a.a.a_2.pinView)).setPinLockListener(new PinLockListener() {

            @Override
            public void onComplete(String pin) {
                i.b(pin, "pin");
                ((PinLockView) findViewById(e.a.a.a.a_2.pinView)).resetPinLockView();
                // The screen finishes even when no listener is set, so the PIN is then dropped
                // silently.
                PasswordOptionsListener listener = LockerViewController.Companion.getMPasswordOptionsListener();
                if (listener != null) {
                    listener.onDigit(pin);
                }
                LockerViewController.this.finish();
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                i.b(intermediatePin, "intermediatePin");
                // Logs only the length, never the intermediate PIN itself.
                XLog.debug(this.getClass().getName(), "Pin changed, new length " + pinLength);
            }
        });
    }

    private final void onPattern() {
        showPatternView();

        ((PatternLockView) findViewById(e.a.a.a.a_2.patternLockView)).addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                XLog.debug("Pattern drawing started");
            }

            @Override
            public void onProgress(List<? extends PatternLockView.Dot> progressPattern) {
                i.b(progressPattern, "progressPattern");
                XLog.debug("Pattern progress: " + progressPattern.size() + " dots");
            }

            @Override
            public void onComplete(List<? extends PatternLockView.Dot> pattern) {
                i.b(pattern, "pattern");
                XLog.debug("Pattern complete: " + pattern.size() + " dots");
                // The pattern is encoded to a string only when a listener exists; the screen
                // closes either way.
                PasswordOptionsListener listener = LockerViewController.Companion.getMPasswordOptionsListener();
                if (listener != null) {
                    String patternToString = PatternLockUtils.patternToString((PatternLockView) findViewById(e.a.a.a.a_2.patternLockView), (List) pattern);
                    i.a((Object) patternToString, "PatternLockUtils.pattern…patternLockView, pattern)");
                    listener.onPattern(patternToString);
                }
                LockerViewController.this.finish();
            }

            @Override
            public void onCleared() {
                XLog.debug("Pattern has been cleared");
            }
        });
    }

    private final void showDigitView() {
        PinLockView pinLockView = (PinLockView) findViewById(e.a.a.a.a_2.pinView);
        i.a((Object) pinLockView, "pinView");
        // The delete icon is set before the view is shown so the default icon never appears.
        pinLockView.setDeleteButtonDrawable(getResources().getDrawable(R.drawable.ic_digit_delete));
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(e.a.a.a.a_2.pinLockerView);
        i.a((Object) constraintLayout, "pinLockerView");
        constraintLayout.setVisibility(0);
    }

    private final void showPatternView() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(e.a.a.a.a_2.patternLockerView);
        i.a((Object) constraintLayout, "patternLockerView");
        constraintLayout.setVisibility(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locker_view_controller_fragment);

        // Any type other than 0 or 1 shows neither view, and only the cancel button remains
        // usable.
        switch (getType()) {
            case digit:
                onDigit();
                break;
            case pattern:
                onPattern();
                break;
        }

        ((ImageView) findViewById(e.a.a.a.a_2.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LockerViewController.this.finish();
            }
        });
    }

    // Lazily reads the locker type passed in the launching intent.
    private final class TypeProvider extends j implements d.e.a.a_2 {
        TypeProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            // A default of 0 selects digit mode when the launcher passes no type.
            return getIntent().getIntExtra("type", 0);
        }
    }

    public interface PasswordOptionsListener {
        void onDigit(String str);

        void onPattern(String str);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(d.e.b.g_2 marker) {
            this();
        }

        public final PasswordOptionsListener getMPasswordOptionsListener() {
            return LockerViewController.mPasswordOptionsListener;
        }

        public final void setMPasswordOptionsListener(PasswordOptionsListener passwordOptionsListener) {
            LockerViewController.mPasswordOptionsListener = passwordOptionsListener;
        }
    }

    static {
        g_2[] properties = new g_2[1];
        l typeProperty = new l(q.a(LockerViewController.class), "type", "getType()I");
        q.a(typeProperty);
        properties[0] = typeProperty;
        delegatedProperties = properties;
    }
}
