package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * Description :群名称修改通知
 */

public class GroupNameChangedEvent implements Serializable {
}
