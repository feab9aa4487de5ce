/*
 * Carries one attachment's file details as plain properties on top of the id inherited from
 * BaseBean, storing every value exactly as given.
 */
package com.solnovik.confpal.c.model;

public class Attachment extends BaseBean {

    private static final long serialVersionUID = -6030083052430209538L;

    /**
     * Unset int fields read 0, which cannot be told apart from a real 0.
     */
    private int attachmentlistId;
    private String description;
    private String fileName;
    private String filePath;
    /**
     * An int caps fileSize at 2,147,483,647; a long above that, cast down to int, wraps negative,
     * so 2,147,483,648 becomes -2,147,483,648.
     */
    private int fileSize;
    /**
     * Plain text, not parsed here.
     */
    private String uploadTime;
    private int status;

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
