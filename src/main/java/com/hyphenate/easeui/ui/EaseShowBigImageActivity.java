/*
 * Builds a full-screen black ImageView in code, loads the URL from the intent extra into it with
 * Glide, and finishes the activity when the image is tapped; startActivity is the entry point that
 * packs that extra into the intent.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows one image full screen; a tap closes it.
 */
public class EaseShowBigImageActivity extends Activity {
    /**
     * Intent key written by startActivity and read in onCreate; both sides must use the same
     * string or no image loads.
     */
    private static final String EXTRA_URL = "remotepath";

    /**
     * Opens the image at url; the thumbnail view is the one the user tapped.
     */
    public static void startActivity(ImageView thumbnail, Activity activity, String url) {
        Intent intent = new Intent(activity, EaseShowBigImageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(image);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without the extra, the screen stays a blank black view that still closes on tap.
        if (url != null) {
            Glide.with(this).load(url).into(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
