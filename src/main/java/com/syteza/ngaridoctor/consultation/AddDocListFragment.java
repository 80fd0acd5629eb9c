/*
 * Manages a grid of document photos, capped at maxCount entries, that ends in a plus tile. Tapping
 * the plus tile opens a picker dialog. A PhotoEvent tagged with this class sends the picked paths
 * to the watermark screen, and the PhotoMarkEvent that follows turns each path into an entry
 * placed before the plus tile. A PhotoMarkEditEvent replaces the whole list. After each change,
 * updatePlusTile restores the plus tile when there is room, the grid is notified and the
 * ValueCallback, if set, receives docs. Events are handled only between onAttach and onDetach.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.callbacks.ValueCallback;
import com.syteza.ngaridoctor.consultation.data.EmrDocGridAdapter;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDocListFragment extends SysFragment implements EmrDocGridAdapter.OnDeleteListener {


    private View rootView;
    private EmrDocGridAdapter docAdapter;
    /**
     * Entries in display order; the plus tile is a bean with plusFlag true, kept last by inserts.
     */
    private ArrayList<DocTransferBean> docs = new ArrayList<>();
    private ValueCallback docListListener;
    /**
     * Cap on grid entries, counting the plus tile.
     */
    private int maxCount = 9;
    private SysGridView gridView;

    @Override
    protected void init(Object params) {
        // params must be a TransferDocListParam; getLayoutResource returns the layout id taken
        // from it.
        layoutId = ((TransferDocListParam) params).getLayoutId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    private void initViews() {

        gridView = (SysGridView) findViewById(R.id.module_gv);

        // 初始化数据
        DocTransferBean docBean = new DocTransferBean();
        // The grid starts with only the plus tile, so the first tap opens the picker.
        docBean.plusFlag = true;
        docs.add(docBean);
        docAdapter = new EmrDocGridAdapter(docs, AppBootstrap.getInstance().getContext());
        docAdapter.setDeleteListener(this);
        gridView.setDividerEnabled(false);
        gridView.setAdapter(docAdapter);
        gridView.setOnItemClickListener(mNoDoubleItemClickListener);
        docAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemDelete(int position) {
        // Deleting can bring the list below the cap, so updatePlusTile runs before the grid is
        // notified.
        docs.remove(position);
        updatePlusTile();
        docAdapter.notifyDataSetChanged();
        if (docListListener != null) {
            docListListener.accept(docs);
        }
    }

    // 首先是拍照后数据处理
    public void onEventMainThread(PhotoEvent event) {
        // Only picks tagged with this class name, the tag passed to startMultiSelect, are handled.
        if (!event.getClassName().equals(AddDocListFragment.class.getName())) {
            return;
        }
        ArrayList<String> multiList = event.getMultiList();
        if (multiList == null || multiList.size() <= 0) {
            return;
        }
        // The paths go to the watermark screen, whose result arrives as a PhotoMarkEvent.
        ARouter.getInstance().build("/emr/photomark").withStringArrayList("pathList", multiList).navigation(getActivity());
    }

    // 打完水印后回调
    public void onEventMainThread(PhotoMarkEvent event) {
        // Unlike PhotoEvent, this event is not filtered by class, so every one posted while
        // attached is taken.
        ArrayList<String> pathList = event.getPathList();
        int size = pathList.size();
        for (int i = 0; i < size; i++) {
            String path = pathList.get(i);
            File file = new File(path);
            DocTransferBean docBean = new DocTransferBean();
            docBean.plusFlag = false;
            docBean.picPath = path;
            Otherdoc otherDoc = new Otherdoc();
            otherDoc.setDocFormat("13");
            // Name and type both come from the event's doc type.
            otherDoc.setDocName(String.valueOf(event.getDoctype()));
            otherDoc.setDocType(String.valueOf(event.getDoctype()));
            docBean.otherDoc = otherDoc;
            // Inserting at size-1 keeps the plus tile last. With maxCount 9 and 7 photos plus the
            // plus tile, the first of 3 paths fills the grid and the other two are dropped.
            if (docs.size() < maxCount) {
                docs.add(docs.size() - 1, docBean);
            }
        }
        updatePlusTile();
        docAdapter.notifyDataSetChanged();
        if (docListListener != null) {
            docListListener.accept(docs);
        }
    }

    public void onEventMainThread(PhotoMarkEditEvent event) {
        // The editor's list replaces everything, and updatePlusTile then decides about the plus
        // tile.
        docs.clear();
        docs.addAll(event.getDocBeanList());
        updatePlusTile();
        docAdapter.notifyDataSetChanged();
        if (docListListener != null) {
            docListListener.accept(docs);
        }
    }

    private void updatePlusTile() {
        int size = docs.size();
        // With maxCount 9, sizes 9 or more and size 8 leave the list unchanged. Sizes 0 to 7
        // append a plus tile when none is present.
        if (size >= maxCount) {
            for (int i = maxCount - 1; i < size; i++) {
            }
        } else if (size == maxCount - 1) {// 最后一个也不要移除了
        } else {
            boolean flag = false;
            for (int i = 0; i < size; i++) {
                if (docs.get(i).plusFlag) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                DocTransferBean docBean = new DocTransferBean();
                docBean.plusFlag = true;
                docs.add(docBean);
            }
        }
        int rows = (docs.size() - 1) / 4 + 1;
        int width = rows * DisplayUtils.getScreenWidth() / 4;
        new RelativeLayout.LayoutParams(-1, width);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The plus tile opens the picker; any other tile opens the editor at that index with the
        // full list.
        if (((DocTransferBean) docAdapter.getItem(position)).plusFlag) {
            String[] items = getResources().getStringArray(R.array.source);
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(mActivity);
            dialogBuilder.setTitle(R.string.ngr_consult_photo_select_title);
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Room left is maxCount minus the current size. Example: 2 photos plus
                            // the plus tile gives 9 - 3 = 6 picks, which fill the list to exactly
                            // 9.
                            PhotoMultiSelectActivity.startMultiSelect(getActivity(), 1, AddDocListFragment.class.getName(), maxCount - AddDocListFragment.this.docs.size());
                            break;
                        case 1:
                            PhotoMultiSelectActivity.startMultiSelect(getActivity(), 2, AddDocListFragment.class.getName(), maxCount - AddDocListFragment.this.docs.size());
                            break;
                    }

                }
            });
            dialogBuilder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }).create().show();
        } else {
            ARouter.getInstance().build("/emr/photoedit").withInt("initIndex", position).withSerializable("mDocList", docs).navigation(getActivity());
        }
    }

    /**
     * Returns the live list, plus tile included, so changes made by callers show in the grid.
     */
    public List<DocTransferBean> getDocs() {
        return docs;
    }

    public void addDocs(List<DocTransferBean> list) {
        // Inserts before the last element without checking the cap or calling the callback. On an
        // empty list the index is -1, and the call throws.
        docs.addAll(docs.size() - 1, list);
        updatePlusTile();
        docAdapter.notifyDataSetChanged();
    }

    public void setMaxCount(int maxCount) {
        // Applies to later checks only; entries already present are not trimmed.
        this.maxCount = maxCount;
    }

    /**
     * Launch parameter: carries a doctor, and the layout id read by init.
     */
    public static class TransferDocListParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
        private Doctor doctor;

        public void setDoctor(Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return doctor;
        }

    }


}
