/*
 * Runs a full-screen, six-page swipe tutorial whose pages take their image URLs, titles and
 * details from string-array resources. Back steps to the previous page and only leaves the
 * activity from the first page. Dragging on the last page closes the tutorial. Each page is a
 * TutorialPageFragment built by the inner adapter from the arrays and the shared ImageLoader.
 */
package com.garrivia.mexicanrecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.mexicanrecipes.R;

public class Tutorial_Slider extends FragmentActivity {

    private ViewPager viewPager;
    private PagerAdapter adapter;
    String[] webpUrls;
    String[] details;
    String[] titles;
    ImageLoader imageLoader;
    /**
     * The latest ViewPager scroll state, updated by the page listener and read in onPageScrolled
     * to tell a user drag from a settling scroll.
     */
    int scrollState;

    @Override
    public void onBackPressed() {
        // On the first page, back leaves the activity. Otherwise it steps back one page, for
        // example from index 3 to index 2.
        if (viewPager.getCurrentItem() == 0) {
            try{
                super.onBackPressed();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features must be requested before setContentView, which is why these calls
            // come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.activity_tutorial__slider);
        // Gets the ImageLoader singleton, which is handed to every page.
        imageLoader = ImageLoader.getInstance();
        webpUrls = getResources().getStringArray(R.array.tutorials_webpUrls);
        titles = getResources().getStringArray(R.array.tutorials_title);
        details = getResources().getStringArray(R.array.tutorials_details);

        try {
            FlurryAgent.logEvent("Import tutorial");
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new SlidesAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolling on the last page closes the tutorial
                if(position==5 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // position is the leftmost visible page, so position 5 while
                    // SCROLL_STATE_DRAGGING means the user is dragging on the last of the six
                    // pages.
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;

            }
        });
    }

    private class SlidesAdapter extends FragmentPagerAdapter {
        public SlidesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet, and keeps the fragments it has created.
            TutorialPageFragment f = new TutorialPageFragment();
            f.setPageData(webpUrls, titles[position],details[position],position,imageLoader);

            return f;
        }

        @Override
        public int getCount() {
            // Fixed at six, so the titles and details arrays need at least six entries, or getItem
            // throws for the missing positions.
            return 6;
        }
    }
}
