package ma.iam.xpi.wallet.ui.menu.commissions;

import android.arch.lifecycle.B;
import android.arch.lifecycle.z;
import android.os.Bundle;
import android.support.v4.app.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import d.e.b.g_2;
import d.e.b.i;

import ma.iam.mtcash.R;

/**
 * This screen only inflates its layout and obtains a manager. The manager is stored but not used
 * further here.
 */
public final class CommissionViewController extends m {
    private CommissionManager manager;
    public static final CommissionViewController.Companion Companion = new CommissionViewController.Companion((g_2) null);

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager is fetched in onActivityCreated, so it is null during onCreateView.
        z v = B.a(this).a(CommissionManager.class);
        i.a(v, "ViewModelProviders.of(th\u2026ssionManager::class.java)");
        this.manager = (CommissionManager)v;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        i.b(inflater, "inflater");
        // The third argument is false, so the layout is not attached to the container here. The
        // view is only returned.
        return inflater.inflate(R.layout.commission_view_controller, container, false);
    }

    public static final class Companion {
        public final CommissionViewController newInstance() {
            return new CommissionViewController();
        }

        private Companion() {
        }

        /**
         * This constructor takes an unused marker and only delegates to the private one.
         */
        public Companion(g_2 marker) {
            this();
        }
    }
}
