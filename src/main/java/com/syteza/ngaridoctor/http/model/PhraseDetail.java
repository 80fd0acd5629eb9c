package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class PhraseDetail implements Serializable {
    /**
     * commonId is an int, so when unset it reads as 0.
     */
    public int commonId;	//主键Id
    public int doctorId;	//个人id
    public int bussType;	//业务类型
    public String words;	//内容
    public String createTime;	//创建时间
    public String lastModifyTime;	//修改时间
}
