/*
 * Gives the session tests two ways to sign in. OtherDevice posts JSON straight to the server's
 * jsonManager endpoint over HTTP and keeps its own session cookie across calls. signIn goes
 * through the real login screen and returns the home screen's ActivityController rather than the
 * activity, so tests can drive pause, stop and resume later.
 */
package ma.iam.xpi.wallet.session;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.AppTestSupport;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A second device that talks to the server directly, and a sign-in that keeps the home screen's lifecycle. */
abstract class SessionTestBase extends AppTestSupport {

    /** Another phone: its own session cookie and device token. */
    final class OtherDevice {
        /**
         * Holds the name=value part of the last Set-Cookie received. It is null until the server
         * sets one, and is sent with every later post.
         */
        String cookie;

        /**
         * keyValues is read as alternating key and value; an odd count throws
         * ArrayIndexOutOfBoundsException on the last key.
         */
        JSONObject post(String module, String function, String... keyValues) throws Exception {
            // The fixed deviceToken other-device is what tells the server these calls come from a
            // different phone than the app.
            JSONObject req = new JSONObject().put("Module", module).put("FunctionName", function).put("deviceToken", "other-device");
            for (int i = 0; i < keyValues.length; i += 2) req.put(keyValues[i], keyValues[i + 1]);
            HttpURLConnection c = (HttpURLConnection) new URL(server.address() + "/Card24Portal/jsonManager").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            // The body is written before any header is read; getHeaderField then sends the request
            // and waits for the response.
            try (OutputStream out = c.getOutputStream()) {
                out.write(req.toString().getBytes(StandardCharsets.UTF_8));
            }
            String set = c.getHeaderField("Set-Cookie");
            // Splitting on the first semicolon keeps name=value and drops attributes such as Path.
            if (set != null) cookie = set.split(";")[0];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection throws from getInputStream on an error status, so a failing call
            // comes out as an exception, not as a JSON body.
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; a blocking read
                // with a non-empty buffer does not return 0.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        }

        JSONObject signIn(String phone, String pin, String function) throws Exception {
            return post("publicPackage.PublicUserJSON", function, "phoneNumber", phone, "userName", phone, "password", pin);
        }
    }

    /** Signs in through the login screen; returns the home screen's controller (for its lifecycle). */
    static ActivityController<HomeViewController> signIn(String phone, String pin) {
        LoginViewController login = Robolectric.setupActivity(LoginViewController.class);
        type(login, R.id.editPhoneNumber, phone);
        type(login, R.id.editPassword, pin);
        login.findViewById(R.id.buttonLogin).performClick();
        Intent home = waitForNextActivity(login);
        // setup runs create, start and resume, leaving home resumed before the idle lets its first
        // work run.
        ActivityController<HomeViewController> c = Robolectric.buildActivity(HomeViewController.class, home).setup();
        idle();
        return c;
    }
}
