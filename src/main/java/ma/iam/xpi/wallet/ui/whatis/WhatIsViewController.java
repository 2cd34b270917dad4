/*
 * Screen that explains the app by loading a server page into a WebView under a localized title,
 * with a back control that finishes the activity. The WebViewClient swaps a progress bar and the
 * WebView as each page starts and finishes. It keeps link taps from navigating and cancels loads
 * that hit SSL errors. A locale delegate wraps the base context and follows the lifecycle so
 * strings follow the chosen locale.
 */
package ma.iam.xpi.wallet.ui.whatis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert;
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView;
import ma.iam.xpi.wallet.main.MyApplication;

/**
 * What is this App
 */
public final class WhatIsViewController extends AppCompatActivity {

    // VARS
    private final LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();


    // Localisations  Management
    @Override
    public void applyOverrideConfiguration(Configuration config) {
        LocaleHelperActivityDelegateImpl delegate = this.localeDelegate;
        Context baseContext = this.getBaseContext();
        Intrinsics.checkExpressionValueIsNotNull(baseContext, "baseContext");
        // The incoming configuration passes through the locale delegate, using the base context,
        // before the framework applies it.
        super.applyOverrideConfiguration(delegate.applyOverrideConfiguration(baseContext, config));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Intrinsics.checkParameterIsNotNull(newBase, "newBase");
        newBase = this.localeDelegate.attachBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    // LIFECYCLE MANAGEMENT
    /**
     * On Create
     */
    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        this.setContentView(R.layout.activity_what_is_view_controller);
        this.localeDelegate.onCreate(this);

        ((LinearLayout) this.findViewById(R.id.imageBackHome))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        WhatIsViewController.this.finish();
                    }
                });
        // The view is an XUIAutoResizeTextView, used here only through TextView's setText.
        TextView titleText = (XUIAutoResizeTextView) this.findViewById(R.id.titleText);
        Intrinsics.checkExpressionValueIsNotNull(titleText, "titleText");
        String title = this.getString(R.string.s_what_mtcash);
        titleText.setText((CharSequence) title);
        WebView webContent = (WebView) this.findViewById(R.id.webContent);
        Intrinsics.checkExpressionValueIsNotNull(webContent, "webContent");
        WebSettings settings = webContent.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings, "webContent.settings");
        // The @SuppressLint on onCreate silences the lint warning for this call.
        settings.setJavaScriptEnabled(true);
        webContent = (WebView) this.findViewById(R.id.webContent);
        // The address joins the server base from GlobalVariables, the portal page path, and the
        // app language as the lang query parameter.
        String urlWWW = GlobalVariables.INSTANCE.getServerAddress() +
                "/Card24Portal/mtcash.jsp?lang=" +
                MyApplication.Companion.getLanguage();
        webContent.loadUrl((String) urlWWW);
        webContent = (WebView) this.findViewById(R.id.webContent);
        Intrinsics.checkExpressionValueIsNotNull(webContent, "webContent");
        webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                Intrinsics.checkParameterIsNotNull(url, "url");
                // If the WebView is found, it becomes visible and the progress bar is hidden;
                // INVISIBLE still keeps the bar's layout space.
                if ((WebView) findViewById(R.id.webContent) != null) {
                    ((WebView) findViewById(R.id.webContent)).setVisibility(View.VISIBLE);
                    ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true tells the WebView the app handles the URL, and nothing else is
                // done, so on platform versions that call this overload, link taps inside the page
                // do not navigate.
                return true;
            }

            // Each load start hides the WebView and shows the progress bar until onPageFinished
            // reverses it.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ((WebView) findViewById(R.id.webContent)).setVisibility(View.INVISIBLE);
                ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                Intrinsics.checkParameterIsNotNull(handler, "handler");
                Intrinsics.checkParameterIsNotNull(error, "error");
                // Every SSL error cancels the request, so a page with a certificate problem is not
                // loaded.
                handler.cancel();
            }
        });
    }

    /**
     * Proceed
     */
    static final class proceedAction extends Lambda<Unit> implements Function0<Unit> {

        final SslErrorHandler handler;

        proceedAction(SslErrorHandler handler) {
            super(0);
            this.handler = handler;
        }

        public final void invoke_2() {
            if (!GlobalVariables.INSTANCE.getInternalRelease()) {
                handler.proceed();
            }

        }

        @Override
        public Unit invoke() {
            invoke_2();
            return Unit.INSTANCE;
        }
    }

    /**
     * Cancel
     */
    static final class cancelAction extends Lambda<Unit> implements Function0<Unit> {
        /**
         * Wraps an SslErrorHandler as a no-argument Kotlin function; invoking it calls cancel only
         * when getInternalRelease() is false.
         */
        final SslErrorHandler handler;

        cancelAction(SslErrorHandler handler) {
            super(0);
            this.handler = handler;
        }

        public final void invoke_2() {
            if (!GlobalVariables.INSTANCE.getInternalRelease()) {
                handler.cancel();
            }

        }

        @Override
        public Unit invoke() {
            // Function0 must return a value, so the void work runs in invoke_2 and Unit.INSTANCE
            // is returned.
            invoke_2();
            return Unit.INSTANCE;
        }
    }


    /**
     * On Pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.localeDelegate.onPaused();
    }

    /**
     * On Resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.localeDelegate.onResumed(this);
    }
}
