/*
 * Full-screen image viewer that pages through the paths passed in the "paths" extra. Both start
 * methods pack a list (one item for a single path) into the intent. onCreate builds one
 * ZoomImageView per path and hands both lists to ImagePagerAdapter. Tapping any image or the back
 * button finishes the activity, and finish plays the image_preview_out exit animation.
 */
package com.zenretec.capsule.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenronex.ikk.R;
import com.zenretec.capsule.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大
 *
 */
public class PhotoViewerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Context context;
    private ViewPager viewPager;
    private View backButton;
    private ImagePagerAdapter adapter;

    public static void start(Context context, ArrayList<String> paths) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        context.startActivity(intent);
    }

    public static void start(Context context, String path) {
        // Capacity 1 because exactly one path is added before delegating to the list version.
        ArrayList<String> list = new ArrayList<>(1);
        list.add(path);
        start(context, list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        context = this;
        initViews();
        // Must follow initViews, since setImagePaths fills the adapter created there.
        setImagePaths(getIntent().getStringArrayListExtra("paths"));
        bindListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        adapter = new ImagePagerAdapter(context);
        viewPager.setAdapter(adapter);
    }

    private void bindListeners() {
        viewPager.addOnPageChangeListener(this);
        backButton.setOnClickListener(this);
    }


    private void setImagePaths(ArrayList<String> paths) {
        // With no "paths" extra the adapter is never filled and the pager shows nothing.
        if (paths == null) return;
        List<ZoomImageView> list = new ArrayList<>();
        // init all image views first
        for (int i = 0; i < paths.size(); i++) {
            // Views are created in the same order as the paths, so index i of each list describes
            // the same page.
            ZoomImageView image = new ZoomImageView(context);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            list.add(image);
        }
        adapter.setImages(paths, list);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means the revealed screen appears without animation, while this one
        // leaves with image_preview_out.
        overridePendingTransition(0, R.anim.image_preview_out);
    }

    /**
     * The page-change callbacks are registered but take no action on any page event.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

}
