/*
 * Lets the user build the list of expected departments for a consultation in a grid and post it
 * back through EventBus. The list comes from the intent, and a trailing "+" placeholder item is
 * kept at its end while it has fewer than five items. If the list is empty, the department
 * selector opens at once. Chosen departments arrive as Department events in onEventMainThread;
 * they are checked for duplicates and inserted before the placeholder, and delete buttons remove
 * entries. Confirm strips the placeholder, wraps the list in a DicBean and posts it. EventBus
 * registration in onCreate is undone in onDestroy, which also clears
 * SelectDepartConsumer.mDepartMents.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.bean.DicBean;
import com.syteza.ngaridoctor.consultation.service.SelectDepartConsumer;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;

import java.util.ArrayList;

public class ConsultationExpectDicListActivity extends SysFragmentActivity {

    private GridView gridView;
    private BaseAdapter adapter;
    private ArrayList<DicBean> dicList;
    private Button confirmButton;
    /**
     * Read from the intent with a default of -1, and forwarded to the department selector.
     */
    private int organId;

    public static void start(Context context, ArrayList<DicBean> data, int organId) {
        Intent intent = new Intent(context, ConsultationExpectDicListActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("organId", organId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_consultation_expect_dic_list);
        // Registered before the selector can be opened, so that returned Department events are
        // received.
        EventBus.getDefault().register(this);
        organId = getIntent().getIntExtra("organId", -1);

        gridView = (GridView) findViewById(R.id.gv_dic);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        setClickableItems(new View[]{confirmButton});
        mHintView.getActionBar().setTitle("期望科室");

        // dicList must exist before the adapter is attached, because getCount reads it on every
        // layout.
        loadDicList();
        initAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_confirm){
            // Drops the trailing placeholder, if present, so that the posted list holds only
            // chosen departments.
            if(dicList.get(dicList.size() - 1).isAddFlag){
                dicList.remove(dicList.size() - 1);
            }

            // Subscribers receive a new DicBean whose datas field is this list.
            DicBean dic = new DicBean();
            dic.datas = dicList;
            EventBus.getDefault().post(dic);
            finish();
        }
    }

    private void loadDicList(){
        dicList = (ArrayList<DicBean>) getIntent().getSerializableExtra("data");
        // If there is no data or the list is empty, the list starts with only the placeholder and
        // the selector opens immediately.
        if(!CollectionUtils.isNotEmpty(dicList)){
            dicList = new ArrayList<>();
            ensureAddItem();
            //自动打开科室选择
            openDepartmentSelector();
        }else{
            ensureAddItem();
        }
    }

    private void openDepartmentSelector() {
        // The route receives organId and the flags shown; the handler for chosen departments is
        // onEventMainThread.
        ARouter.getInstance()
                .build("/select/departlist")
                .withString("KEY_DATA_STRING", getString(R.string.ngr_consult_select_department))
                .withInt("KEY_DATA_INTEGER", 4)
                .withBoolean("needDepartment", true)
                .withInt("organId", organId)
                .withString("routePath", "/consult/SelectDepartConsumer")
                .withBoolean("hideHospital", true)
                .navigation(getActivity());
    }

    /**
     * Gathers every real entry as a Department carrying only its parsed id (for example, id "12"
     * gives deptId 12), skipping the placeholder. The result is stored in the static
     * SelectDepartConsumer.mDepartMents, which onDestroy clears.
     */
    private ArrayList<Department> collectDepartments() {
        ArrayList<Department> departments = new ArrayList<>();
                    for(DicBean bean:dicList){
                        if(bean.isAddFlag){
                            continue;
                        }
                        Department department = new Department();
                        department.setDeptId(Integer.parseInt(bean.id));
                        departments.add(department);
                    }
        SelectDepartConsumer.mDepartMents = departments;
        return departments;
    }

    /**
     * An entry counts as a duplicate only when both the name and the id match; a duplicate shows a
     * toast and leaves the list unchanged.
     */
    public void onEventMainThread(Department department) {
        for(DicBean bean : dicList){
            if(bean.name.equals(department.getName()) && bean.id.equals(String.valueOf(department.getDeptId()))){
                ToastHelper.showShort("重复选择，请重新选择");
                return;
            }
        }
        DicBean dic = new DicBean();
        dic.name = department.getName();
        dic.id = "" + department.getDeptId();
        dic.isAddFlag = false;

        // Inserts before the last item, which is the placeholder when present; for example, [A, +]
        // becomes [A, B, +].
        dicList.add(dicList.size() -1, dic);
        ensureAddItem();


        adapter.notifyDataSetChanged();
    }

    /**
     * 确保”+“ 在集合尾部
     */
    private void ensureAddItem(){
        // The first branch appends a placeholder when the list has one to four items and none at
        // the end. For example, [A, B, C, D] becomes [A, B, C, D, +], while five real items get no
        // placeholder. The second branch covers an empty list.
        if (CollectionUtils.isNotEmpty(dicList) && dicList.size() < 5 && !dicList.get(dicList.size() - 1).isAddFlag) {
            DicBean bean = new DicBean();
            bean.name = "+ 继续添加";
            bean.isAddFlag = true;
            dicList.add(bean);
        } else if (dicList != null && dicList.isEmpty()) {
            DicBean bean = new DicBean();
            bean.name = "+ 继续添加";
            bean.isAddFlag = true;
            dicList.add(bean);
        }
    }

    private void initAdapter(){
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return dicList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                DicViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.ngr_consult_item_except_dic_list, null);
                    viewHolder =  new DicViewHolder();
                   viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_dic_name);
                    viewHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete_dic);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (DicViewHolder) convertView.getTag();
                }
                DicBean bean = dicList.get(position);
                // Cells at index five and above are hidden; for example, five real items plus the
                // placeholder at index 5 hide the placeholder.
                if(position >= 5){
                    convertView.setVisibility(View.GONE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }
                if (bean.isAddFlag) {   // +号
                    viewHolder.deleteButton.setVisibility(View.GONE);
                    viewHolder.nameText.setBackgroundResource(R.drawable.ngr_consult_bg_stroke_blue);
                    viewHolder.nameText.setTextColor(Color.parseColor("#476df7"));
                    viewHolder.nameText.setText(bean.name);
                    // Stores the current selection in the static field, then reopens the selector
                    // to add another department.
                    viewHolder.nameText.setOnClickListener(new ClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            collectDepartments();
                            openDepartmentSelector();
                        }
                    });
                } else {
                    // Recycled cells may still hold the placeholder's click listener, so it is
                    // cleared for real entries.
                    viewHolder.nameText.setOnClickListener(null);
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setBackgroundResource(R.drawable.ngr_consult_bg_clinic_search_doc_corner);
                    viewHolder.nameText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                    viewHolder.nameText.setText(dicList.get(position).name);
                    viewHolder.deleteButton.setOnClickListener(new ClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            // Uses the position captured at bind time, then restores the
                            // placeholder if the list has dropped below five items.
                            dicList.remove(position);
                            ensureAddItem();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                return convertView;
            }

            class DicViewHolder{
                TextView nameText;
                Button deleteButton;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the static selection so that a later screen does not see departments from this
        // one.
        SelectDepartConsumer.mDepartMents = null;
    }
}
