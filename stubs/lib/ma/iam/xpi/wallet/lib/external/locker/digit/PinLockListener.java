// Stand-in for PinLockView's PinLockListener (aritraroy): PIN entry events.
package ma.iam.xpi.wallet.lib.external.locker.digit;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
