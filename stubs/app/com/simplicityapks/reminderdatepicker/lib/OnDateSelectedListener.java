/* Stand-in for the ReminderDatePicker library, which no registry serves: see ReminderDatePicker. */
package com.simplicityapks.reminderdatepicker.lib;

import java.util.Calendar;

public interface OnDateSelectedListener {
    void onDateSelected(Calendar date);
}
