/*
 * A titleless dialog with a date picker and a time picker, one of which the type argument can
 * hide. The confirm button builds a Calendar from the adjusted MyClock time with the picked fields
 * set, hands it to the listener if one was given, and dismisses; the other button only dismisses.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lanvitix.jb_clube.R;

import java.util.Calendar;

public class MyDatePickerDialog extends Dialog {
    public enum DATE_PICKER_TYPE{
        DATE_ONLY,
        TIME_ONLY,
        DATE_AND_TIME
    }
    public MyDatePickerDialog(Context context, DATE_PICKER_TYPE dateTimePickerType, MyDatePickerDialogDialog listener) {
        super(context);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null)
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);

        setContentView(R.layout.date_time_picker);

        findViewById(R.id.button15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.button16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker dp;
                TimePicker tp;
                Calendar date;
                dp = findViewById(R.id.datePicker1);
                tp = findViewById(R.id.timePicker1);
                // Starting from MyClock keeps the default time zone and the adjusted milliseconds;
                // only seconds are zeroed, milliseconds are kept.
                date = MyClock.getInstance();

                // A hidden picker is still read, so its current value goes into the result.
                date.set(Calendar.YEAR, dp.getYear());
                // DatePicker months are 0-based like Calendar.MONTH, so no conversion is needed.
                date.set(Calendar.MONTH, dp.getMonth());
                date.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

                date.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                date.set(Calendar.MINUTE, tp.getCurrentMinute());
                date.set(Calendar.SECOND, 0);

                if(listener!=null)
                    listener.onDateTimeChanged(date);

                dismiss();
            }
        });

        switch (dateTimePickerType){
            case DATE_ONLY:
                findViewById(R.id.timePicker1).setVisibility(View.GONE);
                break;
            case TIME_ONLY:
                findViewById(R.id.datePicker1).setVisibility(View.GONE);
                break;
        }

        this.listener = listener;
    }

    /**
     * Limits only the date picker; the time of day is not bounded.
     */
    public void setMaxDate(Calendar maxDate){
        ((DatePicker)findViewById(R.id.datePicker1)).setMaxDate(maxDate.getTimeInMillis());
    }

    private MyDatePickerDialogDialog listener;

    public interface MyDatePickerDialogDialog{
        public void onDateTimeChanged(Calendar date_time);
    }
}
