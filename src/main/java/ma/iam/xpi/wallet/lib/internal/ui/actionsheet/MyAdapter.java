/*
 * Fills a list or spinner from a list of strings. Both the normal row and the drop-down row go
 * through getCustomView, which puts the string at that position into the textName view of a
 * popup_itm layout.
 */
package ma.iam.xpi.wallet.lib.internal.ui.actionsheet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ma.iam.mtcash.R;

public class MyAdapter extends ArrayAdapter {


    /**
     * The same list is handed to the ArrayAdapter superclass, so the row count and the row text
     * come from one source.
     */
    public List<String> list;

    public MyAdapter(Context context, int layoutResourceId, List<String> list) {
        super(context, layoutResourceId, list);
        this.list = list;

    }
    /**
     * Inflates a new popup_itm row on every call instead of reusing convertView; the constructor's
     * layout id plays no part in drawing rows.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        convertView = View.inflate(getContext(),R.layout.popup_itm,null);
        TextView label = convertView.findViewById(R.id.textName);
        label.setText(list.get(position));



        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

}
