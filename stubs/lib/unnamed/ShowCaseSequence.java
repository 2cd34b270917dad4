// Stand-in for the showcase library under the app's name `unnamed` (BubbleShowCaseSequence-like):
// shows the hints added, one after the other.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ShowCaseSequence {
    private final List<ShowCaseBuilder> builders = new ArrayList<>();

    public ShowCaseSequence add(ShowCaseBuilder builder) {
        builders.add(builder);
        return this;
    }

    public void start() {
        showFrom(0);
    }

    private void showFrom(final int index) {
        if (index >= builders.size()) return;
        builders.get(index).show(new Runnable() {
            public void run() { showFrom(index + 1); }
        });
    }
}
