/*
 * Shows document thumbnails (Otherdoc) in a four-column grid, cut to at most maxLines rows, with
 * the grid height set to fit those rows. init takes the layout id, the documents, the row cap and
 * a condition text from a ViewEmrDocListParam. onCreateView inflates that layout, then initGrid
 * trims the list, binds an OtherDocGridAdapter and sizes the grid. A tap opens the
 * "/emr/viewbigpic" route with the tapped index, the condition and the trimmed list.
 */
package com.syteza.ngaridoctor.consultation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.consultation.data.OtherDocGridAdapter;

import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;

/**
 * 病历列表
 *
 */
public class ViewEmrDocListFragment extends SysFragment {
    private GridView gv;
    private OtherDocGridAdapter docAdapter;
    private ArrayList<Otherdoc> docs;
    /**
     * The row cap; each row holds four documents.
     */
    private int maxLines;        //最大行数
    private String condition;
    private View rootView;


    @Override
    protected void init(Object param) {
        // The param must be a ViewEmrDocListParam, or the cast throws.
        ViewEmrDocListFragment.ViewEmrDocListParam aParam = (ViewEmrDocListFragment.ViewEmrDocListParam) param;
        // Sets the inherited layoutId that getLayoutResource hands to the superclass for
        // inflation.
        layoutId = aParam.getLayoutId();
        docs = aParam.getDocs();
        maxLines = aParam.getMaxLines();
        condition = aParam.getCondition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates first, so findViewById in initGrid can find the grid.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initGrid();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    private void initGrid() {
        gv = (GridView) findViewById(R.id.module_gv);
        if (docs == null) {
            docs = new ArrayList<Otherdoc>();
        }
        // Shortens the very list the param holds, not a copy.
        trimDocs();
        docAdapter = new OtherDocGridAdapter(docs, gv);
        gv.setAdapter(docAdapter);
        gv.setOnItemClickListener(mNoDoubleItemClickListener);
        docAdapter.notifyDataSetChanged();
        updateGridHeight();
    }

    /**
     * 设置gridview高度
     */
    private void updateGridHeight() {
        if (docs == null) {
            return;
        }
        // Rows round up, e.g. 9 docs give (9 + 3) / 4 = 3 rows, and no docs give 0 rows.
        int rows = (docs.size() + 3) / 4;
        // Each row is a square of a quarter of the screen width; for example, 3 rows on a 1080 px
        // screen give 3 * 1080 / 4 = 810 px.
        int height = rows * DisplayUtils.getScreenWidth() / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        gv.setLayoutParams(params);
        if (docs.size() == 0) {
            // With no documents the padding is cleared as well as the height.
            rootView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 裁剪图片列表
     */
    private void trimDocs() {
        // Trims only past maxLines full rows; for example, with maxLines 2, 9 documents give 9 / 4
        // = 2 > 1, so the list is cut to 8, while 7 documents give 1 > 1 false and stay as they
        // are.
        if (docs.size() / 4 > maxLines - 1) {
            int size = docs.size();
            for (int i = maxLines * 4; i < size; i++) {
                // The index stays fixed because each removal shifts the next surplus item into it.
                docs.remove(maxLines * 4);
            }
        }
    }






    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Otherdoc doc = docAdapter.getItem(position);
        // The whole trimmed list is passed, with the tapped position as the starting index.
        ARouter.getInstance().build("/emr/viewbigpic")
                .withInt("initIndex", position).withString("patientCondition", condition).withSerializable("docList", docs).navigation(getActivity());


    }

    /**
     * Serializable holder for the fragment's inputs beyond the base param.
     */
    public static class ViewEmrDocListParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
        private int maxLines;
        private ArrayList<Otherdoc> docs;
        private String condition;

        public void setDocs(ArrayList<Otherdoc> docs) {
            this.docs = docs;
        }

        public ArrayList<Otherdoc> getDocs() {
            return docs;
        }

        public void setMaxLines(int maxLines) {
            this.maxLines = maxLines;
        }

        public int getMaxLines() {
            return maxLines;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getCondition() {
            return condition;
        }
    }

}
