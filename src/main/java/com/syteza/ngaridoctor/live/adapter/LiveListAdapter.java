/*
 * Binds each row of a live-session list in a RecyclerView: the cover image, title, status text and
 * a start~end time range, all read from the MyLiveListResponse.Param at that position.
 * bindDataToView delegates to fillItemView, which fills the views and then hands the base adapter
 * the ids of the row's child views.
 */
package com.syteza.ngaridoctor.live.adapter;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;
import com.syteza.ngaridoctor.live.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends BaseRecyclerViewAdapter<MyLiveListResponse.Param> {
    /**
     * Holds the same list instance passed to the base adapter; fillItemView reads each row from it
     * by position.
     */
    List<MyLiveListResponse.Param> params;

    public LiveListAdapter(List data, int layoutId) {
        super(data, layoutId);
        params = data;
    }

    /**
     * One shared list of the share, edit, delete and whole-row view ids, returned unchanged for
     * every row.
     */
    ArrayList<Integer> itemIds = new ArrayList<Integer>() {{
        add(R.id.tv_share);
        add(R.id.tv_edit);
        add(R.id.tv_delete);
        add(R.id.ll_item);
    }};

    public ArrayList<Integer> fillItemView(VH h, int position, MyLiveListResponse.Param item) {
        MyLiveListResponse.Param param = params.get(position);


        // The image URL is Config.apiUrl, then the photo path, then the doctor avatar size suffix;
        // the ngr_live_icon_item_live_hint drawable is passed alongside it.
        h.setImage(R.id.iv_icon, Config.apiUrl + param.livePhoto+ SysImageSizeConfig.DoctorAvatar, R.drawable.ngr_live_icon_item_live_hint);
        h.setText(R.id.tv_group_name,param.title);
        h.setText(R.id.tv_live_status,param.liveStatusText);
        // Both ends use the pattern yyyy-MM-dd HH:mm joined by a tilde, so a row shows two full
        // timestamps as start~end.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String liveTime = format.format(param.startTime) + "~" + format.format(param.endTime);
        h.setText(R.id.tv_live_time_range,liveTime);

        return itemIds;
    }
    @Override
    public ArrayList bindDataToView(VH vh, int position, MyLiveListResponse.Param s) {
        return fillItemView(vh, position, s);
    }
}
