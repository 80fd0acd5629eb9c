/*
 * Turns a request failure's code and server msg into one toast text through errorMessage. The
 * toast is suppressed when the given activity is finishing or destroyed. isCode200 checks a raw
 * response body.
 */
package com.android.sys.component;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;

import java.util.regex.Pattern;

/**
 * 请求失败时给用户的提示，以及回调前判断界面是否还在。
 * <ul>
 * <li>code 为 0（没有收到应答）：无网络时提示网络不可用，否则提示连接失败；</li>
 * <li>401/403：登录已失效；404：请求的服务不存在；500-599：服务器异常；</li>
 * <li>600 及以上是服务器返回的业务错误，显示服务器的 msg；</li>
 * <li>其他：有 msg 显示 msg，否则显示通用的请求失败。</li>
 * </ul>
 */
public class NetErrorHelper {

    private NetErrorHelper() {
    }

    /** Activity 不为 null 且没有在结束。 */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    public static void reportHttpError(Activity activity, int code, String msg) {
        // A null activity does not suppress the toast; only a non-null activity that is no longer
        // alive does.
        if (activity != null && !isActivityAlive(activity)) {
            return;
        }
        reportHttpError(code, msg);
    }

    public static void reportHttpError(int code, String msg) {
        Context context = AppBootstrap.getInstance().getContext();
        ToastHelper.show(errorMessage(context, code, msg), Toast.LENGTH_SHORT);
    }

    /**
     * The negative lookahead stops codes such as 2001 from matching, while "code" : 200, still
     * matches.
     */
    private static final Pattern CODE_200 = Pattern.compile("\"code\"\\s*:\\s*200(?!\\d)");

    /** 原始应答里是否有 "code":200，冒号两侧可以有空格。 */
    public static boolean isCode200(String result) {
        return CODE_200.matcher(result).find();
    }

    /** 该错误要显示给用户的文字。 */
    public static String errorMessage(Context context, int code, String msg) {
        // The 600 check comes first, so server business errors show their own msg. Example: 404
        // gives the not-found text, 503 the server text, 400 with msg "bad" gives "bad", and -1 is
        // treated like 0.
        if (code >= 600) {
            return StringUtils.isEmpty(msg) ? context.getString(R.string.net_error_request_failed) : msg;
        }
        if (code <= 0) {
            return isNetworkConnected(context) ? context.getString(R.string.net_error_connect_failed)
                    : context.getString(R.string.net_error_no_network);
        }
        if (code == 401 || code == 403) {
            return context.getString(R.string.net_error_unauthorized);
        }
        if (code == 404) {
            return context.getString(R.string.net_error_not_found);
        }
        if (code >= 500 && code < 600) {
            return context.getString(R.string.net_error_server);
        }
        return StringUtils.isEmpty(msg) ? context.getString(R.string.net_error_request_failed) : msg;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as disconnected, which
        // selects the no-network text for code 0.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
