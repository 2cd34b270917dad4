/*
 * Shows the commission screen as a Fragment. onCreateView inflates the commission layout without
 * attaching it to the container, and onActivityCreated then fetches a CommissionManager scoped to
 * this fragment. Because onCreateView runs before onActivityCreated, manager is still null while
 * the view is being built. The nested Companion gives a no-argument factory for new instances.
 */
package ma.iam.xpi.wallet.ui.menu.commissions;

import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.ViewModel;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ma.iam.mtcash.R;

public final class CommissionViewController extends Fragment {
    private CommissionManager manager;
    public static final CommissionViewController.Companion Companion = new CommissionViewController.Companion((DefaultConstructorMarker) null);

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes the manager to this fragment, so the same instance
        // comes back after a configuration change.
        ViewModel v = ViewModelProviders.of(this).get(CommissionManager.class);
        Intrinsics.checkExpressionValueIsNotNull(v, "ViewModelProviders.of(th\u2026ssionManager::class.java)");
        this.manager = (CommissionManager)v;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.commission_view_controller, container, false);
    }

    public static final class Companion {
        public final CommissionViewController newInstance() {
            return new CommissionViewController();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
