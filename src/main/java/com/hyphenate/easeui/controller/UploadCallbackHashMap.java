package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.widget.chatrow.EaseChatRowTextImage;

import java.util.HashMap;

/**
 * Image uploads in progress, by message id, so that a recycled chat row can bind again to its upload.
 */
public class UploadCallbackHashMap extends HashMap<String, EaseChatRowTextImage.UploadCallback> {
    private static final UploadCallbackHashMap INSTANCE = new UploadCallbackHashMap();

    public static UploadCallbackHashMap getInstance() {
        return INSTANCE;
    }

    private UploadCallbackHashMap() {
    }
}
