/*
 * Collects standalone helpers: view traversal, date-picker wiring for text fields, density
 * conversion, QR bitmap rendering, JSON and map lookups, locale switching, network checks, and
 * hashing. Most are extension functions, so callers use them as if they were members of Android or
 * JSON types. Dates move from picker dialogs into a TextView's text or a LiveData, formatted with
 * the caller's pattern. The parsing helpers expect the "dd/MM/yy HH:mm:ss" layout. The top-level
 * picker field is the only shared state and is replaced on each tap of a field set up with
 * asDatePicker.
 */
@file:JvmName("ExtensionsKt")

package ma.iam.xpi.wallet.lib

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.Build
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.widget.Spinner
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.external.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog

import org.json.JSONObject

import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Hashtable
import java.util.Locale

/**
 * Encodes a flag as one letter; toB below reverses it.
 */
fun toS(value: Boolean) =  if (value) "T" else "F"

/**
 * Only the exact string "T" gives true, so "t", "true" or "" all read as false.
 */
fun String.toB() =  this == "T"


/**
 * Visits depth first in pre-order, calling the closure on each parent before its children; a plain
 * View gets only the one call.
 */
fun View.forEachChildView(closure: (View) -> Unit) {
    closure(this)
    val groupView = this as? ViewGroup ?: return
    // With no children this is -1, so the range 0..-1 is empty and the loop does nothing.
    val len = groupView.childCount - 1
    (0..len).forEach {
        val vchild = groupView.getChildAt(it)
        vchild.forEachChildView(closure)
    }
}

@SuppressLint("ClickableViewAccessibility", "SimpleDateFormat")
fun TextView.asDatePickerAlert(context: Context, dateFormat: String = "dd/MM/yyyy") {
    // The dialog opens on finger release, not on press.
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_UP -> {
                // The dialog starts at today's date, and the month stays 0-based end to end
                // because the picker and Calendar.set both count months from 0.
                val newCalendar = Calendar.getInstance(Locale.US)
                val dialog = DatePickerDialog(
                        context,
                        DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                            val c = Calendar.getInstance()
                            c.set(year, month, day)
                            val sdf = SimpleDateFormat(dateFormat, Locale.US)
                            val dateTime = sdf.format(c.time)
                            text = dateTime
                        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(
                        Calendar.DAY_OF_MONTH))

                dialog.setOnCancelListener {
                    dialog.cancel()
                }
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, ""){
                    _,_ ->
                }
                // Dates after the current moment cannot be picked.
                dialog.datePicker.maxDate = System.currentTimeMillis()

                dialog.show()
            }
        }
        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs after the dialog is opened.
        false
    }
}

/**
 * Holds the builder from the latest tap on any field set up with asDatePicker; each tap replaces
 * it.
 */
var picker: SingleDateAndTimePickerDialog.Builder? = null

@SuppressLint("ClickableViewAccessibility", "SimpleDateFormat")
fun TextView.asDatePicker(context: Context, dateFormat: String = "dd/MM/yyyy", height:Int = 0) {
    val calendar = Calendar.getInstance()
    // The picker opens at a fixed early default built from these fields (day 1, month 0, year
    // 1970), not at today's date.
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.set(Calendar.MONTH, 0)
    calendar.set(Calendar.YEAR, 1970)

    val sd = SimpleDateFormat(dateFormat, Locale.US)
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_UP -> {
                // Only day, month and year wheels are shown, capped at the current moment; the
                // selection is written back to this TextView in dateFormat.
                picker = SingleDateAndTimePickerDialog.Builder(context)
                        .bottomSheet()
                        .mainColor(resources.getColor(R.color.colorPrimary))
                        .maxDateRange(Date())
                        .defaultDate(calendar.time)
                        .displayMinutes(false)
                        .displayHours(false)
                        .displayDays(false)
                        .displayMonth(true)
                        .displayYears(true)
                        .displayDaysOfMonth(true)
                        .listener(object : SingleDateAndTimePickerDialog.Listener {
                            override fun onDateSelected(date: Date) {
                                text = sd.format(date.getTime())
                            }
                        })

                // A height of zero or less keeps the bottom sheet's own height.
                if (height > 0) picker?.bottomSheetHeight(height)
                picker?.display()

            }
        }
        // Returning false keeps the touch unconsumed, as in asDatePickerAlert.
        false
    }
}



/**
 * Divides by the system display density and truncates; with density 2.0, 25 px gives 12.5, stored
 * as 12.
 */
fun getToDp(px: Int): Int {
    val metrics = Resources.getSystem().displayMetrics
    return (px / metrics.density).toInt()
}

/**
 * With density 2.0, 10 dp gives 20 px; fractions are dropped.
 */
fun getToPx(dp: Int): Int {
    val metrics = Resources.getSystem().displayMetrics
    return (dp * metrics.density).toInt()
}

/**
 * Does nothing when value is null or the adapter is empty, and keeps the current selection when no
 * item matches.
 */
fun Spinner.setText(value: String?) {
    if (adapter.isEmpty || value == null) return
    (0 until adapter.count).forEach {
        // Items are compared by their toString text, and the first match wins.
        val item = adapter.getItem(it).toString()
        if (item == value) {
            setSelection(it)
            return
        }
    }
}


/**
 * Reads a whole asset into memory; any IOException is printed and turned into an empty string.
 */
fun Context.assetsFile(filename: String): String {
    val json: String
    try {
        val `is` = assets.open(filename)
        val size = `is`.available()
        val buffer = ByteArray(size)
        `is`.read(buffer)
        `is`.close()
        // The bytes are decoded as UTF-8.
        json = String(buffer, charset("UTF-8"))
    } catch (ex: IOException) {
        ex.printStackTrace()
        return ""
    }

    return json
}

/**
 * Uses the highest error-correction level, so the code still reads when part of it is damaged or
 * covered.
 */
fun String.qrCode(size: Int): Bitmap {
    val hints = Hashtable<EncodeHintType, Any>()
    hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
    // The size is requested for both sides, so the matrix is square.
    val bitMatrix = QRCodeWriter().encode(this, BarcodeFormat.QR_CODE, size, size, hints)
    val width = bitMatrix.width
    // Each set module becomes a black pixel and each clear one a white pixel.
    val bmp = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565)
    val black = Color.BLACK
    val white = Color.WHITE
    (0 until width).forEach { x ->
        (0 until width).forEach { y ->
            bmp.setPixel(x, y, if (bitMatrix.get(x, y)) black else white)
        }
    }
    return bmp
}

/**
 * Parses input laid out as "dd/MM/yy HH:mm:ss" and returns the two-digit day; other input throws a
 * ParseException.
 */
fun String.dayOfDateTime() = android.text.format.DateFormat
        .format("dd", SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.FRENCH).parse(this)) as String

/**
 * Takes the same input layout and returns the abbreviated month name.
 */
fun String.monthNameOfDateTime() = android.text.format.DateFormat
        .format("MMM", SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.FRENCH).parse(this)) as String


/**
 * Looks the name up among drawables in this app's package; getIdentifier returns 0 when none
 * exists.
 */
fun Context.drawableByString(mDrawableName: String): Int {
    return resources.getIdentifier(mDrawableName, "drawable", packageName)
}

/**
 * Both functions would compile to a static drawableByString(Context, String), so this one is given
 * another JVM name.
 */
@JvmName("drawableByStringOf")
fun drawableByString(context: Context, mDrawableName: String): Int = context.drawableByString(mDrawableName)

/**
 * Because this function and forEach are inline, the return true exits isBlankFields itself; less
 * gets only the first key whose value is blank.
 */
inline fun JSONObject.isBlankFields(less: (String) -> Unit): Boolean {

    keys().forEach {
        if (getString(it).isBlank()) {
            less(it)
            return true
        }
    }

    return false
}

/**
 * Changes the receiver and returns it, so calls can be chained.
 */
fun JSONObject.merge(json: JSONObject): JSONObject {
    json.keys().forEach {
        // Keys already present are overwritten, and every value is stored as its string form.
        put(it, json.optString(it))
    }
    return this
}


fun Context.changeLocalLanguage(local: String) {

    val displayMetrics = resources.displayMetrics
    val configuration = resources.configuration

    // The code is lowercased first, so "FR" becomes "fr".
    configuration.setLocale(Locale(local.toLowerCase()))

    resources.updateConfiguration(configuration, displayMetrics)
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        applicationContext.createConfigurationContext(configuration)
    } else {
        resources.updateConfiguration(configuration, displayMetrics)
    }
}


/**
 * Hashes the UTF-8 bytes; the 32-byte digest comes out as a 44-character Base64 string.
 */
fun String.sha2(): String {

    val digest = MessageDigest.getInstance("SHA-256")
    digest.update(this.toByteArray(charset("UTF-8")))
    // NO_WRAP keeps line breaks out of the output, so it can be concatenated and hashed again.
    return Base64.encodeToString(digest.digest(), Base64.NO_WRAP)

}

// Hash of phone number, hashed secret and date
fun String.buildPassword(phoneNumber: String, currentDate: String): String {
    // The receiver is hashed first, and its Base64 form is placed between the phone number and the
    // date before the outer hash.
    return "$phoneNumber${this.sha2()}$currentDate".sha2()
}

/**
 * Returns at once; the chosen date arrives later through the LiveData.
 */
fun Context.datePicker(dateFormat: String): MutableLiveData<String> {

    val data = MutableLiveData<String>()
    val newCalendar = Calendar.getInstance()
    val mDatePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                val c = Calendar.getInstance()
                c.set(year, month, day)
                val sdf = SimpleDateFormat(dateFormat)
                val dateTime = sdf.format(c.time)

                // postValue delivers on the main thread, so observers get it safely from the
                // dialog callback.
                data.postValue(dateTime)
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(
            Calendar.DAY_OF_MONTH))

    mDatePickerDialog.setOnCancelListener {
        mDatePickerDialog.cancel()
    }
    mDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, ""){
            _,_ ->
    }
    mDatePickerDialog.datePicker.maxDate = System.currentTimeMillis()

    mDatePickerDialog.show()

    // If the dialog is cancelled, nothing is ever posted and observers see no value.
    return data

}


/**
 * The parent is always passed, so layout params are resolved; when attachToRoot is true the parent
 * is returned instead of the new view.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}


/**
 * A blank key returns "" before any lookup.
 */
fun MutableMap<String, String>.getValueOrEmpty(key: String): String {

    if (key.isBlank()) return ""

    return try {
        // getValue throws on a missing key, and the catch turns that into "".
        getValue(key)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Uses the same input layout as dayOfDateTime and returns the four-digit year.
 */
fun String.year() = android.text.format.DateFormat
        .format("yyyy", SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.FRENCH).parse(this)) as String

fun String.day() = android.text.format.DateFormat
        .format("dd", SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.FRENCH).parse(this)) as String

/**
 * The type check also covers a null service, which counts as no network.
 */
fun Context.isNetworkAvailable(): Boolean {
    val cx = getSystemService(Context.CONNECTIVITY_SERVICE)
    return if (cx is ConnectivityManager) {
        val cm = cx.activeNetworkInfo
        // Without an active network the info is null, which also gives false.
        cm?.isConnected ?: false
    } else false
}

// International prefixes are normalised to a leading 0 before checking for a 10-digit mobile number
fun TextView.isValidPhoneNumber(): Boolean {
    // Every occurrence is replaced, not only a leading one; for example "+212612345678" and
    // "00212612345678" both become "0612345678", which passes.
    val number = text.toString().replace("+212", "0").replace("00212", "0")
    // Requires exactly 10 characters, all forming an integer, starting with "06" or "07".
    return number.length == 10 && (number.toBigIntegerOrNull() != null) && (number.startsWith("06") || number.startsWith("07"))
}

/**
 * The support-library Fragment of this build has no requireView(): the fragment's view, which must exist.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
