/*
 * Drives a RecyclerView list of follow-up plan rows where each row's date, reminder text and
 * attached extras are edited. Binding fills a row from its FollowPlan and returns the child view
 * ids that should receive clicks, and those clicks come back through handleItemClick. Choosing a
 * date, from the number picker or from a calendar dialog, is checked against the neighbouring
 * plans. The chosen end date and interval are then written into the plan, the next plan's start is
 * moved to that date and its interval is recalculated, and the whole list is redrawn. Adding rows,
 * removing rows and opening extras go through the hosting AddFollowUpActivity, so the Activity
 * passed in must be of that type. The calendar views, the calendar dialog and the selected date
 * are shared fields that are rebuilt on each bind and used by whichever row opens the calendar.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.numberPick.NumberPickerDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ShapeUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.decorator.TodayDecorator;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.FindMoreAddFujianActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.lidroid.xutils.util.LogUtils;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.MaterialCalendarView;
import com.materialcalendarview.OnDateSelectedListener;
import com.materialcalendarview.OnMonthChangedListener;

import eh.entity.mpi.FollowPlan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter acts as its own item-click, touch, calendar date and calendar month listener, so
 * every event path ends in the methods below.
 */
public class AddFollowUpAdapter extends BaseRecyclerViewAdapter implements View.OnTouchListener, BaseRecyclerViewAdapter.OnItemClickListener, OnDateSelectedListener, OnMonthChangedListener {

    private Activity activity;
    private List<FollowPlan> followPlans;
    private SysEditText remindInput;
    private TextView calendarTimeText;
    private MaterialCalendarView calendarView;
    /**
     * Calendar dialog currently on screen. Both of its buttons cancel it and set this to null.
     */
    Dialog dialog;
    /**
     * Calendar layout that is re-inflated on every bind. The "other time" dialog uses whichever
     * instance was bound last.
     */
    private View calendarContainer;
    private TodayDecorator calendarDecorator;
    /**
     * Last day tapped in the calendar, set by onDateSelected. The cancel button clears it and the
     * confirm button does not, so a confirmed pick carries into the next calendar dialog.
     */
    private Date selectedDate;
    ViewGroup.LayoutParams defaultLayoutParams = null;
    /**
     * Tracks whether a reminder input has focus. onTouch reads it to decide whether the list may
     * steal the gesture.
     */
    private boolean remindFocused = false;
    CreateModelDialog createModelDialog;
    private int mode;

    /**
     * Registers this adapter as its own item-click listener, so clicks on the ids returned by
     * bindItemView reach handleItemClick. The list reference is shared with the base class, so
     * changes made here show up on the next refresh.
     */
    public AddFollowUpAdapter(final Activity activity, List<FollowPlan> list, int itemId, int mode) {
        super(list, itemId);
        this.activity = activity;
        this.setOnItemClickListener(this);
        this.mode = mode;
        followPlans = list;
        // Stores false under the key "commend", in preferences keyed by this class's name, each
        // time an adapter is built.
        PreferenceHelper.putValue(getClass().getName(), "commend", false);
    }


    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        // Casts the raw item to FollowPlan, so the list given to the base class must hold only
        // FollowPlan objects.
        return bindItemView(holder, position, (FollowPlan) item);
    }


    /**
     * 处理条目点击
     *
     * @param v 点击的组件
     * @param position 当前条目
     * @param item 当前条目实体
     */
    @Override
    public void onItemClick(View v,int position, Object item) {
        handleItemClick(v, position, (FollowPlan)item);
    }

    /**
     * Out-of-range indices are ignored. This matters because the caller passes the row position,
     * and for the last row that position can equal the list size.
     */
    private void updatePlanStartDate(int index, Date date) {
        if (index >= 0 && index < followPlans.size()) {
            followPlans.get(index).setStartDate(date);
        }
    }

    /**
     * Works on followPlans.get(index), which this code treats as the plan after the edited row,
     * and only when that plan already has an end date. It checks whether the stored interval still
     * matches the real gap from the new start date to that end date. If it does not, the interval
     * is rewritten as a plain day count (unit 1). Example: the stored value is 2 weeks (unit 2),
     * which is 14 days. If the new date leaves 10 days before the end date, it becomes 10 with
     * unit 1. A gap of exactly 14 days leaves it unchanged.
     */
    private void recalcInterval(int index, Date date) {
        if (followPlans.size() != index && followPlans.get(index).getEndDate() != null) {
            int intervalNum = followPlans.get(index).getIntervalNum();
            int intervalUnit = followPlans.get(index).getIntervalUnit();
            int totalInterval = 0;
            //这里分别获取到了算出默认间隔的总天数
            if (intervalUnit == 1)
                totalInterval = intervalNum;
            // Units map to days as 1 = days, 2 = weeks (7), 3 = months (30) and 4 = years (365).
            // Any other unit leaves the total at 0.
            if (intervalUnit == 2)
                totalInterval = intervalNum * 7;
            if (intervalUnit == 3)
                totalInterval = intervalNum * 30;
            if (intervalUnit == 4)
                totalInterval = intervalNum * 365;
            //算出选择的日期和下一个日期的天数
            int interval = 0;
            try {
                interval = DateUtils.daysBetween(date, followPlans.get(index).getEndDate());
            } catch (ParseException e) {
                // If the day count throws, interval stays 0. Any nonzero stored total is then
                // replaced by 0 days.
                interval = 0;
                e.printStackTrace();
            } catch (Exception e) {
                interval = 0;
                e.printStackTrace();
            }

            if (totalInterval != interval) {
                followPlans.get(index).setIntervalNum(interval);
                followPlans.get(index).setIntervalUnit(1);
            }
        }
    }

    /**
     * Row 1 may always pick a date. A later row may pick one only once the plan two places back in
     * the list, which this code treats as the previous row's plan, has an end date. Row 0 and
     * negative indices return false.
     */
    private boolean hasPreviousEndDate(int index) {
        if (index == 1) {
            return true;
        }
        return index > 1 && followPlans.get(index - 2).getEndDate() != null;
    }

    /**
     * Returns true when the date is rejected, after showing a toast, and false when it is
     * accepted. Indices below 1 are always accepted. If a day count throws, the method falls
     * through to false, so the date is accepted.
     */
    public boolean validateDate(int index, Date date) {
        if (index == 1) {
            try {
                // Row 1 only rejects a date earlier than plan 0's start date, so a date on that
                // same day passes.
                if (DateUtils.daysBetween(followPlans.get(0).getStartDate(), date) < 0) {
                    ToastHelper.showResource(R.string.ngr_patient_followup_jiezhiriqixiaoyudangtian, Config.shortTimeout);
                    return true;
                } else if (followPlans.size() != index && followPlans.get(index).getEndDate() != null && DateUtils.daysBetween(date, followPlans.get(index).getEndDate()) <= 0) {
                    ToastHelper.showResource(R.string.ngr_patient_followup_xiaoyuxiageriqi, Config.shortTimeout);
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rows after the first also need the date to be strictly later than the end date of the
        // plan two back. When the row is at list size, no following plan exists, so only that
        // lower bound is checked.
        if (index > 1) {
            if (followPlans.size() != index) {
                try {
                    if (followPlans.get(index).getEndDate() != null && DateUtils.daysBetween(date, followPlans.get(index).getEndDate()) <= 0) {
                        ToastHelper.showResource(R.string.ngr_patient_followup_xiaoyuxiageriqi, Config.shortTimeout);
                        return true;
                    } else if (DateUtils.daysBetween(followPlans.get(index - 2).getEndDate(), date) <= 0) {
                        ToastHelper.show(activity.getString(R.string.ngr_patient_followup_dayushanggeriqi), Config.shortTimeout);
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (DateUtils.daysBetween(followPlans.get(index - 2).getEndDate(), date) <= 0) {
                        ToastHelper.show(activity.getString(R.string.ngr_patient_followup_dayushanggeriqi), Config.shortTimeout);
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 绑定适配器
     *
     * @param holder
     * @param position 当前条目
     * @param followPlan 当前条目实体
     * @return 条目内部当前需要调用点击方法的组件
     */
    public ArrayList<Integer> bindItemView(VH holder, int position, FollowPlan followPlan) {
        final FollowPlan followPlanFinal = followPlan;
        ArrayList<Integer> childIds = new ArrayList<>();
        childIds.add(R.id.rl_firt_date);
        childIds.add(R.id.ll_addfollow);
        childIds.add(R.id.item_action);
        childIds.add(R.id.addfollow_layout);
        childIds.add(R.id.rl_find_more);
        //选择随访日历的
        calendarContainer = View.inflate(activity, R.layout.ngr_patient_fragment_follow_calendar, null);
        calendarTimeText = (TextView) calendarContainer.findViewById(R.id.tv_calendartime);
        // Adds 1 to the month from CalendarDay, which this code treats as zero-based, before
        // building the year/month header.
        calendarTimeText.setText(CalendarDay.today().getYear() + activity.getString(R.string.year) + (CalendarDay.today().getMonth() + 1) + activity.getString(R.string.month));
        calendarView = (MaterialCalendarView) calendarContainer.findViewById(R.id.calendarView);
        calendarView.setTopbarVisible(false);
        calendarDecorator = new TodayDecorator(activity);
        calendarView.addDecorator(calendarDecorator);
        calendarView.getSelectedDate();
        calendarView.setTopbarVisible(false);
        calendarView.setSelectionColor(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorBlue));
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        LinearLayout follow_detail_layout = (LinearLayout) holder.getView(R.id.follow_detail_layout);
        follow_detail_layout.setBackground(ShapeUtils.createStrokedDrawable(Color.WHITE, 0xffe3e3e3, 2, 20.0F));
        // The shared remindInput field points at the most recently bound row's input. The
        // listeners below use their own captured references rather than this field.
        remindInput = (SysEditText) holder.getView(R.id.fuzhentixingkuang);
        final View divider = holder.getView(R.id.divider);
        TextView tv_first_date_hint = (TextView) holder.getView(R.id.tv_first_date_hint);
        final TextView datetext = (TextView) holder.getView(R.id.datetext);
        final TextView tv_week = (TextView) holder.getView(R.id.tv_week);
        final TextView jiezhiriqi = (TextView) holder.getView(R.id.jiezhiriqi);
        final TextView fuzhenzhouqi = (TextView) holder.getView(R.id.fuzhenzhouqi);
        final TextView tv_date = (TextView) holder.getView(R.id.datetext);
        ImageView iv_add_fujian = (ImageView) holder.getView(R.id.iv_add_fujian);
        final TextView mTvFindMore = (TextView) holder.getView(R.id.mTvFindMore);
        final TextView tv_add_fujian = (TextView) holder.getView(R.id.tv_add_fujian);
        // A row that already has extras shows "find more" instead of the add icon and label.
        if (followPlan.extraEntity != null && followPlan.extraEntity.size() > 0) {
            iv_add_fujian.setVisibility(View.GONE);
            tv_add_fujian.setVisibility(View.GONE);
            mTvFindMore.setVisibility(View.VISIBLE);
        } else {
            iv_add_fujian.setVisibility(View.VISIBLE);
            tv_add_fujian.setVisibility(View.VISIBLE);
            mTvFindMore.setVisibility(View.GONE);
        }
        LinearLayout ll_next_date = (LinearLayout) holder.getView(R.id.ll_next_date);
        if (followPlan.getEndDate() != null) {
            String start = DateUtils.formatDateWithPattern(followPlan.getEndDate(), "yyyy-MM-dd");
            Date date = followPlan.getEndDate();
            String datetextValue = activity.getString(R.string.ngr_patient_followup_from) + start + activity.getString(R.string.ngr_patient_followup_to);
            // The stored unit runs from 1 to 4 and the string array is zero-based, hence the -1.
            // For example, unit 2 reads array item 1.
            String fuzhenzhouqiValue = "(" + String.valueOf(followPlan.getIntervalNum()) + activity.getResources().getStringArray(R.array.followIntervalUnit)[followPlan.getIntervalUnit() - 1] + activity.getString(R.string.ngr_patient_followup_zhouqi) + ")";
            String tv_weekValue = "| " + DateUtils.getWeekdayName(date);
            jiezhiriqi.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
            jiezhiriqi.setText(DateUtils.formatDate(date));
            tv_week.setText(tv_weekValue);
            fuzhenzhouqi.setText(fuzhenzhouqiValue);
            tv_date.setText(datetextValue);
        } else {
            jiezhiriqi.setTextColor(activity.getResources().getColor(R.color.textColorHint));
            jiezhiriqi.setText("请选择");
            tv_week.setText("");
            fuzhenzhouqi.setText("");
        }

        remindInput.setText(followPlan.getRemindContent());

        // The previous layout listener is kept in a view tag and removed first. Recycled rows
        // would otherwise pile up one listener per bind.
        View.OnLayoutChangeListener oldLayoutListener = (View.OnLayoutChangeListener) remindInput.getTag(R.id.fuzhentixingkuang);
        if (oldLayoutListener != null) {
            remindInput.removeOnLayoutChangeListener(oldLayoutListener);
        }
        View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final View rowRemindInput = v;
                // Only a change in the input's bottom edge, such as when the text wraps onto a new
                // line, triggers a resize of the divider.
                if (bottom != oldBottom) {
                    rowRemindInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The divider is 1dp wide and as tall as space_380 plus the current
                            // input height, so it grows with the reminder text. It is measured in
                            // a one-shot global-layout pass, after the new height is known.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(1.0F), (int) (AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_380) + rowRemindInput.getHeight()));
                            layoutParams.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_n_30)
                                    , 0, 0);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.item_action);
                            divider.setLayoutParams(layoutParams);
                            divider.setTag(true);
                            // Removes itself so the divider is resized once per height change, not
                            // on every later layout.
                            rowRemindInput.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
            }
        };
        remindInput.setTag(R.id.fuzhentixingkuang, layoutListener);
        remindInput.addOnLayoutChangeListener(layoutListener);


        // The reminder text is written into the plan only when the input loses focus. Text still
        // being typed is not in the FollowPlan until focus moves away.
        remindInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    remindFocused = false;
                    SysEditText editText = (SysEditText) view;
                    followPlanFinal.setRemindContent(editText.getText().toString());
                } else {
                    remindFocused = true;
                }
            }
        });
        remindInput.setOnTouchListener(this);
        final LinearLayout addfollow_layout = (LinearLayout) holder.getView(R.id.addfollow_layout);
        final LinearLayout ll_addfollow = (LinearLayout) holder.getView(R.id.ll_addfollow);
        final ImageView item_action = (ImageView) holder.getView(R.id.item_action);

        // Rows from position 2 on swap the first-date hint for the next-date label.
        if (position >= 2) {
            tv_first_date_hint.setText(activity.getString(R.string.ngr_patient_followup_next_date));
        }
        // The "next date" block is hidden on the row whose position equals the list size, and on
        // any row without an end date.
        if (position == followPlans.size() || followPlan.getEndDate() == null) {
            ll_next_date.setVisibility(View.INVISIBLE);
        } else {
            ll_next_date.setVisibility(View.VISIBLE);
        }
        // The red delete icon is shown only on the last row, and only from position 2 on.
        // handleItemClick uses the same test, so earlier rows cannot be removed.
        if (position >= 2 && getItemCount() == position + 1) {
            item_action.setImageResource(R.drawable.ngr_patient_follow_red);
        } else {
            item_action.setImageResource(R.drawable.ngr_patient_yuan_big);
        }
        // The add controls are shown only under the last row, and only while there are at most 20
        // rows.
        if (getItemCount() <= 20 && getItemCount() == position + 1) {
            addfollow_layout.setVisibility(View.VISIBLE);
            ll_addfollow.setVisibility(View.VISIBLE);
        } else {
            addfollow_layout.setVisibility(View.GONE);
            ll_addfollow.setVisibility(View.GONE);

        }
        remindInput.setEnabled(true);
        return childIds;
    }

    /**
     * 处理每个条目的点击事件
     *
     * @param v 点击实体
     * @param position 当前条目
     * @param followPlan 当前条目实体
     */

    public void handleItemClick(View v, final int position, final FollowPlan followPlan) {

        // Dispatches on which child view was clicked. The ids match those returned by
        // bindItemView.
        int i = v.getId();
        if (i == R.id.rl_firt_date) {
            LogUtils.e("position:" + position);
            //之前的日期被选择了才可以进行点击
            boolean hasEndDate = hasPreviousEndDate(position);
            if (!hasEndDate) {
                ToastHelper.show(activity.getString(R.string.ngr_patient_followup_selectlastdate), Config.shortTimeout);
                return;
            }
            NumberPickerDialog pickerDialog = new NumberPickerDialog(activity);
            pickerDialog.setMinValue(1);
            pickerDialog.setMaxValue(31);
            pickerDialog.setPickerHost(new NumberPickerDialog.PickerHost(){
            });
            pickerDialog.setConfirmListener(new NumberPickerDialog.ConfirmListener() {
                @Override
                public void onClick(int value, int unit) {
                    // Picker units here are zero-based: 0 = days, 1 = weeks (7), 2 = months (30)
                    // and 3 = years (365). Example: value 2 with unit 1 gives 14 days, added to
                    // this plan's start date.
                    int totalIntervals = 0;
                    if (unit == 3) totalIntervals = value * 365;
                    if (unit == 2) totalIntervals = value * 30;
                    if (unit == 1) totalIntervals = value * 7;
                    if (unit == 0) totalIntervals = value;
                    Date date = DateUtils.addDays(followPlan.getStartDate(), totalIntervals);
                    // On acceptance, the next plan's start moves to the new date. This plan stores
                    // the value with unit + 1, matching the 1-to-4 scale used elsewhere, and the
                    // next plan's interval is recalculated before the list is redrawn.
                    if (!validateDate(position, date)) {
                        updatePlanStartDate(position, date);
                        followPlan.setIntervalNum(value);
                        followPlan.setIntervalUnit(unit + 1);
                        followPlan.setEndDate(date);
                        recalcInterval(position, date);
                        notifyDataSetChanged();
                    }
                }
            });
            pickerDialog.setOtherTimeListener(new NumberPickerDialog.OtherTimeListener() {
                @Override
                public void onClick() {
                    try {
                        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(activity);
                        builder.setPositiveButton(activity.getResources().getString(com.android.syslib.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.i("position2", "..." + position);
                                if (selectedDate == null) {
                                    return;
                                }
                                if (validateDate(position, selectedDate)) {
                                    return;
                                }
                                try {
                                    // A calendar pick is always stored as a day count from this
                                    // plan's start (unit 1). Example: a start on the 1st and a
                                    // pick on the 15th give an interval of 14.
                                    int intervalNum = DateUtils.daysBetween(followPlan.getStartDate(), selectedDate);
                                    updatePlanStartDate(position, selectedDate);
                                    followPlan.setIntervalNum(intervalNum);
                                    followPlan.setIntervalUnit(1);
                                    followPlan.setEndDate(selectedDate);
                                    recalcInterval(position, selectedDate);
                                    notifyDataSetChanged();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Logs each plan's start date after the change.
                                for (int j = 0; j < followPlans.size(); j++) {
                                    LogUtils.i(followPlans.get(j).getStartDate() + "startDate");
                                }
                                dialogInterface.dismiss();
                                // Closes the calendar dialog through the shared field and clears
                                // it, so a new dialog is built on the next open.
                                dialog.cancel();
                                dialog = null;
                            }
                        });
                        builder.setNegativeButton(activity.getResources().getString(com.android.syslib.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel redraws the rows and clears selectedDate, so the next
                                // calendar dialog starts with no pick.
                                notifyDataSetChanged();
                                dialogInterface.dismiss();
                                dialog.cancel();
                                dialog = null;
                                selectedDate = null;
                            }
                        });

                        // 把日历视图和选框连接起来
                        if (calendarContainer.getParent() != null) {
                            ((ViewGroup) calendarContainer.getParent()).removeView(calendarContainer);
                        }
                        // The calendar view is detached first because Android will not add a view
                        // that already has a parent. It may still be attached to an earlier
                        // dialog.
                        builder.setView(calendarContainer);
                        dialog = builder.show();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            NumberPickerDialog.show(activity);

        } else if (i == R.id.ll_addfollow || i == R.id.addfollow_layout) {
            ((AddFollowUpActivity) activity).addFollowPlan();
            for (int j = 0; j < followPlans.size(); j++) {
                LogUtils.i(followPlans.get(j).getStartDate() + "startDate");
            }
        }else if (i == R.id.item_action) {
            // Deletion is offered only for the last row from position 2 on, and always asks for
            // confirmation first. The activity removes the last plan.
            if (position >= 2 && getItemCount() == position + 1) {
                ConfirmDialog.show(activity, activity.getString(R.string.ngr_patient_followup_shanchujihua), new DialogClickListener() {
                    @Override
                    public void onClick() {
                        ((AddFollowUpActivity) activity).removeLastFollowPlan();
                    }
                });
            }
        }  else if (i == R.id.rl_find_more) {
            // Records position - 1 as the plan index on the activity before opening extras. Row 0
            // leaves the previous index unchanged.
            if (position >= 1) {
                ((AddFollowUpActivity) activity).selectedPlanIndex = position - 1;
            }
            // Existing extras open their list. Otherwise a bottom sheet offers to select or create
            // one.
            if (followPlan.extraEntity != null && followPlan.extraEntity.size() > 0) {
                FindMoreAddFujianActivity.start(activity, followPlan.extraEntity);
            } else {
                showCreateModelDialog();
            }
        }

    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {
        calendarTimeText.setText(calendarDay.getYear() + activity.getString(R.string.year) + (calendarDay.getMonth() + 1) + activity.getString(R.string.month));
        selectedDate = calendarDay.getDate();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        calendarTimeText.setText(date.getYear() + activity.getString(R.string.year) + (date.getMonth() + 1) + activity.getString(R.string.month));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.fuzhentixingkuang && remindFocused) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }
    /**
     * Each call builds a new dialog in the shared createModelDialog field, which the click handler
     * uses to close it.
     */
    private void showCreateModelDialog() {
        createModelDialog = new CreateModelDialog(activity, R.style.create_model_dialog, new CreateModelDialog.OnDialogClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_select) {
                    createModelDialog.dismiss();
                    // Mode 1 opens the extras screen for selecting an item and mode 2 for creating
                    // one. In both cases no existing extras are passed.
                    FindMoreAddFujianActivity.start(activity, null, 1);
                } else if (id == R.id.tv_create) {
                    FindMoreAddFujianActivity.start(activity, null, 2);
                    createModelDialog.dismiss();
                } else if (id == R.id.tv_cancel) {
                    createModelDialog.dismiss();
                }

            }
        });
        createModelDialog.show();
        // The window is adjusted after show(). It is stretched to the screen width, kept at its
        // own height, pinned to the bottom and given a transparent background.
        Window dialogWindow = createModelDialog.getWindow();
        WindowManager m = activity.getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        p.width = d.getWidth(); // 宽度设置为屏幕宽
        p.height = createModelDialog.getWindow().getAttributes().height; // 高度保持对话框当前值
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(p);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        // Sets the two option labels after the dialog is already on screen.
        createModelDialog.setButtonTexts("随访表", "患教文章");
    }

}
