// Stand-in for SingleDateAndTimePicker's SingleDateAndTimePickerDialog (florent37): the Builder
// chain the app calls; display() shows a day / month / year picker (android DatePickerDialog,
// at the bottom of the screen for bottomSheet()) and hands the chosen date to the Listener;
// close() dismisses it. The display*() switches are accepted; the only combination the app asks
// for (day of month, month, year; no hours or minutes) is what the date picker shows.
package ma.iam.xpi.wallet.lib.external.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private boolean bottomSheet;
        private int sheetHeight;
        private Integer mainColor;
        private Date maxDate;
        private Date defaultDate;
        private Listener listener;
        private DatePickerDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        public Builder bottomSheetHeight(int height) {
            sheetHeight = height;
            return this;
        }

        public Builder mainColor(int color) {
            mainColor = color;
            return this;
        }

        public Builder maxDateRange(Date date) {
            maxDate = date;
            return this;
        }

        public Builder defaultDate(Date date) {
            defaultDate = date;
            return this;
        }

        /**
         * All six display*() flags are ignored here; the library shows or hides each wheel by
         * them, while this stub always shows one date picker for day, month and year.
         */
        public Builder displayMinutes(boolean display) {
            return this;
        }

        public Builder displayHours(boolean display) {
            return this;
        }

        public Builder displayDays(boolean display) {
            return this;
        }

        public Builder displayMonth(boolean display) {
            return this;
        }

        public Builder displayYears(boolean display) {
            return this;
        }

        public Builder displayDaysOfMonth(boolean display) {
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            close();
            final Calendar calendar = Calendar.getInstance();
            if (defaultDate != null) calendar.setTime(defaultDate);
            dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    calendar.set(year, month, dayOfMonth);
                    if (listener != null) listener.onDateSelected(calendar.getTime());
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
            Window window = dialog.getWindow();
            if (bottomSheet && window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight > 0 ? sheetHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            // Only the two dialog buttons take the main colour here, unlike the library, whose
            // main colour also marks the selected values of its wheels.
            if (mainColor != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mainColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mainColor);
            }
        }

        public void close() {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }
}
