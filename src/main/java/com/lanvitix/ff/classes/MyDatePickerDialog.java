/*
 * Untitled dialog over the date_time_picker layout that joins its date and time pickers into one
 * Calendar. One button just dismisses. The other builds the Calendar, passes it to the listener if
 * one is set, then dismisses. The picker type hides the time or the date picker; DATE_AND_TIME
 * shows both.
 */
package com.lanvitix.ff.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lanvitix.jb_clube.R;

import java.util.Calendar;

public class MyDatePickerDialog extends Dialog {
    private MyDatePickerDialogDialog listener;

    public MyDatePickerDialog(Context context, DATE_PICKER_TYPE pickerType, MyDatePickerDialogDialog listener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);

        setContentView(R.layout.date_time_picker);

        findViewById(R.id.button15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.button16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker datepicker = findViewById(R.id.datePicker1);
                TimePicker timepicker = findViewById(R.id.timePicker1);

                Calendar c = Calendar.getInstance();
                // Starts from the adjusted clock; set() fills year through second, so only the
                // milliseconds keep the clock's value. A hidden picker still supplies its current
                // values.
                c.setTimeInMillis(MyClock.getInstance().getTimeInMillis());
                c.set(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth(), timepicker.getCurrentHour(), timepicker.getCurrentMinute(), 0);

                if (MyDatePickerDialog.this.listener != null)
                    MyDatePickerDialog.this.listener.onDateTimeChanged(c);

                dismiss();
            }
        });

        switch (pickerType) {
            case DATE_ONLY:
                findViewById(R.id.timePicker1).setVisibility(View.GONE);
                break;
            case TIME_ONLY:
                findViewById(R.id.datePicker1).setVisibility(View.GONE);
                break;
        }

        // Assigned after the handlers are built; they read the field at click time, so they still
        // see it.
        this.listener = listener;
    }

    /**
     * Limits only the date picker; the time is not bounded.
     */
    public void setMaxDate(Calendar maxDate) {
        ((DatePicker) findViewById(R.id.datePicker1)).setMaxDate(maxDate.getTimeInMillis());
    }

    public enum DATE_PICKER_TYPE {
        DATE_ONLY, TIME_ONLY, DATE_AND_TIME
    }

    public interface MyDatePickerDialogDialog {
        public void onDateTimeChanged(Calendar dateTime);
    }
}
