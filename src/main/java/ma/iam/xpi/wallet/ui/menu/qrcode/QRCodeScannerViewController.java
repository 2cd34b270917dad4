/*
 * Runs a camera QR scanner screen that returns a payment target to the activity that started it.
 * onResume checks camera permission and either starts the reader or asks for permission once. A
 * grant comes back through onRequestPermissionsResult to onPermissionsGranted, which starts the
 * reader. onPause stops the camera, so it runs only while the screen is in the foreground. A read
 * that passes PayQRCode's CRC check finishes with RESULT_OK, with phone number, amount and raw
 * text extras, and stores the text as the global current TLV. A failed check, the back button or
 * the back image finishes with RESULT_CANCELED.
 */
package ma.iam.xpi.wallet.ui.menu.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XLog;
import ma.iam.xpi.wallet.lib.internal.payqrcode.PayQRCode;
import ma.iam.xpi.wallet.ui.BaseViewController;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public final class QRCodeScannerViewController extends BaseViewController implements QRCodeReaderView.OnQRCodeReadListener, EasyPermissions.PermissionCallbacks {

    private PayQRCode payQRCode = new PayQRCode();

    /**
     * Set before the first request so the permission dialog, which itself pauses and resumes the
     * screen, does not trigger a new request on each resume after a denial.
     */
    private boolean cameraPermissionRequested = false;

    private final void endQrCode() {
        ((QRCodeReaderView) findViewById(R.id.qrCodeReaderView)).setQRDecodingEnabled(false);
        ((QRCodeReaderView) findViewById(R.id.qrCodeReaderView)).stopCamera();
    }

    /**
     * Request code 123 matches the one passed to requestPermissions in onResume.
     */
    @AfterPermissionGranted(123)
    private final boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, "android.permission.CAMERA");
    }

    private final void returnData(String phoneNumber, String amount, String tlv) {

        Intent data = new Intent();
        data.putExtra("phoneNumber", phoneNumber);
        data.putExtra("amount", amount);
        data.putExtra("tlv", tlv);

        // Callers can read the scanned payload from global state as well as from the tlv extra.
        GlobalVariables.INSTANCE.setCurrentTLV(tlv);

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private final void returnEmptyResult() {
        Intent data = new Intent();

        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    private final void startQrCode() {
        QRCodeReaderView qRCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrCodeReaderView);
        Intrinsics.checkExpressionValueIsNotNull(qRCodeReaderView, "qrCodeReaderView");
        qRCodeReaderView.setVisibility(View.GONE);

        qRCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrCodeReaderView);
        Intrinsics.checkExpressionValueIsNotNull(qRCodeReaderView, "qrCodeReaderView");
        qRCodeReaderView.setVisibility(View.VISIBLE);

        ((QRCodeReaderView) findViewById(R.id.qrCodeReaderView)).setAutofocusInterval(2000L);
        ((QRCodeReaderView) findViewById(R.id.qrCodeReaderView)).setOnQRCodeReadListener(this);
        ((QRCodeReaderView) findViewById(R.id.qrCodeReaderView)).startCamera();
        ((QRCodeReaderView) findViewById(R.id.qrCodeReaderView)).setQRDecodingEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        returnEmptyResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner_view_controller);

        // Clears any TLV left from an earlier scan before this one starts.
        GlobalVariables.INSTANCE.setCurrentTLV("");

        ImageView imageView = (ImageView) findViewById(R.id.imageBack);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                returnEmptyResult();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        endQrCode();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
        // Only a permanent denial opens the settings dialog; an ordinary denial leaves the reader
        // stopped, and cameraPermissionRequested keeps onResume from asking again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
        startQrCode();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        // Only payloads starting with the "000201" payload format indicator are handled
        if (StringsKt.startsWith(text, "000201", false)) {
            // A payload with the right prefix but a bad CRC ends the screen as cancelled, while
            // text without the prefix is ignored and scanning goes on.
            if (payQRCode.verifyCrc(text)) {
                returnData(payQRCode.getClearPhoneNumber(text), payQRCode.getAmount(text), text);
                endQrCode();
            } else {
                XLog.debug("WARRNING QRCODE FALSE", new Object[0]);
                returnEmptyResult();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            startQrCode();
        } else if (!cameraPermissionRequested) {
            cameraPermissionRequested = true;
            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera), 123, "android.permission.CAMERA");
        }
    }
}
