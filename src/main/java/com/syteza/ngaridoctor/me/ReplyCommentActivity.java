/*
 * Lets the logged-in doctor write feedback text and submit it as an Advice record, either as a
 * reply/comment or as error feedback. Error feedback is chosen when the fromSourceKey extra equals
 * fromSourceValue, and it sets its own title, hint and button text. On submit the Advice is built
 * from the edit field. When an imgpath extra was given, the image is uploaded first and its
 * returned fileId attached before saveAdvice sends the record. successCallback closes the screen
 * only when the response text holds a 200 code; the failures these callbacks report show a toast
 * and keep the text.
 */
package com.syteza.ngaridoctor.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveAdviceAction;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.Advice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈 (回复、评论)
 */
@Route(path = "/patient/feedback")
public class ReplyCommentActivity extends SysFragmentActivity
{

	/**
	 * Error-feedback mode applies only when this equals fromSourceValue; any other value,
	 * including an absent extra, gives the reply/comment mode.
	 */
	private String fromSource;
	/**
	 * 截屏反馈带来的截图（ScreenShotActivity 的 imgpath），随反馈一起上传
	 */
	private String imgPath;
	private TextView titleView;
	private SysEditText contentEdit;

	/**
	 * 1\从反馈意见进来
	 * 2\从错误反馈进来
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate, so it is already set if getInstanceParam is asked for top
		// bar parameters during that call.
		fromSource = getIntent().getStringExtra(fromSourceKey);
		super.onCreate(savedInstanceState, R.layout.activity_comment, R.id.topbar_fragment, -1);
		initViews();
		setupInputState();
	}

	private void initViews()
	{
		contentEdit = (SysEditText) findViewById(R.id.comment_content);
		titleView = (TextView) findViewById(R.id.tv_title);
	}

	/* 设置输入框状态 */
	private void setupInputState()
	{
		((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(false);
		// The right submit text starts disabled and is handed to the edit field through
		// setEnableSwitchView.
		contentEdit.setEnableSwitchView(((TopbarFragment) mFragmentTopBar).getRightTextView());
		if (fromSourceValue.equals(fromSource))
		{
			titleView.setVisibility(View.GONE);
			contentEdit.setHint(getString(R.string.model_hint));
		}
	}

	@Override
	public void handle(View v, Object data)
	{
		if (null != v)
		{
			switch (v.getId())
			{
				case R.id.left:
					// With nothing typed the screen closes at once. Otherwise a non-cancelable
					// dialog asks before discarding the text: yes finishes, no only dismisses.
					if (StringUtils.isEmpty(contentEdit.getText().toString()))
					{
						finish();
						return;
					}

					ConfirmDialog.AlertDialogBuilder dialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
					dialogBuilder.setMessage(R.string.edit_page_cancel_confirm1);
					dialogBuilder.setCancelable(false).setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					});
					dialogBuilder.setNegativeButton(R.string.fou, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create().show();
					break;
				case R.id.righttext: //回复/评论/错误反馈
					String content = contentEdit.getText().toString();
					// Empty text is rejected with a toast before any request is made.
					if (StringUtils.isEmpty(content))
					{
						ToastHelper.showResourceInContext(this, R.string.text_is_null, Config.shortTimeout);
						return;
					}
					final eh.entity.bus.Advice advice = new eh.entity.bus.Advice();
					// Needs a logged-in user; the Advice carries that user's id, the typed text
					// and the fixed "doctor" type.
					advice.setUserId(AppSession.getInstance().getLoginUser().getBody().getUserId());
					advice.setAdviceContent(content);
					advice.setAdviceType("doctor"); // 设为doctor，代表医生的意见反馈
					if (StringUtils.isEmpty(imgPath))
					{
						saveAdvice(advice);
						break;
					}
					// 有截图：先上传截图，再带着它的 fileId 保存反馈
					UploadDoctorAvatarAction upload = new UploadDoctorAvatarAction(this, "cdr-img", imgPath, AppSession.doctor.doctorId, 31, "photo");
					upload.setSuccessListener(new ResponseHandler.SuccessListener() {

						@Override
						public void processSuccess(ResponseInfo<String> responseInfo)
						{
							try
							{
								// The upload response must contain record.fileId, which becomes a
								// one-element id list, e.g. fileId 57 gives {57}. A missing field
								// throws JSONException, which shows the failure toast and skips
								// saving.
								advice.setFileIdList(new Integer[]{new JSONObject(responseInfo.result).getJSONObject("record").getInt("fileId")});
								saveAdvice(advice);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								ToastHelper.showResourceInContext(ReplyCommentActivity.this, R.string.comment_upload_fail, Config.shortTimeout);
							}
						}
					});
					upload.upload();
					break;
			}
		}
	}

	/**
	 * Sends the advice; the outcome goes to successCallback or failCallback.
	 */
	private void saveAdvice(Advice advice)
	{
		SaveAdviceAction saveadvice = new SaveAdviceAction(this, advice);
		saveadvice.setSuccessListener(successCallback);
		saveadvice.setFailureListener(failCallback);
		saveadvice.saveAdvice();
	}

	@Override
	public Object getInstanceParam(Object fragment)
	{
		if (fragment.getClass() == TopbarFragment.class)
		{
			TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
			param.setLayoutId(R.layout.fragment_bar_top_1);
			param.setLeftId(R.drawable.ngr_entrysource_back_white);
			// Top bar labels follow the mode: error feedback gets the commit button text, the
			// other mode gets the ok text and the reply title.
			if (fromSourceValue.equals(fromSource))
			{
				param.setText(getText(R.string.model_cuowufankui).toString());
				param.setRightText(getText(R.string.commit).toString());
			}
			else
			{
				param.setRightText(getText(R.string.ok).toString());
				param.setText(getText(R.string.reply_comment).toString());
			}

			return param;
		}
		return null;
	}

	private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {

		@Override
		public void processFail(int errorCode, String errorMsg)
		{
			ToastHelper.showResourceInContext(ReplyCommentActivity.this, R.string.comment_upload_fail, Config.shortTimeout);
		}

	};

	private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

		@Override
		public void processSuccess(ResponseInfo<String> responseInfo)
		{

			// Success is found by searching the raw response text for the code field; only then
			// does the screen close, otherwise the text stays for another try.
			if (responseInfo.result.indexOf("\"code\":200") != -1)
			{ // 成功
				ToastHelper.showResourceInContext(ReplyCommentActivity.this, R.string.comment_upload_success, Config.shortTimeout);
				finish();
			}
			else
			{
				ToastHelper.showResourceInContext(ReplyCommentActivity.this, R.string.comment_upload_fail, Config.shortTimeout);
			}
		}

	};

	/**
	 * Marker value that a launcher puts under fromSourceKey to select error-feedback mode.
	 */
	private static final String fromSourceValue = "value_fromselectmodellistactivity";
	private static final String fromSourceKey = "key_fromselectmodellistactivity";

	@Override
	public void resloveIntent(Intent intent)
	{
		// The screenshot path; when it is empty, submit saves the advice without uploading
		// anything.
		imgPath = intent.getStringExtra("imgpath");
	}

	@Override
	public void onClick(View v)
	{

	}

}
