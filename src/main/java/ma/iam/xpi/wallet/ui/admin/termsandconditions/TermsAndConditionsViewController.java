/*
 * Screen that shows the terms and conditions page, loaded from the url_terms string in a WebView,
 * and reports the user's choice to the launching activity. Agree and the back button both return
 * RESULT_OK, while the disagree text returns RESULT_CANCELED, and every path finishes the
 * activity. The WebView is destroyed in onDestroy.
 */
package ma.iam.xpi.wallet.ui.admin.termsandconditions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;

import ma.iam.xpi.wallet.ui.BaseViewController;

public final class TermsAndConditionsViewController extends BaseViewController {
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions_view_controller);

        WebView webContent = (WebView) findViewById(R.id.webContent);
        // JavaScript must be on before loadUrl so that scripts on the terms page run on the first
        // load.
        webContent.getSettings().setJavaScriptEnabled(true);
        ((WebView) findViewById(R.id.webContent)).loadUrl(getString(R.string.url_terms));
        // The custom client is set only when the internal-release flag is false; otherwise the
        // WebView keeps its default client.
        if (!GlobalVariables.INSTANCE.getInternalRelease())
            ((WebView) findViewById(R.id.webContent)).setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Certificate errors are handled by the platform, which cancels the load
                    super.onReceivedSslError(view, handler, error);
                }
            });

        ((TextView) findViewById(R.id.textDisagree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                cancelResult();
            }
        });
        ((Button) findViewById(R.id.btnAgree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                agreeResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is reported as acceptance, with the same RESULT_OK and empty Intent as the agree
        // button.
        super.onBackPressed();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private final void agreeResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The empty Intent carries no data; the caller only reads the result code.
     */
    private final void cancelResult() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ((WebView) findViewById(R.id.webContent)).destroy();
        super.onDestroy();
    }
}
