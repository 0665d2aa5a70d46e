package com.selveza.antivitus.guuplus.antivirus.entity;

/**
 * The scan service's answer to a file upload, read from its JSON by Gson: response_code 1 when the
 * file was taken for scanning.
 */
public class PostFileResponse {

    private int response_code;

    public int getResponse_code() {
        return response_code;
    }
}
