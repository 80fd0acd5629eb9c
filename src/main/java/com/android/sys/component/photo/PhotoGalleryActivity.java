/*
 * Full-screen gallery of images given as a list of file paths, opened at a chosen index, with a
 * back control that closes it. start packs the paths and index into the intent, and resloveIntent
 * unpacks them into fields. onCreate builds a PhotoPreviewAdapter from those fields, so
 * resloveIntent must have run before onCreate reaches the adapter.
 */
package com.android.sys.component.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.gallery.SysGallery;
import com.android.syslib.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片Gallery浏览页面
 *
 */

public class PhotoGalleryActivity extends SysFragmentActivity {
    private int                 initIndex = 0;
    private ArrayList<String>   pathList;
    private SysGallery gallery;
    private PhotoPreviewAdapter adapter;

    /**
     * The list is cast to Serializable, so callers must pass a List that is one, such as
     * ArrayList; resloveIntent casts it back to ArrayList.
     */
    public static void start(Context context, List<String> list, int startIndex) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra("initIndex", startIndex);
        intent.putExtra("pathList", (Serializable)list);
        context.startActivity(intent);
    }
    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object obj) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        gallery = (SysGallery)findViewById(R.id.gy);
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter = new PhotoPreviewAdapter(this, pathList, initIndex);
        gallery.setAdapter(adapter);
        // Selects the item before initIndex: a startIndex of 3 selects position 2, while 0 or the
        // -1 default leaves the gallery's own selection.
        if (initIndex > 0) {
            gallery.setSelection(initIndex - 1);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Becomes -1 when the extra is absent, which skips the setSelection call in onCreate.
        initIndex = intent.getIntExtra("initIndex", -1);
        pathList   = (ArrayList<String>)intent.getSerializableExtra("pathList");
    }
}
