/*
 * Hosts a camera QR reader, inflated from a layout, and turns text into QR code bitmaps. Every
 * constructor inflates the layout and selects the back camera before anything else can touch the
 * reader. Callers attach a read listener, then bracket scanning with startQrCode and endQrCode,
 * which switch decoding and the camera on or off together. generateQRCode does not use the reader
 * at all.
 */
package ma.iam.xpi.wallet.lib.internal.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View

import com.google.zxing.EncodeHintType
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.common.BitMatrix

import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.dlazaro66.qrcodereaderview.QRCodeReaderView.OnQRCodeReadListener

import java.util.Hashtable

import kotlinx.android.synthetic.main.xuibarcode_view.view.*

import ma.iam.mtcash.R

/**
 * View that reads QR codes with the camera and generates QR code bitmaps
 */
internal class XUIBarCode : ConstraintLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        setCustom(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
        setCustom(attrs, defStyleAttr)
    }

    private fun init() {
        // Inflating attaches the layout to this view, so the synthetic qrCodeReaderView lookup,
        // and the setBackCamera call right after, only work once this has run.
        View.inflate(context, R.layout.xuibarcode_view, this)
        setBackCamera()
    }

    private fun setCustom(attrs: AttributeSet, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
    }

    @Throws(WriterException::class)
    fun generateQRCode(text: String, size: Int): Bitmap {
        val qrCodeWriter = QRCodeWriter()
        val mapHint = Hashtable<EncodeHintType, ErrorCorrectionLevel>()
        // Level H is the highest error correction level, so a printed code stays readable when
        // partly damaged, at the cost of a denser pattern.
        mapHint[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        val bitMatrix: BitMatrix = qrCodeWriter.encode(
            text,
            BarcodeFormat.QR_CODE,
            size,
            size,
            mapHint
        )

        // The matrix width is used instead of size because ZXing can return a larger matrix when
        // size is below the code's minimum; height is taken to equal width since a square was
        // requested.
        val width = bitMatrix.width
        val bmp = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565)
        for (i in 0 until width) {
            for (j in 0 until width) {
                // setPixel takes x then y, so j is the column and i the row; set modules become
                // black and the rest white.
                bmp.setPixel(j, i, if (bitMatrix.get(j, i)) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }

    ///////////////////// QR reader
    // QRCodeReaderView controls
    fun setFrontCamera() {
        qrCodeReaderView.setFrontCamera()
    }

    fun setBackCamera() {
        qrCodeReaderView.setBackCamera()
    }

    fun startQrCode() {
        // Decoding is enabled before the camera starts, and endQrCode reverses both steps.
        qrCodeReaderView.setQRDecodingEnabled(true)
        qrCodeReaderView.startCamera()
    }

    fun endQrCode() {
        qrCodeReaderView.setQRDecodingEnabled(false)
        qrCodeReaderView.stopCamera()
    }

    fun setOnQRCodeReadListener(onQRCodeReadListener: OnQRCodeReadListener) {
        qrCodeReaderView.setOnQRCodeReadListener(onQRCodeReadListener)
    }
}
