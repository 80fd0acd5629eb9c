/*
 * Shows a "More" screen: a grid of action entries, each opening a feature page when tapped. The
 * entry list comes from a sticky ActionItemsBuilder event, whose inactive items replace the grid,
 * or from a built-in default list when no such event has been posted. populateGrid rebuilds the
 * cells from items and pads the last row. The shared click listener reads each cell's ActionItem
 * tag and chooses between three paths: a web page, the inquiry flow with its server status check,
 * or a route picked by the numeric link code.
 */
package com.syteza.ngaridoctor.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.http.request.ConsultSetService_findDoctorConsultionStatusRequest;
import com.syteza.ngaridoctor.http.response.ConsultSetService_findDoctorConsultionStatusResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.event.ActionItemsBuilder;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;
import com.selrozo.fm.doctor.api.util.UrlBuilder;
import com.selrozo.fm.doctor.ui.activity.FMWebActivity;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 更多
 */
public class MoreMainActionActivity extends SysFragmentActivity {
    /**
     * Grid of entry cells; populateGrid rebuilds it in full each time.
     */
    GridLayout gridContainer;
    ArrayList<ActionItem> items;
    LayoutInflater inflater;
    /**
     * Minimum cell width in pixels, measured once from the first inflated cell and reused after
     * that.
     */
    int cellWidth;

    public static void start(Context context) {
        Intent intent = new Intent(context, MoreMainActionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_moremainaction);
        mHintView.getActionBar().setTitle("更多");
        gridContainer = (GridLayout) findView(R.id.mGridContainer);
        inflater = LayoutInflater.from(getActivity());
        // 没有粘性事件时使用默认的入口列表
        if (EventBus.getDefault().getStickyEvent(ActionItemsBuilder.class) == null) {
            initActionItems();
            populateGrid();
        }
        // registerSticky delivers any sticky event that was already posted straight to
        // onEventMainThread, so when one exists the grid is filled there instead of from the
        // defaults.
        EventBus.getDefault().registerSticky(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching an activity that has been destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for every ActionItemsBuilder that is posted, including the sticky
     * one at registration; the builder's inactiveItems list replaces the entries on screen.
     */
    public void onEventMainThread(ActionItemsBuilder actionItemsBuilder) {
        items = actionItemsBuilder.inactiveItems;
        populateGrid();
    }

    /**
     * Nine built-in entries, each with a title, a bundled icon and a string code; nine leaves a
     * remainder of one, so populateGrid adds three blank cells.
     */
    private void initActionItems() {
        items = new ArrayList<>();
        items.add(new ActionItem("视频教学", R.drawable.ic_main_action_video, "14"));
        items.add(new ActionItem("签约", R.drawable.ic_main_action_sign, "10"));
        items.add(new ActionItem("随访", R.drawable.ic_main_action_followup, "11"));
        items.add(new ActionItem("患教", R.drawable.ic_main_action_patientedu, "12"));
        items.add(new ActionItem("胎心判读", R.drawable.ic_main_action_cardiac, "13"));
        items.add(new ActionItem("TPN计算器", R.drawable.ic_main_action_tpn, "15"));
        items.add(new ActionItem("直播间", R.drawable.ic_main_action_live, "16"));
        items.add(new ActionItem("名医Live", R.drawable.ic_main_action_doctor_live, "27"));
        items.add(new ActionItem("线下课程", R.drawable.ic_main_action_line, "28"));
    }

    private void populateGrid() {
        // With no item list there is nothing to show, and the grid is left untouched.
        if (items == null) {
            return;
        }
        gridContainer.removeAllViews();
        // The inquiry icon's intrinsic size is used as the fixed size for every icon loaded from
        // the network, so remote images line up with the bundled ones.
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_main_action_inquire);
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        for (ActionItem item : items) {
            TextView cell = (TextView) inflater.inflate(R.layout.item_more_main_action, gridContainer, false);
            // The width of four "国" characters plus 8 px fits a four-character title in each cell.
            if (cellWidth == 0) {
                cellWidth = (int) cell.getPaint().measureText("国国国国");
                cellWidth += 8;
            }
            cell.setMinWidth(cellWidth);
            cell.setText(item.title);
            cell.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            cell.setOnClickListener(clickListener);
            cell.setTag(item);
            // The bundled icon shows while loading and on error; when the image at iconUrl
            // arrives, it replaces the top drawable, sized to the reference bounds.
            Glide.with(AppBootstrap.getInstance().getContext()).load(item.iconUrl).error(item.icon).placeholder(item.icon).centerCrop().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    applyDrawable((GlideDrawable) resource, glideAnimation);
                }

                public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    resource.setBounds(0, 0, width, height);
                    cell.setCompoundDrawables(null, resource, null, null);
                }
            });
            gridContainer.addView(cell);
        }
        // 用不可见的占位格补齐最后一行
        if (items.size() % 4 != 0) {
            // For example, with 9 items, 9 % 4 = 1, so 3 invisible cells bring the total to 12
            // children.
            int margin = 4 - items.size() % 4;
            for (int i = 0; i < margin; i++) {
                TextView cell = (TextView) inflater.inflate(R.layout.item_more_main_action, gridContainer, false);
                if (cellWidth == 0) {
                    cellWidth = (int) cell.getPaint().measureText("国国国国");
                    cellWidth += 8;
                }
                cell.setMinWidth(cellWidth);
                // Fillers carry the same four-character text so they measure like real cells;
                // INVISIBLE keeps their space while hiding them.
                cell.setText("国国国国");
                cell.setVisibility(View.INVISIBLE);
                gridContainer.addView(cell);
            }
        }
        // The row count is the child count divided by four, rounded up; after the padding it is an
        // exact multiple, e.g. 12 children give 3 rows.
        gridContainer.setRowCount(gridContainer.getChildCount() % 4 == 0 ? gridContainer.getChildCount() / 4 : gridContainer.getChildCount() / 4 + 1);
    }

    private ClickListener clickListener = new ClickListener() {

        @Override
        public void onClickInternal(View v) {
            // Each real cell carries its ActionItem as its tag; fillers have no listener, so they
            // never reach this point.
            ActionItem item = (ActionItem) v.getTag();
            // Link type "2" treats boxLink as a web address and opens it with the item's title.
            if ("2".equals(item.linkType)) {
                WebViewActivity.start(getActivity(), item.boxLink, item.title);
                return;
            }
            // Only a null link type or "3" goes on to the numeric codes; any other type is
            // ignored.
            if (item.linkType != null && !"3".equals(item.linkType)) {
                return;
            }
            // boxLink must parse as an integer here, otherwise Integer.valueOf throws
            // NumberFormatException.
            Integer boxLink = Integer.valueOf(item.boxLink);
            if (boxLink == 0) {
                // 问诊入口
                Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
                if (doctor == null) {
                    return;
                }
                // A doctor status of 0 or 2 opens the inquiry guide directly, passing the status
                // as its type; any other status asks the server first.
                int afterOpen = doctor.getStatus();
                if (afterOpen == 0 || afterOpen == 2) {
                    ARouter.getInstance().build("/inquire/guide").withSerializable("type", afterOpen).navigation(getActivity());
                    return;
                }
                ConsultSetService_findDoctorConsultionStatusRequest request = new
                        ConsultSetService_findDoctorConsultionStatusRequest();
                // AppSession.doctorId must be numeric, or parseInt throws before any request is
                // sent.
                request.doctorId = Integer.parseInt(AppSession.doctorId);
                JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                            @Override
                            public void onSuccess(Serializable obj) {
                                ConsultSetService_findDoctorConsultionStatusResponse response = (ConsultSetService_findDoctorConsultionStatusResponse) obj;
                                // The inquiry main page opens if consultation is open, if the
                                // doctor already has it, or if the show-guide preference (default
                                // true) has been turned off; otherwise the guide opens with the
                                // earlier status.
                                if (response.consultionOpenFlag || response.consultionHaveFlag
                                        || !PreferenceHelper.getBooleanValue(AppConstants.SP_NAME, AppConstants.KEY_SHOW_INQUIRE_GUIDE, true)) {
                                    ARouter.getInstance().build("/inquire/main").navigation(getActivity());
                                } else {
                                    ARouter.getInstance().build("/inquire/guide").withSerializable("type", afterOpen).navigation(getActivity());
                                }
                            }
                        }, new JsonHttpUtil.FailCallback() {
                            @Override
                            public void onFail(int errorCode, String reason) {
                            }
                        });
                return;
            }
            // All the numeric codes handled below require a passing certification check first.
            if (!DoctorUtils.checkCertification(getActivity())) {
                return;
            }
            switch (boxLink) {
                case 0: {
                    ARouter.getInstance().build("/inquire/main").navigation(getActivity());
                    break;
                }
                case 1: {
                    ARouter.getInstance().build("/appoint/appointment").navigation(MoreMainActionActivity.this);
                    break;
                }
                case 2: {
                    ARouter.getInstance().build("/transfer/transfer").withInt("type", 0).navigation(MoreMainActionActivity.this);
                    break;
                }
                case 3: {
                    ARouter.getInstance().build("/consult/main").withInt("type", 0).navigation(MoreMainActionActivity.this);
                    break;
                }
                case 4: {
                    ARouter.getInstance().build("/remoteclinic/main").navigation(MoreMainActionActivity.this);
                    break;
                }
                // Codes 5 and 6 both open the home screen on its patient tab.
                case 5: {
                    ARouter.getInstance().build("/main/home").withInt("index", HomeActivity.TAB_PATIENT).navigation(getActivity());
                    break;
                }
                case 6: {
                    ARouter.getInstance().build("/main/home").withInt("index", HomeActivity.TAB_PATIENT).navigation(getActivity());
                    break;
                }
                case 7: {
                    ARouter.getInstance().build("/examine/main").navigation(getActivity());
                    break;
                }
                case 8: {
                    ARouter.getInstance().build("/recipe/eprescribing").navigation(getActivity());
                    break;
                }
                case 9:
                    MainFragment.openRecipeModule(getActivity());
                    break;
                case 10: {
                    //签约消息
                    ARouter.getInstance().build("/patient/patientSignMessage").navigation(getActivity());
                }
                break;
                case 11: {
                    //随访患者
                    ARouter.getInstance().build("/patient/mypatientbussactivity").withInt("position", 1).navigation(getActivity());
                }
                break;
                case 12: {
                    //患者宣教
                    String profession = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().profession;
                    ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode", profession).withSerializable("bottomeType", BottomType.Share).navigation(getActivity());
                }
                break;
                case 13: {
                    // Code 13 needs Config.wsUrl; while it is empty, a toast asks the user to wait
                    // and nothing opens.
                    if (TextUtils.isEmpty(Config.wsUrl)) {
                        ToastHelper.showShort("正在加载，请稍后");
                        return;
                    }
                    startActivity(new Intent(MoreMainActionActivity.this, FMWebActivity.class).putExtra("url", UrlBuilder.buildWebUrl()));
                }
                break;
                case 14:
                    WebViewActivity.start(getActivity(), Config.imageUrl, getString(R.string.func_shipinjiaoxue_head_title));
                    break;
                case 15: {
                    // 用登录信息拼出 TPN 计算器地址，只拼一次
                    if (Config.socketUrl == null) {
                        String user = null, psw = null;
                        if (LoginManager.getInstance().getPassword() != null) {
                            psw = LoginManager.getInstance().getPassword();
                        }
                        user = LoginManager.getInstance().getMobile();
                        // The address is built only when both the stored password and the mobile
                        // are non-empty, e.g. chatUrl + "tpnindex.html?un=<mobile>&psd=<encoded
                        // password>&accessToken=<token>"; the password is URI-encoded, the mobile
                        // is not.
                        if (!StringUtils.isEmpty(psw) && !StringUtils.isEmpty(user)) {
                            StringBuffer socketUrl = new StringBuffer(Config.chatUrl);
                            socketUrl.append("tpnindex.html?");
                            socketUrl.append("un=");
                            socketUrl.append(user);
                            if (psw != null) {
                                socketUrl.append("&psd=");
                                socketUrl.append(Uri.encode(psw));
                            }
                            socketUrl.append("&accessToken=");
                            socketUrl.append(LoginManager.getInstance().getAccessToken());
                            // Cached in Config.socketUrl, so later taps reuse it without
                            // rebuilding.
                            Config.socketUrl = socketUrl.toString();
                        }
                    }
                    // If the address could not be built, the tap does nothing.
                    if (Config.socketUrl != null) {
                        WebViewActivity.start(MoreMainActionActivity.this.getActivity(), Config.socketUrl, "TPN计算器");
                    }
                }
                break;
                case 16: {
                    ARouter.getInstance().build("/live/main").navigation(getActivity());
                }
                break;
                case 18: {
                    ARouter.getInstance().build("/patient/doctorchars").navigation(getActivity());
                    break;
                }
                case 19: {
                    ARouter.getInstance().build("/patient/departmentpatientlist").navigation(getActivity());
                    break;
                }
                case 20: {
                    ARouter.getInstance().build("/hosappoint/hosappoint").navigation(getActivity());
                    break;
                }
                case 21: {
                    ARouter.getInstance().build("/audit/audit").navigation(getActivity());
                }
                break;
                case 27: {
                    ARouter.getInstance().build("/lightlive/main").navigation(getActivity());
                }
                break;
                case 28: {
                    ARouter.getInstance().build("/lightlive/line").navigation(getActivity());
                }
                break;
                // Codes without a case, such as 17 or 22 to 26, are ignored.
                default:
                    break;
            }
        }
    };

}
