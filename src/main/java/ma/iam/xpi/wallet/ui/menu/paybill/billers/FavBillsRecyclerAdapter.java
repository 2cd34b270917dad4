/*
 * Shows a list of favourite billers in a RecyclerView, one inflated custom_bill row per entry, and
 * hands clicks back to a listener. onCreateViewHolder stores the parent's context, which bind
 * later needs to load each biller's icon with Glide, so binding relies on a holder having been
 * created first. Each row shows the icon and the contact subtype as its title, and wires a row tap
 * to onBillerFavClicked and the delete icon to onBillerFavRemoved. The adapter never edits the
 * list itself; removal is left to the listener.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.billers;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.ExtensionsKt;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.ui.menu.paybill.model.FavBiller;

public final class FavBillsRecyclerAdapter extends RecyclerView.Adapter<FavBillsRecyclerAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Package-visible and read live by getItemCount and onBindViewHolder, so whoever changes it
     * must also notify the adapter.
     */
    List<FavBiller> mListBills;
    final FavBillerListener mBillListener;

    public interface FavBillerListener {
        void onBillerFavClicked(FavBiller favBiller);

        void onBillerFavRemoved(FavBiller favBiller);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.mView = view;
        }

        public final void bind(final FavBiller favBiller) {
            Intrinsics.checkParameterIsNotNull(favBiller, "biller");
            Context context = FavBillsRecyclerAdapter.this.mContext;
            // The context is only set once a view holder has been created
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mContext");
                // The helper throws, so this line is never reached.
                throw null;
            }
            // The URL is a plain concatenation with no separator added, e.g. address A/, path img/
            // and icon b.png give A/img/b.png.
            Glide.with(context).load(GlobalVariables.INSTANCE.getServerAddress() + GlobalVariables.INSTANCE.getServerimagepath() + favBiller.getIcon()).into((ImageView) this.mView.findViewById(R.id.imageIcon));
            TextView textView = (TextView) this.mView.findViewById(R.id.textTitle);
            Intrinsics.checkExpressionValueIsNotNull(textView, "mView.textTitle");
            textView.setText(favBiller.getContactSubType());
            ImageView imageView = (ImageView) this.mView.findViewById(R.id.imageDelete);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "mView.imageDelete");
            // Zero is View.VISIBLE, so the delete icon always shows on favourite rows.
            imageView.setVisibility(0);
            ConstraintLayout viewBiller = (ConstraintLayout) this.mView.findViewById(R.id.viewBiller);
            // If the layout has no viewBiller, the row tap is not wired but the delete tap still
            // is.
            if (viewBiller != null) {
                viewBiller.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { mBillListener.onBillerFavClicked(favBiller); } });
            }
            ((ImageView) this.mView.findViewById(R.id.imageDelete)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { mBillListener.onBillerFavRemoved(favBiller); } });
        }
    }

    public FavBillsRecyclerAdapter(List<FavBiller> list, FavBillerListener favBillerListener) {
        Intrinsics.checkParameterIsNotNull(list, "listBills");
        Intrinsics.checkParameterIsNotNull(favBillerListener, "billListener");
        this.mListBills = list;
        this.mBillListener = favBillerListener;
    }

    @Override
    public int getItemCount() {
        return this.mListBills.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        viewHolder.bind(this.mListBills.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View view = ExtensionsKt.inflate(viewGroup, R.layout.custom_bill, false);
        Context context = viewGroup.getContext();
        if (context != null) {
            this.mContext = context;
            return new ViewHolder(view);
        }
        // Reached only when the parent has no context; the helper throws a NullPointerException.
        Intrinsics.throwNpe();
        throw null;
    }
}
