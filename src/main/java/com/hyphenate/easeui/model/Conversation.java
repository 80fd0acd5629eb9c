/*
 * Models one conversation row: session and member data, display text and avatar, the linked
 * EMConversation, time, unread count and a ConversationType. ConversationType gives each kind a
 * numeric code, and its valueOf(int) maps a code back to a kind. Codes with no kind map to null.
 */
package com.hyphenate.easeui.model;

import android.text.Spanned;

import com.hyphenate.chat.EMConversation;

import eh.entity.msg.SessionAndMember;

public class Conversation {
    public SessionAndMember sessionAndMember;
    public boolean isGroupchat;
    public boolean isTalk;
    public String avatarUrl;
    public int defaultDrawable;
    public String title;
    public String content;
    public String gender;
    public EMConversation emConversation;
    public long msgTime;
    public int unReadmsgCount;
    public int expert;
    public Spanned contentSpan;
    public ConversationType type;
    public String groupId;

    public enum ConversationType {
        SYS(0),
        TRANSFER(1),
        CONSULTATION(2),//会诊
        INQUIRE(3), //问诊
        APPOINT(4),//预约
        INFORMATION(5), //复诊
        TODAYVISIT(6),//今日出诊
        TOMORROWVISIT(7),//明日出诊
        SIGNAPPLY(8),//签约
        MASSSENDRECORD(9),//群发
        PATIENtFOLLOW(10),//随访
        COMMENT(11),//评论
        CHATFOLLOWUP(12),//随访聊天
        EXPERT(13),
        ERPESCRIB(14),
        GROUPCHAT(15),
        CRITICAL(16),//危重症
        CARDIAC(22),//心电报告 ，没有前缀，指聊天会话
        RANK(23),//排队 ，没有前缀，指聊天会话
        TODAYMANGER(30),// 今日管理

        FOLLOWUPCHANGE(40), //随访变更
        TALK(50); //复诊

        /**
         * This is the numeric code, which is not the ordinal: codes match ordinals up to CRITICAL
         * at 16, but CARDIAC has ordinal 17 and code 22.
         */
        private int type;

        private ConversationType(int type) {
            this.type = type;
        }

        /**
         * Returns the numeric code, so valueOf(setType()) gives back the same constant for every
         * kind except TODAYVISIT, TOMORROWVISIT and RANK.
         */
        public int setType() {
            return this.type;

        }

        // 6、7、23 没有对应的会话类型，返回 null
        public static ConversationType valueOf(int type) {
            // This int overload is separate from the enum's built-in valueOf(String). For example,
            // 22 gives CARDIAC, while 17, which is CARDIAC's ordinal, falls through and returns
            // null.
            switch (type) {
                case 0:
                    return SYS;
                case 1:
                    return TRANSFER;
                case 2:
                    return CONSULTATION;
                case 3:
                    return INQUIRE;
                case 4:
                    return APPOINT;
                case 5:
                    return INFORMATION;
                case 8:
                    return SIGNAPPLY;
                case 9:
                    return MASSSENDRECORD;
                case 10:
                    return PATIENtFOLLOW;
                case 11:
                    return COMMENT;
                case 12:
                    return CHATFOLLOWUP;
                case 13:
                    return EXPERT;
                case 14:
                    return ERPESCRIB;
                case 15:
                    return GROUPCHAT;
                case 16:
                    return CRITICAL;

                case 22:
                    return CARDIAC;
                case 30:
                    return TODAYMANGER;
                case 40:
                    return FOLLOWUPCHANGE;
                case 50:
                    return TALK;

            }
            // Any code not listed, such as 17 or a negative number, also returns null, so callers
            // must check the result.
            return null;
        }

    }
}
