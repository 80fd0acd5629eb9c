/*
 * Screen where a doctor refuses a transfer and gives a reason. start passes a TransferDetailModel,
 * which onCreate reads back before initViews sets up the title bar, a phrase list and a reason
 * field capped at 100 characters. Each onStart fetches the phrase dictionary from the server and
 * then runs initParams, which fills doctorId and transferId; submitRefuse relies on both. Tapping
 * a phrase appends it to the reason. Confirm sends the reason with the current time, posts refresh
 * events whatever the reply, and on code 200 swaps this screen for a fresh detail screen.
 */
package com.syteza.ngaridoctor.hospitalappointment;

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

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.RefuseTransferAddExcTask;
import com.syteza.ngaridoctor.action.RefuseTransferDicTask;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.resources.R;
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
 *
 * 拒绝转诊
 */
public class RefuseHosAppointActivity extends SysFragmentActivity {
    private ImageView rightImage;
    private TextView rightText;
    private TextView lbllabletitle;
    private SysEditText contentEdt;
    private android.widget.LinearLayout backLinLayout;
    private LinearLayout rigthtLinLayout;
    private TextView titleText;
    private TransferDetailModel transferDetail;
    private String refuseContent;

    private ListView dictList;
    private List<String> dictItems;
    private int doctorId;
    private int transferId;
    private LayoutInflater inflater;

    /**
     * The extra key must match the one read in onCreate, and the model must be Serializable
     * because onCreate reads it back with getSerializableExtra and casts it.
     */
    public static void start(final Context context, TransferDetailModel transferDetailModel) {
        Intent intent = new Intent(context, RefuseHosAppointActivity.class);
        intent.putExtra("transferDetailModel", transferDetailModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_refuse_hosappoint);
        // 传值
        transferDetail = (TransferDetailModel) this.getIntent().getSerializableExtra("transferDetailModel");
        // DictAdapter.getView inflates its rows with this inflater, so it must be set before
        // loadDict installs the adapter.
        inflater = LayoutInflater.from(this.mContext);
        //检查是否允许执行
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        initViews();

    }

    private void initViews() {
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        dictList = (ListView) this.findViewById(R.id.lvtransferdict);
        dictList.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View v, int position, long id) {

                // The phrase is added directly after the existing text with no separator, so "A"
                // followed by the phrase "B" gives "AB".
                String old = contentEdt.getText().toString();
                String dict = dictItems.get(position);
                contentEdt.setText(old + dict);
                //光标移到尾部

                contentEdt.setSelection(contentEdt.getText().toString().length());

            }
        });


        lbllabletitle = (TextView) this.findViewById(R.id.lbllabletitle);
        backLinLayout = (android.widget.LinearLayout) this.findViewById(R.id.llback);
        // onClick below handles exactly the three ids given this listener: llback, llrigtht and
        // lblright.
        backLinLayout.setOnClickListener(mNoDoubleClickListener);
        rigthtLinLayout = (LinearLayout) this.findViewById(R.id.llrigtht);
        rigthtLinLayout.setOnClickListener(mNoDoubleClickListener);
        rightText = (TextView) findViewById(R.id.lblright);
        rightText.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_ensure));

        rightText.setOnClickListener(mNoDoubleClickListener);
        rightText.setVisibility(View.VISIBLE);
        rightText.setTextColor(getResources().getColor(R.color.white));
        // This is the same view made visible at the top of initViews, so it ends up hidden.
        rightImage = (ImageView) findViewById(R.id.iv_top_right);
        rightImage.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.lblcenter);
        titleText.setText(R.string.ngr_appoint_refuse_hosappoint);
        contentEdt = (SysEditText) this.findViewById(R.id.edtcontent);
        contentEdt.setMaxLength(100);
        contentEdt.setMaxLengthShow(true);
        // toggleSoftInput flips the keyboard's current state rather than forcing it shown or
        // hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Because this runs on every onStart, returning to the screen fetches the dictionary again
        // and rebuilds the phrase list.
        loadDict();
    }


    /**
     * 加载转诊字典
     */
    private void loadDict() {
        RefuseTransferDicTask dicTask = new RefuseTransferDicTask(this);
        // A failed request is ignored, so the list keeps its previous contents and the list title
        // stays as it was.
        dicTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statusCode, String errorMsg) {
            }
        });
        dicTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {

                // The raw text is searched for the exact substring "code":200 before any parsing.
                // A reply written with different spacing, such as "code": 200, is treated as not
                // successful and ignored.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    JSONObject jsonobject;
                    try {
                        // Only the values of the body object become phrases, and the keys are
                        // discarded. The phrase order follows the key order returned by names().
                        jsonobject = new JSONObject(responseInfo.result).getJSONObject("body");
                        JSONArray names = jsonobject.names();

                        // A new list and a new adapter replace the old ones on each successful
                        // load, so phrases are never duplicated across onStart calls.
                        dictItems = new ArrayList<String>();

                        // names() returns null for an empty body. The null check then skips the
                        // loop, leaving an empty list while the title is still shown.
                        for (int i = 0; names != null && i < names.length(); i++) {
                            dictItems.add(jsonobject.getString(names.getString(i)));
                        }
                        lbllabletitle.setVisibility(View.VISIBLE);
                        dictList.setAdapter(new DictAdapter());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        dicTask.execute();
        // initParams runs right after execute is called, without waiting for the reply, so the ids
        // are set before the user can press confirm.
        initParams();
    }


    /**
     * 初始化参数
     */
    private void initParams() {
        // parseInt throws NumberFormatException if AppSession.doctorId is null or not a number.
        doctorId = Integer.parseInt(AppSession.doctorId);
        transferId = transferDetail.transfer.getTransferId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void goBack() {

        this.finish();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack finishes the activity, and the key event is still passed on to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    //字典列表
    public class DictAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The count is 0 until the first successful dictionary load assigns dictItems.
            return dictItems == null ? 0 : dictItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dictItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder itemViewHolder;
            if (convertView == null) {
                itemViewHolder = new ViewHolder();
                // The row is inflated with no parent, and the holder is cached in the tag so that
                // reused rows skip findViewById.
                convertView = inflater.inflate(R.layout.ngr_appoint_item_refusedic, null);
                itemViewHolder.dictText = (TextView) convertView.findViewById(R.id.lbldict);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ViewHolder) convertView.getTag();
            }
            String item = dictItems.get(position);
            itemViewHolder.dictText.setText(item);

            return convertView;
        }

    }


    public class ViewHolder {
        public TextView dictText;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm can be triggered by either the right-hand layout or its label, and both lead to
        // the same submit.
        if (id == R.id.llrigtht || id == R.id.lblright) {
            submitRefuse();
        } else if (id == R.id.llback) {
            goBack();
        }
    }

    private void submitRefuse() {
        refuseContent = contentEdt.getText().toString();
        // An empty reason sends nothing. It shows a toast, focuses the field and asks for the
        // keyboard instead.
        if (StringUtils.isEmpty(refuseContent)) {
            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrefusecontent), Toast.LENGTH_SHORT);
            contentEdt.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(contentEdt, InputMethodManager.SHOW_IMPLICIT);
        } else {

            // The loading dialog is dismissed in both listeners below, so it never outlives the
            // request.
            LoadingDialog.show(RefuseHosAppointActivity.this);
            // The timestamp uses dateFormat's yyyy-MM-dd HH:mm:ss pattern in the device's default
            // time zone.
            RefuseTransferAddExcTask exctask = new RefuseTransferAddExcTask(this, doctorId, refuseContent, transferId, dateFormat.format(new Date()));
            exctask.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int statusCode, String errorMsg) {
                    // A failed submit still posts the same three refresh events as a success, so
                    // listening screens reload either way.
                    LoadingDialog.dismiss();
                    EventBus.getDefault().post(new InformRefreshEvent());
                    EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                    EventBus.getDefault().post(new HosAppointDetailActivity.TransferdetaiParam());

                }
            });
            exctask.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    // These events are posted before the reply code is read, so listeners refresh
                    // even when the server rejects the refusal.
                    EventBus.getDefault().post(new InformRefreshEvent());
                    EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                    EventBus.getDefault().post(new HosAppointDetailActivity.TransferdetaiParam());
                    try {
                        // Dismissing the dialog first means it closes even if the reply cannot be
                        // parsed and the JSONException path is taken.
                        LoadingDialog.dismiss();
                        JSONObject jsonObject1 = new JSONObject(responseInfo.result);
                        int code = jsonObject1.getInt("code");
                        // On 200, this screen and any open detail screens are closed, and a new
                        // detail screen is opened for the same transfer. Any other code shows a
                        // message (the server's msg from 600 up, the app's own text below) and
                        // leaves the screen as it is.
                        if (code == 200) {
                            ActivityStack.finishInstances(RefuseHosAppointActivity.class);
                            ActivityStack.finishInstances(HosAppointDetailActivity.class);
                            HosAppointDetailActivity.launch(RefuseHosAppointActivity.this, transferId, false, transferDetail.transfer.getRequestMpi(), null, 2, false, 1);
                        } else {
                            NetErrorHelper.reportHttpError(code, jsonObject1.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            exctask.execute();
        }

    }

    /**
     * This field holds the single formatter used by submitRefuse to stamp the refusal time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public Object getInstanceParam(Object param1) {
        return null;
    }

    @Override
    public void handle(View v, Object content) {

    }
}
