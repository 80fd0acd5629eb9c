/*
 * Second step of the mobile change. The user types the new number, requests a verification code
 * for it, and then submits the number and code to change the account's mobile. Requesting a code
 * disables the request button and starts a one-second countdown on countdownHandler; the field i
 * is shared between that handler, the text watcher and resetCountdown. Submitting first calls
 * checkOtherAccount. On success, or after the user confirms the warning it returns, changeMobile
 * sends the change. Once the user acknowledges the result, it logs out fully and opens the login
 * screen.
 */
package com.syteza.ngaridoctor.user;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorAndOrganNameByMobileResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.push.HmsPushManager;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.ChatAccountManager;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.ytjojo.http.ApiClient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;

import org.json.JSONObject;

public class ModifyMobileVerityActivity extends SysFragmentActivity implements TextWatcher{

	private EditText et_username;
	private EditText et_validate_code;
	private ImageView del_username;
	private ImageView del_verity_code;
	private TextView tv_validate_key;
	private TextView tv_call;

	public static void start(Context activity) {
		Intent intent = new Intent(activity, ModifyMobileVerityActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithHintActionBar(R.layout.activity_modify_mobile_verity);
		mHintView.getActionBar().setTitle(getResources().getString(R.string.modify_mobile));
		// These five ids are dispatched in onClick. Both text fields also register this activity
		// as their TextWatcher, so afterTextChanged runs for edits in either one.
		setClickableItems(new int[] { R.id.del_username,R.id.next_step, R.id.get_validate_code ,R.id.tv_call,R.id.del_verity_code});

		del_username = (ImageView) findViewById(R.id.del_username);
		del_verity_code = (ImageView) findViewById(R.id.del_verity_code);
		tv_validate_key = (TextView) findViewById(R.id.get_validate_code);

		et_username = (EditText) findViewById(R.id.username);
		et_username.addTextChangedListener(this);
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only warns when the number field loses focus holding an invalid number; the text
				// is left as it is.
				if (hasFocus == false && !StringUtils.isMobile(et_username.getText().toString())) {
					ToastHelper.show(getActivity(), R.string.phonenumber_format_error, Config.shortTimeout);
					return;
				}
			}
		});


		et_validate_code = (EditText) findViewById(R.id.validate_code);
		et_validate_code.addTextChangedListener(this);
		tv_call = (TextView) findViewById(R.id.tv_call);
		tv_call.setText(Html.fromHtml(getString(com.hyphenate.easeui.R.string.feedback_phone)+"<font color='#476df7'>  400 123 4567</font>"));
		// Sets the starting state of the code button: enabled and blue when the number field
		// already holds text, otherwise disabled and grey.
		if (!StringUtils.isEmpty(et_username.getText().toString())) {
			del_username.setVisibility(View.VISIBLE);
			tv_validate_key.setEnabled(true);
			tv_validate_key.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
		}else{
			tv_validate_key.setEnabled(false);
			tv_validate_key.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
		}

	}

	/**
	 * Seconds left in the code countdown. The value 60 also marks the idle state: afterTextChanged
	 * re-enables the code button only when i is 60 and no tick is pending, and resetCountdown puts
	 * it back to 60.
	 */
	private int i = 60;// 倒计时时间

	@Override
	public void resloveIntent(Intent intent) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable edt) {
		// Runs after every edit in either field, so both delete icons and the code button track
		// the current text.
		if (!StringUtils.isMobile(et_username.getText().toString())) {
			tv_validate_key.setEnabled(false);
			tv_validate_key.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));

			del_username.setVisibility(View.GONE);
		}else{
			// Keeps the button disabled while a countdown runs. Before the first tick, the pending
			// message blocks it; after that tick i is 59, so editing the number does not re-enable
			// it.
			if (i==60 && !countdownHandler.hasMessages(0)){
				tv_validate_key.setEnabled(true);
				tv_validate_key.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
			}
			del_username.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(et_validate_code.getText().toString())) {
			del_verity_code.setVisibility(View.GONE);
		}else{
			del_verity_code.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles a failed code request: shows the send-failure toast and resets the countdown so the
	 * user can ask again.
	 */
	private ResponseHandler.FailureListener getValidateCodeFailureListener = new ResponseHandler.FailureListener() {
		@Override
		public void processFail(int ret, String errmsg) {
			ToastHelper.show(ModifyMobileVerityActivity.this, R.string.send_fail, Config.shortTimeout);
			resetCountdown();
		}
	};

	/**
	 * Reads the raw response text. A "body" key is treated as a code-sending reply and a "msg" key
	 * as an account-status reply; anything else ends in the failure toast and reset.
	 */
	private ResponseHandler.SuccessListener getValidateCodeSuccessListener = new ResponseHandler.SuccessListener() {

		@Override
		public void processSuccess(ResponseInfo<String> rs) {
			ObjectMapper jsonMapper = Config.jsonMapper;
			try {
				String body;
				// The key test is a plain substring search on the JSON text, done before Jackson
				// parses it into the matching response class.
				if (rs.result.indexOf("\"body\":") != -1) {
					GetDoctorAndOrganNameByMobileResponse ret = jsonMapper.readValue(rs.result,
							GetDoctorAndOrganNameByMobileResponse.class);
					body = ret.getBody();
					LogUtils.e(body);
					// Starts the countdown only when the body is non-empty. With an empty body the
					// method still returns here and leaves the button as it was.
					if (!StringUtils.isEmpty(body)) {
						countdownHandler.sendEmptyMessageDelayed(0, 1000);
						i = 60;
						tv_validate_key.setEnabled(false);
						tv_validate_key.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
						ToastHelper.show(ModifyMobileVerityActivity.this, R.string.send_success, Config.shortTimeout);
					}
					return;
				} else if (rs.result.indexOf("\"msg\":") != -1) {
					BaseResponseMsg checkOtherAccountResponse = (BaseResponseMsg) jsonMapper.readValue(rs.result,
							BaseResponseMsg.class);
					checkOtherAccountResponse.getCode();
					String msg = checkOtherAccountResponse.getMsg();
					ToastHelper.show(ModifyMobileVerityActivity.this,getString(R.string.already_registed2), Config.shortTimeout);
					// When the message equals the already_registered text, the countdown is reset
					// and the method stops. Any other message falls through to the failure toast
					// and reset below.
					if (msg.equals(getString(R.string.already_registered))){
						resetCountdown();
						return;
					}
				}
				ToastHelper.show(ModifyMobileVerityActivity.this, R.string.send_fail, Config.shortTimeout);
				resetCountdown();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onClick(View v) {

		if (v != null) {
			switch (v.getId()) {
				case R.id.del_username:
					et_username.setText("");
					break;
				case R.id.del_verity_code:
					et_validate_code.setText("");
					break;
				case R.id.get_validate_code:
					// Checks the format again here because resetCountdown enables the button
					// whenever the number field is non-empty, whatever its format.
					if (!StringUtils.isMobile(et_username.getText().toString())) {
						ToastHelper.show(this, R.string.phonenumber_format_error, Config.shortTimeout);
						return;
					}
					LoadingDialog.show(getActivity());
					// Sends the code request for the typed number, and bindUntilEvent(DESTROY)
					// ends the subscription when the activity is destroyed. On success, the first
					// tick is queued one second later, so the label first reads 60s one second
					// after sending.
					ApiClient.getInstance().create(MainHttpService.class).sendVcodeForChangeDoctorMobile(et_username.getText().toString()).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<String>() {
						@Override
						public void onSuccess(@NonNull String s) {
							LoadingDialog.dismiss();
							countdownHandler.sendEmptyMessageDelayed(0, 1000);
							i = 60;
							tv_validate_key.setEnabled(false);
							tv_validate_key.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
							ToastHelper.show(ModifyMobileVerityActivity.this, R.string.send_success, Config.shortTimeout);
						}

						@Override
						public void onError(@NonNull Throwable e) {
							LoadingDialog.dismiss();
							ToastHelper.show(ModifyMobileVerityActivity.this, e.getMessage(), Config.shortTimeout);
							resetCountdown();
						}
					});
					break;
				// Checks run in this order: empty number, invalid number, empty code. The first
				// one that fails shows its toast and stops the click.
				case R.id.next_step:
					if (StringUtils.isEmpty(et_username.getText().toString())) {
						ToastHelper.show(this, R.string.need_register_phone, Config.shortTimeout);
						return;
					}
					if (!StringUtils.isMobile(et_username.getText().toString())) {
						ToastHelper.show(this, R.string.mobile_input_error, Config.shortTimeout);
						return;
					}
					if (StringUtils.isEmpty(et_validate_code.getText().toString())) {
						ToastHelper.show(this, R.string.validate_code_empty, Config.shortTimeout);
						return;
					}
					if (!StringUtils.isEmpty(et_validate_code.getText().toString())) {
						// checkOtherAccount is sent with an empty JSON object, and a success goes
						// straight to changeMobile. An error shows its message in a dialog, where
						// confirm still calls changeMobile and the other button just closes the
						// dialog.
						ApiClient.getInstance().create(MainHttpService.class).checkOtherAccount(new JSONObject()).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<String>() {
							@Override
							public void onSuccess(@NonNull String s) {
								changeMobile();
							}

							@Override
							public void onError(@NonNull Throwable e) {
								new ConfirmDialog.AlertDialogBuilder(getActivity()).setMessage(e.getMessage()).setNegativeButton(R.string.thinkthink, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										changeMobile();
										dialog.dismiss();
									}
								}).create().show();
							}
						});
					} else {
						ToastHelper.show(this, R.string.validate_code_error, Config.shortTimeout);
					}
					break;
				case R.id.tv_call:
					showCallDialog();
					break;
				default:
					break;
			}
		}
	}

	private void changeMobile() {
		MainHttpService m = ApiClient.getInstance().create(MainHttpService.class);
		// Sends the new number and the typed code. An error only shows its message and leaves the
		// user on this screen to retry.
		m.changeMobileForDoctorUser(et_username.getText().toString(), et_validate_code.getText().toString()).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<String>() {
			@Override
			public void onSuccess(@NonNull String s) {	new ConfirmDialog.AlertDialogBuilder(getActivity()).setMessage(R.string.reset_mobile_success).setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 退出到登录页
					LoginManager manager = LoginManager.getInstance();
					// Saves the new number as the login name together with the current password,
					// so the stored credentials follow the change.
					manager.saveCredentials(et_username.getText().toString(), manager.getPassword());
					// Logout sequence: clear notifications, unregister push for this device, reset
					// the login state and session, open the login screen, sign out of chat, store
					// the login flag as false, and finally finish every activity in ActivityStack.
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					// The manufacturer string picks the push client to unregister. The two named
					// manufacturers use their own SDK calls. Every other device removes the push
					// account through XGPushManager and only logs the result.
					if ("Xiaomi".equals(SystemUtils.getManufacturer())) {
						// 小米推送注销
						MiPushClient.unregisterPush(AppBootstrap.getInstance().getContext());
					} else if ("HUAWEI".equals(SystemUtils.getManufacturer())) {
						HmsPushManager.getInstance().updateToken(AppSession.clientId, 0);
					} else {
						// 信鸽推送注销
						XGPushManager.delAccount(AppBootstrap.getInstance().getContext(), "*", new XGIOperateCallback() {

							@Override
							public void onSuccess(Object arg0, int arg1) {
								LogUtils.d("SUCCESS to unregisterPush xinge");
							}

							@Override
							public void onFail(Object arg0, int arg1, String arg2) {
								LogUtils.e("FAIL to unregisterPush xinge");
							}
						});
					}
					LoginManager.getInstance().onAppStart();
					if (AppSession.getInstance() != null) {
						AppSession.getInstance().clear();
					}
					UserLoginActivity.start(ModifyMobileVerityActivity.this, null, false);
					LoginManager.getInstance().openLogin();
					ChatAccountManager.loginOut();
					PreferenceHelper.putValue(AppConstants.PREF_FILE_NAME, AppConstants.PREF_KEY_LOGIN_FLAG, false);
					ActivityStack.finishAll();//销毁所有Activity
				}
			}).create().show();
			}

			@Override
			public void onError(@NonNull Throwable e) {
				ToastHelper.showShort(e.getMessage());
			}
		});
	}

	private void resetCountdown() {
		// Returns to the idle state: i goes back to 60, the label shows the retry text and pending
		// ticks are removed. The button is re-enabled only when the number field is non-empty, so
		// an emptied field leaves it disabled.
		i = 60;
		tv_validate_key.setText(R.string.get_validate_key_again);
		if (!StringUtils.isEmpty(et_username.getText().toString())) {
			tv_validate_key.setEnabled(true);
			tv_validate_key.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
		}
		countdownHandler.removeMessages(0);
	}

	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each tick shows i, decrements it and queues the next tick one second later. Starting
			// from 60, the label reads 60s, 59s, down to 1s over sixty ticks. The sixty-first tick
			// finds i at 0 and calls resetCountdown, about 61 seconds after the code was sent.
			if (msg.what == 0) {
				if (i != 0) {
					tv_validate_key.setText(i + "s");
					i--;
					countdownHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					resetCountdown();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops queued ticks so the handler stops updating the views of a destroyed activity.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void showCallDialog() {
		String cancel = getString(R.string.cancel);
		String call = getString(R.string.call);
		final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
		final String phone = "400 123 4567";
		builder.setMessage(phone);
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(call,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dials the number held in Config.servicePhone through SystemUtils, then closes
				// the dialog.
				SystemUtils.callPhone(ModifyMobileVerityActivity.this, Config.servicePhone);
				dialog.dismiss();
			}
		});
		final ConfirmDialog confirmDialog = builder.create();
		// Button text colors are set in the show listener, once the dialog is on screen and its
		// buttons can be fetched.
		confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
						ContextCompat.getColor(ModifyMobileVerityActivity.this, com.hyphenate.easeui.R.color.ngr_textColorPrimary));
				confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
						ContextCompat.getColor(ModifyMobileVerityActivity.this, com.hyphenate.easeui.R.color.textColorBlue));
			}
		});
		confirmDialog.show();
	}

}
