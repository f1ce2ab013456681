/*
 * Shows one tutorial page: a title, a details text and an image that the shared ImageLoader loads
 * asynchronously. The page data must be handed in through setPageData before the view is created,
 * because onCreateView reads those fields.
 */
package com.garrivia.mexicanrecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivia.mexicanrecipes.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TutorialPageFragment extends Fragment {

    /**
     * URLs of all the tutorial images; position picks this page's entry.
     */
    String[] webpUrls;
    String title, details;
    int position;
    ImageLoader imageLoader;

    /**
     * Must be called before onCreateView; without it, imageLoader and webpUrls are null there.
     */
    public void setPageData(String[] webpUrls, String title, String details, int position, ImageLoader imageLoader) {
        this.webpUrls = webpUrls;
        this.title = title;
        this.details = details;
        this.position = position;
        this.imageLoader = imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        ((TextView) view.findViewById(R.id.tutorial_title)).setText(title);
        ((TextView) view.findViewById(R.id.tutorial_details)).setText(details);
        // displayImage returns at once and sets the image once it has loaded, which is why
        // TutorialTest polls the main looper until the drawable appears.
        imageLoader.displayImage(webpUrls[position], (ImageView) view.findViewById(R.id.tutorial_image));
        return view;
    }
}
