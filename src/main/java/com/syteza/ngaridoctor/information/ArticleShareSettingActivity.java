/*
 * Collects recipients and an optional note, then sends an article share request for the chosen
 * patients. Recipient choices arrive as a ShareToPatientsEvent, either passed in the starting
 * Intent or posted on the event bus while this screen is registered, and onEventMainThread folds
 * them into selected and unselected patient lists plus an all-patients flag. The send action turns
 * those lists into ID lists: explicit selections when the flag is off, exclusions when it is on.
 * The article detail from the Intent supplies the title, thumbnail and share links, so it must be
 * present when onCreate reads it.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.DrawableOverlayTransformation;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.OtherInfoMap;
import com.syteza.ngaridoctor.http.request.ArticleShareToPatientRequest;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯分享 和备注页面
 * */

public class ArticleShareSettingActivity extends SysFragmentActivity {

	private TextView headerTitleView;
	private TextView rightLabelView;
	private SysEditText contentInput;
	/**
	 * Selected patients count when allFlag is false; unselected patients are the exclusions when
	 * allFlag is true. The matching ID lists are rebuilt from these on each send.
	 */
	private ArrayList<Patient> selectedPatients = new ArrayList<Patient>();
	private ArrayList<String> selectedIds = new ArrayList<String>();
	private ArrayList<Patient> unselectedPatients = new ArrayList<Patient>();
	private ArrayList<String> unselectedIds = new ArrayList<String>();

	private TextView titleView;
	private String labelName;// 分组名称
	/**
	 * True when the last event chose all patients; selectedPatients is then not sent.
	 */
	private boolean allFlag = false;
	/**
	 * Total patient count from the last event, used to derive the shown count in all-patients
	 * mode.
	 */
	private int totalNum = 0;
	private String message;
	private ImageView thumbView;
	private TextView selectedCountView;// 已选择数量
	/**
	 * Copied from each event and sent as the request type; values of 3 or more also keep the
	 * event's label name.
	 */
	private int shareType;
	private GetArticleDetailResponse articleDetail;

	private ShareToPatientsEvent shareEvent;
	private String articleUrl;

	/**
	 * Both extras are read back with getSerializableExtra, and the event may be null when no
	 * preset selection exists.
	 */
	public static void start(Context context, GetArticleDetailResponse articleDetail, ShareToPatientsEvent event) {
		Intent starter = new Intent(context, ArticleShareSettingActivity.class);
		starter.putExtra("article", articleDetail);
		starter.putExtra("event", event);

		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ngr_article_activity_articleshare_setting, -1, -1);
		// Registered here and unregistered in onDestroy; the preset event from the Intent is
		// applied by a direct call, not through the bus.
		EventBus.getDefault().register(this);
		readIntentExtras();
		headerTitleView = (TextView) findViewById(R.id.lblcenter);
		headerTitleView.setText(this.getResources().getString(R.string.ngr_article_fenxiang_setting));
		rightLabelView = (TextView) findViewById(R.id.lblright);
		rightLabelView.setTextColor(getColorBase(R.color.white));
		rightLabelView.setVisibility(View.VISIBLE);
		rightLabelView.setText(this.getResources().getString(R.string.ngr_article_send));
		contentInput = (SysEditText) findViewById(R.id.et_want_to_say);
		contentInput.setMaxLength(100);
		contentInput.setMaxLengthShow(true);
		contentInput.setText(message);
		titleView = (TextView) findViewById(R.id.tv_content);
		titleView.setText(articleDetail.body.title);
		thumbView = (ImageView) findViewById(R.id.iv_image);
		selectedCountView = (TextView) findViewById(R.id.tv_have_select);
		// The preset event is applied only after the views exist, because onEventMainThread writes
		// into selectedCountView.
		if (shareEvent != null) { // 从分享页面过来
			onEventMainThread(shareEvent);
		}

		setClickableItems(R.id.rl_share, R.id.llback, R.id.lblright);
		showArticleImage();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent.getStringExtra("articleUrl") != null) {
			articleUrl = intent.getStringExtra("articleUrl");
		}
		articleDetail = (GetArticleDetailResponse) intent.getSerializableExtra("article");
		shareEvent = (ShareToPatientsEvent) intent.getSerializableExtra("event");
	}

	/**
	 * 加载图标
	 */
	private void showArticleImage() {
		ArticleEntry body = articleDetail.body;

		if (body == null) {
			return;
		}
		// 加载本地图片
		int bannerdefid = R.drawable.ngr_article_zixundefault;

		// isvideo equal to 1 switches both the placeholder and the loading style: video thumbnails
		// get a center crop with an overlay drawable on top, other values use plain centerCrop.
		if (body.isvideo == 1) {//是视频
			bannerdefid = R.drawable.ngr_article_back_default_video_banner;
		}
		DrawableTypeRequest<String> drequest = Glide.with(getActivity()).load(body.thumb);

		if (body.isvideo == 1) {//是视频
			drequest.transform(new CenterCrop(getActivity()), new DrawableOverlayTransformation(getActivity(), R.drawable.ngr_article_ic_article_video, 0));
			drequest.placeholder(bannerdefid).error(bannerdefid).dontAnimate().into(thumbView);
		} else {
			drequest.placeholder(bannerdefid).error(bannerdefid).centerCrop().dontAnimate().into(thumbView);

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_share) {
			Log.i("existPatients", "" + selectedPatients.size());
			// Hands the current selection state, mode, type and label to the patient picker.
			ArticleShareToPatientActivity.start(this, selectedPatients, unselectedPatients, allFlag, shareType, labelName);

		} else if (id == R.id.llback) {
			finish();
		} else if (id == R.id.lblright) {
			// An empty note falls back to a fixed default message.
			message = contentInput.getText().toString();
			if (StringUtils.isEmpty(message)) {
				message = "您分享了一篇文章~";
			}
			// Nothing is sent when no patient is selected and all-patients mode is off; a toast is
			// shown instead.
			if (selectedPatients.size() == 0 && !allFlag) {
				ToastHelper.showResource(R.string.ngr_article_followup_huanzheweikong
						, Config.shortTimeout);
				return;
			}
			LoadingDialog.show(this);
			ArticleShareToPatientRequest request = new ArticleShareToPatientRequest();
			request.doctorId = Integer.parseInt(AppSession.doctorId);
			request.allFlag = allFlag;
			request.doctorId = Integer.parseInt(AppSession.doctorId);
			request.labelName = labelName;
			request.msg = message;
			request.type = shareType;

			// Only one ID list is sent: checkList in normal mode, unCheckList in all-patients
			// mode, the other null. With allFlag true and two excluded patients, checkList is null
			// and unCheckList holds their two MPI IDs.
			if (allFlag) {
				request.checkList = null;
			} else {
				selectedIds.clear();
				for (int i = 0; i < selectedPatients.size(); i++) {
					selectedIds.add(selectedPatients.get(i).getMpiId());
				}
				request.checkList = selectedIds;
			}
			if (!allFlag) {
				request.unCheckList = null;
			} else {

				unselectedIds.clear();
				for (int i = 0; i < unselectedPatients.size(); i++) {
					unselectedIds.add(unselectedPatients.get(i).getMpiId());
				}
				request.unCheckList = unselectedIds;
			}
			// The payload copies links, id, thumbnail, description and title from the article;
			// golink is added only when isvideo is 2.
			OtherInfoMap info = new OtherInfoMap();
			info.msgUrl = articleDetail.shareurl.share_sms;
			info.wxUrl = articleDetail.shareurl.share_weixin;
			info.otherUrl = articleDetail.shareurl.share_other;
			info.infoId = "" + articleDetail.body.id;
			info.imgUrl = articleDetail.body.thumb;
			info.desc = articleDetail.body.describe;
			info.title = articleDetail.body.title;
			if(articleDetail.body.isvideo == 2){
				info.golink = articleDetail.body.golink;
			}
			info.isvideo = articleDetail.body.isvideo;
			request.info = info;
			// On success a patient list refresh event is posted and the screen closes; on failure
			// the dialog is dismissed and the screen stays open for another try.
			JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
				@Override
				public void onSuccess(Serializable t) {
					LoadingDialog.dismiss();
					ToastHelper.showShort(ArticleShareSettingActivity.this.getResources().getString(R.string.ngr_article_errcode_success));
					EventBus.getDefault().post(new PatientListRefresh());
					finish();
				}
			}, new JsonHttpUtil.FailCallback() {
				@Override
				public void onFail(int err_code, String msg) {
					LoadingDialog.dismiss();
					ToastHelper.showShort(ArticleShareSettingActivity.this.getResources().getString(R.string.ngr_article_errcode_cancel));

				}
			});
		}
	}

	//事件监听
	public void onEventMainThread(ShareToPatientsEvent event) {
		// shareType and totalNum always take the event's values. If the previous state was
		// all-patients, both lists are replaced from the event; otherwise an all-patients event
		// clears the selection and takes its exclusions, while a normal event replaces only the
		// selection.
		Log.i("mSelectedPatients4", "" + event.getmSelectedPatients().size());
		shareType = event.getType();
		totalNum = event.getTotalnum();
		if (allFlag == true) {// 上次点击所有患者又反选
			shareType = event.getType();
			allFlag = event.isAllFlag();
			selectedPatients.clear();
			selectedPatients.addAll(event.getmSelectedPatients());
			unselectedPatients.clear();
			unselectedPatients.addAll(event.getUnSelectedPatients());
		} else {
			if (event.isAllFlag()) {
				selectedPatients.clear();
				unselectedPatients.clear();
				unselectedPatients.addAll(event.getUnSelectedPatients());

			} else {
				selectedPatients.clear();
				selectedPatients.addAll(event.getmSelectedPatients());
			}
		}
		allFlag = event.isAllFlag();
		int count;
		// In all-patients mode the shown count is total minus exclusions, so totalNum 50 with 3
		// unselected gives 47; otherwise it is the number selected.
		if (allFlag) {
			count = totalNum - event.getUnSelectedPatients().size();

		} else {
			count = selectedPatients.size();
		}
		if (event.getType() >= 3) {
			labelName = event.getLabelName();
		} else {
			labelName = "";
		}
		// The label changes only when something is selected; an empty normal selection leaves the
		// previous text and visibility as they were.
		if (selectedPatients.size() > 0 || allFlag) {
			Log.i("count", "" + count);
			String str = this.getString(R.string.ngr_article_information_yixuanrenshu, count);
			SpannableString spannableString = new SpannableString(str);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary));
			// Colors the count's digits, taken to start at index 3 of the formatted text: a count
			// of 47 colors indices 3 to 5, end exclusive.
			spannableString.setSpan(colorSpan, 3, (String.valueOf(count)).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			selectedCountView.setText(spannableString);
			selectedCountView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public Object getInstanceParam(Object obj) {
		return null;
	}

}
