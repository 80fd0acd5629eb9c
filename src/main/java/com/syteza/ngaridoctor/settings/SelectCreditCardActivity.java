/*
 * Lists the signed-in doctor's bank cards (fetched with FindBankCards for AppSession.doctorId) in
 * one of two modes chosen by the isSelectCard extra that launch sets. In select mode, tapping a
 * card marks it, posts it on the EventBus and closes the screen half a second later. In management
 * mode, tapping opens the bind screen, either directly or after a password check depending on
 * AppKey, and long-pressing offers deletion. The "添加" action first re-fetches the list so it can
 * refuse a tenth-plus card before starting the same bind flow. The fragment's fields selectedCard,
 * selectedPosition, processing and dialog carry state between these callbacks.
 */
package com.syteza.ngaridoctor.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.DeletBandcard;
import com.syteza.ngaridoctor.http.response.FindBankCards;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import eh.entity.base.DoctorBankCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectCreditCardActivity extends SysFragmentActivity {
    public static class SelectCreditCard extends SysListFragment<DoctorBankCard> {
        @Override
        protected boolean isPullRefreshEnabled() {
            return true;
        }

        @Override
        protected boolean isPagingEnabled() {
            // Paging is off, so the whole card list comes back in one response; createRequest
            // ignores its page number.
            return false;
        }

        boolean isSelectCard;// 是否以选择银行卡模式打开

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without the extra this stays false, so the screen opens in management mode with
            // tap-to-edit and long-press-to-delete.
            isSelectCard = getActivity().getIntent().getBooleanExtra("isSelectCard", false);

        }


        @Override
        protected BaseRequest createRequest(int page) {
            // The same request is reused by the add action with page 0 to learn the current card
            // count.
            return new FindBankCards(AppSession.doctorId);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Fetching again on every resume refreshes the list when the user comes back from the
            // bind screen or any other activity.
            loadPage();

        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            loadPage();
        }

        @Override
        public String getTitle() {
            if (isSelectCard) {
                return "选择银行卡";
            } else {
                return "我的银行卡";
            }
        }

        @Override
        public RefreshHandler createRefreshHandler() {
            return new RefreshHandler(getActivity(), R.layout.ngr_settings_activity_select_appointbydate, R.id.recyclerview);
        }

        /**
         * The card last tapped in select mode; its isSelected flag is cleared on the next tap so
         * that only one row shows the indicator.
         */
        DoctorBankCard selectedCard;

        @Override
        public List<DoctorBankCard> parseResponse(Object response) {
            // Each new list resets the long-pressed index to -1 so that a later delete cannot
            // remove a row by an index from the old list; the response must be an ArrayList of
            // DoctorBankCard for the cast to hold.
            selectedPosition = -1;
            return (ArrayList) response;

        }

        BaseRecyclerViewAdapter<DoctorBankCard> cardAdapter;

        @Override
        public BaseRecyclerViewAdapter<DoctorBankCard> createAdapter(List<DoctorBankCard> list) {
            cardAdapter = new BaseRecyclerViewAdapter<DoctorBankCard>(list, R.layout.ngr_settings_item_selectcreditcard) {
                @Override
                public ArrayList bindDataToView(VH vh, int position, DoctorBankCard item) {
                    return bindCardView(vh, position, item);
                }

                @Nullable
                public ArrayList<Integer> bindCardView(VH vh, int position, DoctorBankCard item) {

                    // Only the last four characters are shown, e.g. cardNo "6222021234567890"
                    // (length 16) gives substring(12, 16) = "7890" and the label "尾号 7890";
                    // numbers of four characters or fewer are shown whole.
                    int stringLengh = (item.cardNo).length();
                    if (stringLengh <= 4) {
                        vh.setText(R.id.tv_TailNumber, "尾号 " + item.cardNo);
                    } else {
                        vh.setText(R.id.tv_TailNumber, "尾号 " + (item.cardNo).substring(stringLengh - 4, stringLengh));
                    }

                    vh.setText(R.id.tv_BankName, item.bankName);

                    // The indicator follows the isSelected flag that handleItemClick sets, so
                    // notifyDataSetChanged is needed after a tap for it to appear.
                    if (item.isSelected) {
                        vh.setVisibility(R.id.iv_selectIndicator, View.VISIBLE);
                    } else {
                        vh.setVisibility(R.id.iv_selectIndicator, View.GONE);
                    }
                    // bankIcon is loaded into the icon view with the generic bank drawable as the
                    // placeholder image.
                    vh.loadImage(R.id.iv_icon, item.bankIcon, R.drawable.ngr_settings_icon_bank);
                    return null;
                }
            };
            cardAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DoctorBankCard>() {
                @Override
                public void onItemClick(View view, int adapterPostion, DoctorBankCard item) {
                    handleItemClick(view, adapterPostion, item);

                }

                public void handleItemClick(View view, int adapterPostion, DoctorBankCard item) {
                    if (isSelectCard) {
                        // The previous card is unmarked before the new one is marked, keeping a
                        // single selection across taps.
                        if (selectedCard != null) {
                            selectedCard.isSelected = false;
                        }
                        item.isSelected = true;
                        selectedCard = item;
                        // Subscribers to DoctorBankCard events receive the chosen card before this
                        // screen closes.
                        com.ypy.eventbus.EventBus.getDefault().post(item);

                        cardAdapter.notifyDataSetChanged();
                        // The 500 ms delay lets the redrawn indicator show before finish;
                        // isContextEnable stops finish from running if the fragment is already
                        // gone.
                        refreshHandler.getRecyclerView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isContextEnable()) {

                                    finish();
                                }

                            }
                        }, 500);


                    } else {

                        // In the app whose key is APP_MOBOLE_DOCTOR the bind screen opens at once;
                        // other apps first require the login password in showPasswordDialog.
                        if (AppKey.getKey()==AppKey.APP_MOBOLE_DOCTOR) {
                            openBankCardBind(item);
                        } else {
                            showPasswordDialog(item);
                        }

                    }
                }
            });
            // Deletion by long-press exists only in management mode; select mode offers no delete.
            if (!isSelectCard) {
                cardAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<DoctorBankCard>() {
                    @Override
                    public void onLongClick(View view, int adapterPostion, DoctorBankCard item) {
                        handleLongClick(view, adapterPostion, item);
                    }

                    public void handleLongClick(View view, int adapterPostion, DoctorBankCard item) {

                        confirmDeleteCard(item);
                        // The dialog does not block, so the index is stored right away, before the
                        // user confirms; deleteCard later uses it to remove the row.
                        selectedPosition = adapterPostion;

                    }
                });

            }
            return cardAdapter;
        }

        @Override
        public void setupHintView(HintViewFramelayout hintViewFrameLayout) {
            // The empty hint is shown with no click action, and the passed-in frame is not used.
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        }

        @Override
        public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(rootView, savedInstanceState);
            TextView hintView = (TextView) findViewById(R.id.tv_hint);
            hintView.setText("兑换纳米的银行卡");
            // The "兑换纳米的银行卡" hint is visible only when choosing a card and hidden in management
            // mode.
            if (isSelectCard) {

                hintView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
            ActionbarFrameLayout.ActionItem2 addAction = new ActionbarFrameLayout.ActionItem2("添加") {
                @Override
                public void onItemClick(View view) {
                    // A tap while the count request is still pending is ignored; both callbacks
                    // clear the flag.
                    if (processing) {
                        return;
                    }
                    processing = true;
                    JsonHttpUtil.postRequest(createRequest(0), new JsonHttpUtil.SuccessCallback() {
                        @Override
                        public void onSuccess(Serializable data) {
                            processing = false;
                            // parseResponse also resets selectedPosition here, and the fetched
                            // list replaces the adapter's data.
                            ArrayList<DoctorBankCard> list = (ArrayList<DoctorBankCard>) parseResponse(data);
                            if (isContextEnable()) {
                                if (cardAdapter != null) {
                                    cardAdapter.setDataList(list);
                                    cardAdapter.notifyDataSetChanged();
                                }
                                // Only a list of exactly 10 cards blocks adding; a null list or
                                // any other size goes on to the add flow, which receives a null
                                // card.
                                if (list != null && list.size() == 10) {
                                    ToastHelper.showShort("银行卡数已经到达添加上限！");
                                } else {
                                    if (AppKey.getKey()==AppKey.APP_MOBOLE_DOCTOR) {
                                        openBankCardBind(null);
                                    } else {
                                        showPasswordDialog(null);
                                    }
                                }
                            }
                        }
                    }, new JsonHttpUtil.FailCallback() {
                        @Override
                        public void onFail(int errorCode, String message) {
                            // If the count cannot be fetched, the add flow still opens without the
                            // limit check.
                            processing = false;

                            if (isContextEnable()) {
                                if (AppKey.getKey()==AppKey.APP_MOBOLE_DOCTOR) {
                                    openBankCardBind(null);
                                } else {
                                    showPasswordDialog(null);
                                }

                            }
                        }
                    });
                }
            };

            addAction.textColor = getResources().getColor(R.color.textColorBlue);
            mActionBarView.addAction(addAction);
        }

        /**
         * Guards the add action against overlapping count requests.
         */
        boolean processing;

        /**
         * Kept so that showPasswordDialog can tell whether its dialog is already on screen.
         */
        Dialog dialog;


        public void showPasswordDialog(final DoctorBankCard item) {
            // Repeated taps while the password dialog is showing do nothing, so dialogs never
            // stack.
            if (dialog != null && dialog.isShowing()) {
                return;
            } else {
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_settings_view_dialog_configpwd, null);
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());

                builder.setContentView(dialogView);
                builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = null;
                        if (LoginManager.getInstance().getPassword() != null) {
                            pwd = LoginManager.getInstance().getPassword();
                        }
                        String newPwd = ((TextView) dialogView.findViewById(R.id.content)).getText().toString();
                        // A missing stored password or an empty entry leads straight to the
                        // forget-password dialog.
                        if (StringUtils.isEmpty(pwd) || StringUtils.isEmpty(newPwd)) {
                            showForgetPasswordDialog();
                        } else {
                            // The stored password is compared with StringUtils.encrypt of the
                            // typed text, so the stored value is held in that encrypted form; a
                            // match opens the bind screen for the card, or for a new card when
                            // item is null.
                            if (pwd.equals(StringUtils.encrypt(newPwd))) {
                                openBankCardBind(item);
                            } else {
                                showForgetPasswordDialog();
                            }
                        }
                        // The password dialog is dismissed after every outcome, including a
                        // mismatch.
                        dialog.dismiss();
                    }
                });
                dialog = builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).create();
                dialog.show();

            }
        }

        /**
         * item is null when coming from the add action and holds the tapped card when editing.
         */
        private void openBankCardBind(DoctorBankCard item) {
            BankCardBindActivity.launch(getContext(),item);
        }
        private void showForgetPasswordDialog() {

            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this.getActivity());
            builder.setMessage(this.getString(R.string.ngr_settings_me_password_error_hint));
            builder.setCancelable(false).setPositiveButton(R.string.ngr_settings_forget_pwd_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button routes to "/main/forgetpwd" through ARouter.
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/main/forgetpwd").navigation();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }


        private void confirmDeleteCard(final DoctorBankCard item) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            builder.setMessageRes(R.string.ngr_settings_revenue_deletcard);
            // "OK" is placed on the negative button and runs the delete, while "cancel" sits on
            // the positive button.
            builder.setCancelable(false).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteCard(item);
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }

        boolean deleting = false;

        /**
         * Index of the long-pressed row, or -1 after the list has been reloaded.
         */
        int selectedPosition;

        private void deleteCard(DoctorBankCard item) {
            // A loading view covers the list until one of the two callbacks calls hideAll.
            this.refreshHandler.getHintViewFrame().showLoading();
            DeletBandcard request = new DeletBandcard();
            request.bankId = item.id;
            JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
                @Override
                public void onResult(String content) {

                    // Only the exact body "true" counts as success; the row is removed only if
                    // selectedPosition is still in range, so -1 after a reload skips the removal.
                    if (!TextUtils.isEmpty(content) && "true".equals(content)) {
                        ToastHelper.showShort("删除成功");
                        if (selectedPosition >= 0 && selectedPosition < cardAdapter.getData().size()) {
                            cardAdapter.removeItem(selectedPosition);
                        }
                        cardAdapter.notifyDataSetChanged();
                    } else {
                        ToastHelper.showShort("删除失败");
                    }
                    deleting = false;
                    refreshHandler.getHintViewFrame().hideAll();
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String message) {
                    ToastHelper.showShort("删除失败");
                    deleting = false;
                    refreshHandler.getHintViewFrame().hideAll();
                }
            });
        }
    }

    /**
     * Sets the "isSelectCard" extra that the fragment reads in its onCreate to pick its mode.
     */
    public static void launch(Context context, boolean isSelectCard) {
        Intent intent = new Intent(context, SelectCreditCardActivity.class);
        intent.putExtra("isSelectCard", isSelectCard);
        context.startActivity(intent);
    }

    @Override
    public Fragment initRootFragment() {
        return new SelectCreditCardActivity.SelectCreditCard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
