/*
 * A camera QR scanner view wrapping the QRCodeReaderView inflated from xuibarcode_view, plus a
 * helper that renders text as a QR bitmap. Callers set a read listener, pick a camera, then pair
 * startQrCode with endQrCode, and each call looks the reader view up by id. generateQRCode encodes
 * with ZXing at error-correction level H and copies the bit matrix into an RGB_565 bitmap one
 * pixel at a time.
 */
package ma.iam.xpi.wallet.lib.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import kotlin.jvm.internal.Intrinsics;


import java.util.Hashtable;
import java.util.Map;

import ma.iam.mtcash.R;

public final class XUIQRCode extends ConstraintLayout {
    public XUIQRCode(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.init();
    }

    public XUIQRCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init();
    }

    public XUIQRCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init();
    }

    /**
     * Inflating in init means the reader view exists before any of the methods below look it up.
     */
    private final void init() {
        View.inflate(this.getContext(), R.layout.xuibarcode_view, this);
    }

    public final void setOnQRCodeReadListener(QRCodeReaderView.OnQRCodeReadListener onQRCodeReadListener) {
        Intrinsics.checkParameterIsNotNull(onQRCodeReadListener, "onQRCodeReadListener");
        ((QRCodeReaderView) this.findViewById(R.id.qrCodeReaderView)).setOnQRCodeReadListener(onQRCodeReadListener);
    }

    public final void setFrontCamera() {
        ((QRCodeReaderView) this.findViewById(R.id.qrCodeReaderView)).setFrontCamera();
    }

    public final void setBackCamera() {
        ((QRCodeReaderView) this.findViewById(R.id.qrCodeReaderView)).setBackCamera();
    }

    /**
     * Decoding is turned on before the camera starts, and endQrCode reverses both steps in the
     * same order.
     */
    public final void startQrCode() {
        ((QRCodeReaderView) this.findViewById(R.id.qrCodeReaderView)).setQRDecodingEnabled(true);
        ((QRCodeReaderView) this.findViewById(R.id.qrCodeReaderView)).startCamera();
    }

    public final void endQrCode() {
        ((QRCodeReaderView) this.findViewById(R.id.qrCodeReaderView)).setQRDecodingEnabled(false);
        ((QRCodeReaderView) this.findViewById(R.id.qrCodeReaderView)).stopCamera();
    }

    /**
     * Returns a square bitmap whose side is the encoded matrix width; WriterException from encode
     * is passed to the caller.
     */
    public final Bitmap generateQRCode(String data, int size) throws WriterException {
        Intrinsics.checkParameterIsNotNull(data, "data");
        Map hints = new Hashtable<>();
        // Level H keeps the most redundancy, so the same data needs more modules than at lower
        // levels.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        // Width and height are both size, so the matrix is square; if size is below the code's
        // minimum, the matrix comes back larger than size.
        BitMatrix matrix = (new QRCodeWriter()).encode(data, BarcodeFormat.QR_CODE, size, size, hints);
        Intrinsics.checkExpressionValueIsNotNull(matrix, "bitMatrix");
        // Both sides use getWidth, which equals getHeight for the square matrix requested here.
        int h = matrix.getWidth();
        int w = matrix.getWidth();
        Bitmap.Config conf = Bitmap.Config.RGB_565;
        Bitmap bmp = Bitmap.createBitmap(h, w, conf);

        int x = 0;

        while (x < h) {
            int y = 0;

            while (y < w) {
                boolean pick = matrix.get(x, y);

                // -16777216 is opaque black (0xFF000000) for set cells and -1 is opaque white for
                // clear ones.
                int color = pick ? -16777216 : -1;
                // setPixel takes column then row, so matrix cell (x, y) lands at pixel column y,
                // row x; for example cell (3, 7) is written to pixel (7, 3).
                bmp.setPixel(y, x, color);
                ++y;
            }

            ++x;
        }
        Intrinsics.checkExpressionValueIsNotNull(bmp, "bmp");
        return bmp;
    }
}
