/*
 * Hosts CollectionArticleList as its root fragment. start puts the bottom type, the share event
 * and the selection flag into the intent under "bottomType", "event" and "need"; the list reads
 * them back from the activity intent.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.intentextra.BottomType;

public class CollectionArticleActivity extends SysFragmentActivity {
    public static void start(Context context, BottomType type, ShareToPatientsEvent event, boolean need) {
        Intent intent = new Intent(context, CollectionArticleActivity.class);
        intent.putExtra("bottomType", type);
        intent.putExtra("event", event);
        intent.putExtra("need", need);
        context.startActivity(intent);
    }

    @Override
    public Fragment initRootFragment() {
        return new CollectionArticleList();
    }

}
