/*
 * Keeps an in-memory profile per message sender, filled from message extension attributes and
 * served to EaseUI. attachToEaseUI registers the provider; detach clears the cache and unregisters
 * it. put skips tip messages and any message older than the cached entry. Otherwise it updates the
 * avatar, doctor flag, nick, gender and both MpiIDs on one EaseUser object.
 */
package com.hyphenate.easeui.controller;

import android.util.SparseArray;

import com.android.sys.utils.StringUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.Gender;
import com.hyphenate.easeui.domain.MessageExtKey;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

//用户头像和昵称缓存
public class NickAvatarProvider implements EaseUI.EaseUserProfileProvider {
    /**
     * Keyed by the hashCode of the sender's username, not by the username itself.
     */
    SparseArray<EaseUser> mArray = new SparseArray<>();

    public void attachToEaseUI() {
        EaseUI.getInstance().setUserProfileProvider(this);
    }

    public void detach() {
        mArray.clear();
        EaseUI.getInstance().setUserProfileProvider(null);
    }

    @Override
    public EaseUser getUser(String id) {
        // A null id throws NullPointerException; an unseen sender gives null.
        return mArray.get(id.hashCode());
    }

    @Override
    public void put(EMMessage message) {
        if (MessageTxtImageUtils.isTips(message)||MessageTxtImageUtils.isPerfectInfoTips(message)) {
            return;
        }
        EaseUser old = mArray.get(message.getFrom().hashCode());
        // The comparison is strict, so a message with the same timestamp still overwrites the
        // entry.
        if (old != null && old.lastUpdateTimeStamp > message.getMsgTime()) {
            return;
        }
        // An existing entry is changed in place, so anyone holding that EaseUser sees the new
        // values.
        EaseUser easeUser = old;
        if (easeUser == null) {
            easeUser = new EaseUser(message.getFrom());
        }
        String attribute = message.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_BUSTYPE, "");

        try {
            // Live messages take the photo key first and fall back to the avatar key when it is
            // empty.
            String photo = attribute.equals(MessageExtKey.BUSTYPE_LIVE) ?
                    message.getStringAttribute(MessageExtKey.KRY_LIGHT_LIVE_PHOTO, "")
                    : message.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_AVATAR, "");
            if (StringUtils.isEmpty(photo)) {
                photo = message.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_AVATAR, "");
            }
            easeUser.setAvatar(photo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (attribute.equals(MessageExtKey.BUSTYPE_PATIENT)
                || attribute.equals(MessageExtKey.BUSTYPE_EXPERT)
                || attribute.equals(MessageExtKey.BUSTYPE_EPRESCRIB)) {
            // For these busTypes the flag first means sent from this device; for the patient type
            // it is then replaced by whether the username contains "doctor".
            easeUser.isDoctor = message.direct() == EMMessage.Direct.SEND;
            if (attribute.equals(MessageExtKey.BUSTYPE_PATIENT)) {
                easeUser.isDoctor = easeUser.getUsername().contains("doctor");//消息的来源者
            }
        } else {
            easeUser.isDoctor = true;//默认是
        }
        easeUser.lastUpdateTimeStamp = message.getMsgTime();
        easeUser.setNick(message.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_NAME, ""));
        String s = message.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_GENDER, "0");
        // A missing gender defaults to "0" and an empty one maps to 0; a non-numeric value throws
        // NumberFormatException out of put.
        easeUser.setGender(Gender.valueOf(StringUtils.isEmpty(s) ? 0 : Integer.valueOf(s)));
        String patientMpiID = message.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_MPIID, "");
        String senderMpiID = message.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_SENDER_MPIID, "");
        easeUser.setPatientMpiID(patientMpiID);
        easeUser.setSenderMpiID(senderMpiID);
        mArray.put(message.getFrom().hashCode(), easeUser);
    }
}
