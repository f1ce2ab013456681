/*
 * Shows a form for scheduling the recipe passed in the "recipe" argument as a named meal at a
 * chosen date and time. The date picker and the name field both update a cover image, chosen from
 * keywords in the lowercased name or, when no keyword matches, from the hour. Tapping the card
 * checks the name, stores the plan through MealPlanStore, and sets an alarm one hour before the
 * chosen time. It then reports the plan over HTTP and to analytics and goes back. The listeners
 * and the notification helpers share the calendar, eventDate and eventTime fields.
 */
package com.garrivia.mexicanrecipes.OtherFragments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.mexicanrecipes.Activities.MainActivity;
import com.garrivia.mexicanrecipes.NotificationPublisher;
import com.garrivia.mexicanrecipes.R;
import com.garrivia.mexicanrecipes.helpers.AppState;
import com.garrivia.mexicanrecipes.helpers.MealPlanStore;
import com.garrivia.mexicanrecipes.model.RecipeModel;
import com.simplicityapks.reminderdatepicker.lib.OnDateSelectedListener;
import com.simplicityapks.reminderdatepicker.lib.ReminderDatePicker;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MealPlannerFragment extends Fragment {

    /**
     * Static, so the loaded typeface is shared by every instance and outlives any one fragment.
     */
    public static Typeface typeface;
    MealPlanStore planDb ;
    RecipeModel recipe;
    /**
     * eventDate and eventTime use the formats dd/MM/yy and HH:mm. eventName holds the lowercased
     * text of the name field and starts empty, so the keyword checks never see null.
     */
    String eventDate, eventTime, eventName="";
    ReminderDatePicker datePicker;
    /**
     * The last picked date and time. scheduleNotification moves it back an hour in place.
     */
    Calendar calendar;
    ImageView coverImage;
    AppState appState;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mealplanner_popup,container,false);
        getActivity().setTitle(getString(R.string.schedule_meal_plan));
        try {
            // getArguments() must hold a RecipeModel under "recipe". If this fails, the outer
            // catch skips the rest of the setup and the view is returned unwired.
            recipe = (RecipeModel) getArguments().getSerializable("recipe");
            try{
                // Reuses the host's AppState when the host is MainActivity. Any other host makes
                // the cast throw, and a new AppState is built instead.
                appState = ((MainActivity)getActivity()).appState;
            }catch (Exception e){
                appState = new AppState(getActivity(),null);
            }
            planDb = new MealPlanStore(getActivity());
            final EditText eventNameEditText = (EditText) view.findViewById(R.id.event_name_edittext);
            datePicker = (ReminderDatePicker)view.findViewById(R.id.reminder_picker_1);

            final TextView eventNameText = (TextView) view.findViewById(R.id.event_name_text);
            coverImage = (ImageView)view.findViewById(R.id.planner_cover_image);
            eventNameText.setTypeface(loadTypeface(getActivity()));
            final CardView cardView = (CardView)view.findViewById(R.id.card_view);
            eventNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            // Reads the picker's initial value so that calendar, eventDate and eventTime are set
            // even if the user never changes the date.
            calendar = datePicker.getSelectedDate();
            eventTime = timeFormat.format(calendar.getTime());
            eventDate = dateFormat.format(calendar.getTime());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            // Hour bands: before 11 shows the morning image, 11 to 15 shows lunch, and 16 or later
            // shows dinner. For example, 14:30 gives hour 14 and the lunch image.
            if(hour < 11){
                coverImage.setImageResource(R.drawable.planner_morning);
            }else if(hour < 16){
                coverImage.setImageResource(R.drawable.planner_lunch);
            }else if(hour >= 16){
                coverImage.setImageResource(R.drawable.planner_dinner);
            }
            datePicker.setOnDateSelectedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(Calendar date) {
                    calendar = date;
                    eventTime = timeFormat.format(date.getTime());
                    eventDate = dateFormat.format(date.getTime());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);

                    // Keyword groups are tested in order and the first match wins, so a name such
                    // as "birthday dinner" shows the birthday image. Matching is by substring on
                    // the lowercased name.
                    if(eventName.contains("birthday") || eventName.contains("anniversary") || eventName.contains("wedding") || eventName.contains("get together")){
                        coverImage.setImageResource(R.drawable.planner_bday_shadow);
                    }else if(eventName.contains("party") || eventName.contains("bbq") || eventName.contains("barbecue") || eventName.contains("barbeque") || eventName.contains("fun")){
                        coverImage.setImageResource(R.drawable.planner_bbq_party);
                    }else if(eventName.contains("morning") || eventName.contains("wake up") || eventName.contains("early") || eventName.contains("breakfast") || eventName.contains("starter")){
                        coverImage.setImageResource(R.drawable.planner_morning);
                    }else if(eventName.contains("dinner") || eventName.contains("supper") || eventName.contains("date")){
                        coverImage.setImageResource(R.drawable.planner_dinner);
                    }else if(eventName.contains("lunch") || eventName.contains("meal") || eventName.contains("family")){
                        coverImage.setImageResource(R.drawable.planner_lunch);
                    }else {

                        // Only here, when the name holds no keyword, does the newly picked hour
                        // decide the image.
                        if(hour < 11){
                            coverImage.setImageResource(R.drawable.planner_morning);
                        }else if(hour < 16){
                            coverImage.setImageResource(R.drawable.planner_lunch);
                        }else if(hour >= 16){
                            coverImage.setImageResource(R.drawable.planner_dinner);
                        }
                    }

                }
            });


            eventNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    eventNameText.setText(eventNameEditText.getText().toString());
                    // Lowercasing lets the keyword checks match names typed in any case. The date
                    // listener reads this field later.
                    eventName = eventNameEditText.getText().toString().toLowerCase();

                    // Uses the same keyword order as the date listener but has no hour fallback,
                    // so a name without keywords keeps whatever image was shown last.
                    if(eventName.contains("birthday") || eventName.contains("anniversary") || eventName.contains("wedding") || eventName.contains("get together")){
                        coverImage.setImageResource(R.drawable.planner_bday_shadow);
                    }else if(eventName.contains("party") || eventName.contains("bbq") || eventName.contains("barbecue") || eventName.contains("barbeque") || eventName.contains("fun")){
                        coverImage.setImageResource(R.drawable.planner_bbq_party);
                    }else if(eventName.contains("morning") || eventName.contains("wake up") || eventName.contains("early") || eventName.contains("breakfast") || eventName.contains("starter")){
                        coverImage.setImageResource(R.drawable.planner_morning);
                    }else if(eventName.contains("dinner") || eventName.contains("supper") || eventName.contains("date")){
                        coverImage.setImageResource(R.drawable.planner_dinner);
                    }else if(eventName.contains("lunch") || eventName.contains("meal") || eventName.contains("family")){
                        coverImage.setImageResource(R.drawable.planner_lunch);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apostrophes and commas are stripped before the checks, so a name made only
                    // of them counts as empty. The duplicate check uses this stripped name, while
                    // addPlan receives the text as typed.
                    String name = eventNameEditText.getText().toString().replace("'","").replace(",","");
                    if(!name.equals("")){
                        // The store is opened here and closed in both branches below, before any
                        // later step can throw.
                        planDb.open();
                        if(!planDb.hasPlan(name)){
                            planDb.addPlan(eventNameEditText.getText().toString(),recipe.getName(),recipe.getCode(),eventDate,eventTime,recipe.getImageUrl());
                            planDb.close();
                            try {
                                // The plan is already stored when the alarm is set, so a failure
                                // here is only printed and the remaining steps still run.
                                scheduleNotification(buildNotification("Planned meal is up in 1 Hour",eventNameEditText.getText().toString()),5000);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Set only after a plan is stored. Duplicate or empty names leave it
                            // unchanged.
                            AppState.mealPlanUpdated = true;
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("planner title", eventNameEditText.getText().toString());
                            try {
                                // The event name and time are URL-encoded, while eventDate and the
                                // recipe code are appended as they are, followed by the common
                                // parameters from AppState.
                                String mealPlanUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT)) + "&mealplanner&event=" +
                                        URLEncoder.encode(eventNameEditText.getText().toString()) + "&eventdate=" + eventDate + "&eventtime="
                                        + URLEncoder.encode(eventTime) + "&code=" + recipe.getCode() + "&ingredients=1" + appState.getCommonParams();
                                appState.requestUrl(mealPlanUrl);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                AppState.trackEvent("MealPlanner", "New mealplan created", eventNameEditText.getText().toString() + " #" + recipe.getCode(),false);
                                FlurryAgent.logEvent("Meal planner created", articleParams);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                // Leaves the planner once the plan is saved, returning to the
                                // previous screen.
                                getActivity().onBackPressed();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            // Closed here too, so a duplicate name does not leave the store open.
                            planDb.close();
                            Snackbar.make(v,getString(R.string.planner_exists), Snackbar.LENGTH_LONG).show();
                        }
                    }else {
                        Snackbar.make(v,getString(R.string.planner_name_empty), Snackbar.LENGTH_LONG).show();
                    }


                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            // Runs outside the setup try, so it still logs when setup failed. A null recipe then
            // throws and is caught here.
            AppState.trackEvent("MealPlanner", "Mealplanner page loaded", recipe.getName()+" #" + recipe.getCode(),true);
            FlurryAgent.logEvent("Add to Meal Planner Page");
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }


    /**
     * The time parameter carries the body text, shown both as the content text and as the expanded
     * text. Tapping opens MainActivity with a deep link, the event name as the tag and the picked
     * hour in the message.
     */
    private Notification buildNotification(String time, String eventName) {
        Notification notification = null;
        // Below Jelly Bean nothing is built and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent notificationAction = new Intent(getActivity(), MainActivity.class);
            notificationAction.putExtra("deeplinkURL", "recipes.example/mealplan");
            notificationAction.putExtra("message",eventName + " Time: "+calendar.get(Calendar.HOUR_OF_DAY));
            notificationAction.putExtra("tag", eventName);
            notificationAction.putExtra("notifyID",112);
            // With request code 0 and FLAG_UPDATE_CURRENT, each new notification's tap intent
            // replaces the extras of the previous one.
            PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, notificationAction,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(getActivity())
                    .setContentTitle(eventName)
                    .setContentIntent(contentIntent)
                    .setContentText(time)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.plan)
                    .setAutoCancel(true);

            notification = new Notification.BigTextStyle(builder)
                    .bigText(time).build();
            // Sound and vibration come from the device defaults.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        return notification;
    }

    public static Typeface loadTypeface(Context context) {
        // Cache the typeface so it is created only once
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }
        return typeface;
    }

    private void scheduleNotification(Notification notification, int delay) {

        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        notificationIntent.putExtra("notification-id", 1);
        notificationIntent.putExtra("notification", notification);

        // The millisecond time cast to int gives each plan its own request code, so a new alarm
        // does not replace an earlier pending one.
        int requestID = (int) System.currentTimeMillis();

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                requestID,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        // Fire one hour before the planned time
        calendar.add(Calendar.HOUR_OF_DAY,-1);
        // The subtraction changes the shared calendar. For a meal picked at 19:30, the alarm fires
        // at 18:30 and calendar now reads 18:30. RTC_WAKEUP wakes the device at that wall-clock
        // time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onResume() {
        try{
            // Restores the title when the fragment returns to the foreground, since another screen
            // may have changed it in between.
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onResume();
    }
}
