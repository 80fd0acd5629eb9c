package com.syteza.ngaridoctor.live.adapter;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;
import com.syteza.ngaridoctor.live.res.LiveLayoutIds;
import com.syteza.ngaridoctor.live.res.LiveViewIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends BaseRecyclerViewAdapter<MyLiveListResponse.Param, BaseRecyclerViewAdapter.VH> {
    List<MyLiveListResponse.Param> params;

    public LiveListAdapter(List data, int layoutId) {
        super(data, layoutId);
        params = data;
    }

    ArrayList<Integer> itemIds = new ArrayList<Integer>() {{
        add(LiveViewIds.tv_share);
        add(LiveViewIds.tv_edit);
        add(LiveViewIds.tv_delete);
        add(LiveViewIds.ll_item);
    }};

    public ArrayList<Integer> fillItemView(VH h, int position, MyLiveListResponse.Param item) {
        MyLiveListResponse.Param param = params.get(position);


        h.setImage(LiveViewIds.iv_icon, Config.apiUrl + param.livePhoto+ SysImageSizeConfig.DoctorAvatar, LiveLayoutIds.ngr_live_icon_item_live_hint);
        h.setText(LiveViewIds.tv_group_name,param.title);
        h.setText(LiveViewIds.tv_live_status,param.liveStatusText);
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String liveTime = format.format(param.startTime) + "~" + format.format(param.endTime);
        h.setText(LiveViewIds.tv_live_time_range,liveTime);

        return itemIds;
    }
    @Override
    public ArrayList bindDataToView(VH vh, int position, MyLiveListResponse.Param s) {
        return fillItemView(vh, position, s);
    }
}
