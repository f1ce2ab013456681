/* Stand-in for the ReminderDatePicker library, which no registry serves: a view with a date button and a time
   button that open the platform's pickers; each choice is reported to the OnDateSelectedListener. */
package com.simplicityapks.reminderdatepicker.lib;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class ReminderDatePicker extends LinearLayout {

    private final Calendar selected = Calendar.getInstance();
    private final Button dateButton;
    private final Button timeButton;
    private OnDateSelectedListener listener;

    public ReminderDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        dateButton = new Button(context);
        timeButton = new Button(context);
        // Both children are plain buttons, the date button first and the time button second, each
        // opening a platform dialog, whereas the library shows two spinners with preset choices.
        addView(dateButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(timeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        selected.set(year, month, dayOfMonth);
                        select();
                    }
                }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selected.set(Calendar.MINUTE, minute);
                        select();
                    }
                }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), true).show();
            }
        });
        showSelection();
    }

    public Calendar getSelectedDate() {
        return (Calendar) selected.clone();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private void showSelection() {
        dateButton.setText(DateFormat.getDateFormat(getContext()).format(selected.getTime()));
        timeButton.setText(DateFormat.getTimeFormat(getContext()).format(selected.getTime()));
    }

    private void select() {
        showSelection();
        if (listener != null) {
            listener.onDateSelected(getSelectedDate());
        }
    }
}
