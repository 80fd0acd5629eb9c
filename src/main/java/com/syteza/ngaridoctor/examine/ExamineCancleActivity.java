/*
 * Lets the user type a reason and cancel the examination or lab request whose id arrives through
 * start. cancelType picks the path: 0 sends a CancelCheckRequest with success and failure
 * listeners, and 1 calls CheckApi.cancelLabRecord through RxJava on an IO thread. On a confirmed
 * cancel, both paths post a RefreshEvent on EventBus, show a toast, clear the input and finish.
 * Pressing back with text typed asks before leaving, and the confirm text is dimmed while the
 * input is empty.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.action.CancelCheckRequest;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

/**
 * 检验、检查撤销申请
 */

public class ExamineCancleActivity extends SysFragmentActivity {
    private SysEditText contentEdit;
    private TextView rightButton;
    private TextView titleView;
    private int checkRequestId;
    //0 检查，1:检验
    private int cancelType;

    /**
     * Entry point for callers; onCreate reads the extras back, and missing values default to 0,
     * which selects the examination path.
     */
    public static void start(Context context, int checkRequestId, int cancelType) {
        Intent intent = new Intent(context, ExamineCancleActivity.class);
        intent.putExtra("checkRequestId", checkRequestId);
        intent.putExtra("type", cancelType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_examine_activity_cancle_check);
        checkRequestId = getIntent().getIntExtra("checkRequestId", 0);
        cancelType = getIntent().getIntExtra("type", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.lblcenter);
        rightButton = (TextView) this.findViewById(R.id.lblright);
        contentEdit = (SysEditText) this.findViewById(R.id.edtcontent);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(this.getResources().getString(R.string.ok));
        rightButton.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        // The confirm text colour follows the input, secondary while empty and white once
        // something is typed. This is only visual, because submitCancel checks the text itself.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                    rightButton.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));

                } else {
                    rightButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        if (cancelType == 1) {
            titleView.setText(getString(R.string.ngr_examine_quxiaojianyan));
        } else {
            titleView.setText(getString(R.string.ngr_examine_quxiaojiancha));
        }

        // Makes the back and confirm areas clickable; onClick branches on these two ids.
        setClickableItems(new int[]{R.id.llback, R.id.llrigtht});
    }

    private void showExitDialog() {
        String cancel = getString(R.string.cancel);
        String save = getString(R.string.save_back);
        String notSave = getString(R.string.back_not_save);
        final ConfirmDialog.AlertDialogBuilder builder1 = new ConfirmDialog.AlertDialogBuilder(this);
        // The positive button only closes the dialog so editing can go on; the negative button
        // clears the text and leaves the screen.
        builder1.setMessage(notSave);
        builder1.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder1.setNegativeButton(save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                contentEdit.setText("");
                finish();
                dialog.dismiss();
            }
        });

        final ConfirmDialog dialog = builder1.create();

        // Colours are applied in the show listener so that the buttons exist when they are looked
        // up.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(ConfirmDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(ExamineCancleActivity.this, R.color.ngr_textColorPrimary));
                dialog.getButton(ConfirmDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(ExamineCancleActivity.this, R.color.textColorBlue));
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llback) {
            handleBack();
        } else if (id == R.id.llrigtht) {
            submitCancel();
        }
    }

    private void handleBack() {

        // Typed text brings up the confirm dialog; an empty input leaves at once.
        if (!StringUtils.isEmpty(contentEdit.getText().toString())) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private void submitCancel() {
        String reason = contentEdit.getText().toString();
        // An empty reason is ignored without a message, in line with the dimmed confirm text.
        if (StringUtils.isEmpty(reason))
            return;
        sendCancel(reason);

    }

    private void sendCancel(String reason) {
        // Type 0 uses the request class and type 1 the API; any other value sends nothing.
        if (cancelType == 0) {
            CancelCheckRequest request = new CancelCheckRequest(this, checkRequestId, reason);
            request.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String msg) {

                }


            });
            request.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                    // Subscribers get a RefreshEvent, and the input is cleared before the screen
                    // finishes.
                    EventBus.getDefault().post(new RefreshEvent());
                    ToastHelper.show(getString(R.string.ngr_examine_zhuanzhen_cancelsucess), Toast.LENGTH_SHORT);
                    contentEdit.setText("");
                    finish();
                }
            });
            request.sendRequest();
        } else if (cancelType == 1) {
            ApiClient.getInstance().create(CheckApi.class).cancelLabRecord(checkRequestId, reason)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
                @Override
                public void onNext(Object o) {
                    // Only Boolean.TRUE counts as cancelled; false or null returns without a toast
                    // and keeps the screen open.
                    Boolean cancelled = (Boolean) o;
                    if (!Boolean.TRUE.equals(cancelled)) {
                        return;
                    }
                    handleResult(cancelled);
                }

                public void handleResult(Boolean cancelled) {
                    EventBus.getDefault().post(new RefreshEvent());
                    ToastHelper.show(getString(R.string.ngr_examine_zhuanzhen_cancelsucess), Toast.LENGTH_SHORT);
                    contentEdit.setText("");
                    finish();
                }

                // Errors are shown; the screen stays open with the typed reason intact.
                @Override
                public void onError(Throwable e) {
                    ToastHelper.show(e.getMessage(), Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
