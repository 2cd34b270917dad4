/*
 * Binds a list of menu entries to rows inflated from custom_myspace_menu. Each row shows the
 * entry's image and its title wrapped for bidirectional text. Taps are reported to the
 * OnClickMenuItem passed in, with the tapped entry and its position. The context is captured from
 * the parent when a row is created.
 */
package ma.iam.xpi.wallet.ui.menu.myspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.BidiFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView;
import ma.iam.xpi.wallet.model.XMySpaceMenu;

public final class MySpaceRecyclerAdapter extends RecyclerView.Adapter<MySpaceRecyclerAdapter.ViewHolder> {

    public Context context;
    private final List<XMySpaceMenu> items;
    private final OnClickMenuItem onClickMenuItem;

    public MySpaceRecyclerAdapter(List<XMySpaceMenu> items, OnClickMenuItem onClickMenuItem) {
        super();
        this.items = items;
        this.onClickMenuItem = onClickMenuItem;
    }

    /**
     * Throws UninitializedPropertyAccessException until onCreateViewHolder or setContext has
     * stored a context.
     */
    public final Context getContext() {
        Context context = this.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        return context;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        List<XMySpaceMenu> items = this.items;
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        List<XMySpaceMenu> items = this.items;
        // With a null list getItemCount is 0, so binding reaches this point only through a direct
        // call.
        if (items == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        final XMySpaceMenu item = items.get(position);
        holder.set(item);
        // A fresh listener is set on every bind, replacing the one from the row's previous use; it
        // carries the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MySpaceRecyclerAdapter.this.onClickMenuItem.onClick(item, position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_myspace_menu, parent, false);
        this.context = parent.getContext();
        return new ViewHolder(v);
    }

    public interface OnClickMenuItem {
        void onClick(XMySpaceMenu menu, int pos);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public final void set(XMySpaceMenu item) {
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            ((ImageView) itemView.findViewById(R.id.image)).setBackgroundDrawable(item.getImage());
            TextView text = (XUIAutoResizeTextView) itemView.findViewById(R.id.text);
            // unicodeWrap isolates the title's direction, so a right-to-left title keeps its order
            // inside a left-to-right layout, and the reverse.
            text.setText(bidiFormatter.unicodeWrap(item.getTitle()));
        }
    }

}
