/*
 * Shows a swipeable gallery of SellerDetailGallery entries passed in the Intent, starting at a
 * chosen picture, with a caption that follows the current page. Each onResume reads the list under
 * "gallryUrl" and the start position under "index" (0 if absent), builds a new GalleryAdapter for
 * the ViewPager and sets the caption. The page listener then updates the caption on every page
 * change.
 */
package com.syrovik.happy.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.adapter.GalleryAdapter;
import com.syrovik.happy.model.SellerDetailGallery;

import java.util.ArrayList;

public class SpaceImageDetailActivity extends FragmentActivity {
    private ArrayList<SellerDetailGallery> sellerDetailGalleryList;
    private int index;
    private ViewPager viewpager;
    private TextView pictitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiyt_gallery_view);
        viewpager = (ViewPager) findViewById(R.id.gallery_viewpager);
        pictitle = (TextView) findViewById(R.id.pictitle);
    }

    private GalleryAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // The extra must be an ArrayList with an entry at index, because that entry's picTitle is
        // read a few lines below.
        sellerDetailGalleryList = (ArrayList<SellerDetailGallery>) getIntent()
                .getSerializableExtra("gallryUrl");
        index = getIntent().getIntExtra("index", 0);
        adapter = new GalleryAdapter(this, this, sellerDetailGalleryList);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(index);
        pictitle.setText(sellerDetailGalleryList.get(index).picTitle);
        viewpager.setOnPageChangeListener(myOnPageChangeListener);
    }

    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            // index here is the newly selected page, which shadows the field, so the caption
            // always matches the visible picture.
            pictitle.setText(sellerDetailGalleryList.get(index).picTitle);
            Log.e("sellerDetailGalleryList.get(index).picTitle",
                    sellerDetailGalleryList.get(index).picTitle);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, with no fragment or back-stack handling.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
