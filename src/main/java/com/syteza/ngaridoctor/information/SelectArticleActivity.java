/*
 * Registered at router path /article/selectarticle, it shows SelectArticleFragment as its root
 * fragment and adds no behaviour of its own.
 */
package com.syteza.ngaridoctor.information;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;

@Route(path = "/article/selectarticle")
public class SelectArticleActivity extends SysFragmentActivity {

    @Override
    public Fragment initRootFragment() {
        return new SelectArticleFragment();
    }
}
