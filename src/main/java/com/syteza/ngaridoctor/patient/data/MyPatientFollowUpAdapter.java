/*
 * Shows follow-up forms grouped by issue date. Each outer row holds a date header and a nested
 * list, and a FormListAdapter binds that group's forms. The shared showAll flag caps both the
 * outer and the inner lists at two rows when false, and sets how many lines a form name may wrap.
 * Outer rows compare their date with their neighbours' so that a run of equal dates gets one
 * header and joined timeline lines. Tapping a form opens WebViewFormActivity; on the
 * FindFormListActivity screen a confirmed long press calls deleteForm, which removes the entry
 * once the server returns true.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysListView;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.FindMyFormListResponse;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.WebViewFormActivity;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.ytjojo.http.ApiClient;

import java.util.ArrayList;

/**
 * 按发放日期分组的随访表单列表适配器
 */
public class MyPatientFollowUpAdapter extends BaseAdapterCompat {
    private FragmentActivity activity;
    private ArrayList<FindMyFormListResponse> formList;
    private LayoutInflater inflater;
    private boolean showAll = false;//是否显示全部表单

    public MyPatientFollowUpAdapter(FragmentActivity activity, ArrayList<FindMyFormListResponse> formList) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.formList = formList;
    }

    /**
     * The first constructor leaves showAll false.
     */
    public MyPatientFollowUpAdapter(FragmentActivity activity, ArrayList<FindMyFormListResponse> formList, boolean showAll) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.formList = formList;
        this.showAll = showAll;
    }

    @Override
    public int getCount() {
        // Example: five groups with showAll false give 2 rows, with showAll true 5; a null list
        // gives 0.
        return (formList != null && !showAll && formList.size() > 2) ? 2 : (formList == null ? 0 : formList.size());
    }

    @Override
    public Object getItem(int position) {
        return formList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.ngr_patient_item_mypatient_followupform, null);
                holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
                holder.hideView = (View) convertView.findViewById(R.id.v_hide);
                holder.line2 =  convertView.findViewById(R.id.v_line2);
                holder.line3 =  convertView.findViewById(R.id.v_line3);
                holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
                holder.childList = (SysListView) convertView.findViewById(R.id.lv_child);
                convertView.setTag(holder);
            } else
                holder = (GroupViewHolder) convertView.getTag();
            // hideView follows showAll first; the same-date check below can still hide it.
            if (showAll) {
                holder.hideView.setVisibility(View.VISIBLE);
            } else {
                holder.hideView.setVisibility(View.GONE);
            }
            String day = formList.get(position).dateInfo.dayInfo;
            String month = formList.get(position).dateInfo.monthInfo;
            holder.line2.setVisibility(View.VISIBLE);
            holder.line3.setVisibility(View.GONE);
            // Checks against the full list size, not getCount, so with the two-row cap the second
            // visible group can still link to a hidden third group. Example with dates A, A, B:
            // row 0 sees the same date next and switches from line2 to line3, and row 1 sees a
            // different date next and keeps line2.
            if(position != formList.size()-1){ //最后一个监测位置
                if (formList.get(position).date.equals(formList.get(position+1).date)){ //发放时间第一个存在相同
                    holder.hideView.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.VISIBLE);
                }
            }

            // A group whose date equals the previous one gets blank day and month, so only the
            // first group in a run of equal dates shows the header.
            if(position > 0){ //第一个监测位置
                if (formList.get(position).date.equals(formList.get(position-1).date)){ //发放时间最后一个存在相同
                    day = "";
                    month = "";
                }
            }


            // A new child adapter is built on every bind around this group's own formList, so rows
            // deleted through it are removed from the outer data too.
            final FormListAdapter formAdapter = new FormListAdapter(activity, formList.get(position).formList);
            holder.childList.setAdapter(formAdapter);
            holder.childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // position is the outer group index captured by the final parameter; i is the
                    // row inside the nested list.
                    String htmlAddress = formList.get(position).formList.get(i).htmlAddress;
                    String assessHisId = formList.get(position).formList.get(i).assessHisId;
                    WebViewFormActivity.start(activity, htmlAddress, "", assessHisId, position, i);
                }
            });
            // Matched on the activity's class name, so long-press deletion is registered only when
            // the adapter runs inside that screen.
            if (activity.getLocalClassName().contains("FindFormListActivity")) {  //长按删除的筛选界面
                holder.childList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int i, long id) {
                        //跳出对话框
                        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
                        builder.setMessage(activity.getResources().getString(R.string.ngr_patient_delete_form));
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.ngr_patient_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteForm(formList.get(position).formList, i, formAdapter);
                                dialog.dismiss();
                            }
                        });
                        final ConfirmDialog dialog = builder.create();
                        // Button colours are set from onShow, once the dialog is on screen.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.ngr_textColorPrimary));
                                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.textColorBlue));
                            }
                        });
                        dialog.show();
                        // Returning true consumes the long press, so the normal item click does
                        // not also open the form.
                        return true;
                    }
                });
            }
            // The nested list sits inside an outer row, so its height is set to the sum of its
            // rows; it is recomputed after each bind because the child adapter is new each time.
            MyPatientFollowUpAdapter.this.fixListViewHeight(holder.childList);
            holder.monthText.setText(month);
            holder.dayText.setText(day);

        } catch (Exception e) {

        }
        return convertView;
    }

    public class GroupViewHolder {
        public TextView monthText, dayText;
        public View hideView, line2, line3;
        public SysListView childList;

    }

    /**
     * Shows a loading dialog and asks the server to delete the answer identified by the entry's
     * assessHisId for the current doctor. The request runs on the io scheduler and the result
     * arrives on the main thread. Only a true result removes the entry and refreshes both the
     * nested and outer lists. A false result or an error only hides the loading dialog and leaves
     * the list unchanged.
     */
    private void deleteForm(final ArrayList<GetHistoryList> list, final int position,  final FormListAdapter adapter) {
        LoadingDialog.show(activity);
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .deleteFormAnswer(AppSession.doctorId, list.get(position).assessHisId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable throwable) {
                        LoadingDialog.dismiss();
                    }


                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object o) {
                        // The response body is cast to Boolean; a value of any other type would
                        // throw ClassCastException here.
                        handleResult((Boolean) o);
                    }

                    public void handleResult(@io.reactivex.annotations.NonNull Boolean x) {
                        LoadingDialog.dismiss();
                        if (x) {
                            // list is the same ArrayList held by the group in formList, so
                            // removing here also shrinks the data that the outer adapter rebinds
                            // from.
                            list.remove(position);
                            adapter.notifyDataSetChanged();
                            MyPatientFollowUpAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Sets a list view's height to the measured height of all its rows plus the dividers between
     * them, so a list nested in another list shows every row without scrolling itself. Returns
     * without change when the list has no adapter.
     */
    public void fixListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec in both directions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: two rows of 60 px each with a 1 px divider give 60 + 60 + 1 * (2 - 1) = 121 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Binds the forms of one date group, showing the patient name and the form name. It reads the
     * outer adapter's showAll, so the inner and outer caps always agree.
     */
    public class FormListAdapter extends BaseAdapterCompat {
        private FragmentActivity activity;
        private ArrayList<GetHistoryList> forms;
        private LayoutInflater inflater;

        public FormListAdapter(FragmentActivity activity, ArrayList<GetHistoryList> forms) {
            this.activity = activity;
            // The inflater comes from the outer adapter's activity rather than from the parameter.
            this.inflater = LayoutInflater.from(MyPatientFollowUpAdapter.this.activity);
            this.forms = forms;
        }

        @Override
        public int getCount() {
            // Same cap as the outer list: at most two forms while showAll is false.
            return (forms != null && !showAll && forms.size() > 2) ? 2 : (forms == null ? 0 : forms.size());
        }

        @Override
        public Object getItem(int position) {
            return forms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                final FormViewHolder holder;
                if (convertView == null) {
                    holder = new FormViewHolder();
                    convertView = inflater.inflate(R.layout.ngr_patient_item_mypatient_followup_child, null);
                    holder.patientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
                    holder.formName = (TextView) convertView.findViewById(R.id.tv_form_name);
                    holder.infoText = (TextView) convertView.findViewById(R.id.tv_patient_info);
                    holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_folllowup_form);
                    convertView.setTag(holder);
                } else
                    holder = (FormViewHolder) convertView.getTag();
                // With showAll the name may wrap to ten lines; otherwise it is cut to one line and
                // ends with an ellipsis.
                if (showAll) {
                    holder.formName.setMaxLines(10);
                } else {
                    holder.formName.setMaxLines(1);
                    holder.formName.setEllipsize(TextUtils.TruncateAt.END);
                }
                String patient = "";
                // A null patient name shows as empty text instead of the previous row's name.
                if (forms.get(position).name != null) {
                    patient = forms.get(position).name;
                }
                String formName = forms.get(position).assessName;

                holder.patientName.setText(patient);
                holder.formName.setText(formName);
                // Tapping the info area records two statistics events and opens the patient's
                // detail page by userId.
                holder.infoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventStatistics.record(MyPatientFollowUpAdapter.this.activity,"NRD_FollowUp_ClickPatientFromForms");
                        EventStatistics.record(MyPatientFollowUpAdapter.this.activity,"NRD_FollowUp_ClickPatientFromMyForms");
                        PatientAvatarLoader.startPatientInfo(MyPatientFollowUpAdapter.this.activity, forms.get(position).userId, false);
                    }
                });

            } catch (Exception e) {

            }
            return convertView;
        }

        public class FormViewHolder {
            public TextView patientName, formName, infoText;
            public RelativeLayout container;

        }
    }


}
