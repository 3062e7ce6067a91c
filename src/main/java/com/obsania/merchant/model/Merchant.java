/*
 * Realm model of the signed-in merchant, kept in the default Realm; the messaging service's token
 * refresh reads srvrtid and phoneNumber from the first stored row. status and message are marked
 * @Ignore, so they exist only on the Java object and are never written to the database. The other
 * eight fields are persisted and come back when the row is read.
 */
package com.obsania.merchant.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class Merchant extends RealmObject {

    /**
     * Not persisted, so this is null on any Merchant loaded from Realm, whatever was set before
     * the write.
     */
    @Ignore
    private String status;
    @Ignore
    private String message;
    private String auth_token;
    private String merchant_service_srvrtid;
    private String clienttid;
    private String username;
    private String merchant_service_name;
    private String srvrtid;
    private String phoneNumber;
    private String merchant_img_url;

    /**
     * Realm needs this public no-argument constructor to build the objects it loads.
     */
    public Merchant() {
    }

    public Merchant(String status, String message, String auth_token, String merchant_service_srvrtid, String clienttid, String username, String merchant_service_name, String srvrtid, String phoneNumber, String merchant_img_url) {
        this.status = status;
        this.message = message;
        this.auth_token = auth_token;
        this.merchant_service_srvrtid = merchant_service_srvrtid;
        this.clienttid = clienttid;
        this.username = username;
        this.merchant_service_name = merchant_service_name;
        this.srvrtid = srvrtid;
        this.phoneNumber = phoneNumber;
        this.merchant_img_url = merchant_img_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public String getMerchant_service_srvrtid() {
        return merchant_service_srvrtid;
    }

    public void setMerchant_service_srvrtid(String merchant_service_srvrtid) {
        this.merchant_service_srvrtid = merchant_service_srvrtid;
    }

    public String getClienttid() {
        return clienttid;
    }

    public void setClienttid(String clienttid) {
        this.clienttid = clienttid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMerchant_service_name() {
        return merchant_service_name;
    }

    public void setMerchant_service_name(String merchant_service_name) {
        this.merchant_service_name = merchant_service_name;
    }

    /**
     * The token update sends this value as srvrtid.
     */
    public String getSrvrtid() {
        return srvrtid;
    }

    public void setSrvrtid(String srvrtid) {
        this.srvrtid = srvrtid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMerchant_img_url() {
        return merchant_img_url;
    }

    public void setMerchant_img_url(String merchant_img_url) {
        this.merchant_img_url = merchant_img_url;
    }
}
