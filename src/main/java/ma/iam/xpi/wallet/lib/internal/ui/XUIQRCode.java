package ma.iam.xpi.wallet.lib.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import b.c.b.b.b_2;
import b.c.b.c.a.g_2;
import b.c.b.f_2;
import b.c.b.r;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import d.e.b.i;

import e.a.a.a.a_2;

import java.util.Hashtable;
import java.util.Map;

import ma.iam.mtcash.R;

/**
 * Camera QR reader view that can also render a string into a QR bitmap.
 */
public final class XUIQRCode extends ConstraintLayout {
    public XUIQRCode(Context context) {
        super(context);
        i.b(context, "context");
        this.init();
    }

    public XUIQRCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        i.b(context, "context");
        i.b(attrs, "attrs");
        this.init();
    }

    public XUIQRCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        i.b(context, "context");
        i.b(attrs, "attrs");
        this.init();
    }

    private final void init() {
        View.inflate(this.getContext(), R.layout.xuibarcode_view, this);
    }

    public final void setOnQRCodeReadListener(QRCodeReaderView.b_2 onQRCodeReadListener) {
        i.b(onQRCodeReadListener, "onQRCodeReadListener");
        ((QRCodeReaderView) this.findViewById(a_2.qrCodeReaderView)).setOnQRCodeReadListener(onQRCodeReadListener);
    }

    public final void setFrontCamera() {
        ((QRCodeReaderView) this.findViewById(a_2.qrCodeReaderView)).c();
    }

    public final void setBackCamera() {
        ((QRCodeReaderView) this.findViewById(a_2.qrCodeReaderView)).b();
    }

    /**
     * Decoding is turned on before the camera preview starts, so frames are read as soon as they
     * arrive.
     */
    public final void startQrCode() {
        ((QRCodeReaderView) this.findViewById(a_2.qrCodeReaderView)).setQRDecodingEnabled(true);
        ((QRCodeReaderView) this.findViewById(a_2.qrCodeReaderView)).d();
    }

    /**
     * Decoding is turned off before the camera stops, so no read callback fires during shutdown.
     */
    public final void endQrCode() {
        ((QRCodeReaderView) this.findViewById(a_2.qrCodeReaderView)).setQRDecodingEnabled(false);
        ((QRCodeReaderView) this.findViewById(a_2.qrCodeReaderView)).e();
    }

    public final Bitmap generateQRCode(String data, int size) throws r {
        i.b(data, "data");
        Map hints = new Hashtable<>();
        // Level H error correction lets a code still scan with about 30 percent of it damaged, at
        // the cost of a denser grid.
        hints.put(f_2.ERROR_CORRECTION, g_2.H);

        // The returned matrix may be larger than the requested size, since the encoder enlarges it
        // to fit the data.
        b_2 matrix = (new b.c.b.c.b_2()).a(data, b.c.b.a_2.QR_CODE, size, size, hints);
        i.a(matrix, "bitMatrix");
        // Both dimensions come from the same matrix call, so the bitmap is square.
        int h = matrix.d();
        int w = matrix.d();
        Bitmap.Config conf = Bitmap.Config.RGB_565;
        Bitmap bmp = Bitmap.createBitmap(h, w, conf);

        int x = 0;

        while (x < h) {
            int y = 0;

            while (y < w) {
                boolean pick = matrix.b(x, y);

                // -16777216 is opaque black (0xFF000000) and -1 is opaque white.
                int color = pick ? -16777216 : -1;
                // Row x is written to bitmap column y; the bitmap is square, so any mismatch with
                // the matrix's own axes only mirrors the image along its diagonal.
                bmp.setPixel(y, x, color);
                ++y;
            }

            ++x;
        }
        i.a(bmp, "bmp");
        return bmp;
    }
}
