/*
 * Holds a code plus an UpdateInfo body whose public fields describe an available update and are
 * read directly by callers; no logic runs here.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

public class UpdateInfoResponse implements Serializable {
    private static final long serialVersionUID = 4995111384705920703L;

    private int code;

    private UpdateInfo body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public UpdateInfo getBody() {
        return body;
    }

    public void setBody(UpdateInfo body) {
        this.body = body;
    }

    public static class UpdateInfo implements Serializable {
        /**
         * The explicit ids on both classes keep serialized forms compatible when fields are added.
         */
        private static final long serialVersionUID = 9034197564608914934L;

        /**
         * 强制更新间隔
         */
        public int strategyInterval;
        /**
         * Apk校验码
         */
        public String md5;
        /**
         * 更新时间
         */
        public String updateDate;
        /**
         * 新版本号
         */
        public String version;
        /**
         * 下载地址
         */
        public String prgAddress;
        /**
         * 更新内容
         */
        public String updateContent;
        /**
         * 更新策略 1,强制更新|降级更新;2刷新页面;3.普通更新
         */
        public int updateStrategy;//1,强制更新|降级更新;2刷新页面;3.普通更新
    }
}
