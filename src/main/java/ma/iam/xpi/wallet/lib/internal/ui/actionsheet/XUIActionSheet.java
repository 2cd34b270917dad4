/*
 * Shows a dialog with no title, pinned to the bottom of the window on a transparent background,
 * that lists strings through MyAdapter in lv_list and closes from a cancel view. Both constructors
 * set mylist before calling setupBaseView, because the adapter is built from whatever list is held
 * at that moment.
 */
package ma.iam.xpi.wallet.lib.internal.ui.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ma.iam.mtcash.R;

public class XUIActionSheet extends Dialog implements View.OnClickListener {

    private List<String> mylist;
    public ListView listView;

    /**
     * This constructor starts mylist empty, so the adapter built in setupBaseView starts with no
     * rows.
     */
    public XUIActionSheet(Activity ownerActivity) {
        super(ownerActivity);
        this.mylist = new ArrayList<>();
        setupBaseView();

    }



    public XUIActionSheet(Context context, List<String> mylist) {
        super(context);
        this.mylist=mylist;
        setupBaseView();

    }

    /**
     * requestWindowFeature has to come before setContentView, since Android rejects feature
     * requests once content has been added.
     */
    private void setupBaseView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.spinnerlayout);

        listView=findViewById(R.id.lv_list);
        MyAdapter myAdapter = new MyAdapter(getContext(),0,mylist);
        listView.setAdapter(myAdapter);




        findViewById(R.id.cancel).setOnClickListener(view -> dismiss());

        // this is for transparent background
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // this is for Bottom sheet
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Gravity.BOTTOM in the window attributes places the dialog at the bottom edge of the
        // screen; setAttributes applies the changed attributes.
        layoutParams.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(layoutParams);
    }

    public XUIActionSheet setTitle(String title) {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismiss();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    public List<String> getList() {
        return mylist;
    }

    /**
     * Replaces only the field; the adapter attached in setupBaseView keeps the list it was built
     * with.
     */
    public void setList(List<String> mylist) {
        this.mylist = mylist;
    }
}
