/*
 * Supplies the device side of the registration tests: camera and storage permissions, a fake
 * gallery provider and a camera activity that the package manager can resolve, all installed
 * before each test. pickFromGallery drives a screen's photo chooser, writes a small PNG into the
 * cache and answers the pick request with a content URI. The Gallery provider resolves that URI
 * back to the file's path. clickDialogButton closes alerts by clicking the first Button found in
 * the shown dialog.
 */
package ma.iam.xpi.wallet.registration;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.AppTestSupport;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Dialogs, a gallery and a camera for the registration and document-upload tests. */
public abstract class RegistrationTestBase extends AppTestSupport {

    /** A gallery that answers the MediaStore DATA column with the path given in the Uri. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort and returns one row whose DATA column holds the
         * URI's path parameter, so resolving a picked URI to a file path gives back the test's
         * file.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {uri.getQueryParameter("path")});
            return c;
        }
        /**
         * Every URI reports image/png, so type checks on a picked item pass.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void useThisServerAndDevices() throws Exception {
        // Runs before each test, so every test starts with the devices in place.
        useDevices();
    }

    /** Grants the camera and storage permissions and installs the gallery and a camera. */
    public static void useDevices() {
        // Public and static so that other test classes can install the same devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "reg.gallery");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A fake activity filtered for ACTION_IMAGE_CAPTURE, so the capture intent resolves to
        // something when the app looks it up.
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents started as activities only match filters that have the default
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    /**
     * Fills an 8 by 8 image with one RGB colour and saves it as PNG with ImageIO on the JVM,
     * creating the parent folders first.
     */
    static void writePng(File file, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
        file.getParentFile().mkdirs();
        ImageIO.write(img, "png", file);
    }

    /** Taps a photo slot, picks "gallery" in the chooser and answers with an image file. */
    public static void pickFromGallery(Activity screen, int slotId, String name) throws IOException {
        screen.findViewById(slotId).performClick();
        idle();
        // The chooser dialog opened by the slot offers gallery and camera; gallery must start
        // ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        idle();
        ShadowActivity shadow = shadowOf(screen);
        Intent asked = shadow.peekNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(asked.getAction())) throw new AssertionError("no gallery asked: " + asked);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        writePng(image, 0x3366cc);
        Uri uri = Uri.parse("content://reg.gallery/image").buildUpon().appendQueryParameter("path", image.getAbsolutePath()).build();
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        // Removes the answered pick intent, so later peeks and polls see only what the screen
        // starts afterwards.
        shadow.getNextStartedActivity();
        idle();
    }

    /** Clicks the first button of the shown dialog (the alerts' "done"). */
    static void clickDialogButton() {
        Button b = findButton(shownDialog().getWindow().getDecorView());
        b.performClick();
        idle();
    }

    /**
     * Searches depth-first in child order and returns the first Button, or null when the tree
     * holds none.
     */
    private static Button findButton(View root) {
        if (root instanceof Button) return (Button) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = findButton(g.getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }
}
