/*
 * Shows a doctor's card (name, title, hospital, department and avatar) from the fragment
 * arguments, then requests the doctor's QR code IDs and loads the QR image from the API server. A
 * long press on the QR image opens a save popup. Saving runs on a background thread: it writes the
 * loaded bitmap as a PNG in the app cache directory and asks the media scanner to index it. The
 * loaded bitmap sits in a field shared by the image callback and the save thread, and is cleared
 * on detach. Two share listeners build text or web-page messages for the sms, weixin and
 * pengyouquan channels from the logged-in doctor's ID.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.SystemUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.QrCodeUrlsRequest;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.qrcode.SaveQrPopup;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

/** 
 * 
 * @Description 二维码分享
 */
public class QrCodeFragment extends SysFragment {
	/**
	 * Read from the "doctor" argument in initViews, which dereferences it at once, so the
	 * arguments must carry a Doctor under that key.
	 */
	Doctor doctor;

	private TextView nameText;
	private TextView protitleText;
	private TextView hospitalText;
	private TextView departmentText;
	private TextView failHintText;
	private ImageView qrCodeImage;
	private ImageView photoImage;

	private SaveQrPopup saveDialog;
	/**
	 * Set only when the QR image finishes loading; the save thread reads it, and a null value
	 * there produces the failure toast instead of a file.
	 */
	private Bitmap qrBitmap;
	private BitmapUtils bitmapUtils;

	private SharePopupWindow sharePopup;
	private ShareHelper shareHelper;
	private Bitmap shareBitmap;

	@Override
	public int getLayoutResource() {
		return R.layout.ngr_lib_fragment_qrcode;
	}

	private void initViews() {
		doctor = (Doctor) getArguments().getSerializable("doctor");

		photoImage = (ImageView) findViewById(R.id.photo);
		nameText = (TextView) findViewById(R.id.name);
		protitleText = (TextView) findViewById(R.id.protitle);
		hospitalText = (TextView) findViewById(R.id.hospital);
		departmentText = (TextView) findViewById(R.id.deparment);
		qrCodeImage = (ImageView) findViewById(R.id.qrcode);
		failHintText = (TextView) findViewById(R.id.tv_fail_hint);

		// Posted so it runs after layout, when the measured width is known; using the width as the
		// minimum height keeps the QR area at least square.
		qrCodeImage.post(new Runnable() {
			@Override
			public void run() {
				int _height = qrCodeImage.getMeasuredWidth();
				qrCodeImage.setMinimumHeight(_height);
			}
		});
		qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				saveDialog = new SaveQrPopup(getActivity(), saveClickListener);
				saveDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				saveDialog.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});

		nameText.setText(doctor.getName());
		protitleText.setText(doctor.getProTitleText());
		hospitalText.setText(doctor.getOrganText());
		departmentText.setText(doctor.organProfessionText);
		DoctorUtils.displayAvatar(doctor, photoImage);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first because it reads doctor from the arguments, and the request
		// below needs that doctor's ID.
		initViews();
		fetchDoctorInfo(doctor.getDoctorId());

		bitmapUtils = ImageUtils.createBitmapUtils(getContext());

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A save whose thread reads the field after this point finds null and shows the failure
		// toast.
		qrBitmap = null;
	}

	private void fetchDoctorInfo(Integer doctorId) {
		// A null ID skips the request, so no bitmap is ever loaded and any save reports failure.
		if (doctorId == null) {
			return;
		}
		QrCodeUrlsRequest request = new QrCodeUrlsRequest(getActivity(), doctorId);
		request.setSuccessListener(doctorInfoCallback);
		request.execute();
	}

	private ResponseHandler.SuccessListener doctorInfoCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> info) {
			ObjectMapper mapper = Config.jsonMapper;
			try {
				// The raw text is searched for the literal "code":200 before parsing; any other
				// code, or the same field written with spaces, skips parsing and leaves the QR
				// view unchanged.
				if (info.result.indexOf("\"code\":200") != -1) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Setting the date format changes the shared Config.jsonMapper, so later users
					// of that mapper parse dates with this pattern too.
					mapper.setDateFormat(df);
					QrResponse response = mapper.readValue(info.result, QrResponse.class);
					// Only aliQr is used here: zero means no image, and a non-zero ID is appended
					// to Config.apiUrl to form the address, e.g. 57 gives apiUrl followed by "57".
					if (response.body.aliQr != 0) {
						bitmapUtils.configDefaultLoadingImage(R.drawable.qrcode_group_default);
						bitmapUtils.display(qrCodeImage, Config.apiUrl + response.body.aliQr, new BitmapLoadCallBack() {
							@Override
							public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
								qrCodeImage.setImageBitmap(bitmap);
								qrBitmap = bitmap;
								failHintText.setVisibility(View.GONE);
							}

							@Override
							public void onLoadFailed(View view, String s, Drawable drawable) {
								// On failure the default image and the hint appear, while qrBitmap
								// keeps whatever it held before.
								qrCodeImage.setImageResource(R.drawable.qrcode_group_default);
								failHintText.setVisibility(View.VISIBLE);
							}
						});
					}

				}
			} catch (JsonParseException e) {
				// Parse errors are only printed; the user sees no message.
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	private ClickListener saveClickListener = new ClickListener() {
		@Override
		public void onClickInternal(View view) {
			// Other views in the save popup are ignored here.
			if (view.getId() == R.id.save_qrcode) {
				saveDialog.dismiss();
				// The activity is captured before the thread starts, so the worker and its
				// UI-thread toasts all use this one reference.
				final Activity activity = getActivity();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (qrBitmap == null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastHelper.show(activity.getText(R.string.dc_get_qrcode_failed), Config.shortTimeout);
								}
							});
							return;
						}
						try {

							// The file name comes only from the doctor's name, so two doctors with
							// the same name map to the same path in the cache directory.
							if (!SystemUtils.saveBitmap(AppBootstrap.getInstance().getCacheDir2()+ File.separator + doctor.getName() + ".png", qrBitmap))
								throw new IOException("QR code not saved");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastHelper.show(activity.getText(R.string.save_sucess) + "！", Config.shortTimeout);
								}
							});
							// The broadcast names the same path that was just written, so the
							// media scanner can pick up the new PNG.
							activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(AppBootstrap.getInstance().getCacheDir2()+ File.separator + doctor
								.getName() + ".png"))));
						} catch (Exception e) {
							// If the save fails, the stack trace is logged and a failure toast
							// appears.
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastHelper.show(activity.getText(R.string.save_fail), Config.shortTimeout);
								}
							});
						}
					}
				}).start();
			}
		}
	};

	private ClickListener shareChannelClickListener = new ClickListener() {
		@Override
		public void onClickInternal(View view) {
			sharePopup.dismiss();
			String content;
			// The ID comes from the logged-in doctor in the session, not from the doctor shown on
			// this screen.
			Doctor curDoc = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
			// IDs below 10000 get one leading zero: 123 becomes "0123" and 9999 becomes "09999",
			// while 10000 stays "10000".
			if (curDoc.getDoctorId() < 10000)
			{
				content = getString(R.string.fenxiangwenan, "0" + curDoc.getDoctorId());
			} else {
				content = getString(R.string.fenxiangwenan, String.valueOf(curDoc.getDoctorId()));
			}
			int id = view.getId();
			if (id == R.id.sms) {
				shareHelper.shareBySms(null, content);
			} else if (id == R.id.weixin) {
				// weixin and pengyouquan use the same call and differ only in the final flag.
				shareHelper.shareTextToWeixin(content, false);
			} else if (id == R.id.pengyouquan) {
				shareHelper.shareTextToWeixin(content, true);
			}
		}
	};

	private ClickListener shareContentClickListener = new ClickListener() {
		@Override
		public void onClickInternal(View view) {
			sharePopup.dismiss();

			String doctorName = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();

			Doctor curDoc = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
			// The link carries the session doctor's ID and the edition code, e.g. ID 42 in Release
			// gives doctorID=42&edition=1.
			String url = "http://www.clinic-share.example/html5/20160623/doctor.php?doctorID=" + curDoc.getDoctorId() + "&edition=" + getEnvironmentEdition();

			String title = getString(R.string.weixin_share_to_patient_title);
			String friendTitle = getString(R.string.weixin_share_to_patient_desc, doctorName);
			// The SMS text appends the same two query parameters directly to the formatted
			// message, without the base address.
			String content = getString(R.string.share_to_patient, doctorName) + "doctorID=" + curDoc.getDoctorId() + "&edition=" + getEnvironmentEdition();
			int id = view.getId();
			if (id == R.id.sms) {
				shareHelper.shareBySms(null, content);
			} else if (id == R.id.weixin) {
				shareHelper.shareWebPageToWeixin(url, title, shareBitmap, friendTitle, false);
			} else if (id == R.id.pengyouquan) {
				shareHelper.shareWebPageToWeixin(url, title, shareBitmap, friendTitle, true);
			}
		}
	};

	public static String getEnvironmentEdition() {
		String edition = "2";
		// Any environment not listed keeps the starting value "2", the same as Test.
		switch (EnvironmentSwitcher.environment) {
		case Develop:
			edition = "0";
			break;
		case Release:
		// Release and Nnzhys both map to "1".
		case Nnzhys:
			edition = "1";
			break;
		case Test:
			edition = "2";
			break;
		case Operate:
			edition = "3";
			break;
		}

		return edition;
	}

}
