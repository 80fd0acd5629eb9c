/*
 * Shows one complaint read-only: the evaluation it targets, the reason and text given, its status
 * and result, its dates and any attached pictures. onCreate reads the complaint id from the
 * intent, binds the views in initViews and then calls loadDetail. loadDetail requests the detail
 * through ConsultSetApi on an Rx pipeline that is bound to the activity's DESTROY event.
 * showDetail fills every view from the response, and after layout it sizes the two vertical
 * dividers from the measured heights of the status and bottom blocks.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.GetComplaintDetailByEvaluationIdResponse;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.settings.data.PicAdapter;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

/**
 * 申诉详情
 *
 */
@Route(path = "/settings/complaindetail")
public class ComplainDetailActivity extends SysFragmentActivity {

    private SysGridView photoGrid;
    private TextView nameView;
    private SimpleRatingBar ratingBar;
    private TextView typeView;
    private TextView timeView;
    private TextView handDateView, resultView;
    private TextView recordDateView;
    private TextView evalDateView;
    private TextView statusView;
    private TextView reasonView;
    private TextView contentDetailView;
    private TextView contentView;
    private TextView titleView;
    private LinearLayout backLayout;
    /**
     * This is the id passed to start under "id", and loadDetail sends it unchanged to
     * getComplaintDetailByEvaluationId.
     */
    private String complaintId;

    public static void start(Context context, String complaintId) {
        Intent intent = new Intent(context, ComplainDetailActivity.class);
        intent.putExtra("id", complaintId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_complaindetail);
        complaintId = getIntent().getStringExtra("id");
        initViews();
        // The views must be bound before the request starts, because the response callback writes
        // straight into these fields.
        loadDetail();
    }

    @Override
    public Object getInstanceParam(Object object) {
        return null;
    }

    private void initViews() {
            photoGrid=(SysGridView)findViewById(R.id.tl_gridView);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText("申诉详情");
        recordDateView = (TextView) findViewById(R.id.tv_recorddate);
        handDateView = (TextView) findViewById(R.id.tv_handDate);
        evalDateView = (TextView) findViewById(R.id.tv_evaldate);
        statusView = (TextView) findViewById(R.id.tv_status);
        reasonView = (TextView) findViewById(R.id.tv_reason);
        contentView = (TextView) findViewById(R.id.tv_content);
        contentDetailView = (TextView) findViewById(R.id.tv_content_detail);
        resultView = (TextView) findViewById(R.id.tv_resulttext);
        nameView = (TextView) findViewById(R.id.tv_name);
        ratingBar = (SimpleRatingBar) findViewById(R.id.rb_mark);
        typeView = (TextView) findViewById(R.id.tv_type);
        timeView = (TextView) findViewById(R.id.tv_time);
    }

    private void loadDetail() {
        // The dialog is dismissed either at the top of showDetail or in onError.
        LoadingDialog.show(this);
        // bindUntilEvent(ActivityEvent.DESTROY) ends the subscription when the activity is
        // destroyed, so no result is delivered to a destroyed screen's views.
        ApiClient.getInstance().create(ConsultSetApi.class).getComplaintDetailByEvaluationId(complaintId)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The observer is untyped, so the result is cast to the detail response
                        // before it is shown.
                        showDetail((GetComplaintDetailByEvaluationIdResponse) o);
                    }

                    public void showDetail(@NonNull GetComplaintDetailByEvaluationIdResponse response) {
                        LoadingDialog.dismiss();
                        // Status 2, -1 and 1 each set their own text colour, and any other value
                        // keeps the layout's colour. The label itself always comes from
                        // statusText.
                        if (response.complaintRecord.status == 2) {
                            statusView.setTextColor(getResources().getColor(R.color.gradientLightBlueEnd));
                        }
                        if (response.complaintRecord.status == -1) {
                            statusView.setTextColor(getResources().getColor(R.color.gradientYellowStart));
                        }
                        if (response.complaintRecord.status == 1) {
                            statusView.setTextColor(getResources().getColor(R.color.gradientDeepBlueEnd));
                        }
                        statusView.setText(response.complaintRecord.statusText);
                        reasonView.setText(response.complaintRecord.reason);
                        contentDetailView.setText(response.complaintRecord.content);
                        resultView.setText(response.complaintRecord.complaintResultText);
                        // For status -1, the server's complaintResultText set just above is
                        // overwritten with a fixed message.
                        if (response.complaintRecord.status == -1) {
                            resultView.setText("经审核，您的申诉被驳回，该条评价继续有效。");
                        }
                        nameView.setText(response.evaluation.disPlayName);
                        // handDate and recordDate are shown to the minute as yyyy-MM-dd HH:mm.
                        // evaDate is shown twice: to the minute in evalDateView and as the day
                        // alone in timeView.
                        String handdate = DateUtils.convertDateFormat(response.complaintRecord.handDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                        handDateView.setText(handdate);
                        typeView.setText(response.evaluation.evaluationTypeText);
                        ratingBar.setStar(response.evaluation.evaluationStar);
                        String date = DateUtils.convertDateFormat(response.evaluation.evaDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                        String dayText = DateUtils.convertDateFormat(response.evaluation.evaDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                        timeView.setText(dayText);
                        contentView.setText(StringUtils.isEmpty(response.evaluation.filtText) ? "没有填写评论!" : response.evaluation.filtText);
                        evalDateView.setText(date);
                        String recordDate = DateUtils.convertDateFormat(response.complaintRecord.recordDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                        recordDateView.setText(recordDate);

                        // The picture grid is shown only when photoIds is non-null and non-empty.
                        // Tapping a picture opens the full-size viewer on the whole list, starting
                        // at the tapped position. The cast there requires the response's list to
                        // be an ArrayList.
                        if (response.complaintRecord.photoIds != null && response.complaintRecord.photoIds.size() > 0) {
                            photoGrid.setDividerEnabled(false);
                            photoGrid.setOnItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                                    EMRViewBigPicActivity.start(ComplainDetailActivity.this, (ArrayList<String>) response.complaintRecord.photoIds, position);
                                }
                            });
                            photoGrid.setVisibility(View.VISIBLE);
                            photoGrid.setAdapter(new PicAdapter(ComplainDetailActivity.this, response.complaintRecord.photoIds));
                        } else {
                            photoGrid.setVisibility(View.GONE);
                        }
                        final View divider_1 = findViewById(R.id.divider_1);
                        final View divider_2 = findViewById(R.id.divider_2);
                        final LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_status);
                        final LinearLayout ll_bottomview = (LinearLayout) findViewById(R.id.ll_bottomview);
                        // Divider sizes depend on measured block heights, so they are set in a
                        // global layout callback. Each divider is 1dp wide, has a left margin of
                        // space_26, and is space_200 plus one block's height tall. divider_1 sits
                        // below item_action and grows with ll_status; divider_2 sits below img1
                        // and grows with ll_bottomview. For example, a space_200 of 200px and an
                        // ll_status 80px tall give divider_1 a height of 280px.
                        ll_bottomview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(1), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_200) + ll_status.getHeight());
                                params.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                                params.addRule(RelativeLayout.BELOW, R.id.item_action);
                                divider_1.setLayoutParams(params);
                                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(1), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_200) + ll_bottomview.getHeight());
                                dividerParams.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                                dividerParams.addRule(RelativeLayout.BELOW, R.id.img1);
                                divider_2.setLayoutParams(dividerParams);
                            }
                        });


                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Only a ResponeThrowable with code 609 shows its message as a short
                        // toast. Any other error just closes the loading dialog and leaves the
                        // views unfilled.
                        if (e instanceof ExceptionHandle.ResponeThrowable
                                && ((ExceptionHandle.ResponeThrowable) e).code == 609)
                            ToastHelper.show(e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }
}
