/*
 * Starts the app. It sets up the shared preferences and the image loader, then shows a
 * MealPlannerFragment for the recipe carried in the launching intent. On a first start it also
 * opens the tutorial slider. While the nowCardUpdated preference is unset, it passes the device's
 * ANDROID_ID to ResponseHandler.requestAuthCode.
 */
package com.garrivia.mexicanrecipes.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.garrivia.mexicanrecipes.NowCard.ResponseHandler;
import com.garrivia.mexicanrecipes.OtherFragments.MealPlannerFragment;
import com.garrivia.mexicanrecipes.OtherFragments.Tutorial_Slider;
import com.garrivia.mexicanrecipes.R;
import com.garrivia.mexicanrecipes.helpers.AppState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainActivity extends AppCompatActivity {

    public AppState appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the prefs reads below: constructing AppState is what assigns the static
        // AppState.prefs, here the file named after the package because prefsName is null.
        appState = new AppState(this, null);
        setContentView(R.layout.activity_main);
        // The loader is a process-wide singleton, so it is initialised only once, even when the
        // activity is created again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }

        // Only on a fresh start: after recreation the fragment manager restores the planner it
        // already holds, and adding another would put a second planner in the container.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The extra is passed on as it comes; an intent without a recipe gives the fragment a
            // null argument.
            args.putSerializable("recipe", getIntent().getSerializableExtra("recipe"));
            Fragment planner = new MealPlannerFragment();
            planner.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, planner).commit();
        }

        if (!AppState.prefs.getBoolean("tutorialShown", false)) {
            // The flag is written before the tutorial starts, so later starts skip it even if the
            // tutorial is left early.
            AppState.prefs.edit().putBoolean("tutorialShown", true).apply();
            startActivity(new Intent(this, Tutorial_Slider.class));
        }
        // Nothing here sets this flag, so the request is made again on each create until
        // nowCardUpdated is stored as true.
        if (!AppState.prefs.getBoolean("nowCardUpdated", false)) {
            ResponseHandler.requestAuthCode(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }
}
