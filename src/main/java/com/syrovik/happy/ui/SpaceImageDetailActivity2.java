/*
 * Shows a swipeable gallery of pictures passed as one comma-separated string, starting at a chosen
 * page, without captions. onResume reads "gallryUrl2" and "index" (0 if absent), splits the string
 * into sharePicstrList, and hands that list to a fresh ShareGalleryAdapter on the ViewPager. The
 * page listener's callbacks are empty.
 */
package com.syrovik.happy.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.adapter.ShareGalleryAdapter;

import java.util.ArrayList;

public class SpaceImageDetailActivity2 extends FragmentActivity {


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

    private ShareGalleryAdapter adapter;
    private String sharePicture;
    /**
     * Holds the split parts from the last onResume, and is filled only when the string contained a
     * comma.
     */
    String[] array;
    private ArrayList<String> sharePicstrList = new ArrayList<String>();

    @Override
    protected void onResume() {
        super.onResume();
        sharePicture = getIntent().getStringExtra("gallryUrl2");
        index = getIntent().getIntExtra("index", 0);
        // 每次恢复时重新构建图片列表，避免重复添加
        sharePicstrList.clear();
        // For example, "a.jpg,b.jpg" gives two pages, and "a.jpg,b.jpg," also gives two because
        // String.split drops trailing empty parts. A string without a comma becomes a single page,
        // and a missing extra adds one null entry.
        if (sharePicture != null && sharePicture.contains(",")) {
            array = sharePicture.split(",");
            for (int i = 0; i < array.length; i++) {
                sharePicstrList.add(array[i]);
            }
        } else {
            sharePicstrList.add(sharePicture);
        }
        adapter = new ShareGalleryAdapter(SpaceImageDetailActivity2.this,
                this, sharePicstrList);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(index);
        // The listener is reattached on every resume, but its callbacks do nothing, so page
        // changes have no effect beyond the swipe.
        viewpager.setOnPageChangeListener(myOnPageChangeListener);
    }

    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {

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
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
