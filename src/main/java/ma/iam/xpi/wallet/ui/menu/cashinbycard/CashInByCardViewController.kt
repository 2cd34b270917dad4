/*
 * Runs a cash-in-by-card flow inside one fragment, moving through an option panel, an amount entry
 * panel, a summary of amount and fees, and an embedded web page. Each step shows one panel and
 * stores a step constant in the tag of actionsButton, and the single click listener reads that tag
 * to choose the next action. Entering an amount calls CashInByCardManager on its ioScope, and a
 * success code fills totalAmount, fees and trxReqId on the manager. The summary text and the web
 * page address then read those values, and confirming the summary reveals the page that
 * loadPageView has already begun loading.
 */
package ma.iam.xpi.wallet.ui.menu.cashinbycard

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.cashin_by_card_view_controller_fragment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.ui.getParent

/**
 * Most methods dereference view with !!, so they must run only while the fragment's view exists.
 */
class CashInByCardViewController : Fragment() {

    /**
     * Step codes kept in actionsButton.tag. The listener compares the tag against AMOUNT,
     * TOTAL_AMOUNT and WEBVIEW, so the four values must stay distinct.
     */
    private val OPTION = 0
    val AMOUNT = 1
    val TOTAL_AMOUNT = 2
    val WEBVIEW = 3

    /**
     * Scoped to this fragment through ViewModelProviders, so the fetched totalAmount, fees and
     * trxReqId live as long as the fragment's ViewModel store.
     */
    private val manager: CashInByCardManager by lazy {
        ViewModelProviders.of(this).get(CashInByCardManager::class.java)
    }

    /**
     * Created on first use, and the cast needs the fragment to be attached to an activity at that
     * moment.
     */
    internal val alert: XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cashin_by_card_view_controller_fragment, container, false)
    }

    /**
     * Wiring happens here because the listeners and getParent need both the inflated view and the
     * host activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getParent(this).apply {
            setTitle(view!!.titleText)
        }

        view!!.imageBackHome.setOnClickListener {
            getParent(this).backPress()
        }

        // Starts at the option step, which hides actionsButton so its listener cannot fire before
        // an amount step exists.
        showCashInOptionView()


        view!!.btnCard.setOnClickListener {
            showAmountView()
        }

        view!!.btnCash.setOnClickListener {
            alert.displayInfo(message = getString(R.string.msg_cash))
        }


        view!!.actionsButton.setOnClickListener {
            // AMOUNT validates the input and fetches fees, while TOTAL_AMOUNT asks for
            // confirmation before showing the page.
            if (view!!.actionsButton.tag == AMOUNT) {
                // On empty or whitespace-only input, the error stays on cardView911 for
                // ERROR_TIMEOUT_MILLIS and is then cleared. The button animation is stopped before
                // returning.
                if (view!!.editAmount.text.isNullOrBlank()) {

                    var field: TextInputLayout = view!!.cardView911
                    field.error = getString(R.string.required_field, getString(R.string.prompt_amount))

                    field.postDelayed({
                        field.error = null
                    }, ERROR_TIMEOUT_MILLIS)

                    view!!.actionsButton.stopAnimation()

                    return@setOnClickListener
                }

                getTotalAmount()

            } else if (view!!.actionsButton.tag == TOTAL_AMOUNT) {

                alert.displayConfirmationAlert {
                    showWebView()
                }

            } else if (view!!.actionsButton.tag == WEBVIEW) {

            }
        }


    }


    /**
     * Each show method sets all four panels, so exactly one of optionView, cardConfirmationView,
     * totalAmountView and WebContentView is visible afterwards.
     */
    private fun showCashInOptionView() {
        view!!.optionView.visibility = View.VISIBLE
        view!!.cardConfirmationView.visibility = View.GONE
        view!!.totalAmountView.visibility = View.GONE
        view!!.WebContentView.visibility = View.GONE
        view!!.actionsButton.visibility = View.GONE

        view!!.actionsButton.tag = OPTION
    }

    private fun showAmountView() {
        view!!.optionView.visibility = View.GONE
        view!!.cardConfirmationView.visibility = View.VISIBLE
        view!!.totalAmountView.visibility = View.GONE
        view!!.WebContentView.visibility = View.GONE
        view!!.actionsButton.visibility = View.VISIBLE

        view!!.actionsButton.tag = AMOUNT
    }

    fun showTotalAmountView() {
        // Newlines become <br/>, and the amount followed by " dhs" or the Arabic suffix is wrapped
        // in an orange font tag, with an extra break before the Arabic one. For amount 100, "100
        // dhs" becomes "<font color=#FF6600>100 dhs</font>". The wrapping only happens when the
        // template text matches that amount-plus-suffix exactly.
        var str = getString(R.string.text_card_amount, view!!.editAmount.text.toString()).replace("\n", "<br/>")


        str = str.replace(view!!.editAmount.text.toString() + " dhs",
                "<font color=#FF6600>" + view!!.editAmount.text.toString() + " dhs</font>")

        str = str.replace(view!!.editAmount.text.toString() + " د.م",
                "<br/><font color=#FF6600>" + view!!.editAmount.text.toString() + " د.م</font>")

        view!!.textViewCardAmount.text = Html.fromHtml(str)

        // Same highlighting for the fees that getTotalAmount stored on the manager before calling
        // this method.
        var str2 = getString(R.string.text_card_frais, manager.fees).replace("\n", "<br/>")


        str2 = str2.replace(manager.fees + " dhs",
                "<font color=#FF6600>" + manager.fees + " dhs</font>")

        str2 = str2.replace(manager.fees + " د.م",
                "<br/><font color=#FF6600>" + manager.fees + " د.م</font>")

        view!!.textViewCardFrais.text = Html.fromHtml(str2)

        view!!.optionView.visibility = View.GONE
        view!!.cardConfirmationView.visibility = View.GONE
        view!!.totalAmountView.visibility = View.VISIBLE
        view!!.WebContentView.visibility = View.GONE
        // actionsButton is not touched here, so it stays VISIBLE from the amount step, now tagged
        // for confirmation.
        view!!.actionsButton.tag = TOTAL_AMOUNT

        // Starts the page load while the summary is on screen, so the page can be ready by the
        // time the user confirms.
        loadPageView()
    }

    /**
     * Toggles the button animation on Main and runs the request on manager.ioScope. Results are
     * written to the manager before any UI update.
     */
    fun getTotalAmount() {

        manager.ioScope.launch {

            withContext(Dispatchers.Main) {
                view!!.actionsButton.startAnimation()
            }

            val jsonObject = manager.getCashInViaCardDetails(view!!.editAmount.text.toString())

            // "000" marks success, and any other code is shown to the user with its ERROR_DESC.
            if (jsonObject.getString("ERROR").equals("000")) {
                manager.totalAmount = jsonObject.getString("totalAmount")
                manager.fees = jsonObject.getString("fees")
                manager.trxReqId = jsonObject.getString("trxReqId")

                withContext(Dispatchers.Main) {
                    // Returns early if the view was destroyed while the request was running.
                    if (view == null) return@withContext
                    loadPageView()
                    showTotalAmountView()
                }

            } else {
                alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))

            }

            // Runs after both branches and uses ?. because the view may be gone by now.
            withContext(Dispatchers.Main) {
                view?.actionsButton?.stopAnimation()
            }
        }
    }


    /**
     * Registered under the name "Android" in loadPageView, so page scripts can call
     * paymentCallBackMethod, which only logs the received string.
     */
    class WebViewJavaScriptInterface(context: Context) {

        @JavascriptInterface
        fun paymentCallBackMethod(str: String?) {
            XLog.info("Hello  " + str + " ")
        }
    }

    /**
     * Reapplies the WebView setup on every call: JavaScript on, pinch zoom without on-screen
     * controls, a wide viewport and no cache. It then loads the request page for manager.trxReqId.
     */
    fun loadPageView() {


        view!!.webContent.settings.javaScriptEnabled = true
        view!!.webContent!!.settings.setSupportZoom(true)
        view!!.webContent.settings.builtInZoomControls = true
        view!!.webContent.settings.displayZoomControls = false
        view!!.webContent.settings.loadWithOverviewMode = true
        view!!.webContent.settings.useWideViewPort = true
        view!!.webContent.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        view!!.webContent.addJavascriptInterface(WebViewJavaScriptInterface(activity as Activity), "Android")
        view!!.webContent!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Hardware layer on KitKat (API 19) and later, software layer on older devices.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view!!.webContent.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        else
            view!!.webContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        view!!.webContent.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                XLog.debug("progress >> " + progress)
            }
        }

        view!!.webContent.webViewClient = object : WebViewClient() {


            override fun onPageFinished(view: WebView, url: String) {

                // Uses the qualified this@ form because view here is the WebView parameter. The
                // null check covers a page that finishes after the fragment's view is gone.
                if (this@CashInByCardViewController.view?.webContent != null) {

                    this@CashInByCardViewController.view!!.webContent.visibility = View.VISIBLE
                    this@CashInByCardViewController.view!!.progressBar.visibility = View.INVISIBLE


                }
            }


            // Hides the page and shows progressBar until onPageFinished reverses both.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                this@CashInByCardViewController.view!!.webContent.visibility = View.INVISIBLE
                this@CashInByCardViewController.view!!.progressBar.visibility = View.VISIBLE


            }

            // Loads every navigation in this same WebView, and returning true keeps it from being
            // handed to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            // Cancelling aborts the load on a certificate error, and the user sees the ssl_error
            // message.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {


                handler.cancel()
                val message = getString(R.string.ssl_error)
                alert.displayInfo(message = message)
            }


        }

        // The trxReqId comes from the last successful getTotalAmount call.
        XLog.debug(GlobalVariables.serverAddress + "/Card24Portal/home/Transaction/cashInViaCard/Android/sendRequest.jsp?canal=Android&trxReqId=" + manager.trxReqId)
        view!!.webContent.loadUrl(GlobalVariables.serverAddress + "/Card24Portal/home/Transaction/cashInViaCard/Android/sendRequest.jsp?canal=Android&trxReqId=" + manager.trxReqId)
    }


    /**
     * The button ends INVISIBLE with the WEBVIEW tag, so it keeps its space but receives no
     * clicks.
     */
    fun showWebView() {
        view!!.optionView.visibility = View.GONE
        view!!.cardConfirmationView.visibility = View.GONE
        view!!.actionsButton.visibility = View.GONE
        view!!.totalAmountView.visibility = View.GONE
        view!!.WebContentView.visibility = View.VISIBLE

        view!!.actionsButton.tag = WEBVIEW
        view!!.actionsButton.visibility = View.INVISIBLE
    }


    companion object {
        fun newInstance() = CashInByCardViewController()
    }
}
