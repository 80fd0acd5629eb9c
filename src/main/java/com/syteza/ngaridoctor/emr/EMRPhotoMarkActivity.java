/*
 * Shows a grid of picked photo paths, each with delete, and a grid of document type names from
 * which the user picks one type for the whole batch. The path list, a count and a starting index
 * arrive through the intent and go to PhotoGridAdapter, and the index also preselects a type. Done
 * posts a PhotoMarkEvent with the remaining paths and the chosen type, while Cancel just closes.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.syteza.ngaridoctor.emr.data.GridTextAdapter;
import com.syteza.ngaridoctor.emr.data.PhotoGridAdapter;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.patient.R;
import com.ypy.eventbus.EventBus;

import eh.entity.cdr.Otherdoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/emr/photomark")
public class EMRPhotoMarkActivity extends SysFragmentActivity {

    private ArrayList<String> pathList;
    private GridView photoGrid;
    private GridView typeGrid;
    private PhotoGridAdapter photoAdapter;
    private GridTextAdapter typeAdapter;
    private int totalCount;
    private int currentIndex;
    /**
     * Index into Otherdoc.mDocTypeDic; it starts at the first type unless currentIndex changes it
     * in setupTypeGrid.
     */
    private int selectedType = 0;

    /**
     * Puts the list under "pathList", and resloveIntent casts it back to ArrayList, so callers
     * should pass an ArrayList. The key "curretIndex" is spelled the same way here and in
     * resloveIntent, and the two must stay matched.
     */
    public static void start(Context context, List<String> mList, int count, int curretIndex) {
        Intent intent = new Intent(context, EMRPhotoMarkActivity.class);
        intent.putExtra("pathList", (Serializable) mList);
        intent.putExtra("count", count);
        intent.putExtra("curretIndex", curretIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_emr_photo_mark, R.id.topbar_fragment, -1);
        setupPhotoGrid();
        setupTypeGrid();
    }

    private void setupPhotoGrid() {
        photoGrid = (GridView) findViewById(R.id.gridView1);
        photoAdapter = new PhotoGridAdapter(this, pathList, deleteListener, totalCount, currentIndex);
        photoGrid.setAdapter(photoAdapter);
    }

    private void setupTypeGrid() {
        typeGrid = (GridView) findViewById(R.id.picTypeGrid);
        typeAdapter = new GridTextAdapter(Otherdoc.mDocTypeDic, typeGrid);
        // A nonzero currentIndex selects type currentIndex - 1, e.g. 3 selects type 2; 0 keeps
        // type 0.
        if (0 != currentIndex) {
            selectedType = currentIndex - 1;
        }
        typeAdapter.setSelectedIndex(selectedType);
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(this.mNoDoubleItemClickListener);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records and highlights the chosen type; nothing is sent until Done.
        selectedType = position;
        typeAdapter.setSelectedIndex(selectedType);
        typeAdapter.notifyDataSetChanged();

    }

    PhotoGridAdapter.ItemClickListener deleteListener = new PhotoGridAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            // At least one photo must remain, so deleting the last one shows a notice instead of
            // removing it.
            if (null != pathList && pathList.size() == 1) {
                ConfirmDialog.showMessage(EMRPhotoMarkActivity.this, getString(R.string.ngr_patient_emr_tv_shanchutishi), null);
            } else {
                pathList.remove(position); // 从列表中删除
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void resloveIntent(Intent intent) {
        pathList = (ArrayList<String>) intent.getSerializableExtra("pathList");
        // count falls back to -1 when the extra is missing.
        totalCount = intent.getIntExtra("count", -1);
        currentIndex = intent.getIntExtra("curretIndex", 0);
    }

    @Override
    public Object getInstanceParam(Object tag) {
        TopbarFragment.TopbarParam param = null;
        if (tag.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftTextColor(getColorBase(R.color.ngr_titlebarMainTextColor));
            param.setLeftText(getText(R.string.ngr_patient_cancel).toString());
            param.setLeftTextEnabled(true);
            param.setRightTextColor(getColorBase(R.color.ngr_titlebarMainTextColor));
            param.setRightText("完成");
            param.setText(getText(R.string.ngr_patient_emr_tv_select_pic_type).toString());
        }
        return param;
    }

    @Override
    public void handle(View v, Object target) {
        if (null != v) {
            int i = v.getId();
            // Cancel discards the changes: nothing is posted.
            if (i == R.id.lefttext) {
                finish();
            } else if (i == R.id.righttext) {
                // Done hands back the remaining paths along with the chosen type index.
                EventBus.getDefault().post(new PhotoMarkEvent(pathList, selectedType));
                finish();
            }
        }
    }
}
