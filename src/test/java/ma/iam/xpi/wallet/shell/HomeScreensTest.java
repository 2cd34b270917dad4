/*
 * Exercises the home shell after login: the dashboard's balance, menu and history, the MySpace
 * rows, the language switch, and the offers, help, auth-option and what-is screens. Home swaps
 * fragments inside its content frame, so current reads whichever fragment is shown, and the tests
 * navigate by clicking bottom-bar views and MySpace rows. Dialog contents are found by searching
 * view trees for exact text. A recreated activity is found by comparing the resumed activities
 * before and after the change.
 */
package ma.iam.xpi.wallet.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.AppTestSupport;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.main.MyApplication;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;
import ma.iam.xpi.wallet.ui.admin.registration.RegistrationBaseViewController;
import ma.iam.xpi.wallet.ui.admin.termsandconditions.TermsAndConditionsViewController;
import ma.iam.xpi.wallet.ui.authoption.AuthOptionViewController;
import ma.iam.xpi.wallet.ui.menu.aidfaq.FaqViewController;
import ma.iam.xpi.wallet.ui.menu.dashboard.MyDashboardViewController;
import ma.iam.xpi.wallet.ui.menu.myspace.MySpaceViewController;
import ma.iam.xpi.wallet.ui.menu.offers.OffersViewController;
import ma.iam.xpi.wallet.ui.whatis.WhatIsViewController;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Home shell: dashboard, my space (default wallet, suspend, language, logout), offers, help, auth options. */
public class HomeScreensTest extends AppTestSupport {

    private static Fragment current(HomeViewController home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /**
     * Returns -1 while the list has no adapter, so a "> 0" wait stays false until the data is
     * bound.
     */
    private static int count(View root, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /**
     * Matches the whole text exactly, not a substring, and returns the first match in depth-first
     * order, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void clickRow(View mySpace, String title) {
        RecyclerView rows = mySpace.findViewById(R.id.recyclerProfile);
        View row = findText(rows, title);
        assertNotNull("row " + title, row);
        ((View) row.getParent()).performClick();
        idle();
    }

    private static View openMySpace(HomeViewController home) {
        // The MySpace button sits in the current fragment's view, here the dashboard's.
        current(home).getView().findViewById(R.id.nav_myspace).performClick();
        idle();
        assertTrue(current(home) instanceof MySpaceViewController);
        return current(home).getView();
    }

    private static View waitForDialogText(String text) {
        // A one-slot array carries the found view out of the lambda. Only the latest dialog, and
        // only while it is showing, is searched.
        View[] found = new View[1];
        waitUntil("a dialog with " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (found[0] = findText(d.getWindow().getDecorView(), text)) != null;
        });
        return found[0];
    }

    @Test
    public void dashboardShowsBalanceMenuAndHistory() {
        HomeViewController home = login("0661000001", "1234");
        assertTrue(current(home) instanceof MyDashboardViewController);
        View v = current(home).getView();
        waitUntil("the history", () -> count(v, R.id.listRecycler) > 0);
        assertEquals("Bonjour Yassine", text(v, R.id.textFullName));
        // The name and balance come from the stub server's record for this customer.
        assertEquals("5500.00 DH", text(v, R.id.textTotalBalance));
        // The dashboard menu must list exactly the entries that home holds.
        assertEquals(home.getHomeMenu().size(), count(v, R.id.listMenuRecycler));
        assertTrue(count(v, R.id.listMenuRecycler) > 0);
        // The center button reveals the transaction panel.
        v.findViewById(R.id.nav_center).performClick();
        idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.constraintTrx).getVisibility());
        // a recreated Home (a rotation) shows the history its dashboard already holds
        home.recreate();
        idle();
        HomeViewController again = null;
        // The new Home is the resumed HomeViewController that is not the old instance.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            if (a instanceof HomeViewController && a != home) again = (HomeViewController) a;
        assertTrue(count(current(again).getView(), R.id.listRecycler) > 0);
    }

    @Test
    public void mySpaceListsMenusAndGoesBack() {
        HomeViewController home = login("0661000001", "1234");
        View v = openMySpace(home);
        assertEquals(home.getMySpaceMenuList().size(), count(v, R.id.recyclerProfile));
        // Both MySpace lists must match the counts of home's two menu lists.
        assertEquals(home.getMyMWalletMenuList().size(), count(v, R.id.recyclerWallet));
        assertEquals("Yassine Alaoui", text(v, R.id.textFullName));
        // Back from MySpace returns to the dashboard instead of leaving Home.
        home.onBackPressed();
        idle();
        assertTrue(current(home) instanceof MyDashboardViewController);
    }

    @Test
    public void mySpaceDefaultWalletOpensTheOtpStep() {
        HomeViewController home = login("0661000001", "1234");
        clickRow(openMySpace(home), "Compte par défaut");
        // Validating the default-account dialog must lead to an OTP dialog with a code field.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnValidate).performClick();
        waitUntil("the OTP dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.authCodeEdit) != null);
    }

    @Test
    public void mySpaceSuspendEndsTheSession() {
        HomeViewController home = login("0661000001", "1234");
        clickRow(openMySpace(home), "Suspendre mon compte");
        // The confirm button is clicked first, then the success alert's done button, and the
        // session must end on the login screen.
        waitForDialogText(home.getString(R.string.text_done)).performClick();
        View ok = waitForDialogText("Votre compte a ete suspendu");
        assertNotNull(ok);
        waitForDialogText(home.getString(R.string.text_done)).performClick();
        Intent next = waitForNextActivity(home);
        assertEquals(LoginViewController.class.getName(), next.getComponent().getClassName());
    }

    /** Picks a language in MySpace and answers the Home that the switch recreated. */
    private static HomeViewController pickLanguage(HomeViewController home, int which) {
        // Resumed activities are recorded before the switch, so the recreated Home is the one that
        // is new.
        List<Activity> before = new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        clickRow(openMySpace(home), home.getString(R.string.title_language));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the item view for position which from the adapter and clicks it. Per this test's
        // checks, 0 selects French and 1 Arabic.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            if (a instanceof HomeViewController && !before.contains(a)) return (HomeViewController) a;
        throw new AssertionError("Home was not recreated");
    }

    /** The sign-in button, the terms' accept button and the phone step's terms box as they show. */
    private static void assertScreensSay(String signIn, String accept, String terms) {
        // Freshly built activities must already show the chosen language, which proves that the
        // setting reaches screens created after the switch.
        assertEquals(signIn, text(Robolectric.setupActivity(LoginViewController.class).getWindow().getDecorView(), R.id.buttonLogin));
        assertEquals(accept, text(Robolectric.setupActivity(TermsAndConditionsViewController.class).getWindow().getDecorView(), R.id.btnAgree));
        RegistrationBaseViewController reg = Robolectric.setupActivity(RegistrationBaseViewController.class);
        idle();
        assertEquals(terms, text(reg.getWindow().getDecorView(), R.id.checkBoxTerms));
    }

    @Test
    public void mySpaceLanguageSwitchIsKeptAndShown() {
        HomeViewController recreated = pickLanguage(login("0661000001", "1234"), 1);
        // The choice is stored as the app's language code.
        assertEquals("ar", MyApplication.getLanguage());
        // MySpace's own entries follow at once, and so do the app's other screens
        assertNotNull(findText(current(recreated).getView(), "تسجيل الخروج"));
        assertScreensSay("تسجيل الدخول", "قبول", "أوافق على الشروط");
        HomeViewController home = login("0661000001", "1234");
        // A new login after the switch lays Home out right to left and resolves its strings in
        // Arabic.
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getResources().getConfiguration().getLayoutDirection());
        assertEquals("مساحتي", home.getString(R.string.title_myspace));
        // Switching back to index 0 must restore French everywhere.
        recreated = pickLanguage(home, 0);
        assertEquals("fr", MyApplication.getLanguage());
        assertNotNull(findText(current(recreated).getView(), "Déconnexion"));
        assertScreensSay("Se connecter", "Accepter", "J'accepte les conditions");
    }

    @Test
    public void offersAndHelp() {
        HomeViewController home = login("0661000001", "1234");
        Fragment offers = openMenu(home, "offres");
        assertTrue(offers instanceof OffersViewController);
        waitUntil("the offers", () -> count(offers.getView(), R.id.offersRecycler) > 0);
        // The back image in the offers fragment returns to the dashboard.
        current(home).getView().findViewById(R.id.imageBackHome).performClick();
        idle();
        assertTrue(current(home) instanceof MyDashboardViewController);
        current(home).getView().findViewById(R.id.nav_help).performClick();
        idle();
        assertTrue(current(home) instanceof FaqViewController);
        assertTrue(text(current(home).getView(), R.id.textFaq).length() > 0);
    }

    @Test
    public void authOptionsAndWhatIs() {
        AuthOptionViewController auth = Robolectric.setupActivity(AuthOptionViewController.class);
        auth.findViewById(R.id.btnNewAccount).performClick();
        // getNextStartedActivity removes each intent it reads, so every assertion checks the
        // intent from its own click.
        assertEquals(RegistrationBaseViewController.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        auth.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginViewController.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        auth.findViewById(R.id.textWhat).performClick();
        assertEquals(WhatIsViewController.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        WhatIsViewController what = Robolectric.setupActivity(WhatIsViewController.class);
        String url = shadowOf((WebView) what.findViewById(R.id.webContent)).getLastLoadedUrl();
        // The page URL must be the stub server's page carrying the current language code.
        assertTrue(url, url.equals(server.address() + "/Card24Portal/mtcash.jsp?lang=" + MyApplication.getLanguage()));
        what.findViewById(R.id.imageBackHome).performClick();
        assertTrue(what.isFinishing());
    }
}
