/*
 * Realm model of one payment notification, filled from a message's data map and stored in the
 * default Realm. Identity is srvrtid alone: equals compares only that field, and the messaging
 * service uses it to skip storing a message it already has. type is marked @Ignore, so it is never
 * persisted and reads as null on rows loaded back from Realm.
 */
package com.obsania.merchant.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class Transaction extends RealmObject {

    @Ignore
    private String type;
    private String message;
    private String srvrtid;
    private String name;
    private String pan;
    private String status;
    private String amount;
    private String ccy;
    private String img_url;
    private String date;
    private String memo;

    /**
     * Joins currency and amount with one space, e.g. ccy "USD" and amount "12.50" give "USD
     * 12.50"; the amount stays the text it was sent as and is not parsed.
     */
    public String getDisplayAmount() {
        return ccy + " " + amount;
    }

    public Transaction() {
    }

    public Transaction(String type, String message, String srvrtid, String name, String pan, String status, String amount, String ccy, String img_url, String date, String memo) {
        this.type = type;
        this.message = message;
        this.srvrtid = srvrtid;
        this.name = name;
        this.pan = pan;
        this.status = status;
        this.amount = amount;
        this.ccy = ccy;
        this.img_url = img_url;
        this.date = date;
        this.memo = memo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSrvrtid() {
        return srvrtid;
    }

    public void setSrvrtid(String srvrtid) {
        this.srvrtid = srvrtid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCcy() {
        return ccy;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Transaction) {
            Transaction localTransaction = (Transaction) obj;
            return getSrvrtid().compareTo(localTransaction.getSrvrtid()) == 0;
        }
        return false;
    }
}
