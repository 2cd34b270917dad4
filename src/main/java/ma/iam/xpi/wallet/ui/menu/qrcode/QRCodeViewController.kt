/*
 * Shows a screen where the user picks a QR operation type and then gets a payment QR image built
 * from the logged-in profile and an optional amount typed into a field. onActivityCreated wires
 * the type buttons, the amount field and the bottom navigation. Picking a type reveals the
 * generated area and builds a first code with no amount, and each later edit of the amount
 * rebuilds it. Each build runs in the manager's ioScope after the previous build is cancelled and
 * finished. It then returns to the main thread to set the image and stop the loader. All builds
 * share one payQRCode, so a field set by one build stays set for the next.
 */
package ma.iam.xpi.wallet.ui.menu.qrcode

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pub.devrel.easypermissions.EasyPermissions

import java.util.Hashtable

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.CRC
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XIAM
import ma.iam.xpi.wallet.lib.internal.common.XInitResponse
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.payqrcode.PayQRCode
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUINavigationBottom
import ma.iam.xpi.wallet.lib.requireView
import ma.iam.xpi.wallet.ui.HomeViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class QRCodeViewController : Fragment(), QRCodeReaderView.OnQRCodeReadListener {
    internal var root: View? = null

    /**
     * Needs the fragment to be attached when first read, because activity is forced non-null.
     */
    private val loader: XLoader by lazy { XLoader(activity!!) }
    private val type by lazy { activity?.intent?.getIntExtra("type",0) }

    /**
     * Encodes the content at error correction level H into a square module matrix, then copies it
     * pixel by pixel into an RGB_565 bitmap, with set cells black and clear cells white.
     */
    private fun generateQRCode(content: String?, size: Int):Bitmap {

        val hintMap = Hashtable<EncodeHintType, Any>()
        hintMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        val qrCodeWriter = QRCodeWriter()

        val bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, size, size, hintMap)

        // The matrix was requested square, so its width is used for both sides of the bitmap.
        val widht = bitMatrix.width

        val bmp = Bitmap.createBitmap(widht, widht, Bitmap.Config.RGB_565)
        for (x in 0 until widht) {
            for (y in 0 until widht) {
                bmp.setPixel(x, y, if (bitMatrix[x, y])
                    Color.BLACK else Color.WHITE)
            }
        }
        return bmp

    }

    /**
     * Set by the two type buttons and read by each generation job when it builds the payload.
     */
    var QR_TYPE = PayQRCode.OperationType.P2P
    /**
     * Holds the most recent generation job so the next call can cancel it and wait for it.
     */
    private var qrJob: Job? = null

    /**
     * Starts the loader, then builds the payload, its checksum and the bitmap off the main thread.
     * Only the view update and loader.end run on the main thread.
     */
    private fun generateStaticQRContent(amount :String, loading: Boolean = false){

        loader.start(loading)
        // The previous job is captured before qrJob is replaced. The new job cancels and joins it
        // before touching payQRCode, so two jobs never fill the builder at the same time. A
        // cancelled job stops at its withContext step, so a stale image is not shown.
        val previousJob = qrJob
        qrJob = manager.ioScope.launch {
            previousJob?.cancelAndJoin()
            if (GlobalVariables.loggedPhoneNumber.isNotEmpty())
                // Replaces the first character with the country prefix, so "0600000000" becomes
                // "+212600000000".
                payQRCode.phoneNumber = GlobalVariables.loggedPhoneNumber.replaceRange(0,1,"+212").toString()
            Log.d("profile" , GlobalVariables.profile?.entity?.customer?.entityType.toString())
            // Only when the entity type equals the string "57" are the merchant fields set. A null
            // first or last name is joined as the text "null".
            if (GlobalVariables.profile?.entity?.customer?.entityType == "57"){
                payQRCode.merchantName = GlobalVariables.profile?.firstName + " " + GlobalVariables.profile?.lastName
                payQRCode.merchantCity  = "STATIC"
            }
            Log.d("amount",amount)
            // "0" leaves transactionAmount as it was, including a value set by an earlier edit. A
            // cleared field gives "", which is not "0" and is stored as the amount.
            if (amount != "0") {
                payQRCode.transactionAmount = amount
            }
            var tlvString = payQRCode.generate(QR_TYPE)
            // The tag and length "6304" are appended before the CRC is computed, so the checksum
            // covers them. The hex result then becomes that field's value at the very end.
            tlvString += "6304"
            val crcHex = CRC.crc16(tlvString.toByteArray())
            tlvString += crcHex
            XLog.debug("tlvString >>> $tlvString")
            // Renders at 500 by 500 pixels.
            val bmp = generateQRCode(tlvString, 500)
            withContext(Dispatchers.Main) {
                // The view is looked up again after the background work; the views are skipped if
                // the fragment's view is gone by then.
                val v = view
                if (v?.findViewById<ImageView?>(R.id.qrCodeGenerated) != null){
            v.findViewById<ImageView?>(R.id.qrCodeGenerated).setImageBitmap(bmp)
                    v.findViewById<ScrollView>(R.id.generatedLayout).visibility = View.VISIBLE
                    v.findViewById<ImageView>(R.id.qrCodeGenerated).visibility = View.VISIBLE
                }
                // Runs even when the views were skipped, so the loader started in this call is
                // always stopped unless the job is cancelled first.
                loader.end()

            }
        }
    }

    companion object {
      const val QR_STATIC_GENERATOR = 0
      const val QR_DYNAMIC_GENERATOR = 1

      fun newInstance(): QRCodeViewController = QRCodeViewController()
    }

    /**
     * One builder shared by every generation job. It is never reset between builds.
     */
    private var payQRCode = PayQRCode()

    /**
     * Relies on onCreateView having set root and the view, since both are used here without null
     * handling.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<XUIAutoResizeTextView>(R.id.titleText).text = getString(R.string.title_my_qcode)
        requireView().findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            val mXMenuReflection = XMenuReflection()
            mXMenuReflection.showDashboard(activity!!, replaceCurrent = true, addToBackStack = false)
        }
        // The back link stays hidden on this screen, although its click handler is still set.
        requireView().findViewById<LinearLayout>(R.id.imageBackHome).visibility = View.INVISIBLE
        // The type chooser is shown first. The generated area only appears after a type button is
        // tapped.
        showQRCodeTypeView()

        requireView().findViewById<Button>(R.id.btnPayment).setOnClickListener{
            QR_TYPE = PayQRCode.OperationType.P2P
            showQRCodeView()
            hideQRCodeTypeView()
        }

        requireView().findViewById<Button>(R.id.btnTransfer).setOnClickListener{
            QR_TYPE = PayQRCode.OperationType.F2F
            showQRCodeView()
            hideQRCodeTypeView()
        }

        requireView().findViewById<EditText>(R.id.editAmount).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            // Every edit starts a new generation job, which cancels and waits for the previous
            // one, so only the latest amount is shown.
            override fun afterTextChanged(arg0: Editable) {
                // Regenerate the QR code for every amount change
                val amount = requireView().findViewById<EditText>(R.id.editAmount).text.toString()
                generateStaticQRContent(amount)

            }
        })

        // Uses root from onCreateView, the same view that requireView returns here.
        root!!.findViewById<XUINavigationBottom>(R.id.navView).reSelectedCenterIcon()
        root!!.findViewById<XUINavigationBottom>(R.id.navView).setOnNavigationItemSelectedListener { item ->

            root!!.findViewById<XUINavigationBottom>(R.id.navView).reSelectedCenterIcon()

            // Every branch ends by reporting the item as handled. The dashboard and QR branches
            // evaluate true without returning, so the final true is what is returned for them.
            when (item.itemId) {
                R.id.nav_dashboard -> {
                    val mIntent = Intent(context, HomeViewController::class.java)
                    mIntent.putExtra(XInitResponse, GlobalVariables.responseTampon)
                    startActivity(mIntent)
                    true
                }
                R.id.nav_help -> {
                    XMenuReflection().aidFaq(activity!!)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.nav_myspace -> {
                    XMenuReflection().showMySpace(activity!!)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.nav_center -> {
                    root!!.findViewById<XUINavigationBottom>(R.id.navView).selectedCenterIcon()
                    // GlobalVariables.isIAM is set before starting HomeViewController, so it is
                    // already true when that screen starts.
                    GlobalVariables.isIAM = true
                    val mIntent = Intent(context, HomeViewController::class.java)
                    mIntent.putExtra(XInitResponse, GlobalVariables.responseTampon)
                    mIntent.putExtra(XIAM, XIAM)
                    startActivity(mIntent)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.nav_qrcode -> {
                    XMenuReflection().qrCode(activity!!)
                    true
                }
            }
            true
        }
        // Marks the QR item as selected after the listener is attached.
        requireView().findViewById<XUINavigationBottom>(R.id.navView).selectQRcode()
    }

    private fun hideQRCodeTypeView(){
        requireView().findViewById<ConstraintLayout>(R.id.QrCodeTypeLayout).visibility = View.GONE
    }

    private fun hideQRCodeView(){
        requireView().findViewById<ScrollView>(R.id.generatedLayout).visibility = View.GONE
    }

    private fun showQRCodeTypeView(){
        requireView().findViewById<ConstraintLayout>(R.id.QrCodeTypeLayout).visibility = View.VISIBLE
    }

    /**
     * Reveals the generated area and builds a code with "0", so no amount is added by this call,
     * and the loader runs in its loading mode.
     */
    private fun showQRCodeView(){
        requireView().findViewById<ScrollView>(R.id.generatedLayout).visibility = View.VISIBLE
        generateStaticQRContent("0", loading = true)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
                             ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.qrcode_view_controller_fragment,container,false)

        return root
    }

    /**
     * Created on first use and scoped to this fragment through ViewModelProviders, and its ioScope
     * runs every generation job.
     */
    private val manager: QRCodeManager by lazy {
        ViewModelProviders.of(this).get(
            QRCodeManager::class.java
                                       )
    }

    /**
     * Scanned text is only logged and nothing else is done with it.
     */
    override fun onQRCodeRead(text: String, points: Array<PointF>?) {
        XLog.debug("onQRCodeRead >>>> $text")
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
                                           ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which dispatches it to this fragment's permission
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


}
