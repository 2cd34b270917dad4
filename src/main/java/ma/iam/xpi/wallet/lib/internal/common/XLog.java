/*
 * Static front for the Logger library: every call goes to one shared Printer, which starts as
 * Logger.t(null). That printer can be swapped with printer(Printer) or given more output adapters.
 * The priority constants match android.util.Log's levels, from VERBOSE 2 to ASSERT 7, and are
 * meant for log().
 */
package ma.iam.xpi.wallet.lib.internal.common;

import android.content.Context;
import android.widget.Toast;

import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

public final class XLog {
    public static final int ASSERT = 7;
    public static final int DEBUG = 3;
    public static final int ERROR = 6;
    public static final int INFO = 4;
    public static final int VERBOSE = 2;
    public static final int WARN = 5;
    /**
     * printer(Printer) replaces this whole object, so adapters added before the swap stay on the
     * previous printer.
     */
    private static Printer printer = Logger.t(null);

    private XLog() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        printer.addAdapter(adapter);
    }

    public static void clearLogAdapters() {
        printer.clearLogAdapters();
    }

    public static void debug(Object object) {
        printer.d(object);
    }

    public static void debug(String message, Object... args) {
        printer.d(message, args);
    }

    /**
     * Passes a null throwable, so only the formatted message is logged.
     */
    public static void error(String message, Object... args) {
        printer.e(null, message, args);
    }

    public static void error(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    public static void info(String message, Object... args) {
        printer.i(message, args);
    }

    public static void json(String json) {
        printer.json(json);
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        printer.log(priority, tag, message, throwable);
    }

    public static void printer(Printer printer) {
        XLog.printer = printer;
    }

    /**
     * Delegates to the current printer's t(tag) and returns its result so calls can be chained.
     */
    public static Printer t(String tag) {
        return printer.t(tag);
    }

    /**
     * Shows a long toast instead of logging; it must be called on a thread with a Looper, such as
     * the main thread.
     */
    public static void uiLog(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Goes to wtf, the assert-level call.
     */
    public static void uknown(String message, Object... args) {
        printer.wtf(message, args);
    }

    public static void verbose(String message, Object... args) {
        printer.v(message, args);
    }

    public static void warn(String message, Object... args) {
        printer.w(message, args);
    }

    public static void xml(String xml) {
    }
}
