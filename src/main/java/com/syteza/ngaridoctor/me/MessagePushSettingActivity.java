/*
 * Manages the doctor's do-not-disturb push setting: an on/off toggle and a start and end hour.
 * onCreate builds the 24 hour labels, wires the toggle and the two pickers, then loadConfig
 * fetches the current UserNotifyConfigDTO and fills in the screen. startHourIndex and endHourIndex
 * index into hourLabels and are shared by loading, the pickers and saving. Leaving through the
 * navigation button or the back key calls saveAndExit. That method closes at once if
 * settingsChanged is false; otherwise it posts the config and closes only when the save succeeds.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.UserNotifyConfigDTO;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

public class MessagePushSettingActivity extends SysFragmentActivity {

	private TextView startDateView;
	private TextView endDateView;

	private ToggleButton receiveToggle;
	private UserNotifyConfigDTO notifyConfig;
	/**
	 * The default start index 22 shows as 22:00 and stays in use when the server sends no times.
	 */
	private int startHourIndex = 22;

	/**
	 * The default end index 7 shows as 07:00.
	 */
	private int endHourIndex = 7;

	/**
	 * onCreate fills this list with 00:00 to 23:00, so an index in it equals the hour.
	 */
	private ArrayList<String> hourLabels = new ArrayList<String>();

	/**
	 * 在点击免打扰之前，显示说明。用该变量控制toggle是正常逻辑还是显示弹窗
	 */
	private boolean suppressCheckEvent = true;

	/**
	 * Set by any toggle or picker use. While false, leaving the screen sends
	 * no request.
	 */
	private boolean settingsChanged;

	/**
	 * 启动消息推送设置界面
	 *
	 * @param context
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, MessagePushSettingActivity.class);
		context.startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithHintActionBar(R.layout.activity_message_push_setting);
		startDateView = (TextView) this.findViewById(R.id.tv_startdate);
		endDateView = (TextView) this.findViewById(R.id.tv_enddate);
		mHintView.getActionBar().setTitle("消息推送设置");
		mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndExit();
			}
		});
		receiveToggle = (ToggleButton) this.findViewById(R.id.tb_receive_message);
		for (int i = 0; i < 24; i++) {
			// Hours below 10 get a leading zero; for example 7 gives 07:00 and 15 gives 15:00.
			hourLabels.add((i >= 10 ? i : "0" + i) + ":00");
		}
		receiveToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When the flag is false, this one change event is swallowed and the flag is set
				// back to true. That lets loadConfig check the toggle without raising the dialog
				// or marking a change.
				if (!suppressCheckEvent) {
					suppressCheckEvent = true;
					return;
				}
				// Any user toggle counts as a change, even one that the cancel button later turns
				// back off.
				settingsChanged = true;
				if (isChecked) {
					//如果要打开免打扰开关，显示说明
					AlertDialogBuilder builder = new AlertDialogBuilder(MessagePushSettingActivity.this);
					builder.setMessage("打开免打扰开关，在您设置的时间段内，"
							+ "消息通知仅在软件里显示，但不会在锁屏上显示、不播放声音、不显示横幅。");
					builder.setCancelable(true);
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Dismissing the dialog without a choice turns the toggle back off,
							// as the cancel button does.
							setReceiveEnabled(false);
						}

					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// setReceiveEnabled(false) unchecks the toggle, which calls this
							// listener again on the off branch. That call only hides the time rows
							// once more.
							setReceiveEnabled(false);
						}

					}).setPositiveButton("确认打开", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setReceiveEnabled(true);
							dialog.dismiss();

						}

					});
					builder.show();
				} else {
					// Turning the toggle off needs no confirmation and hides the time rows.
					setReceiveEnabled(false);
				}
			}
		});
		findViewById(R.id.rl_start_date).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showStartPicker();
			}
		});
		findViewById(R.id.rl_end_date).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEndPicker();
			}
		});
		// loadConfig runs last because its callback indexes hourLabels, which the loop above
		// fills.
		loadConfig();
	}

	private void saveAndExit() {
		if (!settingsChanged) {
			finish();
			return;
		}
		// The loading dialog is dismissed in both the success and the error callback.
		LoadingDialog.show(getActivity());
		boolean enabled = receiveToggle.isChecked();
		if (notifyConfig == null) {
			notifyConfig = new UserNotifyConfigDTO();
		}
		// Status "1" means on and "0" means off. Times are written only when the toggle is on, so
		// an off save keeps whatever times the loaded config held, or none for a new DTO.
		notifyConfig.status = enabled ? "1" : "0";
		notifyConfig.role = "doctor";
		notifyConfig.userId = AppSession.doctor.loginId;
		if (enabled) {
			notifyConfig.startTime = hourLabels.get(startHourIndex);
			notifyConfig.endTime = hourLabels.get(endHourIndex);

		}
		// On success the returned config replaces notifyConfig and is cached in preferences under
		// HomeActivity / UserNotifyConfig, then the screen closes. On error the screen stays open
		// with settingsChanged still true, so the next exit tries the save again.
		ApiClient.getInstance().create(MainHttpService.class).saveOrUpdate(notifyConfig).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<UserNotifyConfigDTO>() {

			@Override
			public void onNext(@NonNull UserNotifyConfigDTO success) {
				handleConfig(success);
			}


			public void handleConfig(@NonNull UserNotifyConfigDTO success) {
				notifyConfig = success;
				LoadingDialog.dismiss();
				ToastHelper.show("保存成功", Toast.LENGTH_SHORT);
				PreferenceHelper.putJson("HomeActivity", "UserNotifyConfig", success);
				MessagePushSettingActivity.this.finish();
			}

			@Override
			public void onError(@NonNull Throwable ex) {
				LoadingDialog.dismiss();
				ToastHelper.show("保存失败" + ex.getMessage(), Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// saveAndExit finishes the activity itself, so the key is consumed here.
			saveAndExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps the toggle state, its background image and the visibility of the time rows in step.
	 */
	public void setReceiveEnabled(boolean enabled) {
		receiveToggle.setChecked(enabled);
		receiveToggle.setBackgroundResource(enabled ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
		if (enabled) {
			findViewById(R.id.ll_bottomtime).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_bottomtime).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void loadConfig() {

		LoadingDialog.show(getActivity());
		ApiClient.getInstance().create(MainHttpService.class).getUserNotifyConfig(AppSession.doctor.loginId, "doctor").compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<UserNotifyConfigDTO>() {

			@Override
			public void onNext(@NonNull UserNotifyConfigDTO success) {
				handleConfig(success);
			}


			public void handleConfig(@NonNull UserNotifyConfigDTO success) {
				notifyConfig = success;
				LoadingDialog.dismiss();
				// The hour is read from the first two characters of each time string, so "22:00"
				// gives index 22 and label 22:00.
				if (success.status.equals("1")) {
					findViewById(R.id.ll_bottomtime).setVisibility(View.VISIBLE);
					// Clearing the flag before setChecked(true) makes the listener ignore this
					// change made by the code.
					suppressCheckEvent = false;
					receiveToggle.setChecked(true);
					startHourIndex = Integer.parseInt(success.startTime.substring(0, 2));
					endHourIndex = Integer.parseInt(success.endTime.substring(0, 2));
					startDateView.setText(hourLabels.get(startHourIndex));
					endDateView.setText(hourLabels.get(endHourIndex));
					receiveToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
				} else {
					findViewById(R.id.ll_bottomtime).setVisibility(View.GONE);
					receiveToggle.setChecked(false);
					receiveToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
					// A disabled config may have no times, and then the defaults 22 and 7 stay in
					// place.
					if (StringUtils.isEmpty(success.startTime) || StringUtils.isEmpty(success.endTime)) {
						return;
					}
					startHourIndex = Integer.parseInt(success.startTime.substring(0, 2));
					endHourIndex = Integer.parseInt(success.endTime.substring(0, 2));
					startDateView.setText(hourLabels.get(startHourIndex));
					endDateView.setText(hourLabels.get(endHourIndex));

				}
			}

			@Override
			public void onError(@NonNull Throwable ex) {
				LoadingDialog.dismiss();
				// A failed load does not count as a change, so leaving without one sends nothing.

			}
		});
	}

	private void showStartPicker() {

		// Opening the picker counts as a change even if the user closes it without choosing.
		settingsChanged = true;
		// The picker opens on the current startHourIndex, and the index it returns is the hour,
		// since it lists hourLabels.
		com.bigkoo.pickerview.OptionsPickerView<String> picker = new com.bigkoo.pickerview.OptionsPickerView<String>(new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {

				startHourIndex = options1;
				startDateView.setText(hourLabels.get(options1));
			}
		}).setTitleText("开始时间").setSubmitColor(getResources().getColor(R.color.ngr_colorPrimary)).setCancelColor(getResources().getColor(R.color.ngr_textColorPrimary)).setTitleColor(getResources().getColor(R.color.ngr_textColorPrimary)).setSubmitText("完成").setSelectOptions(startHourIndex));
		picker.setPicker(hourLabels);

		picker.show();
	}

	private void showEndPicker() {
		// Like the start picker, this marks a change on open. Nothing compares the two hours, so a
		// window such as 22:00 to 07:00 that crosses midnight is accepted.
		settingsChanged = true;
		com.bigkoo.pickerview.OptionsPickerView<String> picker = new com.bigkoo.pickerview.OptionsPickerView<String>(new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				endHourIndex = options1;
				endDateView.setText(hourLabels.get(options1));
			}
		}).setTitleText("结束时间").setSubmitColor(getResources().getColor(R.color.ngr_colorPrimary)).setCancelColor(getResources().getColor(R.color.ngr_textColorPrimary)).setTitleColor(getResources().getColor(R.color.ngr_textColorPrimary)).setSelectOptions(endHourIndex));
		picker.setPicker(hourLabels);

		picker.show();
	}


}
