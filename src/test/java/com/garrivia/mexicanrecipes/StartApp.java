/*
 * Holds no assertions, so it passes whenever MainActivity starts. The printout walks the decor
 * view depth-first, each view's line before its children's, adding two spaces of indent per level.
 */
package com.garrivia.mexicanrecipes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.mexicanrecipes.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (see README): launches MainActivity with a recipe and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = MealPlannerTest.start();
        System.out.println("MainActivity: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * EditText and Button extend TextView, so their text and hint are printed too. For example, a
     * TextView two levels below the decor view showing Tacos prints six spaces, then TextView
     * "Tacos".
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
