/*
 * Adds, edits or deletes a doctor's bank card. launch opens the screen with an optional existing
 * card, which selects edit mode (delete action, prefilled fields) or add mode (holder name
 * prefilled from the logged-in doctor). The bank is chosen in SelectBankActivity, and the chosen
 * Bank comes back as an EventBus event while this activity is registered. Saving checks that all
 * four fields are filled, asks for confirmation, then posts an add or update request. Leaving
 * through the navigation button asks before discarding edited fields.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.AddBankCard;
import com.syteza.ngaridoctor.http.request.DeletBandcard;
import com.syteza.ngaridoctor.http.request.UpdateBankCard;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Bank;
import eh.entity.base.DoctorBankCard;

import java.io.Serializable;

public class BankCardBindActivity extends SysFragmentActivity {
    /**
     * 跳转启动方法
     */
    public static void launch(Context context, @Nullable DoctorBankCard boundCard) {
        // The card is put in the intent only when non-null; onCreate reads the same
        // "DoctorBankCard" key to choose the mode.
        Intent intent = new Intent(context, BankCardBindActivity.class);
        if (null != boundCard) {
            intent.putExtra("DoctorBankCard", boundCard);
        }
        context.startActivity(intent);
    }

    private TextView holderNameView;
    private TextView bankNameView;
    private TextView cardNoView;
    private TextView subBankView;
    private TextView saveView;
    /**
     * Null in add mode. When set, it picks update over add, supplies the id for the update
     * request, and is the baseline for the unsaved-change check.
     */
    private DoctorBankCard boundCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_bankcard_bind);

        boundCard = (DoctorBankCard) getIntent().getSerializableExtra("DoctorBankCard");
        if (null == boundCard) {
            mHintView.getActionBar().setTitle("添加银行卡");
        } else {
            mHintView.getActionBar().setTitle("银行卡信息");
        }
        holderNameView = ((TextView) findViewById(R.id.kaihuming));
        bankNameView = ((TextView) findViewById(R.id.tv_bankName));
        cardNoView = ((TextView) findViewById(R.id.yinhangkahao));
        subBankView = ((TextView) findViewById(R.id.kaihuwangdian));

        if (null != boundCard) {
            holderNameView.setText(boundCard.cardName);
            bankNameView.setText(boundCard.bankName);
            cardNoView.setText(boundCard.cardNo);
            subBankView.setText(boundCard.subBank);
            // The delete action is only added in edit mode, so it cannot appear without a bound
            // card.
            deleteAction.textColor = getColorBase(R.color.textColorBlue);
            mHintView.getActionBar().addAction(deleteAction);
        } else {
            //获取当前登录人姓名
            String name = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
            // Add mode starts with the logged-in doctor's name as holder name. That name alone
            // counts as an unsaved change when leaving.
            holderNameView.setText(name);
        }
        // Replaces the default back navigation so that edited fields are checked first.
        mHintView.getActionBar().getNavigationView().setOnClickListener(navClickListener);
        saveView = ((TextView) findViewById(R.id.tv_save));
        // The bank name view acts as a button that opens bank selection rather than taking typed
        // input.
        setClickableItems(new View[]{bankNameView, saveView});

        // Registered after the views are bound, because onEventMainThread(Bank) writes into
        // bankNameView; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the bank picked in SelectBankActivity and shows only its name.
     */
    public void onEventMainThread(Bank bank) {
        bankNameView.setText(bank.bankName);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_bankName) {
            SelectBankActivity.start(getActivity());

        } else if (id == R.id.tv_save) {
            saveCard();

        }
    }

    private void saveCard() {
        String holderName = holderNameView.getText().toString();
        String bankName = bankNameView.getText().toString();
        String cardNo = cardNoView.getText().toString();
        String subBank = subBankView.getText().toString();

        // All four fields must be non-empty. Otherwise a hint toast is shown and nothing is sent.
        if (StringUtils.isEmpty(holderName) || StringUtils.isEmpty(bankName) || StringUtils.isEmpty(cardNo) || StringUtils.isEmpty(subBank)) {
            ToastHelper.showResourceInContext(getActivity(), R.string.ngr_settings_revenue_bandingtishi, Config.shortTimeout);
            return;
        }

        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.ngr_settings_revenue_phonenumber_confirm);
        // The confirm action is attached to the negative button and cancel to the positive one.
        // The dialog cannot be dismissed by tapping outside it.
        builder.setCancelable(false).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The request type follows the mode fixed in onCreate, not whether the field
                // values changed.
                if (null == boundCard) {
                    addCard();
                } else {
                    updateCard();
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Sends the edited fields as an update, reusing the add-card entity shape with the stored
     * card's id added.
     */
    private void updateCard() {
        String holderName = holderNameView.getText().toString();
        String bankName = bankNameView.getText().toString();
        String cardNo = cardNoView.getText().toString();
        String subBank = subBankView.getText().toString();
        UpdateBankCard updateCardRequest = new UpdateBankCard();
        AddBankCard.AddBakCardEntity entity = new AddBankCard.AddBakCardEntity();
        entity.doctorId = AppSession.doctorId;
        // The id ties the update to the card passed to launch; without it the entity matches what
        // addCard sends.
        entity.id = boundCard.id;
        entity.cardName = holderName;
        entity.bankName = bankName;
        entity.subBank = subBank;
        entity.cardNo = cardNo;
        updateCardRequest.add(entity);
        // On success the activity closes. On failure a fixed resource message is shown and the
        // screen stays open for another try.
        JsonHttpUtil.postRequest(updateCardRequest, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable body) {
                        ToastHelper.showResourceInContext(BankCardBindActivity.this, R.string.ngr_settings_revenue_bangdingchenggong, Config.shortTimeout);
                        finish();
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int error, String errorMsg) {
                        ToastHelper.showResourceInContext(BankCardBindActivity.this, R.string.ngr_settings_revenue_bangdingshibai, Config.shortTimeout);
                    }
                }

        );

    }

    private void addCard() {
        String holderName = holderNameView.getText().toString();
        String bankName = bankNameView.getText().toString();
        String cardNo = cardNoView.getText().toString();
        String subBank = subBankView.getText().toString();
        AddBankCard bankRequest = new AddBankCard();
        AddBankCard.AddBakCardEntity entity = new AddBankCard.AddBakCardEntity();
        // A new card carries only the logged-in doctor id and the field values; no card id is set.
        entity.doctorId = AppSession.doctorId;
        entity.cardName = holderName;
        entity.bankName = bankName;
        entity.subBank = subBank;
        entity.cardNo = cardNo;
        bankRequest.add(entity);
        JsonHttpUtil.postRequest(bankRequest, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable body) {
                        ToastHelper.showResourceInContext(BankCardBindActivity.this, R.string.ngr_settings_revenue_bangdingchenggong, Config.shortTimeout);
                        finish();
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int error, String errorMsg) {
                        // Unlike the update path, a failed add shows the server's error message.
                        ToastHelper.showShort(errorMsg);
                    }
                }

        );
    }

    /**
     * Finishes directly when nothing counts as changed, and otherwise asks before discarding.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String holderName = holderNameView.getText().toString();
            String bankName = bankNameView.getText().toString();
            String cardNo = cardNoView.getText().toString();
            String subBank = subBankView.getText().toString();

            boolean flag;
            if (null != boundCard) {
                // Edit mode: a field counts as changed only if it is non-empty and differs from
                // the stored card. Clearing a field is not a change, but changing the card number
                // is.
                flag = (!StringUtils.isEmpty(holderName) && !holderName.equals(boundCard.cardName)) ||
                        (!StringUtils.isEmpty(bankName) && !bankName.equals(boundCard.bankName)) ||
                        (!StringUtils.isEmpty(cardNo) && !cardNo.equals(boundCard.cardNo)) ||
                        (!StringUtils.isEmpty(subBank) && !subBank.equals(boundCard.subBank));
            } else {
                // Add mode: any non-empty field counts, including the prefilled holder name.
                flag = !StringUtils.isEmpty(holderName) || !StringUtils.isEmpty(bankName) || !StringUtils.isEmpty(cardNo) || !StringUtils.isEmpty(subBank);
            }
            if (flag) {
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                builder.setMessage(R.string.ngr_settings_revenue_tuichutishi);
                builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                finish();
            }
        }

    };


    /**
     * Text color is set and the action added in onCreate, only when a card is bound.
     */
    ActionbarFrameLayout.ActionItem2 deleteAction = new ActionbarFrameLayout.ActionItem2("删除") {
        @Override
        public void onItemClick(View v) {
            // Guards against a missing card, since confirmDelete needs the card's id.
            if (null != boundCard) {
                confirmDelete(boundCard);
            }
        }
    };

    private void confirmDelete(final DoctorBankCard card) {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.ngr_settings_revenue_deletcard);
        builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirming starts the delete request; the screen closes only if the server
                // reports success.
                deleteCard(card);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    private void deleteCard(DoctorBankCard card) {
        DeletBandcard request = new DeletBandcard();
        request.bankId = card.id;
        // A GET request whose raw string result decides success.
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String s) {
                // Only the exact body "true" counts as deleted. Any other body, and any request
                // failure, shows the failure toast and keeps the screen open.
                if (!TextUtils.isEmpty(s) && "true".equals(s)) {
                    ToastHelper.showShort("删除成功");
                    finish();
                } else {
                    ToastHelper.showShort("删除失败");
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int error, String errorMsg) {
                ToastHelper.showShort("删除失败");
            }
        });

    }

}
