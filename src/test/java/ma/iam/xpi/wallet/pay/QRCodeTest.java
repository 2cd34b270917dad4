/*
 * Tests the QR codes a user shows and the scanner that reads them. myQRCode opens the QR screen
 * from the dashboard's bottom bar, asks for a payment or transfer code, types an amount, and
 * decodes the drawn bitmap with ZXing until it holds that amount. scan builds the scanner activity
 * the screen started, gives it a camera, feeds it text and hands its result back. The tests cover
 * a merchant's code paid by a customer, a transfer code read back to its phone number, and a code
 * whose amount was altered after its CRC was computed.
 */
package ma.iam.xpi.wallet.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.payqrcode.PayQRCode;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController;
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeViewController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** My QR code (with an amount, CRC-checked) read back by the scanner to pay the merchant. */
public class QRCodeTest extends PayTestBase {

    /** Opens "my QR code" from the dashboard's bottom bar, asks for a code of this kind (button) with this amount, reads the image. */
    private String myQRCode(HomeViewController home, int button, String amount) {
        // The dashboard fragment sits in contentFrame and holds the bottom navigation.
        View dashboard = home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        ((BottomNavigationView) dashboard.findViewById(R.id.navView)).setSelectedItemId(R.id.nav_qrcode);
        idle();
        // Selecting the QR item must swap contentFrame to the QR fragment, which is then looked up
        // again.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof QRCodeViewController);
        View screen = home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        screen.findViewById(button).performClick();
        // the code without amount is drawn first; the amount is typed once it shows
        waitUntil("the QR code without amount", () -> decode((ImageView) screen.findViewById(R.id.qrCodeGenerated)) != null);
        type(screen, R.id.editAmount, amount);
        String[] read = new String[1];
        waitUntil("a QR code holding the amount", () -> {
            read[0] = decode((ImageView) screen.findViewById(R.id.qrCodeGenerated));
            // The amount is embedded as 54, then its length on two digits, then the text: "75"
            // gives 540275 and "1250.50" gives 54071250.50. Polling for this also skips the image
            // drawn before the amount was typed.
            return read[0] != null && read[0].contains("54" + String.format("%02d", amount.length()) + amount);
        });
        return read[0];
    }

    private static String decode(ImageView image) {
        // Returns null when no bitmap is shown yet or ZXing finds no readable code, so decode can
        // serve as a waitUntil condition.
        if (!(image.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // ARGB pixels, row by row, in the form RGBLuminanceSource takes.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts the scanner the screen asked for and lets it read the given text. */
    private static Intent scan(Activity from, String text) {
        Intent request = waitForNextActivity(from);
        // The screen must have started the scanner, not some other activity.
        assertEquals(QRCodeScannerViewController.class.getName(), request.getComponent().getClassName());
        // A back camera, the camera feature and the camera permission are registered before the
        // scanner is built, so it starts with a camera present and allowed.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        QRCodeScannerViewController scanner = Robolectric.buildActivity(QRCodeScannerViewController.class, request).setup().get();
        // Feeds the text straight to the read callback, as if the camera had read it.
        scanner.onQRCodeRead(text, null);
        assertTrue(scanner.isFinishing());
        // The scanner and the requesting activity were built separately, so the result is handed
        // back by hand.
        shadowOf(from).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void customerPaysMerchantByScanningItsQRCode() {
        HomeViewController merchant = login("0661000002", "2222");
        String code = myQRCode(merchant, R.id.btnPayment, "75");
        assertTrue(code, code.startsWith("000201"));

        HomeViewController customer = login("0661000001", "1234");
        View screen = openMenu(customer, "marchantPaymentPush").getView();
        waitUntil("the default account", () -> !text(screen, R.id.accountActionSheetText).isEmpty());
        screen.findViewById(R.id.imageQRCode).performClick();
        Intent read = scan(customer, code);
        // The scanner extracts the merchant's phone number, and the push screen fills both the
        // number and the amount from the code.
        assertEquals("0661000002", read.getStringExtra("phoneNumber"));
        assertEquals("0661000002", text(screen, R.id.editPhoneNumber));
        assertEquals("75", text(screen, R.id.editAmount));
        screen.findViewById(R.id.actionsButton).performClick();
        confirmPin(customer, "1234");
        waitForDialog("effectue");
        // 12000.00 + 75.
        assertEquals("12075.00", server.balance("0661000002"));
    }

    @Test
    public void merchantsTransferCodeReadsBack() {
        String code = myQRCode(login("0661000002", "2222"), R.id.btnTransfer, "1250.50");
        assertEquals("0661000002", new PayQRCode().getClearPhoneNumber(code));
    }

    @Test
    public void scannerRejectsCodeWithWrongCrc() {
        HomeViewController customer = login("0661000001", "1234");
        String code = myQRCode(customer, R.id.btnPayment, "30");
        // the amount changed after the CRC was computed
        String tampered = code.replace("540230", "540290");
        View screen = openMenu(customer, "marchantPaymentPush").getView();
        screen.findViewById(R.id.imageQRCode).performClick();
        Intent read = scan(customer, tampered);
        // The rejected code yields a result without phoneNumber, and the number field stays empty.
        assertEquals(null, read.getStringExtra("phoneNumber"));
        assertEquals("", text(screen, R.id.editPhoneNumber));
    }
}
