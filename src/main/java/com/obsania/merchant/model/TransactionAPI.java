package com.obsania.merchant.model;

import java.util.ArrayList;

/**
 * One page of payments from the server: status "0" is success.
 */
public class TransactionAPI {

    private String status;
    private String message;
    private ArrayList<Transaction> output;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Transaction> getOutput() {
        return output;
    }
}
