/*
 * Size suffixes for image URLs. toString returns the suffix, so url + ChatImage appends
 * "?w=600&h=600" and RawImage appends nothing.
 */
package com.android.sys.component;

/**
 * 服务器图片地址的尺寸后缀：接在 apiUrl + 文件 id 之后，请求服务器按该尺寸缩放后的图片。
 * RawImage 不带参数，取原图。
 */
public enum SysImageSizeConfig {
    DoctorAvatar("?w=200&h=200"),
    PatientAvatar("?w=200&h=200"),
    OrganImage("?w=400&h=300"),
    Image("?w=400&h=400"),
    ChatImage("?w=600&h=600"),
    RawImage("");

    private final String suffix;

    SysImageSizeConfig(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        return suffix;
    }
}
