/*
 * Sets up Huawei HMS push and binds or unbinds its token with the app server. getInstance creates
 * one shared instance lazily. initHms initialises the HMS agent only when the HMS push class loads
 * and the device reports an EMUI version, and it only logs any failure of these checks.
 * updateToken sends the token (type 1) or the client id (type 0) to the server on an io thread,
 * and after a confirmed unbind it asks the agent to delete its token.
 */
package com.syteza.ngaridoctor.push;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.MeetClinicApi;
import com.syteza.ngaridoctor.rx.SimpleObserver;
import com.lidroid.xutils.util.LogUtils;
import com.ytjojo.http.ApiClient;

import java.lang.reflect.Method;

import io.reactivex.annotations.NonNull;

/**
 * 华为push集成管理类
 */

public class HmsPushManager
{
    private static HmsPushManager instance;
    /**
     * Set to true only when initHms has found both the SDK class and an EMUI version.
     */
    private boolean hmsAvailable = false;

    private HmsPushManager()
    {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static HmsPushManager getInstance()
    {
        if (instance == null)
            instance = new HmsPushManager();
        return instance;
    }


    public void initHms(Application application)
    {
        try
        {
            //通过反射机制进行判断，防止没有hms push sdk 时应用出现崩溃
            Class checkSdk = Class.forName("com.huawei.hms.support.api.push.HuaweiPush");
            if (null != checkSdk)
            {
                //通过反射机制判断系统是否是emui系统，防止非华为机型崩溃
                Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
                // android.os.SystemProperties is reached through reflection. invoke passes the
                // class as the receiver, which is ignored for a static method such as get.
                Method getMethod = SystemPropertiesClass.getDeclaredMethod("get", String.class);
                String emuiValue = (String) getMethod.invoke(SystemPropertiesClass, "ro.build.version.emui");

                //判断是否存在emui版本信息，存在则是emui系统，初始化hms push
                if (!TextUtils.isEmpty(emuiValue))
                {
                    Log.d("HWHMSPush", "huawei hms push is available!");
                    hmsAvailable = true;
                    //华为推送sdk初始化
                    com.huawei.android.hms.agent.HMSAgent.init(application);
                }
                else
                {
                    Log.d("HWHMSPush", "huawei hms push is unavailable!");
                }
            }
            else
            {
                Log.d("HWHMSPush", "no huawei hms push sdk or mobile is not a huawei phone");
            }
        }
        catch (Exception e)
        {
            Log.d("HWHMSPush", "no huawei hms push sdk or mobile is not a huawei phone");
        }
    }

    /**
     * 向业务服务器绑定或解绑华为push token
     * type : 0:delete 1:add
     *
     * @param token   华为push新申请到的token
     * @param type    类型 0 -delete 1 -add
     */

    public void updateToken(String token, int type)
    {


        // The token must parse as an int, or Integer.valueOf throws NumberFormatException before
        // the request is sent. Byte.decode turns the type into a byte flag, so 1 gives (byte) 1.
        // Types other than 0 and 1 send nothing.
        if (type == 1)
        {
            // Only subscribeOn is set, so the observer callbacks are not moved to the main thread.
            ApiClient.getInstance().create(MeetClinicApi.class).saveOrUpdateHwToken(Integer.valueOf(token), AppSession.sessionValue, Byte.decode(type + "")).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new SimpleObserver<Boolean>()
            {

                @Override
                public void onSuccess(Boolean t)
                {

                }


                @Override
                public void onError(@NonNull Throwable e)
                {
                    Log.e("HWHMSPush", "bind hms push token failed", e);
                }
            });
        }
        else if (type == 0)
        {

            // Unbinding sends AppSession.clientId, not the token argument, so clientId must hold a
            // numeric string.
            ApiClient.getInstance().create(MeetClinicApi.class).saveOrUpdateHwToken(Integer.valueOf(AppSession.clientId), AppSession.sessionValue, Byte.decode(type + "")).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new SimpleObserver<Boolean>()
            {

                @Override
                public void onSuccess(Boolean t)
                {
                    //解绑成功后删除华为push token
                    if (t)
                        com.huawei.android.hms.agent.HMSAgent.Push.deleteToken(AppSession.sessionValue, new com.huawei.android.hms.agent.push.handler.DeleteTokenHandler()
                        {
                            @Override
                            public void onResult(int rst)
                            {
                                LogUtils.d("deleteToken:end code=" + rst);
                            }
                        });
                }
                @Override
                public void onError(@NonNull Throwable e)
                {

                }
            });
        }

    }


}
