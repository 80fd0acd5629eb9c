/*
 * Lets a doctor refuse a transfer request by typing a reason or tapping server-supplied phrases,
 * then sends the refusal. start() packs the TransferDetailModel into the intent, and onCreate
 * reads it back and builds the views. onStart loads the phrase list each time the screen shows and
 * also sets doctorId and transferId, which submitRefuse later sends. A tapped phrase is appended
 * to the text box. On submit, refresh events are broadcast whether the call succeeds or fails.
 * Only a code-200 reply closes this screen and the detail screen and reopens the detail.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.RefuseTransferAddExcTask;
import com.syteza.ngaridoctor.action.RefuseTransferDicTask;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.resources.R;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefuseTransferActivity extends SysFragmentActivity {
	private LinearLayout backLayout, rightLayout;
	private SysEditText contentEdit;
	private TextView titleLabel, centerLabel, confirmButton;
	private ImageView rightIcon;
	private ListView dictListView;
	private LayoutInflater inflater;
	/**
	 * Snapshot of the text box taken at submit time; it is the reason sent to the server.
	 */
	private String refuseContent;
	private TransferDetailModel transferDetail;
	/**
	 * transferId and doctorId are set by initIds during onStart, so they are ready before any
	 * submit can happen.
	 */
	private int transferId;
	private int doctorId;
	/**
	 * Stays null until the first successful phrase load, and a new list replaces it on each load;
	 * the adapter's getCount treats null as zero rows.
	 */
	private List<String> refuseDicts;
	/**
	 * Stamps the submit request with the current local time, using a 24-hour clock and whole
	 * seconds.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public Object getInstanceParam(Object seed) {
		return null;
	}

	@Override
	public void handle(View sender, Object data) {

	}

	/**
	 * The extra key must match the one onCreate reads, and the model travels as a Serializable
	 * extra.
	 */
	public static void start(Context context, TransferDetailModel transferDetailModel) {
		Intent intent = new Intent(context, RefuseTransferActivity.class);
		intent.putExtra("transferDetailModel", transferDetailModel);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ngr_appoint_activity_refusezhuanzhen);

		transferDetail = (TransferDetailModel) getIntent().getSerializableExtra("transferDetailModel");
		inflater = LayoutInflater.from(mContext);
		// If the session check fails, onCreate returns before initViews, so the view fields stay
		// unset.
		if (!AppSession.getInstance().isActivityAllowed(this)) {
			return;
		}
		initViews();
	}

	private void initViews() {
		findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
		dictListView = (ListView) findViewById(R.id.lvtransferdict);
		dictListView.setOnItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
				// Appends the phrase rather than replacing the text: "A" plus a tapped "B" gives
				// "AB". The cursor then moves to the end so typing continues after it.
				String content = contentEdit.getText().toString();
				String newContent = refuseDicts.get(position);
				contentEdit.setText(content + newContent);
				contentEdit.setSelection(contentEdit.getText().toString().length());
			}
		});
		titleLabel = (TextView) findViewById(R.id.lbllabletitle);
		backLayout = (LinearLayout) findViewById(R.id.llback);
		backLayout.setOnClickListener(mNoDoubleClickListener);
		rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
		rightLayout.setOnClickListener(mNoDoubleClickListener);
		confirmButton = (TextView) findViewById(R.id.lblright);
		confirmButton.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_ensure));
		confirmButton.setOnClickListener(mNoDoubleClickListener);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setTextColor(getResources().getColor(R.color.white));
		rightIcon = (ImageView) findViewById(R.id.iv_top_right);
		rightIcon.setVisibility(View.GONE);
		centerLabel = (TextView) findViewById(R.id.lblcenter);
		centerLabel.setText(R.string.ngr_appoint_zhuanzhen_refusezhuanzhentip);
		contentEdit = (SysEditText) findViewById(R.id.edtcontent);
		// Caps the reason at 100 characters and shows the length counter.
		contentEdit.setMaxLength(100);
		contentEdit.setMaxLengthShow(true);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard, which opens it if it is hidden when the screen appears.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the phrases are fetched again and the ids re-read each time the
		// screen comes back into view.
		loadRefuseDicts();

	}

	private void loadRefuseDicts() {
		ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {

			@Override
			public void processFail(int code, String errorMsg) {

			}
		};
		ResponseHandler.SuccessListener successListener = new ResponseHandler.SuccessListener() {

			@Override
			public void processSuccess(ResponseInfo<String> responseInfo) {
				// Tests the raw text for the exact substring "code":200, so a reply spaced as
				// "code": 200 is ignored.
				if (responseInfo.result.indexOf("\"code\":200") != -1) {
					try {

						JSONObject jo = new JSONObject(responseInfo.result);
						JSONObject bodys = jo.getJSONObject("body");
						// Keys are dropped and each value in the body object becomes one phrase;
						// names() is null for an empty body, which leaves an empty list.
						JSONArray names = bodys.names();
						refuseDicts = new ArrayList<String>();
						for (int i = 0; names != null && i < names.length(); i++) {
							String name = names.getString(i);
							String value = bodys.getString(name);
							refuseDicts.add(value);
						}
						titleLabel.setVisibility(View.VISIBLE);
						// A new adapter is set on each load, and the title row is shown only once
						// phrases have arrived.
						dictListView.setAdapter(new DictAdapter());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		RefuseTransferDicTask task = new RefuseTransferDicTask(this);
		task.setFailureListener(failListener);
		task.setSuccessListener(successListener);
		task.execute();
		// Runs right after the request starts, without waiting for its reply; it needs
		// transferDetail and its transfer to be non-null.
		initIds();
	}

	private void initIds() {
		// 从全局变量中获取医生id，从转诊单中获取转诊id
		doctorId = Integer.parseInt(AppSession.doctorId);
		transferId = transferDetail.transfer.getTransferId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 处理返回键返回前页面
	private void closeActivity() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the right-hand container and its label submit, so a tap on either one sends the
		// refusal.
		if (id == R.id.llrigtht || id == R.id.lblright) {
			submitRefuse();
		} else if (id == R.id.llback) {
			closeActivity();
		}
	}

	private void submitRefuse() {
		refuseContent = contentEdit.getText().toString();
		// Empty text sends nothing; the user gets a toast, focus moves to the box and the keyboard
		// toggles.
		if (StringUtils.isEmpty(refuseContent)) {

			ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrefusecontent), Toast.LENGTH_SHORT);
			contentEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			return;
		}
		// The loading dialog is dismissed in both the failure and success listeners.
		LoadingDialog.show(this);
		ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {

			@Override
			public void processFail(int code, String errorMsg) {
				LoadingDialog.dismiss();
				// A failed call still posts the same three refresh events, so other screens reload
				// even when the refusal did not go through.
				EventBus.getDefault().post(new InformRefreshEvent());
				EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
				EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
			}
		};
		ResponseHandler.SuccessListener successListener = new ResponseHandler.SuccessListener() {

			@Override
			public void processSuccess(ResponseInfo<String> responseInfo) {
				// 刷新消息列表
				EventBus.getDefault().post(new InformRefreshEvent());
				EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
				EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
				try {
					LoadingDialog.dismiss();
					JSONObject json = new JSONObject(responseInfo.result);
					// Only code 200 closes this screen and the old detail screen, then reopens the
					// detail. Any other code shows a message: the server's msg from 600 up, the
					// app's own text below.
					if (json.getInt("code") == 200) {
						// 关闭拒绝申请转诊页和转诊单详情页
						ActivityStack.finishInstances(RefuseTransferActivity.class);
						ActivityStack.finishInstances(TransferDetailActivity.class);
						// 打开转诊单详情
						TransferDetailActivity.start(RefuseTransferActivity.this, transferId, false,
								transferDetail.transfer.getRequestMpi(), null, 2, false, 1);
					} else {
						// Passes the server's code and msg, empty if missing, to the shared error
						// reporter.
						NetErrorHelper.reportHttpError(json.getInt("code"), json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Sends the doctor id, reason text, transfer id and the current time formatted as
		// "yyyy-MM-dd HH:mm:ss".
		RefuseTransferAddExcTask task = new RefuseTransferAddExcTask(this, doctorId, refuseContent, transferId, dateFormat.format(new Date()));
		task.setFailureListener(failListener);
		task.setSuccessListener(successListener);
		task.execute();
	}

	/**
	 * Reads the outer refuseDicts directly, so each new list needs a new adapter to show.
	 */
	public class DictAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return refuseDicts == null ? 0 : refuseDicts.size();
		}

		@Override
		public Object getItem(int position) {
			return refuseDicts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convertview = convertView;
			DictViewHolder holder = null;
			// Inflates a row only when no recycled view is passed in; the holder is kept in the
			// view's tag so later calls skip findViewById.
			if (convertview == null) {
				holder = new DictViewHolder();
				convertview = inflater.inflate(R.layout.ngr_appoint_item_refusedic, null);
				holder.dictText = (TextView) convertview.findViewById(R.id.lbldict);
				convertview.setTag(holder);
			} else {
				holder = (DictViewHolder) convertview.getTag();
			}
			String refuseDict = refuseDicts.get(position);
			holder.dictText.setText(refuseDict);
			return convertview;
		}
	}

	public class DictViewHolder {
		public TextView dictText;
	}
}
