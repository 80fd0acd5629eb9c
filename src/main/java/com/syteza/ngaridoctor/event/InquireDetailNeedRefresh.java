package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * 需要询问详情刷新
 */

public class InquireDetailNeedRefresh implements Serializable {
}
