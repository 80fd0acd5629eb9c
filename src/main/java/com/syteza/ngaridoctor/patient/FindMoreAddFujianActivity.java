/*
 * Lets the doctor build a list of attachments for a follow-up plan: follow-up forms and
 * patient-education articles. The list comes serialized in the launching intent, or starts empty.
 * A RecyclerView adapter holds the same list object, and the list grows as EventBus delivers
 * FollowupFormBody or ArticleEntry picks from the selection screens. A long press deletes an item
 * after confirmation and posts the removed index; back posts the whole list and finishes. A tap
 * opens an article's detail, or asks the server for a form URL and shows it in a web view;
 * EventBus registration spans onCreate to onDestroy.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.FollowupFormBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加附件界面
 */

public class FindMoreAddFujianActivity extends SysFragmentActivity {


    RecyclerView recyclerView;
    BaseRecyclerViewAdapter<FollowPlan.ExtraEntity> adapter;
    /**
     * Backing list shared by reference with the adapter, so each add or remove here is followed by
     * notifyDataSetChanged to refresh the rows.
     */
    private List<FollowPlan.ExtraEntity> extraList;
    /**
     * Kept as a field so the dialog's own click listener can dismiss it.
     */
    CreateModelDialog modelDialog;
    private ImageView addNextView;
    private LinearLayout backView;
    private TextView titleView;

    /**
     * Opens the screen with an existing attachment list; no source is passed, so source stays 0
     * and a null list just shows an empty screen with no picker auto-opened.
     */
    public static void start(Context context, ArrayList<FollowPlan.ExtraEntity> extraList) {
        Intent intent = new Intent(context, FindMoreAddFujianActivity.class);
        intent.putExtra("extraList", extraList);
        context.startActivity(intent);
    }

    /**
     * isArticle becomes the source field: 1 opens the follow-up form picker and 2 the article
     * picker right away, but only when extraList is null.
     */
    public static void start(Context context, ArrayList<FollowPlan.ExtraEntity> extraList, int isArticle) {
        Intent intent = new Intent(context, FindMoreAddFujianActivity.class);
        intent.putExtra("extraList", extraList);
        intent.putExtra("formorarticle", isArticle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_followup_add_fujian);
        // Registered before any picker is launched, so FollowupFormBody and ArticleEntry events
        // posted by those screens reach the onEventMainThread handlers.
        EventBus.getDefault().register(this);
        extraList = (List<FollowPlan.ExtraEntity>) getIntent().getSerializableExtra("extraList");
        source = getIntent().getIntExtra("formorarticle", 0);
        // initViews runs after extraList is read because it sets the add button from the list
        // size, and it must run before setupRecyclerView, which uses the recyclerView it finds.
        initViews();
        // A null extra means a fresh list: one is created so later events can append to it, then a
        // picker is opened by source; with source 0 the empty list waits for the add button.
        if (extraList == null) {
            extraList = new ArrayList<>();
            setupRecyclerView(extraList);
            if (source == 1) {
                // Argument 0 here, versus 1 from the add dialog; its meaning belongs to
                // SelectFollowupFormActivity.
                SelectFollowupFormActivity.start(mContext, 0);
            } else if (source == 2) {
                // The logged-in doctor's profession code is passed to the article picker along
                // with BottomType.None and need set to true.
                String professionCode = AppSession.getInstance().getLoginUser().getBody().getProperties()
                        .getDoctor().profession;
                ARouter.getInstance().build("/article/selectarticle")
                        .withSerializable("professionCode", professionCode)
                        .withSerializable("bottomeType", BottomType.None)
                        .withSerializable("need", true)
                        .navigation(mContext);
            }
        } else {
            setupRecyclerView(extraList);
            updateAddButtonVisibility();
        }
    }

    /**
     * Rows are bound by ExtraEntity type: Article and Form each show the indicator and their own
     * logo, while any other type only gets its title.
     */
    private void setupRecyclerView(List<FollowPlan.ExtraEntity> extraList) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerViewAdapter<FollowPlan.ExtraEntity>(extraList,
                R.layout.ngr_patient_item_followup_findmore) {
            @Override
            public ArrayList bindDataToView(VH vh, int pos, FollowPlan.ExtraEntity model) {
                return bindEntryViews(vh, pos, model);
            }

            public ArrayList<Integer> bindEntryViews(VH vh, int pos, FollowPlan.ExtraEntity data) {
                vh.setText(R.id.tvTitle, data.title);
                switch (data.mType) {
                    case Article:
                        vh.setVisibility(R.id.iv_indicator, View.VISIBLE);
                        vh.setImageResource(R.id.ivLogo, R.drawable
                                .ngr_patient_articele);
                        break;
                    case Form:
                        vh.setVisibility(R.id.iv_indicator, View.VISIBLE);
                        vh.setImageResource(R.id.ivLogo, R.drawable
                                .ngr_patient_form);
                        break;
                }
                return null;
            }
        };
        // Clicks are routed by type; types other than Article and Form do nothing.
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FollowPlan.ExtraEntity>() {
            @Override
            public void onItemClick(View v, int pos, FollowPlan.ExtraEntity data) {
                handleItemClick(v, pos, data);
            }

            public void handleItemClick(View v, int pos, FollowPlan.ExtraEntity data) {
                switch (data.mType) {
                    case Article:
                        openArticleDetail(data.id);
                        break;
                    case Form:
                        openAssessForm(data.id);
                        break;
                }
            }
        });

        // The long-pressed position is the index that is removed from extraList once the user
        // confirms.
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View v, int pos, Object params) {
                confirmDelete(pos);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the article by id for the current doctor, then opens the detail route with the
     * response body; the fail callback is empty, so errors show nothing.
     */
    private void openArticleDetail(String id) {
        GetArticleDetailRequest r = new GetArticleDetailRequest();
        r.setParam(id);
        r.setDoctoID(AppSession.doctorId);
        JsonHttpUtil.getRequest(r, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable serializable) {
                        GetArticleDetailResponse response = (GetArticleDetailResponse) serializable;
                        ARouter.getInstance().build("/article/articleDetaile")
                                .withSerializable("articleentry", response.body)
                                .withSerializable("bottomType", BottomType.None).navigation(getActivity());
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                    }
                }
        );
    }

    /**
     * position is captured when the dialog opens and used unchanged when the user confirms.
     */
    private void confirmDelete(final int position) {
        String cancel = getString(R.string.cancel);
        String sure = getString(R.string.sure);
        String msg = getString(R.string.patient_confirm_delete);
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(msg);
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing by index shifts later items down; the same index is then posted so
                // other screens can drop the matching entry from their own copy.
                extraList.remove(position);
                updateAddButtonVisibility();
                adapter.notifyDataSetChanged();
                // post autoboxes the int, so subscribers receive an Integer event.
                EventBus.getDefault().post(position);
                dialog.dismiss();
            }
        });

        final ConfirmDialog confirmDialog = builder.create();
        // Colours are applied from the show listener: primary text colour for the confirm button,
        // blue for cancel.
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.ngr_textColorPrimary));
                confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.textColorBlue));
            }
        });

        confirmDialog.show();
    }

    /**
     * Receives a form picked in SelectFollowupFormActivity; its numeric assessId becomes the
     * string id, with type Form, appended at the end of the list.
     */
    public void onEventMainThread(FollowupFormBody data) {
        FollowPlan.ExtraEntity e = new FollowPlan.ExtraEntity();
        e.id = String.valueOf(data.getAssessId());
        e.title = data.getAssessName();
        e.mType = FollowModulePlan.ExtraType.Form;
        extraList.add(e);
        updateAddButtonVisibility();
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives an article from the article picker; its id becomes a string, with type Article,
     * appended at the end of the list.
     */
    public void onEventMainThread(ArticleEntry data) {
        FollowPlan.ExtraEntity e = new FollowPlan.ExtraEntity();
        e.id = String.valueOf(data.id);
        e.title = data.title;
        e.mType = FollowModulePlan.ExtraType.Article;
        extraList.add(e);
        updateAddButtonVisibility();
        adapter.notifyDataSetChanged();
    }

    /**
     * Picker screens post this string; the activity closes only when no attachment has been added,
     * so an empty screen does not stay open after its auto-opened picker closes.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals("finishfujianactivity")) {
            if (!CollectionUtils.isNotEmpty(extraList)) {
                finish();
            }
        }
    }

    /**
     * Builds a share-form URL from the session doctor and the fixed static query values, then
     * posts it with the assessId and doctorId; the server's reply, cast to String, is the page
     * opened in WebViewActivity.
     */
    private void openAssessForm(String moduleId) {
        docId = AppSession.doctor.doctorId;
        docName = AppSession.doctor.getName();

        hospitalId = AppSession.getInstance().doctor.getOrgan();
        // No patient is attached here, so userId and name go out empty, and mpiId below is empty
        // too.
        userId = "";
        patientName = "";

        // A null department becomes depId 0, because unboxing a null department into the int field
        // would throw.
        if (AppSession.doctor.department == null) {
            depId = 0;
        } else {
            depId = AppSession.doctor.department;
        }

        // Example with hospitalId 1001, depId 0 and moduleId "7":
        // ...?appId=2&appType=2&hospitalId=1001&depId=0&assessId=7&shareType=0&conType=1&userId=&name=&phone=&docId=...
        // Only docName is URI-encoded.
        url = new StringBuffer();
        url.append(Config.pushUrl);
        url.append("?appId=").append(appId);
        url.append("&appType=").append(appType);
        url.append("&hospitalId=").append(hospitalId);// 医院orgNo
        url.append("&depId=").append(depId);// 科室
        url.append("&assessId=").append(moduleId);// 量表id
        url.append("&shareType=").append(shareType);
        url.append("&conType=").append(conType);
        url.append("&userId=").append(userId);
        url.append("&name=").append(patientName);// 姓名
        url.append("&phone=").append(phone);// 电话
        url.append("&docId=").append(docId);// 来源医生id
        url.append("&docName=").append(Uri.encode(docName));// 来源医生名
        url.append("&fillType=").append(fillType);

        GetDefaultAssessForPatient r = new GetDefaultAssessForPatient();
        GetDefaultAssessForPatient.Entry map = new GetDefaultAssessForPatient.Entry();
        r.map = map;
        map.url = url.toString();
        map.assessId = moduleId;
        map.doctorId = AppSession.doctorId;
        map.mpiId = userId;
        JsonHttpUtil.postRequest(r, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable serializable) {
                        showWebPage((String) serializable);
                    }

                    private void showWebPage(String data) {
                        articleUrl = data;
                        WebViewActivity.start(FindMoreAddFujianActivity.this, articleUrl, "");

                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        // Server failures are shown as a toast with the returned message and code.
                        ToastHelper.show(msg, code);
                    }
                }
        );
    }

    /**
     * Fixed query values for the form URL; since they are public static, changing one from
     * anywhere affects every later URL.
     */
    public static int appId = 2;
    public static int appType = 2;
    public static int shareType = 0;
    public static int conType = 1;
    private String userId;
    private String patientName;
    private String phone = "";
    private int docId;
    private String docName;
    private int hospitalId;
    private int depId;
    public static int fillType = 2;
    /**
     * Rebuilt from a new StringBuffer on each form tap, so nothing carries over between requests.
     */
    private StringBuffer url = null;
    /**
     * 0 by default, 1 for form and 2 for article; read once in onCreate.
     */
    private int source = 0;
    private String articleUrl = "";
    private boolean flag=false;

    /**
     * Finds the views, sets the title, and registers llback and iv_add_next with setClickableItems
     * so their taps reach onClick; this first visibility check hides the add button only when
     * there are more than five items.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        addNextView = (ImageView) findView(R.id.iv_add_next);
        titleView = (TextView) findView(R.id.lblcenter);
        backView = (LinearLayout) findView(R.id.llback);
        titleView.setText("添加附件");
        setClickableItems(new int[]{R.id.llback, R.id.iv_add_next});
        if (extraList != null && extraList.size() > 5) {
            addNextView.setVisibility(View.GONE);
        } else {
            addNextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows when returning from a picker or detail screen; the adapter is always
        // created in onCreate before onResume runs.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the add button at five or more attachments: size 5 hides it, and removing one shows it
     * again. Picker events can still append past five.
     */
    private void updateAddButtonVisibility() {
        if (extraList != null && extraList.size() >= 5) {
            addNextView.setVisibility(View.GONE);
        } else {
            addNextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            // Posting the list object hands subscribers the current attachments, removals
            // included, before this screen closes.
            EventBus.getDefault().post(extraList);
            finish();
        }
        if (id == R.id.iv_add_next) {
            showCreateDialog();
        }
    }

    /**
     * Offers the two kinds of attachment: tv_select opens the form picker with argument 1, and
     * tv_create opens the article picker; the choices come back as EventBus events.
     */
    private void showCreateDialog() {
        modelDialog = new CreateModelDialog(mContext, R.style.create_model_dialog,
                new CreateModelDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.tv_select) {
                            modelDialog.dismiss();
                            SelectFollowupFormActivity.start(getActivity(), 1);
                        } else if (id == R.id.tv_create) {
                            String professionCode = AppSession.getInstance().getLoginUser().getBody().getProperties()
                                    .getDoctor().profession;
                            ARouter.getInstance().build("/article/selectarticle")
                                    .withSerializable("professionCode", professionCode)
                                    .withSerializable("bottomeType", BottomType.None)
                                    .withSerializable("need", true).navigation(getActivity());
                            modelDialog.dismiss();
                        } else if (id == R.id.tv_cancel) {
                            modelDialog.dismiss();
                        }
                    }
                });
        modelDialog.show();
        // Layout params are changed after show: the dialog spans the display width, keeps its own
        // height, sits at the bottom and has a transparent background.
        Window window = modelDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        lp.height = modelDialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Labels the two options as follow-up form and patient-education article.
        modelDialog.setButtonTexts("随访表", "患教文章");
    }

    @Override
    public Object getInstanceParam(Object arg) {
        TopbarFragment.TopbarParam p = null;
        if (arg.getClass() == TopbarFragment.class) {
            p = new TopbarFragment.TopbarParam();
            p.setLayoutId(R.layout.fragment_bar_top_1);
            p.setLeftId(R.drawable.ngr_entrysource_back_white);
            p.setText(getString(R.string.ngr_patient_followup_add_fujian));
        }
        return p;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
