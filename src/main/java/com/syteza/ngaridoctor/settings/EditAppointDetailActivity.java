/*
 * Edits a doctor's appointment phone consultation settings, all held in one ConsultSet: open or
 * closed status, price, a ten-minutes-early call reminder and seven start~end time slots.
 * resloveIntent() supplies the ConsultSet. onCreate() copies it into the views and builds the slot
 * texts. Toggle clicks, the time pickers and long presses change that object in place and redraw
 * from it. Back and the top bar's left button do not close the screen directly: validateAndSave()
 * stores the price and checks that an open service has a slot, then submit() sends the whole
 * object and either callback finishes the activity.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveConsultSetTask;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.settings.data.AppointListAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.ConsultSet;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The screen can also be opened through this router path. Either way, resloveIntent() expects a
 * ConsultSet under the "consultSet" extra.
 */
@Route(path = "/settings/editappoint")
public class EditAppointDetailActivity extends SysFragmentActivity {
    /**
     * The settings being edited. The toggles, pickers and price field all write into this object,
     * and submit() sends it.
     */
    private ConsultSet consultSet;
    private EditText priceEdit;
    private TextView introduceHintText;
    private ToggleButton consultToggle;
    private ToggleButton precallToggle;
    private TextView precallHintText;
    /**
     * Seven "start~end" texts, one per slot pair of consultSet in order 1 to 7. After each change
     * reloadTimeSlots() rebuilds them; they are not edited directly.
     */
    private List<String> timeSlots;
    private LinearLayout detailLayout;
    private AppointListAdapter adapter;

    private LinearLayoutManager layoutManager;
    private RecyclerView mRv = null;

    /**
     * Any request failure shows a toast and closes the screen, so unsent edits are dropped.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code, String msg) {
            ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.shortTimeout);
            EditAppointDetailActivity.this.finish();
        }
    };


    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            // Success is judged by finding the exact text "code":200, with no space after the
            // colon, in the raw response body. Any other body only shows a toast.
            if (result.indexOf("\"code\":200") != -1) {
                reloadTimeSlots();
                adapter.notifyDataSetChanged();
            } else {
                ToastHelper.show(getText(R.string.ngr_settings_setappointment_time_failed), Config.shortTimeout);
            }
            // The screen closes whether or not the save was accepted.
            EditAppointDetailActivity.this.finish();
        }
    };

    /**
     * 开启该Activity的方法
     */
    public static void start(Context context, ConsultSet consultSet) {
        Intent intent = new Intent(context, EditAppointDetailActivity.class);
        intent.putExtra("consultSet", consultSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_appointdetail, R.id.topbar_fragment, -1);
        timeSlots = new ArrayList<>();
        // Built before setupList(), so the adapter starts with all seven rows.
        reloadTimeSlots();
        priceEdit = (EditText) this.findViewById(R.id.price);
        consultToggle = (ToggleButton) findViewById(R.id.tel_consultation);
        precallToggle = (ToggleButton) findViewById(R.id.tel_precall);
        detailLayout = (LinearLayout) findViewById(R.id.layout_detail);
        if (consultSet.getAppointConsultPrice() != null) {
            // Whole prices show without a fraction, e.g. 25.0 shows "25"; 25.5 shows "25.5".
            priceEdit.setText(SystemUtils.formatDouble(consultSet.getAppointConsultPrice()));
        }
        introduceHintText = (TextView) findViewById(R.id.introduce_hint);
        introduceHintText.setText(consultSet.appointConsultDesc);
        precallHintText = (TextView) findViewById(R.id.tel_precall_hint);
        // Draws the reminder toggle from consultSet.remindInTen before any click can change it.
        updatePrecallToggle();
        this.setClickableItems(new int[]{R.id.tel_consultation, R.id.tel_precall});
        setupList(timeSlots);
        updateConsultToggle();
        // When the price may not be changed, the field is disabled, made unfocusable and the soft
        // keyboard is hidden.
        priceEdit.setEnabled(consultSet.canModifyAppointConsultPrice);
        if (!consultSet.canModifyAppointConsultPrice) {
            priceEdit.setFocusable(false);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
        }
        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                String temp = edit.toString();
                // Drops one leading zero whenever the text is longer than one character, so "05"
                // becomes "5". setText() fires this watcher again, so "007" goes to "07" and then
                // "7". A lone "0" stays.
                if (!StringUtils.isEmpty(temp) && temp.length() > 1 && temp.charAt(0) == '0') {
                    priceEdit.setText(temp.substring(1, temp.length()));
                    // Moves the cursor to the end of the shortened text.
                    priceEdit.setSelection(priceEdit.getText().toString().length());
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tel_consultation) {
            // Status 1 means open. Closing the service needs no permission; opening it does.
            if (consultSet.getAppointStatus() == 1) {
                consultSet.setAppointStatus(0);
            } else {
                if (!consultSet.canModifyOnLineConsultStatus) {
                    // Without permission to change the status, a message appears and neither the
                    // status nor the toggles are changed.
                    ConfirmDialog.showMessage(this, "您没有相关权限", null);
                    return;
                }
                // Opening the service also turns the early reminder on, which is why the reminder
                // toggle is redrawn below as well.
                consultSet.remindInTen = true;
                consultSet.setAppointStatus(1);
            }
            updateConsultToggle();
            updatePrecallToggle();
        } else if (id == R.id.tel_precall) {
            // The reminder flips on its own, whatever the service status.
            consultSet.remindInTen = !consultSet.remindInTen;
            updatePrecallToggle();
        }

    }

    /**
     * 更新控制开关状态。
     */
    private void updateConsultToggle() {
        // A null status counts as closed. When open, the slot section is shown; when closed, it is
        // hidden.
        if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus() == 1) {
            detailLayout.setVisibility(View.VISIBLE);//显示子类目
            consultToggle.setChecked(true);
            consultToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        } else {
            detailLayout.setVisibility(View.GONE);//隐藏子类目
            consultToggle.setChecked(false);
            consultToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }
    }

    /**
     * 更新提前十分钟来电开关状态。
     */
    private void updatePrecallToggle() {
        // Both branches set the same hint text. Only the checked state and background image
        // differ.
        if (consultSet.remindInTen) {
            precallHintText.setText(R.string.ngr_settings_gp_accept_tel_precall_hint);
            precallToggle.setChecked(true);
            precallToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        } else {
            precallHintText.setText(R.string.ngr_settings_gp_accept_tel_precall_hint);
            precallToggle.setChecked(false);
            precallToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it saves instead of closing. The request callbacks close
        // the screen later.
        this.validateAndSave();
    }

    @Override
    public void handle(View v, Object obj) {
        if (v != null && v.getId() == R.id.left) {
            this.validateAndSave();
        }

    }

    /**
     * 检验输入的数据是否合法，如果合法则保存数据，否则提示至少选择一天。
     */
    private void validateAndSave() {
        //保存输入的预约价格。
        consultSet.setAppointConsultPrice(SystemUtils.parsePrice(priceEdit.getText().toString()));
        // The price is stored before this check, and an empty field, or one that holds no number
        // such as a lone decimal point, becomes 0. If the service is open, at least one day needs
        // a slot. Only start times are checked.
        boolean open = consultSet.getAppointStatus() == 1;
        boolean all = consultSet.getStartTime1() == null && consultSet.getStartTime2() == null && consultSet.getStartTime3() == null && consultSet.getStartTime4() == null
                && consultSet.getStartTime5() == null && consultSet.getStartTime6() == null && consultSet.getStartTime7() == null;
        // The dialog only dismisses itself. The screen stays open and nothing is sent until a slot
        // is added or the service is closed.
        if (open && all) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setMessage(R.string.ngr_settings_select_atleast_one_day);
            builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
        } else {
            submit();
        }
    }

    private void setupList(List<String> data) {

        mRv = (RecyclerView) this.findViewById(android.R.id.list);
        layoutManager = new FullyLinearLayoutManager(this);
        mRv.setLayoutManager(layoutManager);
        mRv.setItemAnimator(new DefaultItemAnimator());
        mRv.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(
                this, 1, getResources().getColor(R.color
                .horizontalDivider));
        mRv.addItemDecoration(divider);
        // Each row shows one entry of timeSlots. A tap edits that slot through two pickers, and a
        // long press offers to clear it.
        adapter = new AppointListAdapter<String>(data, R.layout.ngr_settings_item_appoint_setting);
        mRv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {

            @Override
            public void onItemClick(View view, int position, String item) {
                showTimePicker(view, position, item);
            }

            /**
             * 显示时间选择器供用户选择。
             *
             * @param v 当前触发事件的View
             * @param index 点击的是哪个位置的时间段
             * @param time 被点击时间段的时间值
             */
            public void showTimePicker(View v, final int index, String time) {
                // Holds the chosen start and end so the nested picker listeners can fill them in.
                // Both stay null until picked.
                final String[] times = new String[]{null, null};
                final String[] oldTimes;
                // An unset slot reads "null~null" and opens the picker at 00:00.
                if (StringUtils.isEmpty(time) || time.equals("null~null")) {
                    oldTimes = new String[]{"00:00", "00:00"};
                } else {
                    // Times stored by saveTimeSlot are java.sql.Time, whose text is "HH:mm:ss", as
                    // in "08:30:00~12:00:00". parseTime() with the pattern "HH:mm" reads just the
                    // leading "08:30", because DateFormat.parse(String) does not need to use the
                    // whole text.
                    oldTimes = time.split("~");
                }
                TimePickerView timePicker = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        //选中开始时间
                        times[0] = formatTime(date);
                        //选中结束时间
                        TimePickerView timePickEnd = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {
                                times[1] = formatTime(date);
                                // Compares the times as HHmm numbers. For example, start "09:30"
                                // gives 930 and end "08:15" gives 815, so that pair is rejected
                                // with a dialog. Equal times pass.
                                if (Integer.parseInt(times[0].replace(":", "")) > Integer.parseInt(times[1].replace(":", ""))) {
                                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(EditAppointDetailActivity.this);
                                    builder.setMessage(R.string.ngr_settings_timepickset_failed);
                                    builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).create().show();
                                } else {//如果时间合法则保存并至表单
                                    saveTimeSlot(times, index);
                                }
                            }
                        }).setTitleText("设置结束时间").setType(new boolean[]{false, false, false, true, true, false}).setDate(parseTime(times[0])).build();
                        // The end picker opens only after a start time is picked, and it starts at
                        // that start time. Both pickers show only hour and minute columns.
                        timePickEnd.show();
                    }
                }).setTitleText("设置开始时间").setType(new boolean[]{false, false, false, true, true, false}).setDate(parseTime(oldTimes[0])).build();
                // Opens the start picker at the slot's current start. Closing either picker
                // without choosing leaves the slot as it was.
                timePicker.show();
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<String>() {
            @Override
            public void onLongClick(View view, final int position, String item) {
                showCancelConfirm(view, position, item);
            }

            /**
             * 显示取消预约时间段的确认对话框，用户按下确定则该时间段为取消预约状态。
             *
             * @param v 触发此方法的View
             * @param index 时间段所处位置
             */
            public void showCancelConfirm(View v, final int index, String time) {
                // Reads the slot's current text by position from timeSlots.
                String oldtime = EditAppointDetailActivity.this.timeSlots.get(index);
                // An unset slot has nothing to cancel, so no dialog appears.
                if (oldtime != null && oldtime.equals("null~null")) {
                    return;
                }
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(EditAppointDetailActivity.this);
                builder.setMessage(R.string.ngr_settings_adviceappointment_cancel_hint);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String[] times = new String[]{null, null};
                        // A pair of nulls makes saveTimeSlot() clear both the start and the end of
                        // this slot.
                        saveTimeSlot(times, index);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * 当某个时间段的值被赋予新值时，重新加载一次时间段列表。
     */
    private void reloadTimeSlots() {
        // Rebuilds the texts from consultSet in slot order. A null time turns into "null" when
        // joined, so an unset slot reads "null~null", the form the picker and the cancel check
        // look for.
        this.timeSlots.clear();
        this.timeSlots.add(this.consultSet.getStartTime1() + "~" + this.consultSet.getEndTime1());
        this.timeSlots.add(this.consultSet.getStartTime2() + "~" + this.consultSet.getEndTime2());
        this.timeSlots.add(this.consultSet.getStartTime3() + "~" + this.consultSet.getEndTime3());
        this.timeSlots.add(this.consultSet.getStartTime4() + "~" + this.consultSet.getEndTime4());
        this.timeSlots.add(this.consultSet.getStartTime5() + "~" + this.consultSet.getEndTime5());
        this.timeSlots.add(this.consultSet.getStartTime6() + "~" + this.consultSet.getEndTime6());
        this.timeSlots.add(this.consultSet.getStartTime7() + "~" + this.consultSet.getEndTime7());
    }

    /**
     * 保存指定位置的时间段。当起始或结束时间为空时保存null。
     *
     * @param times 针对某一行表单项的起始时间数据，包含起始时间和结束时间
     * @param index 该行表单所处的位置
     */
    private void saveTimeSlot(String[] times, int index) {
        // If either time is missing, both halves of the slot are cleared. Index 0 to 6 maps to
        // slot pair 1 to 7; any other index changes nothing but the list is still redrawn.
        if (StringUtils.isEmpty(times[0]) || StringUtils.isEmpty(times[1])) {
            switch (index) {
                case 0:
                    consultSet.setStartTime1(null);
                    consultSet.setEndTime1(null);
                    break;
                case 1:
                    consultSet.setStartTime2(null);
                    consultSet.setEndTime2(null);
                    break;
                case 2:
                    consultSet.setStartTime3(null);
                    consultSet.setEndTime3(null);
                    break;
                case 3:
                    consultSet.setStartTime4(null);
                    consultSet.setEndTime4(null);
                    break;
                case 4:
                    consultSet.setStartTime5(null);
                    consultSet.setEndTime5(null);
                    break;
                case 5:
                    consultSet.setStartTime6(null);
                    consultSet.setEndTime6(null);
                    break;
                case 6:
                    consultSet.setStartTime7(null);
                    consultSet.setEndTime7(null);
                    break;
                default:
                    break;
            }
            this.reloadTimeSlots();
            adapter.notifyDataSetChanged();
        } else {
            Time t;
            // Both times are read as 24-hour "HH:mm" text and stored as java.sql.Time values.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Time start = null;
            Time end = null;
            try {
                t = new Time(df.parse(times[0]).getTime());
                start = t;
                t = new Time(df.parse(times[1]).getTime());
                end = t;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            switch (index) {
                case 0:
                    consultSet.setStartTime1(start);
                    consultSet.setEndTime1(end);
                    break;
                case 1:
                    consultSet.setStartTime2(start);
                    consultSet.setEndTime2(end);
                    break;
                case 2:
                    consultSet.setStartTime3(start);
                    consultSet.setEndTime3(end);
                    break;
                case 3:
                    consultSet.setStartTime4(start);
                    consultSet.setEndTime4(end);
                    break;
                case 4:
                    consultSet.setStartTime5(start);
                    consultSet.setEndTime5(end);
                    break;
                case 5:
                    consultSet.setStartTime6(start);
                    consultSet.setEndTime6(end);
                    break;
                case 6:
                    consultSet.setStartTime7(start);
                    consultSet.setEndTime7(end);
                    break;
                default:
                    break;
            }
            // Redraws the list from consultSet so the rows match what submit() will send.
            this.reloadTimeSlots();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 提交。
     */
    private void submit() {
        // Listeners are attached before sendRequest(), so the response reaches the callbacks that
        // close the screen.
        SaveConsultSetTask saveTask = new SaveConsultSetTask(this, consultSet);
        saveTask.setSuccessListener(this.successCallback);
        saveTask.setFailureListener(this.failCallback);
        saveTask.sendRequest();
    }

    @Override
    public void resloveIntent(Intent intent) {
        // The object every other method reads. It has to be set before onCreate() builds the slots
        // and views from it.
        consultSet = (ConsultSet) intent.getSerializableExtra("consultSet");
    }

    @Override
    public Object getInstanceParam(Object obj) {
        // Only the top bar fragment gets a parameter: its layout, the white back icon and the
        // phone consultation title. Other fragments get null.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getText(R.string.ngr_settings_gp_accept_tel_consultation_title).toString());
            return param;
        }
        return null;
    }

    private String formatTime(Date date) {
        // 24-hour text, so 2:05 pm becomes "14:05". The HHmm number comparison in the end picker
        // relies on this form.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    /**
     * Turns "HH:mm" text into a Calendar, used as a picker's starting time. Only the hour and
     * minute come from the text.
     */
    public Calendar parseTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

}
