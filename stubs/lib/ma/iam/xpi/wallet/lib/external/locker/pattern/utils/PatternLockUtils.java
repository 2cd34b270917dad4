// Stand-in for PatternLockView's PatternLockUtils (aritraroy): a pattern written as the ids of its
// dots in order (id = row * dotCount + column), e.g. "0124".
package ma.iam.xpi.wallet.lib.external.locker.pattern.utils;

import java.util.List;

import ma.iam.xpi.wallet.lib.external.locker.pattern.PatternLockView;

public final class PatternLockUtils {
    private PatternLockUtils() {
    }

    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder out = new StringBuilder();
        // A null pattern list throws here, whereas the library returns an empty string for it.
        for (PatternLockView.Dot dot : pattern) out.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        return out.toString();
    }
}
