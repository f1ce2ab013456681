/*
 * Robolectric tests of the meal planner that MainActivity shows. They cover picking a date and
 * time, naming the plan, the cover image chosen from the name or the hour, saving by tapping the
 * card, and the reminder alarm and notification that follow. The helpers drive the real views:
 * pick goes through both dialogs, type fills the name field, and save taps the card and reads any
 * Snackbar.
 */
package com.garrivia.mexicanrecipes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivia.mexicanrecipes.Activities.MainActivity;
import com.garrivia.mexicanrecipes.helpers.MealPlanStore;
import com.garrivia.mexicanrecipes.model.RecipeModel;
import com.simplicityapks.reminderdatepicker.lib.ReminderDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MealPlannerTest {

    /**
     * Also used by NowCardTest, StartApp and TutorialTest. setup() runs create, start and resume,
     * so MainActivity's first-start effects, the tutorial and the auth code request, happen here
     * too.
     */
    static MainActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("recipe", new RecipeModel("Chicken enchiladas", "101", "assets://tutorial_1.png"));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void pick(MainActivity activity, Calendar date) {
        // Child 0 of the picker is its date button and child 1 its time button.
        ViewGroup picker = activity.findViewById(R.id.reminder_picker_1);
        picker.getChildAt(0).performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dateDialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's callback reach the picker's listener before the next step reads
        // the screen.
        shadowOf(getMainLooper()).idle();
        picker.getChildAt(1).performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void type(MainActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.event_name_edittext)).setText(name);
    }

    private static int cover(MainActivity activity) {
        // Compares by the resource id Robolectric records for the drawable, not by pixels.
        return shadowOf(((ImageView) activity.findViewById(R.id.planner_cover_image)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the card and returns the Snackbar's text, or null when none shows. */
    private static String save(MainActivity activity) {
        // Idling first lets anything posted by the click, such as showing a Snackbar, run before
        // the view tree is searched.
        activity.findViewById(R.id.card_view).performClick();
        shadowOf(getMainLooper()).idle();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }

    @Test
    public void savedPlanRemindsAnHourBeforeAndOpensTheApp() throws Exception {
        MainActivity activity = start();
        // Tomorrow at 19:30:00.000. Seconds and milliseconds are zeroed so the expected trigger
        // time can be computed exactly.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.HOUR_OF_DAY, 19);
        date.set(Calendar.MINUTE, 30);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        pick(activity, date);
        type(activity, "Birthday brunch");
        // "Birthday" in the name expects the birthday cover even though the hour is in the
        // evening.
        assertEquals(R.drawable.planner_bday_shadow, cover(activity));
        // A successful save shows no Snackbar and closes the activity.
        assertEquals(null, save(activity));
        assertTrue(activity.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 3600000 ms is one hour, so for 19:30 tomorrow the alarm must be set for 18:30 tomorrow.
        assertEquals(date.getTimeInMillis() - 3600000, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent delivers its broadcast; after the looper idles, the
        // test expects notification 1 with the plan's name as its title.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Birthday brunch", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void refusesAnEmptyNameAndOneSavedBefore() {
        MainActivity activity = start();
        // With no name typed, the save is refused with the planner_name_empty message and the
        // activity stays open.
        assertEquals(activity.getString(R.string.planner_name_empty), save(activity));
        type(activity, "Mom's dinner, late");
        // Saved with an apostrophe and a comma, so the next start exercises the stripped
        // comparison in MealPlanStore.hasPlan.
        save(activity);
        assertTrue(activity.isFinishing());

        MainActivity again = start();
        // The same name without the apostrophe and comma must count as a duplicate, so this second
        // activity stays open.
        type(again, "Moms dinner late");
        assertEquals(again.getString(R.string.planner_exists), save(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void planKeepsThePreselectedDateWhenNoneIsPicked() {
        MainActivity activity = start();
        // Read before any save: when the pickers are never used, the stored plan must hold exactly
        // this date.
        Calendar preselected = ((ReminderDatePicker) activity.findViewById(R.id.reminder_picker_1)).getSelectedDate();
        type(activity, "Taco night");
        save(activity);
        Cursor plan = new MealPlanStore(activity).getReadableDatabase().rawQuery("SELECT date, time FROM mealplans", null);
        assertTrue(plan.moveToFirst());
        // The date and time columns are expected as dd/MM/yy and HH:mm, joined here by a space to
        // compare with the formatted preselected moment.
        assertEquals(new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ENGLISH).format(preselected.getTime()), plan.getString(0) + " " + plan.getString(1));
    }

    @Test
    public void coverFollowsTheNameElseTheHour() {
        MainActivity activity = start();
        type(activity, "BBQ in the garden");
        // "BBQ" in the name expects the barbecue cover.
        assertEquals(R.drawable.planner_bbq_party, cover(activity));
        type(activity, "Family meal");
        // A name with no keyword is expected to give the lunch cover at the preselected time.
        assertEquals(R.drawable.planner_lunch, cover(activity));
        type(activity, "Taco night");
        Calendar morning = Calendar.getInstance();
        // Only the hour changes; the minutes keep the current time's value, and 9 in the morning
        // expects the morning cover.
        morning.set(Calendar.HOUR_OF_DAY, 9);
        pick(activity, morning);
        assertEquals(R.drawable.planner_morning, cover(activity));
    }
}
