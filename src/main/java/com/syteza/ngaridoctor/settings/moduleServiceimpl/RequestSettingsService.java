package com.syteza.ngaridoctor.settings.moduleServiceimpl;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.reactivestreams.Subscriber;

/**
 * description：跳转到设置的 http 服务类
 */
public interface RequestSettingsService extends IProvider {

    /**
     * 设置图文业务的显示状态
     */


    public void changeGpConsultSetting(boolean bool, Subscriber<String> callback);

}
