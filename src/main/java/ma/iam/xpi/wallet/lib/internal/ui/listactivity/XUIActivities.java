/*
 * Adapts a list of XActivity1 entries to a RecyclerView with two row kinds: a null entry becomes a
 * footer row from custom_footer_detail, and any other entry becomes an item row from
 * custom_activities. An item row can toggle an ExpandableLayout open and shut on each click. The
 * context and the load-more listener are held in fields whose getters throw when read before being
 * set. The context is filled in whenever onCreateViewHolder runs.
 */
package ma.iam.xpi.wallet.lib.internal.ui.listactivity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;


import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.ExtensionsKt;
import ma.iam.xpi.wallet.lib.external.ExpandableLayout;
import ma.iam.xpi.wallet.model.XActivity1;

public final class XUIActivities extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A static holder with no members of its own; the constructor taking a
     * DefaultConstructorMarker only forwards to the private one.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * The view type for null list entries, matched in onCreateViewHolder to pick the footer
     * layout.
     */
    public static final int TYPE_FOOTER = 2;

    public static final int TYPE_ITEM = 1;

    private boolean isLoad;
    private final List<XActivity1> mListActivity;
    public Context mContext;
    public OnLoadMoreListener mOnLoadMoreListener;
    private final int visibleThreshold = 3;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public ItemViewHolder(View mView) {
            super(mView);
            Intrinsics.checkParameterIsNotNull(mView, "mView");
            view = mView;
        }

        /**
         * The BooleanRef gives the click listener a mutable flag shared across clicks. It starts
         * false, so the first click expands, the second collapses, and so on.
         */
        private final void setDetail() {
            Ref.BooleanRef changed = new Ref.BooleanRef();
            changed.element = false;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (changed.element) {
                            ((ExpandableLayout) ItemViewHolder.this.view.findViewById(R.id.expandableLayout)).collapse();
                    } else {
                            ((ExpandableLayout) ItemViewHolder.this.view.findViewById(R.id.expandableLayout)).expand();
                    }
                    changed.element = !changed.element;
                }
            });
        }
    }



    public XUIActivities(List<XActivity1> listActivity) {
        Intrinsics.checkParameterIsNotNull(listActivity, "listActivity");
        // Kept by reference; the row count and view types are read from it on each call.
        mListActivity = listActivity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Context context = parent.getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) context, "parent.context");
        setMContext(context);
        View inflate;
        switch (viewType) {
            case TYPE_FOOTER:
                inflate = ExtensionsKt.inflate(parent, R.layout.custom_footer_detail, false);
                return new FooterViewHolder(inflate);
            case TYPE_ITEM:
                inflate = ExtensionsKt.inflate(parent, R.layout.custom_activities, false);
                return new ItemViewHolder(inflate);
            default:
                // Reached by any view type other than the two constants; getItemViewType only
                // returns those two.
                throw new RuntimeException("No match for " + viewType);
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if no context has been set yet, either through
     * setMContext or by onCreateViewHolder.
     */
    public final Context getMContext() {
        Context context = this.mContext;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mContext");
        throw null;
    }

    public final List<XActivity1> getMListActivity() {
        return this.mListActivity;
    }

    /**
     * Likewise throws unless setMOnLoadMoreListener has run first.
     */
    public final OnLoadMoreListener getMOnLoadMoreListener() {
        OnLoadMoreListener listener = this.mOnLoadMoreListener;
        if (listener != null) {
            return listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mOnLoadMoreListener");
        throw null;
    }

    @Override
    public int getItemCount() {
        // Null placeholder entries count as rows too, so a list of 10 activities plus one null has
        // 11 rows, one of them a footer.
        return this.mListActivity.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry at any position yields the footer type, so a placeholder placed mid-list
        // also renders as a footer.
        return this.mListActivity.get(position) != null ? TYPE_ITEM : TYPE_FOOTER;
    }

    public final void setLoad() {
        this.isLoad = false;
    }

    public final void setMContext(Context context) {
        // checkParameterIsNotNull throws on a null context, so the field only ever holds a real
        // one.
        Intrinsics.checkParameterIsNotNull(context, "<set-?>");
        this.mContext = context;
    }

    public final void setMOnLoadMoreListener(OnLoadMoreListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
        this.mOnLoadMoreListener = listener;
    }
}
