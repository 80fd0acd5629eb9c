/*
 * Serves the "/patient/likeduserlist" route with an activity whose root content is a new
 * LikedUserListFragment, created without arguments.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;

@Route(path = "/patient/likeduserlist")
public class LikedUserListActivity extends SysFragmentActivity {
    @Override
    public Fragment initRootFragment() {
        return new LikedUserListFragment();
    }
}
