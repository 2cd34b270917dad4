// Stand-in for PatternLockView's PatternLockViewListener (aritraroy): pattern drawing events.
package ma.iam.xpi.wallet.lib.external.locker.pattern.listener;

import java.util.List;

import ma.iam.xpi.wallet.lib.external.locker.pattern.PatternLockView;

public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<? extends PatternLockView.Dot> progressPattern);

    void onComplete(List<? extends PatternLockView.Dot> pattern);

    void onCleared();
}
