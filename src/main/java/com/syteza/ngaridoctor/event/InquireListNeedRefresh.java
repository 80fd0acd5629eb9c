package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * Description :咨询列表
 * 需要询问列表刷新
 */

public class InquireListNeedRefresh implements Serializable {
}
