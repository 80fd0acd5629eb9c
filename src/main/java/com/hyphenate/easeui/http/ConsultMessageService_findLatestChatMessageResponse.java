package com.hyphenate.easeui.http;

import eh.entity.bus.MessageBean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply body of findLatestChatMessage: a list of MessageBean items plus paging and version values.
 */
public class ConsultMessageService_findLatestChatMessageResponse implements Serializable {
    public int nextIndex;
    public int pageSize;
    public List<MessageBean> data;
    public long version;
}
