package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * Description :选择医生界面消息
 */

public class SelectDoctorDestroyModel implements Serializable {

}
