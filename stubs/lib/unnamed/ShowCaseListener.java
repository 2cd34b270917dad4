// Stand-in for the showcase library under the app's name `unnamed` (BubbleShowCase-like,
// com.elconfidencial.bubbleshowcase's BubbleShowCaseListener): taps on a shown hint.
package unnamed;

public interface ShowCaseListener {
    void onTargetClick(BubbleShowCase bubbleShowCase);

    void onCloseActionImageClick(BubbleShowCase bubbleShowCase);

    void onBackgroundDimClick(BubbleShowCase bubbleShowCase);

    void onBubbleClick(BubbleShowCase bubbleShowCase);
}
