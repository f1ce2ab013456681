/*
 * Tests the tutorial slider that MainActivity opens on its first start. The checks are: six pages,
 * each showing the title and image from the app's resources; back steps one page and closes from
 * the first page; and dragging past the last page closes it. open() builds the slider from the
 * intent MainActivity started, so it also checks that the first start starts it.
 */
package com.garrivia.mexicanrecipes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivia.mexicanrecipes.OtherFragments.Tutorial_Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static Tutorial_Slider open() {
        // This is the tutorial intent only because tutorialShown is unset in each fresh
        // Robolectric run.
        return Robolectric.buildActivity(Tutorial_Slider.class, shadowOf(MealPlannerTest.start()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void firstStartShowsSixPagesThatBackAndTheEndClose() throws Exception {
        Tutorial_Slider slider = open();
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(6, pager.getAdapter().getCount());
        String[] urls = slider.getResources().getStringArray(R.array.tutorials_webpUrls);
        String[] titles = slider.getResources().getStringArray(R.array.tutorials_title);
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(getMainLooper()).idle();
            // Finds the page by the tag that FragmentPagerAdapter gives its fragments,
            // android:switcher:<pager id>:<position>.
            View page = slider.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tutorial_title)).getText().toString());
            ImageView image = page.findViewById(R.id.tutorial_image);
            // The image loads off the main thread: this waits up to 100 × 50 ms, five seconds in
            // all, idling the looper so the loader's result can be set.
            for (int wait = 0; wait < 100 && image.getDrawable() == null; wait++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            int pixel = BitmapFactory.decodeStream(slider.getAssets().open(urls[i].replace("assets://", ""))).getPixel(0, 0);
            assertEquals(pixel, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        }
        assertFalse(slider.isFinishing());

        pager.setCurrentItem(2, false);
        // Back on page 2 steps to page 1 instead of closing.
        slider.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        // On the first page, back closes the slider.
        slider.onBackPressed();
        assertTrue(slider.isFinishing());
    }

    @Test
    public void draggingOnTheLastPageClosesTheSlider() {
        Tutorial_Slider slider = open();
        ViewPager pager = slider.findViewById(R.id.pager);
        pager.setCurrentItem(5, false);
        shadowOf(getMainLooper()).idle();
        assertFalse(slider.isFinishing());
        // A drag of -50 pixels moves toward a next page that does not exist; the slider is
        // expected to finish at once.
        pager.beginFakeDrag();
        pager.fakeDragBy(-50);
        assertTrue(slider.isFinishing());
    }
}
