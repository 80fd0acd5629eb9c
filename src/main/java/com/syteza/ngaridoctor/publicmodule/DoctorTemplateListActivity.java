/*
 * Shows the logged-in doctor's saved templates for one issue type, fetched from the server, and
 * returns the one the user taps. onCreate reads the doctor id from the session, binds the list
 * view to the shared templates list, registers on EventBus and starts the first load. The load
 * callback parses the reply and appends the result to templates. An InfoTextEvent naming this
 * class clears the list and reloads it. Swiping a row offers a confirmed delete, and tapping a row
 * posts a TemplateEvent carrying that template, then closes the screen.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.slideMenuList.SwipeMenu;
import com.android.sys.component.slideMenuList.SwipeMenuCreator;
import com.android.sys.component.slideMenuList.SwipeMenuItem;
import com.android.sys.component.slideMenuList.SwipeMenuListView;
import com.android.sys.http.ResponseHandler.FailureListener;
import com.android.sys.http.ResponseHandler.SuccessListener;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DeleteDoctorTempRequest;
import com.syteza.ngaridoctor.action.FindAllDoctorTempRequest;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.FindAllDoctorTempResponse;
import com.syteza.ngaridoctor.publicmodule.adapter.TemplateAdapter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctortemp;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * 医生所有模板列表
 * **/
public class DoctorTemplateListActivity extends SysFragmentActivity
{
    /**
     * The issue type travels under the "issueType" extra key, which resloveIntent reads back into
     * the issueType field.
     */
    public static void launch(Context context, String issueType) {
        Intent intent = new Intent(context, DoctorTemplateListActivity.class);
        intent.putExtra("issueType", issueType);
        context.startActivity(intent);
    }

    private SwipeMenuListView listView;
    private TemplateAdapter adapter;
    /**
     * The list the adapter was built with; every later change (addAll, remove, clear) is made in
     * place on this instance and is followed by notifyDataSetChanged, and row positions index
     * straight into it.
     */
    private List<Doctortemp> templates = new ArrayList<Doctortemp>();
    private int doctorId;
    private String issueType;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state, R.layout.activity_template_list, R.id.topbar_fragment, -1);

        // Every link in this session chain must be non-null, or a NullPointerException is thrown
        // here before the list is built.
        doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        initListView(templates);
        // Registration is undone in onDestroy, so refresh events reach this screen only while it
        // exists.
        EventBus.getDefault().register(this);
        loadTemplates(0, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initListView(List<Doctortemp> templates) {
        // An empty-state view is inflated, hidden, added beside the list in its parent at full
        // size and set as the list's empty view, so it appears only when the adapter has no rows.
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_emptyview_for_doctemplate, null, false);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        adapter = new TemplateAdapter(this, templates);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(view, params);
        listView.setAdapter(adapter);
        listView.setEmptyView(view);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {

            // Only one menu item is added, so it arrives as index 0 in onMenuItemClick.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.space_180));
                // set item title
                deleteItem.setTitle(R.string.del);
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setOnItemClickListener(mNoDoubleItemClickListener);
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row's object is captured before the dialog opens, so the later removal is by
                // object rather than by a position that may have shifted.
                final Doctortemp template = DoctorTemplateListActivity.this.templates.get(position);
                switch (index)
                {
                    case 0: // 删除模板
                        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(DoctorTemplateListActivity.this);
                        builder.setMessage(R.string.emr_shanchumoban);
                        // Not cancelable, so the dialog closes only through its two buttons.
                        builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                DeleteDoctorTempRequest r = new DeleteDoctorTempRequest(DoctorTemplateListActivity.this, template.getDoctorTempId());
                                r.setSuccessListener(new SuccessListener()
                                {
                                    @Override
                                    public void processSuccess(ResponseInfo<String> info) {
                                        // Success is found by searching the raw reply text for the
                                        // exact substring "code":200 rather than by parsing it;
                                        // spacing after the colon would not match.
                                        if (info.result.indexOf("\"code\":200") != -1) {
                                            templates.remove(template);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                // The delete failure callback is empty, so on failure the list
                                // stays as it was.
                                r.setFailureListener(deleteFailCallback);
                                r.sendRequest();
                                dialog.dismiss();
                                // The row leaves the backing list only when the delete reply has
                                // code 200, and the list view then redraws.

                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        builder.create().show();
                        break;
                }
            }

        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
        {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

    }

    /**
     * Each call appends the server's results to templates without clearing first; a caller that
     * wants a fresh list must clear it beforehand, as onEventMainThread does.
     */
    protected void loadTemplates(int page, boolean fromScrolling) {
        FindAllDoctorTempRequest r = new FindAllDoctorTempRequest(this, doctorId, issueType);
        r.setSuccessListener(loadSuccessCallback);
        r.setFailureListener(loadFailCallback);
        r.sendRequest();
    }

    private FailureListener deleteFailCallback = new FailureListener()
    {

        @Override
        public void processFail(int failTag, String msg) {
        }
    };

    /**
     * Empty, so a failed load leaves the current rows and the empty view as they are.
     */
    private FailureListener loadFailCallback = new FailureListener()
    {

        @Override
        public void processFail(int failTag, String msg) {
        }
    };

    private SuccessListener loadSuccessCallback = new SuccessListener()
    {

        @Override
        public void processSuccess(ResponseInfo<String> info) {
            ObjectMapper jsonMapper = Config.jsonMapper;
            try {
                if (info.result.indexOf("\"code\":200") != -1)
                {
                    // This sets the date pattern on the shared Config.jsonMapper itself, so the
                    // change also affects any other code that uses that mapper later.
                    jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindAllDoctorTempResponse response = jsonMapper.readValue(info.result, FindAllDoctorTempResponse.class);
                    List<Doctortemp> doctortemps = response.getBody();
                    // A null or empty body adds nothing; the notify below still runs, so an empty
                    // list shows the empty view.
                    if (doctortemps != null && doctortemps.size() > 0)
                        templates.addAll(doctortemps);
                }
                // Runs whether or not the reply had code 200, but is skipped when parsing throws.
                adapter.notifyDataSetChanged();
            }
            catch (JsonParseException e) {
                // Parse and mapping errors are only printed; templates keeps whatever it held
                // before.
                e.printStackTrace();
            }
            catch (JsonMappingException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /*
     * 列表信息变化，需要重新刷新列表信息
     * */
    public void onEventMainThread(InfoTextEvent e) {
        String msg = e.getMsg();
        String className = e.getClassName();
        // The same event type is shared with other screens; only events naming this class trigger
        // a reload.
        if (!className.equals(DoctorTemplateListActivity.class.getName()))
            return;
        // Clearing is needed because loadTemplates appends. Notifying right away drops the stale
        // rows while the new request is still running.
        templates.clear();
        adapter.notifyDataSetChanged();
        loadTemplates(0, true);
    }

    @Override
    public void handle(View view, Object data) {
        // Only the topbar's left (back) view closes the screen; a null view or any other id is
        // ignored.
        if (null != view && view.getId() == R.id.left)
        {
            super.finish();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        issueType = intent.getStringExtra("issueType");
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        Object param = null;
        // 初始化标题控件条
        if (fragment.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarPara = new TopbarFragment.TopbarParam();
            topbarPara.setLayoutId(R.layout.fragment_bar_top_1);
            param = topbarPara;
            topbarPara.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarPara.setText(getResources().getText(R.string.emr_wodemoban).toString());
        }
        return param;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is posted before finish, so whichever screen listens for TemplateEvent
        // receives the chosen template as this one closes.
        EventBus.getDefault().post(new TemplateEvent(this.templates.get(position)));
        finish();
    }

    /**
     * Wraps the single Doctortemp that onItemClick sends over EventBus.
     */
    public static class TemplateEvent implements Serializable {
        private Doctortemp template;

        public TemplateEvent(Doctortemp temp) {
            this.template = temp;
        }

        public Doctortemp getTemplate() {
            return this.template;
        }
    }

}
