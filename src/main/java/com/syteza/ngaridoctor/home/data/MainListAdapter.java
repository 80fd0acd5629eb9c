/*
 * Binds HomeBussItem rows into a recycler list that uses two layouts. The base adapter calls
 * getMultiDataViewType and bindDataToView, and each casts the item and hands it to
 * getItemLayoutType or bindItemViews. The index from getItemLayoutType selects one of the two
 * layouts registered in the constructor. bindItemViews uses the same index to decide which views
 * to fill, so both methods must agree on every Type. A row's content text, icon and expert badge
 * all depend on mType.
 */
package com.syteza.ngaridoctor.home.data;

import android.view.View;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.zlys.R;

import java.util.ArrayList;
import java.util.List;

public class MainListAdapter extends BaseRecyclerViewAdapter {
    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position,  Object obj) {
        return bindItemViews(holder, position, (HomeBussItem) obj);
    }

    @Override
    public int getMultiDataViewType(int position, Object obj) {
        return getItemLayoutType(position, (HomeBussItem) obj);
    }

    public MainListAdapter(List<HomeBussItem> data) {
        super(data);
        // Registered in the order of the indexes getItemLayoutType returns: 0 for most types, 1
        // for SignApply and CallInquire.
        setItemLayouts(R.layout.item_main_defalt, R.layout.item_main_with_workdate);
    }

    public ArrayList<Integer> bindItemViews(VH holder, int position, HomeBussItem item) {
        // The title 图文咨询 is shown as 问诊; every other title is shown as received.
        if ("图文咨询".equals(item.title)) {
            holder.setText(com.hyphenate.easeui.R.id.tv_title, "问诊");
        } else {
            holder.setText(com.hyphenate.easeui.R.id.tv_title, item.title);
        }

        holder.setText(R.id.tv_RequestDate, item.requestDate);
        String sex = item.patientSex;
        // The age comes from the birthday string, parsed by DateUtils. The empty-string
        // concatenation turns the number into text, which is shown after the sex with two spaces
        // between them.
        String age = "" + DateUtils.calculateAge(DateUtils.parseDateAuto(item.patientBirthday)) + "";
        holder.setText(R.id.tv_patientName, item.patientName);
        holder.setText(R.id.tv_patientSexAge, sex + "  " + age);

        // Only layout 0 sets the sign tag, which is visible just for SpecialAppoint. The team tag
        // is set in both branches, so a recycled row never keeps a stale tag.
        if (getItemLayoutType(position, item) == 0) {
            holder.setVisibility(R.id.tv_team, item.teamFlag ? View.VISIBLE : View.GONE);
            holder.setVisibility(R.id.tv_patient_sign, item.mType == HomeBussItem.Type.SpecialAppoint ? View.VISIBLE : View.GONE);
        } else {
            holder.setVisibility(R.id.tv_team, item.teamFlag ? View.VISIBLE : View.GONE);
        }

        // mType must not be null, because switching on a null enum throws NullPointerException.
        // Layout-0 types fill tv_content, while CallInquire and SignApply fill tv_first and
        // tv_second. Audit uses the transfer label with its own icon, and PaymentConsult reuses
        // the Consult label and icon.
        switch (item.mType) {

            case Audit:
                holder.setText(R.id.tv_content, "转诊说明:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.icon_audit);
                break;

            case HosAppoint:
                holder.setText(R.id.tv_content, "住院申请说明:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_hosappoint);
                break;

            case Transfer:
                holder.setText(R.id.tv_content, "转诊说明:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_tranfer);
                break;

            case SpecialAppoint: {
                holder.setText(R.id.tv_content, "预约说明:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_spappoint);
            }
            break;
            case OnlineRenewalParty: {
                holder.setText(R.id.tv_content, "病情概要:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_onlinerenewalparty);
            }
            break;

            case ChatInquire: {
                holder.setText(R.id.tv_content, "病情概要:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_chatinqurire);
            }
            break;

            case Expert: {
                holder.setText(R.id.tv_content, "病情概要:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_chatexpert);
            }
            break;

            case Consult: {
                holder.setText(R.id.tv_content, "会诊说明:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_consult);
            }
            break;

            case PaymentConsult: {
                holder.setText(R.id.tv_content, "会诊说明:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_consult);
            }
            break;

            case CallInquire: {
                holder.setText(R.id.tv_first, "预约时间:" + item.workDate);
                holder.setText(R.id.tv_second, "病情描述:" + item.content);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_callinquire);
            }
            break;
            case SignApply: {
                // For SignApply, content holds the resident-type text and patientTypeText holds
                // the insurance type.
                holder.setText(R.id.tv_first, "居民类型:" + item.content);
                holder.setText(R.id.tv_second, "医保类型:" + item.patientTypeText);
                holder.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_contractpatient);
            }
            break;
        }

        // 专家标签
        if (item.mType ==  HomeBussItem.Type.CallInquire
                || item.mType ==  HomeBussItem.Type.ChatInquire
                || item.mType ==  HomeBussItem.Type.OnlineRenewalParty) {
            // The expert badge shows only for phone, chat and prescription-renewal items whose
            // expert field is exactly "1". Every other type or value hides it, so a recycled row
            // never keeps an old badge.
            if ("1".equals(item.expert)) {
                holder.setVisibility(R.id.iv_famous, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.iv_famous, View.GONE);
            }
        } else {
            holder.setVisibility(R.id.iv_famous, View.GONE);
        }
        // Always returns null instead of a list of view ids.
        return null;
    }

    /**
     * The position argument is not used. SignApply, CallInquire and the default case return layout
     * 1, and every other type returns layout 0.
     */
    public int getItemLayoutType(int position, HomeBussItem item) {

        switch (item.mType) {
            case PaymentConsult:
            case Audit:
            case HosAppoint:
            case Transfer:
            case Expert:
            case SpecialAppoint:
            case OnlineRenewalParty:
            case Consult:
            case ChatInquire:
                return 0;
            case SignApply:
            case CallInquire:
                return 1;
            default:
                return 1;
        }
    }

}
