/*
 * Supplies a RecyclerView with one row per XCommission in the list given at construction. Each row
 * is inflated from the custom_commission layout against the parent and wrapped in a bare
 * ItemViewHolder that keeps no view references.
 */
package ma.iam.xpi.wallet.ui.menu.commissions.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kotlin.NotImplementedError;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.ExtensionsKt;
import ma.iam.xpi.wallet.model.XCommission;

public final class CommissionRecyclerAdapter extends RecyclerView.Adapter<CommissionRecyclerAdapter.ItemViewHolder> {
    /**
     * Kept as the caller's own list, not a copy, so later changes to it show up in the count once
     * the adapter is notified.
     */
    private List<XCommission> mList;

    public CommissionRecyclerAdapter(List<XCommission> listCommission) {
        this.mList = listCommission;
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(ExtensionsKt.inflate(parent, R.layout.custom_commission, false));
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
