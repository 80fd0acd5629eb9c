/*
 * Sorts server-supplied action boxes into an active list of at most nine used items and an
 * inactive list for the rest. Along the way it fills each item's title, icon URL and local icon.
 * For link type "2" items it fills placeholders in the link with the logged-in doctor's id, name,
 * mobile, ID number and job number. The last item flagged by the user-type checks is dropped from
 * both lists. A "更多" entry is always appended to the active list, so it holds up to ten entries.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.zlys.R;

import java.util.ArrayList;

public class ActionItemsBuilder {
    /**
     * Public results that the caller reads once the constructor returns.
     */
    public ArrayList<ActionItem> activeItems;
    public ArrayList<ActionItem> inactiveItems;
    public boolean moreFlag;

    public ActionItemsBuilder(ArrayList<ActionItem> actionItemArrayList) {
        if (activeItems == null) {
            activeItems = new ArrayList<>();
        }
        activeItems.clear();
        if (inactiveItems == null) {
            inactiveItems = new ArrayList<>();
        }
        inactiveItems.clear();
        // item that does not apply to the current user type and is removed afterwards
        ActionItem hiddenItem = null;
        // Items are changed in place, so the caller's list also sees the new title, iconUrl,
        // boxLink and icon.
        for (ActionItem item : actionItemArrayList) {
            item.title = item.boxTxt;
            item.iconUrl = Config.apiUrl + item.boxIcon;
            // The cap is checked at insertion, so 12 used items give 9 active and 3 inactive, even
            // though all 12 have used set.
            if (item.used && activeItems.size() < 9) {
                activeItems.add(item);
            } else {
                inactiveItems.add(item);
            }

            // Each placeholder is swapped with String.replace, which replaces every occurrence.
            // With doctorId 123, "a?id=${doctorId}" becomes "a?id=123".
            if ("2".equals(item.linkType)) {
                if (item.boxLink.contains("${doctorId}")) {
                    item.boxLink = item.boxLink.replace("${doctorId}", AppSession.doctorId);
                }
                if (item.boxLink.contains("${name}")) {
                    item.boxLink = item.boxLink.replace("${name}", AppSession.doctor.getName());
                }
                if (item.boxLink.contains("${mobile}")) {
                    item.boxLink = item.boxLink.replace("${mobile}", AppSession.doctor.getMobile());
                }
                if (item.boxLink.contains("${idcard}")) {
                    item.boxLink = item.boxLink.replace("${idcard}", AppSession.doctor.idNumber);
                }

                if (item.boxLink.contains("${jobNumber}")){
                    // The job number comes from the logged-in user's employment through
                    // AppSession.
                    String number =AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getJobNumber();
                    item.boxLink=item.boxLink.replace("${jobNumber}",number);
                }
                // These two titles get their own icons here, and the default branch below keeps
                // them.
                if ("考核指标".equals(item.title)){
                    item.icon= R.drawable.ic_main_action_assessment;
                }else if ("院内统计".equals(item.title)){
                    item.icon=R.drawable.ic_main_action_yntj;
                }
            }

            item.iconUrl = Config.apiUrl + item.boxIcon;
            // boxLink normally holds a numeric code; unknown codes and substituted links get the
            // default icon unless a special icon was set above, and a null boxLink throws here.
            switch (item.boxLink) {
                case "0":
                    item.icon = R.drawable.ic_main_action_inquire;//问诊
                    break;
                case "1":
                    item.icon = R.drawable.ic_main_action_appoint;//预约
                    break;
                case "2":
                    item.icon = R.drawable.ic_main_action_transfer;//转诊
                    break;
                case "3":
                    item.icon = R.drawable.ic_main_action_consult;//会诊
                    break;
                case "4":
                    item.icon = R.drawable.ic_main_action_cloud_clinic;//云门诊
                    break;
                case "5":
                    item.icon = R.drawable.ic_main_action_calendar;//待办
                    break;
                case "6":
                    item.icon = R.drawable.ic_main_action_patient;;//患者
                    break;
                case "7":
                    item.icon = R.drawable.ic_main_action_examination;//检验检查
                    break;
                // Hidden for user type 5.
                case "8": {
                    item.icon = R.drawable.ic_main_action_electronic;//电子处方
                    if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType() == 5) {
                        hiddenItem = item;
                    }
                    break;
                }
                // The mirror of case "8": every user type except 5 loses this item, so each user
                // type drops one of the two.
                case "9": {


                    item.icon = R.drawable.ic_main_action_pharmacistaudit;//药师审核
                    if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType() != 5) {
                        hiddenItem = item;
                    }
                    break;
                }
                case "10":
                    item.icon = R.drawable.ic_main_action_sign;//签约
                    break;
                case "11":
                    item.icon = R.drawable.ic_main_action_followup;//随访
                    break;
                case "12":
                    item.icon = R.drawable.ic_main_action_patientedu;//患教
                    break;
                case "13":
                    item.icon = R.drawable.ic_main_action_cardiac;//心脑血管三维值
                    break;
                case "14":
                    item.icon = R.drawable.ic_main_action_video;//视频问诊
                    break;
                case "15":
                    item.icon = R.drawable.ic_main_action_tpn;//肠内营养平台
                    break;
                case "16":
                    item.icon = R.drawable.ic_main_action_live;//直播间
                    break;
                case "18":
                     item.icon = R.drawable.ic_main_action_rank;//医生排行榜
                    break;
                case "27":
                    item.icon = com.hyphenate.easeui.R.drawable.doctor_live;//直播
                    break;
                default:
                    // A type "2" item titled "考核指标" or "院内统计" keeps the icon set above; every
                    // other unmatched item gets the default icon.
                    if (!"2".equals(item.linkType) || (!"考核指标".equals(item.title) && !"院内统计".equals(item.title))) {
                        item.icon = R.drawable.ic_main_action_default;//默认
                    }
                    break;
            }

        }
        // The item went into one of the two lists above, so it is removed from both. Only the last
        // flagged item is held, because hiddenItem is overwritten.
        if (hiddenItem != null) {
            activeItems.remove(hiddenItem);
            inactiveItems.remove(hiddenItem);
        }
        // Added after the removal, so it is always the final active entry, with link type "3".
        ActionItem more = new ActionItem("更多",R.drawable.ic_main_action_more,"-1");
        more.linkType="3";
        activeItems.add(more);
    }
}
