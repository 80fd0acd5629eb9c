package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * Description : 刷新预约挂号列表
 */

public class RefreshAppointListEvent implements Serializable {
}
