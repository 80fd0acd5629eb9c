/*
 * Lets UploadUtil read a file's path and write back its server file id and upload reply without
 * knowing the concrete type.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;

public interface UploadableFile {
    @JsonIgnore
    public String getFilePath();

    @JsonIgnore
    public void setFileId(int fileId);

    @JsonIgnore
    public void setUploadResponse(UploadResponse uploadResponse);
}
