// Stand-in for EasyPermissions (pub.devrel:easypermissions, support-library line 1.x/2.x): checks
// runtime permissions, asks for them through ActivityCompat / support Fragment (showing the
// rationale first when Android says to), and turns the result into PermissionCallbacks calls
// plus the @AfterPermissionGranted methods of the receivers.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // A null context gives false here, unlike the library, which throws
        // IllegalArgumentException.
        if (context == null) return false;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        if (hasPermissions(activity, perms)) {
            notifyAlreadyGranted(activity, requestCode, perms);
            return;
        }
        boolean explain = false;
        for (String perm : perms) explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        Runnable ask = new Runnable() {
            public void run() { ActivityCompat.requestPermissions(activity, perms, requestCode); }
        };
        if (explain) showRationale(activity, activity, rationale, requestCode, perms, ask);
        else ask.run();
    }

    public static void requestPermissions(final Fragment fragment, String rationale, final int requestCode, final String... perms) {
        if (hasPermissions(fragment.getContext(), perms)) {
            notifyAlreadyGranted(fragment, requestCode, perms);
            return;
        }
        boolean explain = false;
        for (String perm : perms) explain |= fragment.shouldShowRequestPermissionRationale(perm);
        Runnable ask = new Runnable() {
            public void run() { fragment.requestPermissions(perms, requestCode); }
        };
        if (explain) showRationale(fragment.getActivity(), fragment, rationale, requestCode, perms, ask);
        else ask.run();
    }

    private static void showRationale(Context context, final Object receiver, String rationale, final int requestCode,
                                      final String[] perms, final Runnable ask) {
        new AlertDialog.Builder(context)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { ask.run(); }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (receiver instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    }
                })
                .show();
    }

    private static void notifyAlreadyGranted(Object receiver, int requestCode, String[] perms) {
        int[] results = new int[perms.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        onRequestPermissionsResult(requestCode, perms, results, receiver);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A grant result that is missing counts the permission as denied, where the library
            // would index past the array.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
            else denied.add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            if (denied.isEmpty() && permissions.length > 0) runAnnotatedMethods(receiver, requestCode);
        }
    }

    /** A denied permission counts as permanent when Android no longer offers to explain it. */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> deniedPermissions) {
        for (String perm : deniedPermissions) {
            // A permission that is now granted never counts as permanently denied here, while the
            // library checks only whether Android still offers the rationale.
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) return true;
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                AfterPermissionGranted mark = method.getAnnotation(AfterPermissionGranted.class);
                // A marked method that takes parameters is skipped silently, unlike the library,
                // which throws a RuntimeException for it.
                if (mark == null || mark.value() != requestCode || method.getParameterTypes().length != 0) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot run @AfterPermissionGranted method " + method.getName(), e);
                }
            }
        }
    }
}
