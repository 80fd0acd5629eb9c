package com.hyphenate.easeui.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.syteza.ngaridoctor.Config;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.net.URI;

public class MessageTxtImageUtils {

    // 专家会诊
    public static final String HOST_consultation = "consultation";
    // 院内检查
    public static final String HOST_examination = "examination";
    //爱心卡
    public static final String HOST_mindgift = "mindgift";
    public static final String HOST_WISHCARD = "wishCard";
    // 随访
    public static final String HOST_followupmeun = "followupmeun";
    //健康素材
    public static final String HOST_Article = "article";
    //问卷评估
    public static final String HOST_ASSESS = "assess";
    public static final String HOST_Questionaire = "questionaire";
    //处方
    public static final String HOST_recipe = "recipe";
    // 健康宣教
    public static final String HOST_tips = "tips";
    public static final String HOST_PERFECTPATIENTDATA = "perfectPatientData";
    //问询
    public static final String HOST_inquire = "inquire";
    //来自药品的消息
    public static final String HOST_medicine = "drug";
    //健康名片分享
    public static final String HOST_share = "share";
    //报告成功
    public static final String HOST_REPORTSUCCESS = "reportSuccess";
    public static final String DETAIL_PREFIX = "text://";

    public static final String SCHEME = "text";

    /**
     * Pattern shared by the host predicates: getUri returns non-null only after matching a known
     * host, so getHost() is not null here; non-URI text or another host gives false.
     */
    public static boolean isDetailMessage(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_inquire);
    }

    public static boolean isConsultatonDetailMessage(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_consultation);
    }

    public static boolean isPerfectpatientdata(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_PERFECTPATIENTDATA);

    }

    /**
     * Matches the same host, share, as isDoctorCard.
     */
    public static boolean isDocorCard(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_share);

    }

    public static boolean isReportSuccess(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_REPORTSUCCESS);

    }

    public static boolean isMindGift(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_mindgift);
    }

    public static boolean isExamination(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_examination);
    }

    public static boolean isWishCards(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_WISHCARD);
    }

    public static boolean isFollowupForm(EMMessage message) {

        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_followupmeun);
    }

    public static boolean isArticle(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_Article);
    }

    public static boolean isAssess(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_ASSESS);
    }
    public static boolean isQuestionaire(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_Questionaire);
    }

    public static boolean isRecipe(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_recipe);
    }

    public static boolean isTips(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_tips);
    }

    public static boolean isMedicine(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_medicine);
    }
    public static boolean isDoctorCard(EMMessage message) {
        Uri uri = getUri(message);
        return uri != null && uri.getHost().equals(HOST_share);
    }

    public static boolean isUriMessage(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            if (!TextUtils.isEmpty(text)) {
                try {
                    Uri uri = Uri.parse(text);
                    if (uri != null && uri.getScheme().equals(SCHEME)) {
                        return true;
                    }
                } catch (Exception e) {

                }
            }
        }
        return false;
    }

    /**
     * 是否是检查图片
     */
    public static boolean isConsultAdviceReply(EMMessage message) {
        // Either signal is enough: a reportImgs key, or meetingOpinion appearing anywhere in the
        // map's toString form, whether as a key or inside a value.
        if (message.ext() != null && message.ext().containsKey("reportImgs")){
            return true;
        }
        // Same as ext() != null && ext().toString().contains("meetingOpinion").
        return ! (message.ext() == null || !message.ext().toString().contains("meetingOpinion"));
    }

    public static boolean isPASC(EMMessage message){
        // msgType is compared as a String, so a value stored as the Integer 14 does not match; a
        // null ext() gives false.
        return message.ext()!=null && "14".equals(message.ext().get("msgType"));
    }

    public static boolean isLightLiveRow(EMMessage message){
        return message.ext()!=null && ("15".equals(message.ext().get("msgType")) ||"16".equals(message.ext().get("msgType")));
    }

    public static boolean isPerfectInfoTips(EMMessage message){
        return message.ext()!=null && "17".equals(message.ext().get("msgType"));
    }

    public static Uri getUri(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            if (!TextUtils.isEmpty(text)) {
                try {
                    Uri uri = Uri.parse(text);

                    if (null != uri && uri.getScheme().equals(SCHEME) &&
                            (uri.getHost().equals(HOST_examination) || uri.getHost().equals(HOST_consultation)
                                    || uri.getHost().equals(HOST_inquire) || uri.getHost().equals(HOST_tips)
                                    || uri.getHost().equals(HOST_recipe)
                            || uri.getHost().equals(HOST_medicine) || uri.getHost().equals(HOST_followupmeun)
                            || uri.getHost().equals(HOST_Article) || uri.getHost().equals(HOST_ASSESS)
                            || uri.getHost().equals(HOST_share) || uri.getHost().equals(HOST_mindgift)
                            || uri.getHost().equals(HOST_WISHCARD) || uri.getHost().equals(HOST_REPORTSUCCESS)
                            ||uri.getHost().equals(HOST_PERFECTPATIENTDATA)
                            ||uri.getHost().equals(HOST_Questionaire))) {
                        return uri;
                    }

                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static final String IMG_PREFIX = "img:";

    /**
     * Value of the json query parameter, or null when the URI has none.
     */
    public static String getJsonParam(Uri uri) {
        return uri.getQueryParameter("json");
    }

    public static String getTipsString(Uri uri) {
        return uri.getQueryParameter("content");
    }

    /**
     * Appends the text after the last img: marker to Config.apiUrl. "img:/pic/a.jpg" splits into
     * ["", "/pic/a.jpg"], giving apiUrl + "/pic/a.jpg". Text without the marker is appended whole.
     * A body of exactly "img:" splits into an empty array, because trailing empty strings are
     * dropped, and it then returns apiUrl alone, as empty text does.
     */
    public static String getFullImageUrl(EMTextMessageBody txt) {
            if (!TextUtils.isEmpty(txt.getMessage())) {
                String[] split = txt.getMessage().split(IMG_PREFIX);

            if (null != split && split.length >= 1) {
                return Config.apiUrl + split[split.length - 1];
            }
        }
        return Config.apiUrl;
    }

    /**
     * Takes a java.net.URI and catches nothing, so a URI without a scheme gives a null getScheme()
     * and a NullPointerException.
     */
    public static boolean isInquire(URI uri) {
        if (uri.getScheme().equals(SCHEME) &&
                uri.getHost().equals(HOST_inquire)) {
            return true;
        }
        return false;
    }
    /**
     * Same test as isInquire for the consultation host, with the same need for a scheme.
     */
    public static boolean consultation(URI uri) {
        if (uri.getScheme().equals(SCHEME) && uri.getHost().equals(HOST_consultation)) {
            return true;
        }
        return false;
    }

    public static boolean isImage(EMTextMessageBody txt) {
        String message = txt.getMessage();
        return !TextUtils.isEmpty(message) && message.contains(IMG_PREFIX);
    }

    public static boolean isDoctor(EMTextMessageBody txt) {
        String message = txt.getMessage();
        // A substring test on the raw text, not a URI check: any body containing "share",
        // including ordinary words, returns true.
        return !TextUtils.isEmpty(message) && message.contains(HOST_share);
    }
    public static String getImagePath(EMMessage message) {
        // Reads the localUrl string attribute and falls back to "" when it is absent.
        return message.getStringAttribute("localUrl", "");
    }

}
