/*
 * Holds the metadata of one uploaded file as public fields, including its id, size, path, name,
 * content type and owner, with the upload and modification times kept as strings.
 */
package com.syteza.ngaridoctor.consultation.http.response;

import java.io.Serializable;

public class UploadResponse implements Serializable {


    public int fileId;//id
    public String catalog;
    public long fileSize;//大小
    public String path;//路径
    public String fileName;//文件名
    public String manageUnit;
    public int mode ;
    public String contentType;//文件类型
    public String owner ;
    public String lastModify;
    public String tenantId;
    public String notes;
    public String uploadTime;

}
