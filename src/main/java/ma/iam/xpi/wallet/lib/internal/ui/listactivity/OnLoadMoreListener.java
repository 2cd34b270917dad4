/*
 * Callback interface with a single no-argument method, onLoadMore.
 */
package ma.iam.xpi.wallet.lib.internal.ui.listactivity;

public interface OnLoadMoreListener {
    void onLoadMore();

}
