package ma.iam.xpi.wallet.ui.menu.paybill.billers;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import b.b.a.e_2;

import d.e.b.i;

import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.ExtensionsKt;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.ui.menu.paybill.model.FavBiller;

/**
 * Shows favourite billers and reports taps and deletions to the listener given at construction.
 */
public final class FavBillsRecyclerAdapter extends RecyclerView.a_2<FavBillsRecyclerAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The list is held as passed, not copied; changes to it show up only after the adapter is
     * notified.
     */
    List<FavBiller> mListBills;
    final FavBillerListener mBillListener;

    public interface FavBillerListener {
        void onBillerFavClicked(FavBiller favBiller);

        void onBillerFavRemoved(FavBiller favBiller);
    }

    public final class ViewHolder extends RecyclerView.x {
        private final View mView;

        public ViewHolder(View view) {
            super(view);
            i.b(view, "view");
            this.mView = view;
        }

        public final void bind(FavBiller favBiller) {
            i.b(favBiller, "biller");
            Context context = FavBillsRecyclerAdapter.this.mContext;
            // The context is only set once a view holder has been created
            if (context == null) {
                i.b("mContext");
                throw null;
            }
            // The icon URL is the server address, then the image path, then the biller's icon
            // name, joined with no separator.
            e_2.c(context).load(GlobalVariables.INSTANCE.getServerAddress() + GlobalVariables.INSTANCE.getServerimagepath() + favBiller.getIcon()).into((ImageView) this.mView.findViewById(R.id.imageIcon));
            TextView textView = (TextView) this.mView.findViewById(R.id.textTitle);
            i.a(textView, "mView.textTitle");
            textView.setText(favBiller.getContactSubType());
            ImageView imageView = (ImageView) this.mView.findViewById(R.id.imageDelete);
            i.a(imageView, "mView.imageDelete");
            // The value 0 is View.VISIBLE, so the delete icon always shows in this list.
            imageView.setVisibility(0);
            ConstraintLayout viewBiller = (ConstraintLayout) this.mView.findViewById(R.id.viewBiller);
            // The layout may lack viewBiller, so taps on the row are wired only when it is
            // present.
            if (viewBiller != null) {
                viewBiller.setOnClickListener(new FavBillsRecyclerAdapter$ViewHolder$bind$1(this));
            }
            ((ImageView) this.mView.findViewById(R.id.imageDelete)).setOnClickListener(new FavBillsRecyclerAdapter$ViewHolder$bind$2(this));
        }
    }

    public FavBillsRecyclerAdapter(List<FavBiller> list, FavBillerListener favBillerListener) {
        i.b(list, "listBills");
        i.b(favBillerListener, "billListener");
        this.mListBills = list;
        this.mBillListener = favBillerListener;
    }

    @Override
    public int getItemCount() {
        return this.mListBills.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        i.b(viewHolder, "holder");
        viewHolder.bind(this.mListBills.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        i.b(viewGroup, "parent");
        // Passing false leaves attaching the view to the RecyclerView rather than to the parent
        // now.
        View view = ExtensionsKt.inflate(viewGroup, R.layout.custom_bill, false);
        Context context = viewGroup.getContext();
        if (context != null) {
            // The context is captured here for use by bind, which needs it to load icons.
            this.mContext = context;
            return new ViewHolder(view);
        }
        i.a();
        throw null;
    }
}
