package com.selveza.antivitus.guuplus.antivirus.entity;

/**
 * The scan service's answer to a file upload, read from its JSON by Gson: response_code 1 when the
 * file was taken for scanning, the MD5 the service computed for it, and a message.
 */
public class PostFileResponse {

    private int response_code;
    private String md5;
    private String message;

    public int getResponse_code() {
        return response_code;
    }

    public String getMd5() {
        return md5;
    }

    public String getMessage() {
        return message;
    }
}
