/*
 * Persists Detail records as JSON in two SharedPreferences files per logged-in user, one for
 * inquiries and one for consultations, keyed by the detail's id as decimal text. Each put first
 * runs checkDetail, then serializes with JsonParse and saves with apply. Reads look up the same
 * key and parse the JSON back into a Detail. Removes delete by id, given directly or taken from a
 * Detail. The file name includes the current EMClient user, so the same id under another user
 * lands in a different file.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.sys.DevelopmentEnvironment;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.Detail;

public class MessageStore {
    /**
     * The file is looked up on every call rather than cached, so a change of current user takes
     * effect at once; if getCurrentUser returned null, Java string concatenation would put the
     * text null into the file name.
     */
    public static SharedPreferences getInquireSp() {
        return AppBootstrap.getInstance().getContext().getSharedPreferences("msg_detail" + EMClient.getInstance().getCurrentUser() + "_inqurie", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getConsultationSp() {
        return AppBootstrap.getInstance().getContext().getSharedPreferences("msg_detail" + EMClient.getInstance().getCurrentUser() + "_consultation" , Context.MODE_PRIVATE);
    }

    public static void putInquire(Detail detail) {
        checkDetail(detail);
        SharedPreferences inquireSP = getInquireSp();
        String json = JsonParse.getInstance().getJsonFromObject(detail);
        // apply updates the in-memory map at once and writes to disk in the background; a detail
        // with id 42 is stored under key "42", replacing any earlier JSON for that id.
        inquireSP.edit().putString(detail.getId() + "", json).apply();
    }

    public static void putConsultation(Detail detail) {
        checkDetail(detail);
        SharedPreferences consultationSp = getConsultationSp();
        String json = JsonParse.getInstance().getJsonFromObject(detail);
        consultationSp.edit().putString(detail.getId() + "", json).apply();
    }

    public static Detail getInquireDetail(int id) {
        SharedPreferences inquireSP = getInquireSp();
        // A missing key yields an empty string, which is still passed to the parser.
        String string = inquireSP.getString(id + "", "");
        return JsonParse.getInstance().getObjectFromJson(string, Detail.class);
    }

    public static Detail getConsultationDetail(int id) {
        SharedPreferences consultationSp = getConsultationSp();
        String string = consultationSp.getString(id + "", "");
        return JsonParse.getInstance().getObjectFromJson(string, Detail.class);
    }

    /**
     * 此为detail的三个字段不能为默认值的检查，暂定这几个字段不能设置为默认值
     */
    public static void checkDetail(Detail detail) {
        // The check fails on any one of a non-positive id, a non-positive timestamp or an empty
        // groupName; a null detail throws NullPointerException here.
        if (detail.getId() <= 0 || detail.timestamp <= 0 || TextUtils.isEmpty(detail.groupName)) {
            // Outside the Release and Nnzhys environments a bad detail throws and nothing is
            // stored; in those two it is only logged, and the caller goes on to store it.
            if (EnvironmentSwitcher.environment != DevelopmentEnvironment.Release
                    && EnvironmentSwitcher.environment != DevelopmentEnvironment.Nnzhys) {
                throw new IllegalArgumentException("属性不能为默认值");
            } else {
                LogUtils.e("detail 属性不能为默认值");
            }
        }
    }

    public static void removeInquire(int id) {
        SharedPreferences inquireSP = getInquireSp();
        inquireSP.edit().remove(id + "").apply();
    }

    public static void removeConsultation(int id) {
        SharedPreferences consultationSp = getConsultationSp();
        consultationSp.edit().remove(id + "").apply();
    }

    /**
     * Uses the same id key as the put methods, so this removes whatever putInquire stored for that
     * detail.
     */
    public static void removeInquire(Detail detail) {
        removeInquire(detail.getId());
    }

    public static void removeConsultation(Detail detail) {
        removeConsultation(detail.getId());
    }

}
