/*
 * Activity that shows, read-only, the list of LiveCoursePropsListBean entries passed through the
 * "listBean" extra in a MemberDetailAdapter list.
 */
package com.syteza.ngaridoctor.lightlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.lightlive.adapter.MemberDetailAdapter;
import com.syteza.ngaridoctor.lightlive.bean.MemberBean;

import java.io.Serializable;
import java.util.List;

/**
 * 报名成员信息
 */
public class NgrLightliveMemberInfoActivity extends SysFragmentActivity {
    private ListView memberList;
    private MemberDetailAdapter memberAdapter;
    private List<MemberBean.LiveCoursePropsListBean> members;


    /**
     * The list is cast to Serializable for the extra, so the caller's List implementation must be
     * serializable; onCreate reads it back under the same key.
     */
    public static void start(Context context, List<MemberBean.LiveCoursePropsListBean> listBean) {
        Intent intent = new Intent(context, NgrLightliveMemberInfoActivity.class);
        intent.putExtra("listBean", (Serializable) listBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_member_info);
        mHintView.getActionBar().setTitle("报名信息");
        members = (List<MemberBean.LiveCoursePropsListBean>) getIntent().getSerializableExtra("listBean");
        memberList = (ListView) findViewById(R.id.listView);
        showMembers();
    }

    /**
     * Builds the adapter on the first call only; nothing here changes the list, and onCreate calls
     * this once.
     */
    private void showMembers() {
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        } else {
            memberAdapter = new MemberDetailAdapter(this, members);
            memberList.setAdapter(memberAdapter);
        }
    }
}
