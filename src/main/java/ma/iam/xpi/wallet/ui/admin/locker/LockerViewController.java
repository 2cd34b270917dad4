/*
 * Runs a lock-entry screen that asks for either a numeric PIN or a drawn pattern, chosen by the
 * integer "type" extra of the launching intent. onCreate inflates the layout, reads that type
 * through a lazily evaluated delegate, and wires up only the matching view. When entry completes,
 * the PIN or pattern string goes to the single static PasswordOptionsListener held through
 * Companion, and the screen closes. The cancel button closes it without any callback. Because the
 * listener is static, a caller sets it through Companion, and it stays set across instances until
 * replaced.
 */
package ma.iam.xpi.wallet.ui.admin.locker;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.reflect.KProperty;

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

public final class LockerViewController extends BaseViewController {

    /**
     * Reflective reference to the type property, built in the static block; getType reads slot 0
     * but takes its value from typeDelegate alone.
     */
    static final KProperty[] delegatedProperties;
    /**
     * Evaluated on the first getType call by running TypeProvider; later calls return the cached
     * boxed Integer, so the intent is read once per instance.
     */
    private final Lazy typeDelegate = kotlin.LazyKt.lazy(new TypeProvider());
    /**
     * Static, so one listener serves every instance; while it is null, completed input is
     * discarded and the screen just finishes.
     */
    private static PasswordOptionsListener mPasswordOptionsListener;

    public static final Companion Companion = new Companion(null);
    /**
     * Type codes matched in onCreate; 0 is also the value used when the intent carries no type
     * extra.
     */
    public static final int digit = 0;
    public static final int pattern = 1;

    private final int getType() {
        Lazy f_2 = this.typeDelegate;
        KProperty g2 = delegatedProperties[0];
        return ((Number) f_2.getValue()).intValue();
    }

    /**
     * Shows the PIN panel, links the indicator dots to the PIN view and registers the entry
     * listener; onCreate calls it only for the digit type.
     */
    private final void onDigit() {
        showDigitView();

        ((PinLockView) findViewById(R.id.pinView)).attachIndicatorDots((IndicatorDots) findViewById(R.id.indicatorDots));

        ((PinLockView) findViewById(R.id.pinView)).setPinLockListener(new PinLockListener() {

            @Override
            public void onComplete(String pin) {
                Intrinsics.checkParameterIsNotNull(pin, "pin");
                ((PinLockView) findViewById(R.id.pinView)).resetPinLockView();
                // The listener is read at completion time, not at registration, so one set after
                // onCreate still receives the PIN; the PIN view has already been reset just above.
                PasswordOptionsListener listener = LockerViewController.Companion.getMPasswordOptionsListener();
                if (listener != null) {
                    listener.onDigit(pin);
                }
                // Finishes whether or not a listener received the PIN.
                LockerViewController.this.finish();
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                Intrinsics.checkParameterIsNotNull(intermediatePin, "intermediatePin");
                // Logs only the length, never the partial digits.
                XLog.debug(this.getClass().getName(), "Pin changed, new length " + pinLength);
            }
        });
    }

    /**
     * Shows the pattern panel and attaches a listener; onCreate calls it only for the pattern
     * type.
     */
    private final void onPattern() {
        showPatternView();

        ((PatternLockView) findViewById(R.id.patternLockView)).addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                XLog.debug("Pattern drawing started");
            }

            @Override
            public void onProgress(List<? extends PatternLockView.Dot> progressPattern) {
                Intrinsics.checkParameterIsNotNull(progressPattern, "progressPattern");
                XLog.debug("Pattern progress: " + progressPattern.size() + " dots");
            }

            @Override
            public void onComplete(List<? extends PatternLockView.Dot> pattern) {
                Intrinsics.checkParameterIsNotNull(pattern, "pattern");
                XLog.debug("Pattern complete: " + pattern.size() + " dots");
                PasswordOptionsListener listener = LockerViewController.Companion.getMPasswordOptionsListener();
                if (listener != null) {
                    // The dot list is turned into a string only when a listener exists, with the
                    // pattern view passed along for the conversion.
                    String patternToString = PatternLockUtils.patternToString((PatternLockView) findViewById(R.id.patternLockView), (List) pattern);
                    Intrinsics.checkExpressionValueIsNotNull((Object) patternToString, "PatternLockUtils.pattern…patternLockView, pattern)");
                    listener.onPattern(patternToString);
                }
                // As on the PIN path, the screen closes after every completed pattern, with or
                // without a listener.
                LockerViewController.this.finish();
            }

            @Override
            public void onCleared() {
                XLog.debug("Pattern has been cleared");
            }
        });
    }

    /**
     * Sets the delete key icon and makes the PIN container visible (0 is View.VISIBLE); the
     * pattern container keeps whatever visibility the layout gives it.
     */
    private final void showDigitView() {
        PinLockView pinLockView = (PinLockView) findViewById(R.id.pinView);
        Intrinsics.checkExpressionValueIsNotNull((Object) pinLockView, "pinView");
        pinLockView.setDeleteButtonDrawable(getResources().getDrawable(R.drawable.ic_digit_delete));
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.pinLockerView);
        Intrinsics.checkExpressionValueIsNotNull((Object) constraintLayout, "pinLockerView");
        constraintLayout.setVisibility(0);
    }

    /**
     * Only makes the pattern container visible; nothing else on the pattern view is configured
     * here.
     */
    private final void showPatternView() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.patternLockerView);
        Intrinsics.checkExpressionValueIsNotNull((Object) constraintLayout, "patternLockerView");
        constraintLayout.setVisibility(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the type switch because both branches look up views in it.
        setContentView(R.layout.locker_view_controller_fragment);

        // A type other than 0 or 1 matches no case, so neither branch runs and both containers
        // keep their layout visibility; the cancel button is still wired below.
        switch (getType()) {
            case digit:
                onDigit();
                break;
            case pattern:
                onPattern();
                break;
        }

        ((ImageView) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            // Cancel closes the screen without calling the listener.
            @Override
            public final void onClick(View view) {
                LockerViewController.this.finish();
            }
        });
    }

    // Lazily reads the locker type passed in the launching intent.
    private final class TypeProvider extends Lambda implements kotlin.jvm.functions.Function0 {
        TypeProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            // A missing extra yields 0, the digit type; the int is boxed to an Integer, which
            // getType unboxes through Number.
            return getIntent().getIntExtra("type", 0);
        }
    }

    public interface PasswordOptionsListener {
        void onDigit(String str);

        void onPattern(String str);
    }

    /**
     * Static access point for the shared listener; the public marker constructor is the one the
     * static Companion field calls with null.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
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
        // Builds the one-entry property table for type when the class loads, before any instance
        // exists.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl typeProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LockerViewController.class), "type", "getType()I");
        Reflection.property1(typeProperty);
        properties[0] = typeProperty;
        delegatedProperties = properties;
    }
}
