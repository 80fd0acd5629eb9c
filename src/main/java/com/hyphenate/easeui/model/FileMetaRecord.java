package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * The record the file server returns for an uploaded file.
 */
public class FileMetaRecord implements Serializable {
    public String fileId;
    public String fileName;
    public String contentType;
    public long fileSize;
    public String catalog;
    public int mode;
}
