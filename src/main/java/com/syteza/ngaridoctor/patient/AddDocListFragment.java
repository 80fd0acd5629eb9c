/*
 * Shows a grid of attached document photos that keeps an add cell while there is room, and reports
 * each change of the list to an optional ResultCallback. Photos arrive through EventBus events: a
 * single path posted by setTargetPath, multi-select results tagged with this class name, marked
 * photos, and an edited list that replaces the whole grid. Each handler edits docList, then
 * refreshGridLayout trims the list and restores the add cell, and then the adapter is notified.
 * The fragment registers with EventBus in onAttach and unregisters in onDetach, so events are
 * handled only while it is attached.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.callback.ResultCallback;
import com.syteza.ngaridoctor.patient.data.DocTransferGridAdapter;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDocListFragment extends SysFragment implements DocTransferGridAdapter.OnDeleteListener {
    /**
     * Entries with plusFlag true stand for the add cell, not a photo. The list is handed unchanged
     * to the callback and to the photo editor, so they see the add cell too.
     */
    private ArrayList<DocTransferBean> docList = new ArrayList<>();

    private DocTransferGridAdapter adapter;
    private GridView gridView;
    private String targetPath;
    /**
     * Used three ways: insertion stops once docList holds this many entries, refreshGridLayout
     * trims the list to maxCount - 1 entries, and the picker is asked for maxCount -
     * docList.size() photos. With 5, at most four photos are kept, and the add cell is dropped
     * when the fourth arrives.
     */
    private int maxCount = 5;

    private ResultCallback listener;
    private View rootView;

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach; the onEventMainThread methods below are the
        // subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void init(Object param) {
        // The param must be a TransferDocListParam or this cast throws; its layout id is what
        // getLayoutResource returns.
        layoutId = ((TransferDocListParam) param).getLayoutId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base view is built, because initGridView looks up R.id.module_gv.
        initGridView();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posting the path to EventBus instead of adding it directly routes it through
     * onEventMainThread(String), which accepts it only if it still equals targetPath. A null path
     * is stored but not posted.
     */
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
        if (targetPath == null) {
            return;
        }
        EventBus.getDefault().post(targetPath);
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    private void initGridView() {
        gridView = (GridView) findViewById(R.id.module_gv);
        // The list starts with a lone add cell, so the first tap opens the photo source dialog.
        DocTransferBean bean = new DocTransferBean();
        bean.plusFlag = true;
        docList.add(bean);
        adapter = new DocTransferGridAdapter(docList, getActivity());
        adapter.setOnDeleteListener(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this.mNoDoubleItemClickListener);
        adapter.notifyDataSetChanged();

    }

    /**
     * Receives any String posted on the bus; the equality check limits it to the path from
     * setTargetPath. Even when the photo is not inserted, the layout refresh and the callback
     * still run.
     */
    public void onEventMainThread(String path) {
        if (path.equals(targetPath)) {
            DocTransferBean docBean = new DocTransferBean();
            docBean.plusFlag = false;
            docBean.picPath = path;
            // 初始化Otherdoc对象

            Otherdoc otherDoc = new Otherdoc();
            otherDoc.setDocFormat("13");
            docBean.otherDoc = otherDoc;
            // Inserted at the head so the add cell stays last. Without an add cell the grid is
            // full and the photo is not taken.
            if (docList.size() < maxCount && docList.get(docList.size() - 1).plusFlag) {
                docList.add(0, docBean);
            }
            refreshGridLayout();
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onResult(docList);
            }
        }
    }

    @Override
    public void onDelete(int position) {
        docList.remove(position);
        // Removing one photo from a full grid of four leaves three, and refreshGridLayout then
        // appends the add cell again.
        refreshGridLayout();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onResult(docList);
        }
    }

    public void onEventMainThread(PhotoEvent event) {
        // Every PhotoEvent on the bus reaches this method; the class-name check keeps only results
        // from the picker started by this fragment.
        if (!event.getClassName().equals(AddDocListFragment.class.getName())) {
            return;
        }
        ArrayList<String> multiList = event.getMultiList();
        if (multiList != null && multiList.size() > 0) {
            for (int i = 0, size = multiList.size(); i < size; i++) {
                String path = multiList.get(i);
                File file = new File(path);
                DocTransferBean docBean = new DocTransferBean();
                docBean.plusFlag = false;
                docBean.picPath = path;
                // 初始化Otherdoc对象
                Otherdoc otherDoc = new Otherdoc();
                otherDoc.setDocFormat("13");
                docBean.otherDoc = otherDoc;
                if (docList.size() < maxCount) {
                    // Each path goes just before the last entry until the list holds maxCount
                    // entries. From [add] with five paths, four are inserted, the fifth is
                    // skipped, and refreshGridLayout then removes the add cell.
                    docList.add(docList.size() - 1, docBean);
                }
            }
            refreshGridLayout();
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onResult(docList);
            }
        }
    }

    /**
     * Unlike the PhotoEvent handler, there is no sender check, so every PhotoMarkEvent adds its
     * paths here; each entry also gets the event's doc type as both its name and its type.
     */
    public void onEventMainThread(PhotoMarkEvent event) {
        ArrayList<String> multiList = event.getPathList();
        for (int i = 0, size = multiList.size(); i < size; i++) {
            String path = multiList.get(i);
            File file = new File(path);
            DocTransferBean docBean = new DocTransferBean();
            docBean.plusFlag = false;
            docBean.picPath = path;
            // 初始化Otherdoc对象
            Otherdoc otherDoc = new Otherdoc();
            otherDoc.setDocFormat("13");
            otherDoc.setDocName(String.valueOf(event.getDoctype()));
            otherDoc.setDocType(String.valueOf(event.getDoctype()));
            docBean.otherDoc = otherDoc;
            if (docList.size() < maxCount) {
                docList.add(docList.size() - 1, docBean);
            }
        }
        refreshGridLayout();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onResult(docList);
        }

    }


    public void onEventMainThread(PhotoMarkEditEvent event) {
        // Replaces the whole list with the event's list; refreshGridLayout then trims it and
        // re-adds the add cell if needed.
        docList.clear();
        docList.addAll(event.getDocBeanList());
        refreshGridLayout();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onResult(docList);
        }
    }

    /**
     * Lists of maxCount or more entries are cut from the end to maxCount - 1. A list of exactly
     * maxCount - 1 is left as is, since four entries without an add cell mean the grid is full.
     * Any shorter list gets an add cell appended if it has none. Afterwards the list holds one to
     * four entries.
     */
    private void refreshGridLayout() {
        int size = docList.size();
        if (size >= maxCount) {
            for (int i = size - 1; i >= maxCount - 1; i--) {
                docList.remove(i);
            }
        } else if (size != maxCount - 1) {
            boolean addPlusFlag = false;
            for (int i = 0; i < size; i++) {
                DocTransferBean bean = docList.get(i);
                if (bean.plusFlag) {
                    addPlusFlag = true;
                    break;
                }
            }
            if (!addPlusFlag) {
                DocTransferBean bean = new DocTransferBean();
                bean.plusFlag = true;
                docList.add(bean);
            }
        }
        // Rows of four square cells, each a quarter of the screen width: for four entries, (4 - 1)
        // / 4 + 1 = 1 row, so the grid is screenWidth / 4 tall.
        int line = (docList.size() - 1) / 4 + 1;
        int gvHeight = line * DisplayUtils.getScreenWidth() / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gvHeight);
        gridView.setLayoutParams(params);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocTransferBean bean = (DocTransferBean) adapter.getItem(position);
        // Tapping the add cell offers the photo sources; tapping a photo opens the editor.
        if (bean.plusFlag) {
            String[] sources = getResources().getStringArray(R.array.ngr_patient_source);
            AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
            builder.setTitle(R.string.ngr_patient_photo_select_title);
            builder.setItems(sources, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // The class name tags the request so the PhotoEvent handler accepts
                            // the result, and the count asks only for free slots: from [p1, add]
                            // it is 5 - 2 = 3, which fills the grid to four photos.
                            PhotoMultiSelectActivity.startMultiSelect(getActivity(), 1,
                                    AddDocListFragment.class.getName(), maxCount - docList.size());
                            break;
                        case 1:
                            PhotoMultiSelectActivity.startMultiSelect(getActivity(), 2,
                                    AddDocListFragment.class.getName(), maxCount - docList.size());
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.ngr_patient_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            // Passes the tapped index with the whole list, including the add cell when present.
            ARouter.getInstance().build("/emr/photoedit").withInt("initIndex",
                    position)
                    .withSerializable("mDocList", docList).withBoolean("isFeedback", true).navigation(getActivity());
        }
    }

    /**
     * Returns the live list, so it includes the add cell while one is present and reflects later
     * changes.
     */
    public List<DocTransferBean> getDocList() {
        return docList;
    }


    /**
     * Parameter object for this fragment; init reads its layout id.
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
