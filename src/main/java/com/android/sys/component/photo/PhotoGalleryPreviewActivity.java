/*
 * Pages through a list of image paths and lets the user mark or unmark the shown image, up to a
 * limit, then return the marked set. onCreate reads the paths, the already-selected paths, a start
 * position and the limit from the intent. Each gallery selection records currentIndex and
 * refreshes the select marker and the complete button, and toggleSelection edits selectedList for
 * that index. The complete button posts the edited list as an
 * ImgMultiSelectActivity.PhotoPreviewEvent and closes the page.
 */
package com.android.sys.component.photo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.gallery.SysGallery;
import com.android.sys.component.j.ToastHelper;
import com.android.syslib.R;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 图片Gallery浏览页面
 *
 */

public class PhotoGalleryPreviewActivity extends SysFragmentActivity {
    private ArrayList<String>   pathList;
    private ArrayList<String>   selectedList;
    private SysGallery gallery;
    private PhotoPreviewAdapter adapter;
    private TextView selectStateText;
    private TextView completeText;
    private ImageView selectStateImage;
    /**
     * Start position from the intent; onCreate selects the item just before it.
     */
    private int                 position = 0;
    /**
     * Index of the item last reported by onItemSelected; toggleSelection acts on the path at this
     * index.
     */
    private int currentIndex = 0;
    /**
     * Upper bound on selectedList's size; it is 0 when the extra is absent, which rejects every
     * new selection.
     */
    private int maxCount = 0;
    /**
     * Attached to the complete button only while selectedList is non-empty, so an empty selection
     * cannot be posted.
     */
    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new ImgMultiSelectActivity.PhotoPreviewEvent(selectedList));
            finish();
        }
    };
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
        setContentView(R.layout.activity_photo_preview);
        Intent intent           = getIntent();
        // Both lists must be present, since the listeners below call methods on them without null
        // checks.
        pathList                = (ArrayList<String>)intent.getSerializableExtra("pathList");
        selectedList            = (ArrayList<String>)intent.getSerializableExtra("selected");
        position                = intent.getIntExtra("position",0);
        maxCount                = intent.getIntExtra("maxCount",0);
        gallery                 = (SysGallery)findViewById(R.id.gy);
        selectStateText         = (TextView) findViewById(R.id.select_state);
        completeText            = (TextView) findViewById(R.id.complete);
        selectStateImage        = (ImageView) findViewById(R.id.select_state_pic);

        adapter = new PhotoPreviewAdapter(this, pathList, position);
        gallery.setAdapter(adapter);
        // A position of 4 selects item 3, while 0 leaves the gallery's own selection.
        if (position > 0) {
            gallery.setSelection(position - 1);
        }
        selectStateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection();
            }
        });
        selectStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection();
            }
        });

        // Keeps currentIndex in step with the shown item and redraws the marker from whether its
        // path is already in selectedList, along with the complete button's count, colour and
        // listener.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentIndex = position;
                String path = pathList.get(position);
                // indexOf compares with equals, so a path matches by its string value.
                if (selectedList.indexOf(path) != -1) {
                    selectStateText.setTextColor(getColorBase(R.color.textColorBlue));
                    selectStateText.setText(R.string.photo_cancel_select);
                    selectStateImage.setImageResource(R.drawable.xuan);
                } else {
                    selectStateText.setTextColor(Color.WHITE);
                    selectStateText.setText(R.string.photo_select);
                    selectStateImage.setImageResource(R.drawable.weixuan);
                }
                // With 3 selected paths, the button shows the complete text followed by "( 3 )".
                completeText.setText(getText(R.string.photo_complete) + "( " + selectedList.size() + " )");
                completeText.setTextColor(selectedList.size() > 0 ? getResources().getColor(R.color.textColorBlue) : getResources().getColor(R.color.textColorHint));
                completeText.setOnClickListener(selectedList.size() > 0 ? completeClickListener : null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    public void resloveIntent(Intent intent) {
        // onCreate reads the intent again and overwrites position and pathList, using the keys
        // "position" and "pathList".
        position = intent.getIntExtra("initIndex", -1);
        pathList   = (ArrayList<String>)intent.getSerializableExtra("pathList");
    }

    /**
     * Flips the state of the path at currentIndex: a selected path is removed, and an unselected
     * one is added unless the limit is reached. The marker and the complete button are then
     * redrawn to match.
     */
    private void toggleSelection() {
        String path = pathList.get(currentIndex);
        if (selectedList.indexOf(path) != -1) {
            selectedList.remove(path);
            selectStateText.setTextColor(Color.WHITE);
            selectStateText.setText(R.string.photo_select);
            selectStateImage.setImageResource(R.drawable.weixuan);

        }else {
            // With maxCount 9 and 9 paths chosen, the tenth tap shows a toast and returns before
            // anything is redrawn, leaving the list unchanged.
            if (selectedList != null && selectedList.size() >= maxCount) {
                ToastHelper.showInContext(this, "最多选择" + maxCount + "张", 1000);
                return;
            } else {
                selectedList.add(path);
            }
            selectStateText.setTextColor(getColorBase(R.color.textColorBlue));
            selectStateText.setText(R.string.photo_cancel_select);
            selectStateImage.setImageResource(R.drawable.xuan);

        }
        completeText.setText(getText(R.string.photo_complete) + "( " + selectedList.size() + " )");
        completeText.setTextColor(selectedList.size() > 0 ? getResources().getColor(R.color.textColorBlue) : getResources().getColor(R.color.textColorHint));
        // Removing the last path drops the listener, so the button stops responding until
        // something is selected again.
        completeText.setOnClickListener(selectedList.size() > 0 ? completeClickListener : null);
    }
}
