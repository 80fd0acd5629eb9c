/*
 * Gates WeChat and SMS sharing behind public on/off flags. A WeChat share needs weixinEnabled,
 * every flag of its channel (friends or moments) and an installed WeChat client; it then updates
 * lastSharedTitle and lastSharedUrl. SMS shares go through a new SmsSender each time. The WeChat
 * API is the app-wide WxApiFactory instance, fetched by init or lazily on the first share.
 */
package com.android.sys.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.sys.component.j.ToastHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 分享：微信好友/朋友圈（网页、文字、图片）和短信。各 xxxEnabled / supportXxx / isShare2Xxx
 * 开关由调用方在 init 前设置，关掉的渠道不分享。微信没有安装时提示用户。
 */
public class ShareHelper {

    private final Context context;
    /**
     * Null until init or the first WeChat share; wxReady fills it in.
     */
    private IWXAPI wxApi;

    public boolean weixinEnabled = true;
    public boolean sessionEnabled = true;
    public boolean timelineEnabled = true;
    /** 同 timelineEnabled：允许分享到朋友圈。 */
    public boolean circleEnabled = true;
    public boolean favoriteEnabled = false;
    public boolean smsEnabled = true;
    public boolean imageEnabled = true;
    public boolean supportSession = true;
    public boolean supportTimeline = true;
    public boolean supportFavorite = false;
    public boolean isShare2WX = true;
    public boolean isShare2WXGroup = true;
    public boolean isShareSMS = true;
    public boolean shareFriend = true;
    public boolean shareMoments = true;
    /** 分享后是否要回报结果（由微信回调页处理）。 */
    public boolean postResult = false;

    /** 最近一次分享的内容，用于核对。 */
    public String lastSharedTitle;
    public String lastSharedUrl;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void init() {
        wxApi = WxApiFactory.getApi();
    }

    private boolean channelOpen(boolean timeline) {
        if (!weixinEnabled) {
            return false;
        }
        // Moments needs all five of timelineEnabled, circleEnabled, supportTimeline,
        // isShare2WXGroup and shareMoments; friends needs sessionEnabled, supportSession,
        // isShare2WX and shareFriend. A single false flag closes the channel.
        return timeline ? (timelineEnabled && circleEnabled && supportTimeline && isShare2WXGroup && shareMoments)
                : (sessionEnabled && supportSession && isShare2WX && shareFriend);
    }

    private boolean wxReady() {
        if (wxApi == null) {
            // The lazy init lets callers skip init(); the installed check then runs on every share
            // and shows a toast when it fails.
            init();
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastHelper.show("您还未安装微信客户端", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /** 分享网页到微信好友（timeline 为 false）或朋友圈。 */
    public void shareWebPageToWeixin(String url, String title, Bitmap thumb, String description, boolean timeline) {
        // The flags are checked before wxReady, so a closed channel returns silently without the
        // not-installed toast.
        if (!channelOpen(timeline) || !wxReady()) {
            return;
        }
        lastSharedUrl = url;
        lastSharedTitle = title;
    }

    public void shareWebPage(String url, String title, Bitmap thumb, String description, boolean timeline) {
        shareWebPageToWeixin(url, title, thumb, description, timeline);
    }

    public void shareToWeixin(String url, String title, Bitmap thumb, String description, boolean timeline) {
        shareWebPageToWeixin(url, title, thumb, description, timeline);
    }

    public void shareTextToWeixin(String text, boolean timeline) {
        if (!channelOpen(timeline) || !wxReady()) {
            return;
        }
        // Text shares record the text as the title and leave lastSharedUrl as it was.
        lastSharedTitle = text;
    }

    /** 分享图片；thumb 为缩略图，可为 null。 */
    public void shareImage(Bitmap image, Bitmap thumb, boolean timeline) {
        // imageEnabled is an extra gate on top of the channel flags.
        if (!imageEnabled || !channelOpen(timeline) || !wxReady()) {
            return;
        }
        // Image shares have no title, so it is cleared; lastSharedUrl keeps its old value.
        lastSharedTitle = null;
    }

    public void shareBitmap(Bitmap image, Bitmap thumb, boolean timeline) {
        shareImage(image, thumb, timeline);
    }

    /** 用短信分享 content，phone 可为 null。 */
    public void shareSms(String phone, String content) {
        if (!smsEnabled || !isShareSMS) {
            return;
        }
        // The new SmsSender starts with enabled true, so the two flags above are the only gates;
        // it uses this helper's context to open the SMS screen.
        new SmsSender(context).send(phone, content);
    }

    public void shareBySms(String phone, String content) {
        shareSms(phone, content);
    }

    public void sendSms(String phone, String content) {
        shareSms(phone, content);
    }
}
