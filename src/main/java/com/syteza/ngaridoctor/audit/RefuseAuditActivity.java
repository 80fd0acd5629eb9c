/*
 * Lets the user write a reason for refusing a transfer request and submit it. The request arrives
 * as a TransferDetailModel extra, normally set by start. Each onStart reloads a server list of
 * common phrases into a list view, and tapping a phrase appends it to the 100-character text box.
 * It also reads the doctor id from the session and the transfer id from the model. Submitting a
 * non-empty reason sends it with those ids and the current time. Success and failure both post
 * InformRefreshEvent, and a 200 code closes this screen and any AuditDetailActivity, then reopens
 * the detail for the same transfer.
 */
package com.syteza.ngaridoctor.audit;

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
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.transfer.TransferDetailModel;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拒绝转诊申请页面
 */
public class RefuseAuditActivity extends SysFragmentActivity {

    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private TextView rightButton;
    private TextView centerTitle;
    private SysEditText contentEdit;
    private ListView dictList;
    private ImageView topRightIcon;
    /**
     * Set with doctorId by readTransferInfo on every onStart, so both are ready before the user
     * can submit.
     */
    private int transferId;
    private TransferDetailModel transferDetail;
    /**
     * Null until the first dictionary response parses; each successful load replaces it with a new
     * list that the adapter reads directly.
     */
    private List<String> dictItems;
    private String refuseContent;
    private TextView titleLabel;
    private int doctorId;

    private LayoutInflater inflater;

    /**
     * Records the submission time in local time, 24-hour, to the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The model is read back with getSerializableExtra in onCreate, so it must be Serializable.
     */
    public static void start(Context context, TransferDetailModel model) {
        Intent intent = new Intent(context, RefuseAuditActivity.class);
        intent.putExtra("transferDetailModel", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_refuse_audtit);

        transferDetail = (TransferDetailModel) getIntent().getSerializableExtra("transferDetailModel");

        inflater = LayoutInflater.from(mContext);

        // When the session refuses this activity, initViews is skipped and no view fields are
        // bound.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        initViews();
    }

    private void initViews() {
        // The same view is set GONE further down, so it ends up hidden.
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);

        dictList = (ListView) findViewById(R.id.lvtransferdict);

        // Appends the phrase at the end of the current text with no separator, then moves the
        // cursor to the end. For example, "Busy" followed by a tap on "full" gives "Busyfull".
        dictList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                String oldContent = contentEdit.getText().toString();
                String content = dictItems.get(position);
                contentEdit.setText(oldContent + content);
                contentEdit.setSelection(contentEdit.getText().toString().length());
            }
        });

        titleLabel = (TextView) findViewById(R.id.lbllabletitle);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setOnClickListener(mNoDoubleClickListener);

        rightButton = (TextView) findViewById(R.id.lblright);
        rightButton.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_ensure));
        rightButton.setOnClickListener(mNoDoubleClickListener);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(getResources().getColor(R.color.white));
        topRightIcon = (ImageView) findViewById(R.id.iv_top_right);
        topRightIcon.setVisibility(View.GONE);

        centerTitle = (TextView) findViewById(R.id.lblcenter);
        centerTitle.setText(R.string.ngr_appoint_zhuanzhen_refusezhuanzhentip);

        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
        // Caps input at 100 characters and shows the length counter.
        contentEdit.setMaxLength(100);
        contentEdit.setMaxLengthShow(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling flips the keyboard's current state, which on entry usually means opening it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on each start also refreshes the transfer and doctor ids through
        // loadDictionary.
        loadDictionary();
    }

    /**
     * 加载拒绝申请的常用字典项
     */
    private void loadDictionary() {
        RefuseTransferDicTask task = new RefuseTransferDicTask(this);
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Only a raw body containing the exact text "code":200, with no space, is parsed;
                // any other response is ignored and no error is shown.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseInfo.result);
                        JSONObject body = json.getJSONObject("body");
                        // Only the values are kept, in the order names() returns the keys. For
                        // example, a body of {"a":"Full","b":"No bed"} gives the items Full and No
                        // bed.
                        JSONArray array = body.names();
                        dictItems = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            dictItems.add(body.getString(array.getString(i)));
                        }
                        // The list title is shown only once phrases have arrived.
                        titleLabel.setVisibility(View.VISIBLE);
                        dictList.setAdapter(new DictAdapter());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.execute();

        // Runs right after the request is started, without waiting for it to finish.
        readTransferInfo();
    }

    private void readTransferInfo() {
        // AppSession.doctorId is a String; Integer.parseInt throws NumberFormatException if it is
        // not a whole number.
        doctorId = Integer.parseInt(AppSession.doctorId);
        transferId = transferDetail.transfer.getTransferId();
    }

    /**
     * Reads the outer dictItems list on each call, so a new adapter is set after each reload
     * rather than notified.
     */
    public class DictAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero rows while no dictionary has loaded.
            return dictItems == null ? 0 : dictItems.size();
        }

        @Override
        public Object getItem(int i) {
            return dictItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View view = null;
            String item = dictItems.get(i);

            // Inflates a row only when there is no recycled view, and keeps its TextView in a tag
            // holder so reused rows skip findViewById.
            if (convertView == null) {
                view = inflater.inflate(R.layout.ngr_appoint_item_refusedic, null);
                viewHolder = new ViewHolder();
                viewHolder.dictText = (TextView) view.findViewById(R.id.lbldict);
                view.setTag(viewHolder);

            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.dictText.setText(item);
            return view;
        }
    }

    public class ViewHolder {
        public TextView dictText;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the right layout and its text label submit, so a tap anywhere in that area sends the
     * refusal.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llrigtht || id == R.id.lblright) {
            submitRefuse();
        } else if (id == R.id.llback) {
            goBack();
        }
    }


    /**
     * An empty reason shows a toast, returns focus to the text box and toggles the keyboard
     * without sending anything.
     */
    private void submitRefuse() {
        refuseContent = contentEdit.getText().toString();
        if (StringUtils.isEmpty(refuseContent)) {
            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrefusecontent), Toast.LENGTH_SHORT);
            contentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }

        LoadingDialog.show(this);
        loadAppointment();

    }

    private void loadAppointment() {
        // Sends the refusing doctor, the reason captured in submitRefuse, the transfer id and the
        // submission time formatted by dateFormat.
        RefuseTransferAddExcTask task
                = new RefuseTransferAddExcTask(RefuseAuditActivity.this, doctorId,
                refuseContent, transferId, dateFormat.format(new Date()));
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                // Failure shows no message, but still asks listeners to refresh.
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new InformRefreshEvent());
            }
        });
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Posted before the body is parsed, so listeners refresh whatever the code turns
                // out to be.
                EventBus.getDefault().post(new InformRefreshEvent());
                JSONObject json;
                try {
                    // Dismissed before parsing, so a malformed body still closes the loading
                    // dialog.
                    LoadingDialog.dismiss();
                    json = new JSONObject(responseInfo.result);

                    if (json.getInt("code") == 200) {
                        // Closes this screen and any open AuditDetailActivity before starting a
                        // new detail screen for the same transfer and the transfer's getRequestMpi
                        // value.
                        ActivityStack.finishInstances(RefuseAuditActivity.class);
                        ActivityStack.finishInstances(AuditDetailActivity.class);
                        AuditDetailActivity.start(RefuseAuditActivity.this, transferId,false,transferDetail.transfer.getRequestMpi(),null,2,false,1);
                    } else {
                        // Any other code: the server's msg from 600 up, the app's own text below.
                        NetErrorHelper.reportHttpError(json.getInt("code"), json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }
}
