/*
 * Shows phone contacts in a RecyclerView, one inflated custom_phone_contact row per contact. Each
 * row shows the name and number, plus the contact photo or, when there is none, a round grey badge
 * with the first letter of the name. A tap on a row passes that row's contact to the
 * OnclickListener given to the constructor.
 */
package ma.iam.xpi.wallet.ui.menu.phonecontact.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.textdrawable.TextDrawable;
import ma.iam.xpi.wallet.model.XPhoneContact;

public final class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then reports zero, so onBindViewHolder is never asked to read it.
     */
    private final List<XPhoneContact> items;
    private final OnclickListener onclickListener;

    public PhoneContactAdapter(List<XPhoneContact> items, OnclickListener onclickListener) {
        super();
        this.items = items;
        this.onclickListener = onclickListener;
    }

    public final OnclickListener getOnclickListener() {
        return onclickListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.set(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Passing false for attachToRoot leaves the inflated row detached, because RecyclerView
        // adds it to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.custom_phone_contact, parent, false);
        return new ViewHolder(v);

    }

    /**
     * An inner class, so each holder can reach the adapter's onclickListener when a row is bound.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private XPhoneContact mItem;

        public ViewHolder(View itemView) {
            super(itemView);
        }


        public final void set(XPhoneContact item) {
            mItem = item;
            ((TextView) itemView.findViewById(R.id.textNameContact)).setText(item.getContactName());
            ((TextView) itemView.findViewById(R.id.textPhoneNumber)).setText(item.getContactNumber());

            // Contacts without a photo get a round badge with their initial
            if (item.getContactImage() == null)
                imageDrawable();
            else
                ((ImageView) itemView.findViewById(R.id.imageContact)).setImageURI(Uri.parse(item.getContactImage()));

            // Holders are reused, so each bind replaces the listener. The lambda captures this
            // item, so a tap reports the contact the row shows now.
            itemView.setOnClickListener(v -> onclickListener.onClick(item));
        }

        /**
         * Needs mItem set; an empty contact name gets a badge without an initial.
         */
        private final void imageDrawable() {
            ImageView imageContact = (ImageView) itemView.findViewById(R.id.imageContact);
            // For example, "Amina" gives a round badge with "A" in the greyish colour.
            imageContact.setImageDrawable(TextDrawable.builder().buildRound(
                mItem.getContactName().isEmpty() ? "" : String.valueOf(mItem.getContactName().charAt(0)),
                itemView.getContext().getResources().getColor(R.color.greyish)));
        }
    }

    public interface OnclickListener {
        void onClick(XPhoneContact contactInfo);

    }
}
