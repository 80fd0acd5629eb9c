/*
 * Manages a grid of picked document photos that ends in an add tile, keeps it within maxCount
 * entries, and reports each change to a ResultCallback. Tapping the add tile opens a picker; its
 * PhotoEvent result is routed to the photo-mark screen. A PhotoMarkEvent then inserts the marked
 * photos before the last entry, and a PhotoMarkEditEvent replaces the whole list. Every change
 * runs updateLayout, which trims the list or restores the add tile and resizes the grid, then
 * refreshes the adapter. Events arrive only while the fragment is attached, since it registers
 * with EventBus in onAttach and unregisters in onDetach.
 */
package com.syteza.ngaridoctor.transfer;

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
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.data.DocTransferGridAdapter;
import com.syteza.ngaridoctor.transfer.listener.ResultCallback;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDocListFragment extends SysFragment implements
        DocTransferGridAdapter.DeleteListener {
    private View rootView;

    private GridView gridView;
    private DocTransferGridAdapter adapter;

    /**
     * Holds photo entries plus the add tile, which is an entry with plusFlag set. Inserts go
     * before the last entry, where initGridView and updateLayout put the tile. The adapter is
     * built over this same list, so changes show only after notifyDataSetChanged.
     */
    private ArrayList<DocTransferBean> docBeans = new ArrayList<>();
    /**
     * Caps the list length, counting the add tile; the picker is asked for maxCount minus the
     * current size.
     */
    private int maxCount = 9;// 最大照片数
    /**
     * May stay null; each site that notifies checks it first.
     */
    private ResultCallback listener;

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Carries a Doctor next to the layout id it inherits; init reads only the layout id.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void init(Object initParam) {
        // initParam must be a TransferDocListParam, or this cast throws; getLayoutResource returns the
        // layoutId read here.
        TransferDocListParam param = (TransferDocListParam) initParam;
        layoutId = param.getLayoutId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // initGridView looks up module_gv, so it runs after super.onCreateView has produced rootView.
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

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    /**
     * Brings the list back within bounds and sizes the grid to its rows. With 9 or more entries it
     * drops from the end until 8 remain; for example, 8 photos plus the add tile lose the tile.
     * With exactly 8 it changes nothing. Below 8 it appends an add tile if none is present, as
     * after deleting one of 8 photos.
     */
    private void updateLayout() {
        int size = docBeans.size();
        if (size >= maxCount) {
            for (int i = size - 1; i >= maxCount - 1; i--) {
                docBeans.remove(i);
            }
        } else if (size == maxCount - 1) {

        } else {
            // Scans the whole list rather than only its end, so an add tile at any position counts
            // and no second one is added.
            boolean isHavePlus = false;
            for (int i = 0; i < size; i++) {
                DocTransferBean docTransferBean = docBeans.get(i);
                if (docTransferBean.plusFlag) {
                    isHavePlus = true;
                    break;
                }
            }
            if (!isHavePlus) {
                DocTransferBean docTransferBean = new DocTransferBean();
                docTransferBean.plusFlag = true;
                docBeans.add(docTransferBean);
            }
        }
        // Lays entries out in rows of four: (size - 1) / 4 + 1 rounds up, and each row is a
        // quarter of the screen width high. So 5 entries on a 1080-pixel screen give 2 rows and 2
        // * 1080 / 4 = 540 pixels.
        int gvHeight = (docBeans.size() - 1) / 4 + 1;
        int width = DisplayUtils.getScreenWidth();
        int height = gvHeight * width / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        gridView.setLayoutParams(params);
    }

    // 初始化图片网格
    private void initGridView() {
        gridView = (GridView) findViewById(R.id.module_gv);
        // The list starts with only the plus tile, so later inserts at size()-1 always have a
        // valid index. A rebuilt view keeps the list and its tile.
        DocTransferBean docBean = new DocTransferBean();
        docBean.plusFlag = true;
        if (docBeans.isEmpty()) {
            docBeans.add(docBean);
        }
        // The adapter gets the list itself, and deletions come back through onDelete.
        adapter = new DocTransferGridAdapter(docBeans, getActivity());
        adapter.setDeleteListener(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(mNoDoubleItemClickListener);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除回调
     *
     * @param position
     */
    @Override
    public void onDelete(int position) {
        // Removes by the position the adapter reports, then updateLayout restores the add tile
        // when the list drops below 8.
        docBeans.remove(position);
        updateLayout();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            // The list sent out still holds the add tile when one is present, so entries with
            // plusFlag set are not documents.
            listener.onResult(docBeans);
        }
    }

    /**
     * 多选或者单选的结果的反馈
     *
     * @param event
     */
    public void onEventMainThread(PhotoEvent event) {
        // The picker is started with this class name, so events tagged with any other class name
        // are ignored.
        if (!event.getClassName().equals(
                AddDocListFragment.class.getName())) {
            return;
        }
        ArrayList<String> list = event.getMultiList();
        if (list != null && list.size() > 0) {
            // A null or empty selection opens nothing; otherwise the chosen paths go to the
            // photo-mark route.
            ARouter.getInstance()
                    .build("/emr/photomark")
                    .withStringArrayList("pathList", list)
                    .navigation(getActivity());
        }
    }

    /**
     * 图框结果的反馈
     */
    public void onEventMainThread(PhotoMarkEvent event) {
        // Builds one entry per marked path, each tagged with the event's doctype as both document
        // name and type.
        ArrayList<String> pathList = event.getPathList();
        for (int i = 0, size = pathList.size(); i < size; i++) {
            String picPath = pathList.get(i);
            File file = new File(picPath);
            DocTransferBean bean = new DocTransferBean();
            bean.plusFlag = false;
            bean.picPath = picPath;
            Otherdoc otherDoc = new Otherdoc();
            otherDoc.setDocFormat("13");
            otherDoc.setDocName(String.valueOf(event.getDoctype()));
            otherDoc.setDocType(String.valueOf(event.getDoctype()));
            bean.otherDoc = otherDoc;
            // Inserts before the last entry and drops paths once the list holds 9 entries. For
            // example, 6 photos plus the tile take only 2 of 5 paths, and updateLayout then
            // removes the tile.
            if (docBeans.size() < maxCount) {
                docBeans.add(docBeans.size() - 1, bean);
            }
        }
        updateLayout();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onResult(docBeans);
        }
    }

    //修改编辑图框结果后的反馈
    public void onEventMainThread(PhotoMarkEditEvent event) {
        // Replaces the list wholesale with the event's list; updateLayout then trims it or
        // restores the add tile.
        docBeans.clear();
        docBeans.addAll(event.getDocBeanList());
        updateLayout();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onResult(docBeans);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The add tile opens a two-item source dialog. Any other entry opens the edit route at its
        // position with the whole list, add tile included.
        DocTransferBean doc = (DocTransferBean) adapter.getItem(position);
        if (doc.plusFlag) {
            String[] items = getResources().getStringArray(
                    R.array.ngr_appoint_source);
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(
                    mActivity);
            builder.setTitle(R.string
                    .ngr_appoint_photo_select_title);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Both choices ask for maxCount minus the current size; for
                                    // example, 3 photos plus the tile leave 9 - 4 = 5. They also
                                    // pass this class name so the PhotoEvent handler accepts the
                                    // result; the two choices differ only in the mode, 1 or 2.
                                    PhotoMultiSelectActivity
                                            .startMultiSelect(
                                                    getActivity(),
                                                    1,
                                                    AddDocListFragment.class
                                                            .getName(),
                                                    maxCount - docBeans.size());
                                    break;
                                case 1:
                                    PhotoMultiSelectActivity
                                            .startMultiSelect(
                                                    getActivity(),
                                                    2,
                                                    AddDocListFragment.class
                                                            .getName(),
                                                    maxCount - docBeans.size());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            builder.setNegativeButton(
                            R.string.ngr_appoint_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else {
            ARouter.getInstance().build("/emr/photoedit")
                    .withInt("initIndex", position)
                    .withSerializable("mDocList", docBeans)
                    .navigation(getActivity());
        }
    }

    public void addItems(List<DocTransferBean> docTransferBeens) {
        // Needs the plus tile already present (after initGridView); on an empty list the index is -1
        // and addAll throws. The listener is not notified here.
        docBeans.addAll(docBeans.size() - 1, docTransferBeens);
        updateLayout();
        adapter.notifyDataSetChanged();
    }
}
