/*
 * Image record sent by saveDocImages. The four public doc* fields form the payload. fileId,
 * filePath and uploadResponse are transient and @JsonIgnore, and hold upload-time state that
 * UploadUtil fills through UploadableFile.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class DocDetail implements UploadableFile,Serializable {

    public String docContent;

    public String docFormat;

    public String docName;

    public String docType;

    /**
     * Set either from the upload reply or from a digit-only filePath.
     */
    private transient int fileId;

    private transient String filePath;

    @Override
    @JsonIgnore
    public String getFilePath() {
        return filePath;
    }

    @JsonIgnore
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    @JsonIgnore
    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    private transient UploadResponse uploadResponse;

    @JsonIgnore
    public UploadResponse getUploadResponse() {
        return uploadResponse;
    }

    @Override
    @JsonIgnore
    public void setUploadResponse(UploadResponse uploadResponse) {
        this.uploadResponse = uploadResponse;
    }

    @JsonIgnore
    public int getFileId() {
        return fileId;
    }
}
