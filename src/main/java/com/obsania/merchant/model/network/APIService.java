/*
 * Declares the Retrofit form-encoded POST calls that the app makes to its server. Each method
 * sends its arguments as URL-encoded form fields, named by the @Field keys, and returns an RxJava
 * Single. The Single emits one response converted into the given model, or an error. Three methods
 * post to the same path and differ only in the fields they send. Every call also carries a request
 * field.
 */
package com.obsania.merchant.model.network;

import com.obsania.merchant.model.Merchant;
import com.obsania.merchant.model.NetworkResponse;
import com.obsania.merchant.model.TransactionAPI;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {

    @FormUrlEncoded
    @POST("client_api/user.php")
    Single<NetworkResponse> sendActivationCode(@Field("request") String request, @Field("mobile_number") String mobileNumber,
                                               @Field("email_address") String emailAddress, @Field("api") String api);

    /**
     * The only call here that yields a Merchant, built from the server's reply to the device, app,
     * scanned QR and verification-code fields; clienttid is filled from the parameter named uid.
     */
    @FormUrlEncoded
    @POST("client_api/ms_pan_phone_number.php")
    Single<Merchant> registerDevice(@Field("request") String request, @Field("app_ver") String app_version,
                                    @Field("app_id") String app_id, @Field("registration_id") String registration_id,
                                    @Field("phone_number") String phone_number, @Field("verification_code") String verification_code,
                                    @Field("raw_data") String raw_data, @Field("scanned_info") String scanned_info,
                                    @Field("clienttid") String uid);

    @FormUrlEncoded
    @POST("client_api/ms_pan_phone_number.php")
    Single<NetworkResponse> unregisterDevice(@Field("request") String request,
                                              @Field("phone_number") String phone_number, @Field("srvrtid") String srvrtid);

    /**
     * Sends both the old and the new registration id, so the server can match the stored token
     * before replacing it.
     */
    @FormUrlEncoded
    @POST("client_api/ms_pan_phone_number.php")
    Single<NetworkResponse> updateDeviceToken(@Field("request") String request, @Field("srvrtid") String srvrtid,
                                              @Field("app_ver") String app_version, @Field("app_id") String app_id,
                                              @Field("old_registration_id") String old_token, @Field("registration_id") String new_token,
                                              @Field("phone_number") String phone_number);

    /**
     * Paged query: current_page and results_per_page are ints that Retrofit writes into the form
     * as decimal text. sort_ascending is passed as a String, so the caller chooses its exact text.
     */
    @FormUrlEncoded
    @POST("client_api/payment_transaction.php")
    Single<TransactionAPI> getTransactions(@Field("request") String request,
                                           @Field("merchant_service_srvrtid") String merchant_service_srvrtid,
                                           @Field("authtoken") String authtoken,
                                           @Field("username") String username,
                                           @Field("current_page") int current_page,
                                           @Field("results_per_page") int results_per_page,
                                           @Field("sort_by") String sort_by,
                                           @Field("sort_ascending") String sort_ascending,
                                           @Field("clienttid") String clienttid,
                                           @Field("app_id") String app_id,
                                           @Field("app_ver") String app_ver);
}
