/*
 * Base activity group that hands its launch intent to handleIntent during creation, paints the
 * content frame white whenever a layout is set, and tints the status bar once creation is done.
 * Its options menu has a single close item, which finishes every activity tracked by
 * ActivityStack. The two public listener fields forward view clicks and list item clicks to
 * onClick and onItemClick, which subclasses override. The defaults only log the click or do
 * nothing.
 */
package com.android.sys.component;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.AppPrefs;
import com.android.sys.utils.StatusBarUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.ActivityStack;
import com.lidroid.xutils.util.LogUtils;

public abstract class SysActivityGroup extends ActivityGroup implements View.OnTouchListener, ParamHandler {
    private boolean closeAppOnDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent is empty here, so subclasses override it to read the launch intent; it runs
        // once, after the platform's own onCreate work.
        handleIntent(getIntent());

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeAppOnDestroy) {
            AppPrefs.getInstance().setActivityRecorded(this, true);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // android.R.id.content is the frame that holds the inflated layout, so every subclass
        // screen gets a white background whatever the theme says.
        View mContent = findViewById(android.R.id.content);
        mContent.setBackgroundColor(Color.WHITE);
    }

    public void handleIntent(Intent intent) {
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and state restore, so the colour is applied once the
        // subclass has set up its content.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.ngr_statusbarColor));
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id Menu.FIRST + 1 is matched again in onOptionsItemSelected, so the two must
        // change together.
        menu.add(Menu.NONE, Menu.FIRST + 1, 1, getString(R.string.closeapp));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == Menu.FIRST + 1) {
            ActivityStack.finishAll();
        }

        // Returning false even for the close item lets the platform go on with its normal menu
        // handling.
        return false;
    }

    /**
     * Shared instance that subclasses attach to their views; each click is passed to the
     * overridable onClick.
     */
    public ClickListener clickListener = new ClickListener() {

        @Override
        public void onClickInternal(View v) {
            SysActivityGroup.this.onClick(v);
        }
    };
    public ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SysActivityGroup.this.onItemClick(parent, view, position, id);

        }

    };

    public void onClick(View v) {
        // The default only logs a warning with the view id, so a view wired to clickListener
        // without an override shows up in the log.
        LogUtils.w("Some widgets are declared clickable, but events are not consumed" + v.getId());
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    };

}
