/*
 * Lets the user page through document photos in a gallery, give each one a document type from a
 * grid of type names, and delete photos, then hands the edited list back in an EventBus
 * PhotoMarkEditEvent when leaving. The list, start index and feedback flag come from the intent
 * through resloveIntent, and onCreate drops a trailing plusFlag entry before wiring the gallery to
 * its listeners. A grid tap writes a type into the selected document and a gallery selection reads
 * it back; both then go through refreshDocType to move the highlight and set the title. In
 * feedback mode the type grid stays hidden and the title shows a position counter instead.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.gallery.SysGallery;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.emr.data.DocImageAdapter;
import com.syteza.ngaridoctor.emr.data.GridTextAdapter;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.R;
import com.ypy.eventbus.EventBus;

import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;

@Route(path = "/emr/photoedit")
public class EMRPhotoEditActivity extends SysFragmentActivity {

    /**
     * The same list object is posted back when the screen closes, so the receiver sees the
     * removals and type changes made here.
     */
    private ArrayList<DocTransferBean> docList;
    private SysGallery gallery;
    private DocImageAdapter photoAdapter;
    private GridTextAdapter typeAdapter;
    private GridView picTypeGridView;
    private int initIndex = 0;
    private int totalCount;
    /**
     * Index into Otherdoc.mDocTypeDic of the highlighted type; grid positions and the docType
     * strings stored in documents use this same numbering.
     */
    private int selectedDocType;
    /**
     * When true, the type grid is hidden for the whole session and the title is a counter such as
     * 2/5.
     */
    private boolean isFeedback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_emr_photo_edit, R.id.topbar_fragment, -1);
        // docList must already be filled by resloveIntent here; an empty list makes the get below
        // throw. totalCount is taken before the trailing plusFlag entry is removed, so it includes
        // that entry.
        totalCount = docList.size();
        // A plusFlag entry at the end is not a photo to edit, so it is dropped before the adapter
        // sees the list.
        if (docList.get(docList.size() - 1).plusFlag) {
            docList.remove(docList.size() - 1);
        }
        gallery = (SysGallery) findViewById(R.id.gy);
        photoAdapter = new DocImageAdapter(docList);
        gallery.setAdapter(photoAdapter);
        gallery.setOnItemClickListener(topBarToggleListener);
        gallery.setOnItemSelectedListener(docTypeSelectedListener);
        gallery.setSelection(initIndex);
        setupTypeGrid();
        // Starts the title as a counter, e.g. initIndex 0 with 3 documents gives 1/3; outside
        // feedback mode refreshDocType replaces it with the type name once a document with a type
        // is selected.
        updateTitle(initIndex);

    }

    private void setupTypeGrid() {
        picTypeGridView = (GridView) findViewById(R.id.picTypeGrid);
        // In feedback mode the grid is hidden here, and topBarToggleListener never shows it again.
        if (isFeedback) {
            picTypeGridView.setVisibility(View.GONE);
        }
        picTypeGridView.setBackgroundColor(0x77000000);
        // Cells follow the order of Otherdoc.mDocTypeDic, so a cell's position is the type code
        // that gets stored in a document.
        typeAdapter = new GridTextAdapter(Otherdoc.mDocTypeDic, picTypeGridView);
        typeAdapter.setCellTextColor(0xfffffff0);
        picTypeGridView.setAdapter(typeAdapter);
        picTypeGridView.setOnItemClickListener(docTypeClickListener);
    }



    /**
     * 选择具体分类图片类型
     */
    AdapterView.OnItemClickListener docTypeClickListener = new ItemClickListener() {

        @Override
        public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
            // Stores the tapped cell position as the type string of the photo selected in the
            // gallery, e.g. tapping the third cell stores "2".
            docList.get(gallery.getSelectedItemPosition()).otherDoc.setDocType(String.valueOf(position)); // 选择图片类型
            selectedDocType = position;
            refreshDocType();
        }

    };

    /**
     * 单击图片列表隐藏和显示分类收取
     */
    AdapterView.OnItemClickListener topBarToggleListener = new ItemClickListener() {

        @Override
        public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a photo switches between full screen (grid and top bar hidden) and the
            // normal view. In feedback mode the grid is already gone and the else-if is false, so
            // taps do nothing.
            if (picTypeGridView.getVisibility() == View.VISIBLE) {
                picTypeGridView.setVisibility(View.GONE);
                mFragmentManager.beginTransaction().hide(mFragmentTopBar).commit();
                photoAdapter.setFullScreen(true);
            } else if (!isFeedback) {
                picTypeGridView.setVisibility(View.VISIBLE);
                mFragmentManager.beginTransaction().show(mFragmentTopBar).commit();
                photoAdapter.setFullScreen(false);
            }
        }

    };

    /**
     * 切换显示图片
     */
    AdapterView.OnItemSelectedListener docTypeSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isFeedback) {
                updateTitle(position);
            } else {
                // A document with no type yet leaves the previous highlight and title in place; a
                // non-numeric type string would throw in Integer.valueOf.
                if (!StringUtils.isEmpty(docList.get(position).otherDoc.getDocType())) {
                    selectedDocType = Integer.valueOf(docList.get(position).otherDoc.getDocType()); // 切换图片类型
                    refreshDocType();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * 更新文档类型
     */
    private void refreshDocType() {
        typeAdapter.setSelectedIndex(selectedDocType); // 设置图片类型选中
        typeAdapter.notifyDataSetChanged();
        // The title comes from the type stored in the gallery's selected document, not from
        // selectedDocType, so that string must parse as an int and be a valid key of mDocTypeDic.
        if (!isFeedback) {
            ((TopbarFragment) mFragmentTopBar).setTitle(Otherdoc.mDocTypeDic.get(Integer.parseInt(docList.get(gallery.getSelectedItemPosition()).otherDoc.getDocType())));
        }

    }

    @Override
    public void resloveIntent(Intent intent) {
        // The cast assumes the extra is an ArrayList of DocTransferBean, and the keys must match
        // the ones the launching screen used.
        docList = (ArrayList<DocTransferBean>) intent.getSerializableExtra("mDocList");
        initIndex = intent.getIntExtra("initIndex", 0);
        isFeedback = intent.getBooleanExtra("isFeedback", false);
    }

    @Override
    public Object getInstanceParam(Object tag) {
        TopbarFragment.TopbarParam param = null;
        // Only the top bar fragment gets parameters; any other tag gets null.
        if (tag.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setTextColor(0xfffffff0);
            param.setBackgroundColor(0xff323232);
            param.setRightId(R.drawable.ngr_patient_la);
        }
        return param;
    }

    @Override
    public void handle(View v, Object target) {
        if (null != v) {
            int id = v.getId();
            if (id == R.id.left) {
                // The back arrow returns the current list, with type changes and deletions, before
                // closing.
                EventBus.getDefault().post(new PhotoMarkEditEvent(docList));
                finish();
            } else if (id == R.id.right) {
                // 删除图片
                if (docList.size() == 1) { // 删除最后一张图片并退回
                    // Deleting the only photo empties the list and closes, so the receiver gets an
                    // empty list.
                    docList.clear();
                    EventBus.getDefault().post(new PhotoMarkEditEvent(docList));
                    finish();
                } else {
                    int currentIndex = gallery.getSelectedItemPosition();
                    docList.remove(currentIndex);
                    photoAdapter.notifyDataSetChanged();
                    // Keeps the selection in range after removing the last item, e.g. with 3
                    // photos, deleting index 2 leaves 2 photos and selects index 1.
                    if (currentIndex >= docList.size()) {
                        currentIndex = docList.size() - 1;
                    }
                    gallery.setSelection(currentIndex);
                    // The counter title depends on the list size, so feedback mode rebuilds it
                    // after a deletion.
                    if (isFeedback) {
                        updateTitle(currentIndex);
                    }
                }
            }
        }
    }

    /**
     * 更新标题
     */
    private void updateTitle(int position) {
        ((TopbarFragment) mFragmentTopBar).setTitle((position + 1) + "" + "/" + docList.size());
    }

    @Override
    public void onBackPressed() {
        // System back acts like the top bar's back arrow and posts the edited list.
        EventBus.getDefault().post(new PhotoMarkEditEvent(docList));
        finish();
    }
}
