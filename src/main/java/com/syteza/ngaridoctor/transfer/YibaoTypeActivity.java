/*
 * Shows a list of types fetched from the server and lets the user pick one. Each time the activity
 * starts, loadTypes requests the dictionary through a cached HTTP call. It drops null entries and
 * two specific entries by their text, stores the rest in the shared types list, and attaches a new
 * YibaoTypeAdapter that reads that list. Tapping a row posts the chosen model on the default
 * EventBus and finishes the activity, so the caller receives the choice as an event rather than as
 * an activity result. The back key and the back layout also finish the activity without posting
 * anything.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.resources.R;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医保类型
 */
public class YibaoTypeActivity extends SysFragmentActivity
{

    private LinearLayout backLayout;
    private TextView titleView;
    private ListView typeListView;
    /**
     * Filled only by the success callback of loadTypes. It stays null until the first response
     * arrives, and the adapter treats null as an empty list.
     */
    private List<YibaotypeModel> types;//医保类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_yibaotype);
        initViews();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        typeListView = (ListView) findViewById(R.id.lvyibaotype);
        // The row position is used directly as an index into types, which works because the
        // adapter builds its rows from the same list in the same order.
        typeListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
                // Whoever registered on the default EventBus for YibaotypeModel receives the
                // selection, and finish follows so the screen closes right after the post.
                EventBus.getDefault().post(types.get(i));
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(R.string.ngr_appoint_zhuanzhen_yibaotype);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate means the list is requested again whenever the
        // activity returns to the foreground. Each response replaces both types and the adapter.
        loadTypes();
    }

    /**
     * 请求服务器API获得医保类型
     */
    private void loadTypes() {
        JsonHttpUtil.getCached(new GetHealthCardTypeDict(), new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                GetHealthCardTypeDictResponse response = (GetHealthCardTypeDictResponse) result;
                // A fresh list is built for each response, so a repeated load does not add
                // duplicates to the entries from an earlier one.
                types=new ArrayList<YibaotypeModel>();
                int len=response.items.size();
                for(int i=0;i<len;i++){
                    YibaotypeModel item=response.items.get(i);
                    // Null entries are checked first so getText is never called on null. Entries
                    // whose text equals either of the two string resources are left out of the
                    // list.
                    if(item!=null && !item.getText().equals(YibaoTypeActivity.this.getString(R.string.ngr_appoint_emr_zifei))
                            && !item.getText().equals(YibaoTypeActivity.this.getString(R.string.ngr_appoint_emr_yibao))){
                        types.add(item);
                    }
                }
                // A new adapter is set instead of notifying the old one. It reads types, which now
                // refers to the filtered list.
                typeListView.setAdapter(new YibaoTypeAdapter());
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String message) {
                // On failure only a short toast is shown. types keeps its previous value, so a
                // list loaded earlier stays visible.
                ToastHelper.show(YibaoTypeActivity.this.getString(R.string.ngr_appoint_zhuanzhen_toserverfail), Toast.LENGTH_SHORT);
            }
        }, null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the activity, and then the default key handling
        // still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            close();
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks from the back layout arrive here through mNoDoubleClickListener, which initViews
        // sets.
        if (v.getId() == R.id.llback)
            close();
    }

    @Override
    public void handle(View v, Object p) {

    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }


    /**
     * Holds a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView typeText;
    }

    public class YibaoTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Gives zero rows before the first successful load, since types is still null then.
            return types == null ? 0 : types.size();
        }

        @Override
        public Object getItem(int i) {
            // Falls back to the position boxed as an Integer when no list has loaded yet.
            return types == null ? Integer.valueOf(i) : types.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh = null;
            // A null view means no row is available for reuse, so a new one is inflated and its
            // holder stored as the tag. Otherwise the holder is read back from the tag.
            if (view == null) {
                vh = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.ngr_appoint_item_yibaotype, null);
                vh.icon = (ImageView) view.findViewById(R.id.imggouxuan);
                vh.typeText = (TextView) view.findViewById(R.id.lbltype);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            YibaotypeModel model = types.get(i);
            vh.typeText.setText(model.getText());

            return view;
        }

    }
}
