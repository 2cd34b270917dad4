/*
 * Wraps java.util.Date with two SimpleDateFormat objects: one parses text into this instant, the
 * other formats other dates, and both start from a "dd/MM/yyyy" pattern at construction. Text
 * comes in through setDate, which parses with the parser and stores the result with setTime.
 * Output goes through the fixed-pattern getters, through toString, or through
 * getFormattedDate(Date), which uses the replaceable display format. setFormat and setParseFormat
 * translate a pattern written with letters such as Y, D, Mi and S into SimpleDateFormat letters
 * before rebuilding a formatter, and only calls made afterwards see the change. A companion object
 * adds an age calculation and a parse-and-print helper.
 */
package ma.iam.xpi.wallet.lib.internal.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class XDate extends Date {
    public static final Companion Companion = new Companion(null);
    /**
     * Date is Serializable, so this fixed id is used instead of one the JVM would compute from the
     * class shape.
     */
    private static final long serialVersionUID = -8972423314623030445L;
    private final String formt;
    private String formattedDateIn;
    private Locale locale;
    /**
     * Read by setDate; it can be replaced through setParser or setParseFormat.
     */
    public DateFormat parser;
    /**
     * Used only by getFormattedDate(Date); the no-argument getters build their own formatters.
     */
    private DateFormat format;

    /**
     * Date's no-argument constructor runs first and sets the current time, so a null or empty
     * string leaves that value in place. A non-empty string that does not match "dd/MM/yyyy" makes
     * setDate throw its ParseException out of this constructor.
     */
    public XDate(String dateString) {
        this.formt = "dd/MM/yyyy";
        this.formattedDateIn = "";
        this.locale = new Locale("en", "EN");
        String pattern = this.formt;
        Locale locale = this.locale;
        if (locale == null) {
            Intrinsics.throwUninitializedPropertyAccessException("locale");
            throw null;
        }
        this.parser = new SimpleDateFormat(pattern, locale);
        String pattern2 = this.formt;
        Locale locale2 = this.locale;
        if (locale2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("locale");
            throw null;
        }
        this.format = new SimpleDateFormat(pattern2, locale2);
        // "dd/MM/yyyy" contains none of the mapped letters, so these calls rebuild both formatters
        // with the same pattern as the ones created just above.
        setFormat(this.formt);
        setParseFormat(this.formt);
        if (dateString != null && !Intrinsics.areEqual((Object) dateString, (Object) "")) {
            setDate(dateString);
        }
    }

    /**
     * A null date stores time 0, which toString later renders as an empty string.
     */
    public XDate(Date date) {
        this.formt = "dd/MM/yyyy";
        this.formattedDateIn = "";
        this.locale = new Locale("en", "EN");
        String pattern = this.formt;
        Locale locale = this.locale;
        if (locale == null) {
            Intrinsics.throwUninitializedPropertyAccessException("locale");
            throw null;
        }
        this.parser = new SimpleDateFormat(pattern, locale);
        String pattern2 = this.formt;
        Locale locale2 = this.locale;
        if (locale2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("locale");
            throw null;
        }
        this.format = new SimpleDateFormat(pattern2, locale2);
        setFormat(this.formt);
        setParseFormat(this.formt);
        setTime(date != null ? date.getTime() : 0L);
    }

    public final void formatting(String format) {
        Intrinsics.checkParameterIsNotNull(format, "format");
    }

    /**
     * Any exception thrown while formatting is swallowed and returned as an empty string.
     */
    public final String getFormattedDate() {
        try {
            Locale locale = this.locale;
            if (locale != null) {
                // Uses its own fixed pattern and leaves the stored display format as it is.
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", locale);
                if (format != null) {
                    String format2 = format.format(this);
                    Intrinsics.checkExpressionValueIsNotNull((Object) format2, "format.format(this as Date)");
                    return format2;
                }
                Intrinsics.throwUninitializedPropertyAccessException("format");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("locale");
            throw null;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null argument yields an empty string instead of throwing.
     */
    public final String getFormattedDate(Date date) {
        // Uses the current display format, as set through setFormat.
        String format = date != null ? this.format.format(date) : "";
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "format.format(date)");
        return format;
    }

    /**
     * Returns only the day, month and year of this instant, or an empty string if formatting
     * fails.
     */
    public final String getFormattedDateIn() {
        try {
            Locale locale = this.locale;
            if (locale != null) {
                // Also a fixed pattern, here date-only; the stored display format is kept.
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy", locale);
                if (format != null) {
                    return format.format(this);
                }
                Intrinsics.throwUninitializedPropertyAccessException("format");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("locale");
            throw null;
        } catch (Exception e) {
            return "";
        }
    }

    public final DateFormat getParser() {
        DateFormat dateFormat = this.parser;
        if (dateFormat != null) {
            return dateFormat;
        }
        Intrinsics.throwUninitializedPropertyAccessException("parser");
        throw null;
    }

    /**
     * A parse failure is rethrown unchanged through sneakyThrow, so callers receive the checked
     * ParseException without a throws clause. SimpleDateFormat parses leniently by default, so
     * out-of-range fields roll over instead of failing: day 32 of month 01 becomes the first day
     * of month 02.
     */
    public final void setDate(String date) {
        try {
            DateFormat dateFormat = this.parser;
            if (dateFormat != null) {
                Date parse = dateFormat.parse(date);
                Intrinsics.checkExpressionValueIsNotNull((Object) parse, "parser.parse(date)");
                setTime(parse.getTime());
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("parser");
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Maps the supported pattern letters onto SimpleDateFormat's own letters.
    public final void setFormat(String format) {
        Intrinsics.checkParameterIsNotNull(format, "format");
        // Worked trace: "DD/MM/YYYY HH24:Mi:SS" becomes "DD/MM/yyyy HH24:Mi:SS", then "DD/MM/yyyy
        // HH:Mi:SS", then "dd/MM/yyyy HH:Mi:SS", then "dd/MM/yyyy HH:mm:SS", and finally
        // "dd/MM/yyyy HH:mm:ss". Only the two-letter "Mi" becomes minutes, so "MM" stays as month,
        // and every "24" is removed even if it was meant as literal text. A pattern that is still
        // invalid makes the SimpleDateFormat constructor throw IllegalArgumentException.
        String regexY = new Regex("Y").replace(format, "y");
        String regex24 = new Regex("24").replace(regexY, "");
        String regexD = new Regex("D").replace(regex24, "d");
        String regexM = new Regex("Mi").replace(regexD, "mm");
        String regexS = new Regex("S").replace(regexM, "s");
        Locale locale = this.locale;
        if (locale != null) {
            this.format = new SimpleDateFormat(regexS, locale);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("locale");
            throw null;
        }
    }

    /**
     * Installs the given formatter as it is, skipping the letter mapping.
     */
    public final void setFormat(DateFormat format) {
        Intrinsics.checkParameterIsNotNull(format, "format");
        this.format = format;
    }

    public final void setFormattedDateIn(String str) {
        this.formattedDateIn = str;
    }

    /**
     * Applies the same letter mapping as setFormat but replaces the parser. This changes how later
     * setDate calls read text; the current time value is not parsed again.
     */
    public final void setParseFormat(String format) {
        Intrinsics.checkParameterIsNotNull(format, "format");
        String regexY = new Regex("Y").replace(format, "y");
        String regex24 = new Regex("24").replace(regexY, "");
        String regexD = new Regex("D").replace(regex24, "d");
        String regexM = new Regex("Mi").replace(regexD, "mm");
        String regexS = new Regex("S").replace(regexM, "s");
        Locale locale = this.locale;
        if (locale != null) {
            this.parser = new SimpleDateFormat(regexS, locale);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("locale");
            throw null;
        }
    }

    public final void setParser(DateFormat dateFormat) {
        Intrinsics.checkParameterIsNotNull(dateFormat, "<set-?>");
        this.parser = dateFormat;
    }

    @Override
    public String toString() {
        // An instant of exactly zero, as set from a null Date, prints as an empty string; any
        // other value uses the date-and-seconds pattern.
        return getTime() == 0 ? "" : getFormattedDate();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Static singleton reached as XDate.Companion, holding helpers that need no XDate instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns -1 for a birth date later than now. Otherwise it returns the year difference,
         * minus one when this year's birthday has not yet come. For example, someone born on the
         * 15th of a month and checked on the 10th of that month 24 years later gets 23.
         */
        public final int getAge(Date dateOfBirth) {
            Intrinsics.checkParameterIsNotNull(dateOfBirth, "dateOfBirth");
            Calendar today = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(dateOfBirth);
            if (dob.after(today)) {
                return -1;
            }
            int year1 = today.get(1);
            int year2 = dob.get(1);
            int age = year1 - year2;
            // Compares month (2), then day of month (5), so a leap day does not shift the birthday.
            if (today.get(2) < dob.get(2) || (today.get(2) == dob.get(2) && today.get(5) < dob.get(5))) {
                age--;
            }
            return age;
        }

        /**
         * Parses month-first text with the default locale and prints the result to standard
         * output. A parse failure prints a stack trace and the method returns normally; it returns
         * nothing either way.
         */
        public final void toDateTime(String dateStr) {
            Intrinsics.checkParameterIsNotNull(dateStr, "dateStr");
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            try {
                Date parse = sdf.parse(dateStr);
                System.out.println("Date ->" + parse);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
