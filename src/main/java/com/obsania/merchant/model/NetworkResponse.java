package com.obsania.merchant.model;

/**
 * The server's answer to a request that returns no data: status "0" is success.
 */
public class NetworkResponse {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
