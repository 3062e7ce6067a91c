/*
 * Runs a two-step subscription screen. The user picks a country and types a phone number, which
 * libphonenumber checks before the server is asked to send an SMS code. The same layout then
 * switches to a code field, and the code is posted with the scan strings given to newInstance to
 * register the device. Several members share state: countryCode drives validation, formatting and
 * the flag, cleanPhoneNumber carries the cleaned number into registration and storage, and
 * disposable holds the last subscription. The realm field is opened in onResume and closed in
 * onPause, so getCurrentMerchant and validateVerificationCode only work while the fragment is
 * resumed.
 */
package com.obsania.merchant.views.subscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsania.merchant.AppConstants;
import com.obsania.merchant.MainActivity;
import com.obsania.merchant.R;
import com.obsania.merchant.common.ProgressBarDialog;
import com.obsania.merchant.common.countrypicker.CountryPicker;
import com.obsania.merchant.controller.ApplicationController;
import com.obsania.merchant.model.Merchant;
import com.obsania.merchant.model.NetworkResponse;
import com.obsania.merchant.model.network.APIService;
import com.obsania.merchant.model.network.RetrofitClient;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.commons.lang3.StringUtils;

public class SubscribeFragment extends Fragment {


    /**
     * Keys under which newInstance stores the two scan strings in the arguments and onCreate reads
     * them back; both sides must use the same constants.
     */
    private final static String SCAN_RAW_DATA = "scanRawData";
    private final static String SCAN_PARSED_DATA = "scanParsedData";

    private APIService apiService;

    private ImageView back;
    private Button nextBtn;
    private LinearLayout phoneNumberLayout;
    private LinearLayout codeVerificationLayout;
    private EditText mPhoneNumber;
    private EditText mVerficationCode;
    private TextInputLayout phoneNumberInputLayout;
    private TextInputLayout verificationCodeInputLayout;
    private RelativeLayout phoneCodeRelativeLayout;
    private TextView phoneCodeTextView;
    private TextView resendCodeTextView;
    private ImageView flagImageView;

    /**
     * Filled from the arguments in onCreate and passed unchanged to registerDevice; they stay null
     * when the fragment was built without arguments.
     */
    private String scanRawData;
    private String scanParsedData;

    /**
     * ISO region code such as "GH", used for number cleaning, parsing, the formatting watcher and
     * the flag resource name; the country picker replaces it.
     */
    private String countryCode;
    /**
     * Written by both isPhoneNumberValid and sendVerificationCode, then read by registerDevice and
     * stored on the saved Merchant, so it always holds the number cleaned most recently.
     */
    private String cleanPhoneNumber;

    /**
     * Kept in a field so updatePhoneNumberTextWatcher can remove the previous formatter before
     * adding a new one.
     */
    private PhoneNumberFormattingTextWatcher phoneNumberFormattingTextWatcher;
    /**
     * Matched in onRequestPermissionsResult to recognise the READ_SMS request made by
     * requestReadAndSendSmsPermission.
     */
    private final static int SMS_PERMISSION_CODE = 77;

    private ProgressBarDialog progressBarDialog;
    /**
     * All three observers write their subscription here in onSubscribe and dispose it on
     * completion, so it only ever refers to the latest request.
     */
    private Disposable disposable;

    private Realm realm;


    public static SubscribeFragment newInstance(String scanRawData, String scanParsedData) {
        SubscribeFragment fragment = new SubscribeFragment();
        Bundle args = new Bundle();
        args.putString(SCAN_RAW_DATA, scanRawData);
        args.putString(SCAN_PARSED_DATA, scanParsedData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scanRawData = getArguments().getString(SCAN_RAW_DATA);
            scanParsedData = getArguments().getString(SCAN_PARSED_DATA);
        }
        // One API client per fragment instance, built before any view exists so every click
        // handler can use it.
        apiService = RetrofitClient.getInstance().create(APIService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);

        back = view.findViewById(R.id.back);
        nextBtn = view.findViewById(R.id.nextBtn);

        phoneNumberLayout = view.findViewById(R.id.phone_number_layout);
        codeVerificationLayout = view.findViewById(R.id.code_verification_layout);

        mPhoneNumber = view.findViewById(R.id.phoneNumberEditText);
        mVerficationCode = view.findViewById(R.id.verificationCodeEditText);
        phoneNumberInputLayout = view.findViewById(R.id.phoneNumberInputLayout);
        verificationCodeInputLayout = view.findViewById(R.id.verificationCodeInputLayout);

        phoneCodeRelativeLayout = view.findViewById(R.id.phoneCodeRelativeLayout);
        phoneCodeTextView = view.findViewById(R.id.phoneCodeTextView);
        flagImageView = view.findViewById(R.id.flagImageView);

        resendCodeTextView = view.findViewById(R.id.resendCodeTextView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back.setOnClickListener(view1 -> getActivity().onBackPressed());
        nextBtn.setOnClickListener(view1 -> {
            // The Next button serves both steps; whether the phone layout is visible decides if
            // this click requests a code or submits one.
            if(phoneNumberLayout.getVisibility() == View.VISIBLE) {
                boolean isValidPhoneNumber = isPhoneNumberValid();
                if(isValidPhoneNumber) {
                    // Without READ_SMS it is asked for first, and the code is sent on the answer.
                    if(isSmsPermissionGranted()) {
                        sendVerificationCode(sendCodeObserver);
                    } else {
                        requestReadAndSendSmsPermission();
                    }
                }
            } else {
                validateVerificationCode();
            }
        });
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears any earlier error as soon as the text changes, so an old message does not
                // stay under a corrected number.
                phoneNumberInputLayout.setError(null);
                phoneNumberInputLayout.setErrorEnabled(false);
            }
        });
        mVerficationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same error reset for the code field.
                verificationCodeInputLayout.setError(null);
                verificationCodeInputLayout.setErrorEnabled(false);
            }
        });

        phoneCodeRelativeLayout.setOnClickListener(view1 -> showCountryPicker());
        resendCodeTextView.setOnClickListener(view1 -> {
            sendVerificationCode(resendCodeObserver);
        });

        // The country is set before the formatter is installed so the first watcher already
        // formats for that region; an empty value falls back to "GH" in
        // configCountryPhoneCodeWithCountryCode.
        countryCode = ApplicationController.getUserCountry(getContext());
        configCountryPhoneCodeWithCountryCode(countryCode);
        mPhoneNumber.requestFocus();
        updatePhoneNumberTextWatcher();
    }

    /**
     * Returns true only when libphonenumber accepts the cleaned number for countryCode, and stores
     * that cleaned number in cleanPhoneNumber as a side effect. Empty text sets the error and
     * returns false; a NumberParseException also returns false but leaves no error message on the
     * field.
     */
    private boolean isPhoneNumberValid() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        try {
            if(!phoneNumber.matches("")) {
                cleanPhoneNumber = ApplicationController.getInstance().cleanPhoneNumber(phoneNumber, countryCode);
                Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(cleanPhoneNumber, countryCode);
                boolean isValid = phoneUtil.isValidNumber(parsedNumber);
                if(!isValid) {
                    phoneNumberInputLayout.setErrorEnabled(true);
                    phoneNumberInputLayout.setError("Please enter a valid phone number");
                }
                return isValid;
            } else {
                phoneNumberInputLayout.setErrorEnabled(true);
                phoneNumberInputLayout.setError("Please enter a valid phone number");
                return false;
            }

        } catch (NumberParseException e) {

        }
        return false;
    }
    public boolean isSmsPermissionGranted() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }
    private void requestReadAndSendSmsPermission() {
        // The request goes through the fragment, so its answer arrives in this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{android.Manifest.permission.READ_SMS}, SMS_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer to this request leads to sending the code; grantResults is not read, so the
        // SMS is requested whether or not READ_SMS was granted.
        if (requestCode == SMS_PERMISSION_CODE) {
            sendVerificationCode(sendCodeObserver);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the loading dialog before subscribing, and the given observer hides it. The number is
     * cleaned again from the current, untrimmed field text, so a resend uses whatever is in the
     * field now without validating it again.
     */
    private void sendVerificationCode(SingleObserver<NetworkResponse> singleObserver) {
        showLoadingDialog();
        String phoneNumber = mPhoneNumber.getText().toString();
        cleanPhoneNumber = ApplicationController.getInstance().cleanPhoneNumber(phoneNumber, countryCode);
        Single<NetworkResponse> response = apiService.sendActivationCode("send_activation_code",
                cleanPhoneNumber, "", AppConstants.APIVERSION);
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the observers can update views directly.
        response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(singleObserver);
    }

    /**
     * An empty code only shows an error. Otherwise the FCM token (empty when none is stored), app
     * version and a new six-character device id are gathered. If a merchant is already stored it
     * is unregistered, the database and preferences are cleared, and only then is the device
     * registered; with no stored merchant it registers straight away. Both paths end in
     * verifyCodeObserver.
     */
    private void validateVerificationCode() {
        String code = mVerficationCode.getText().toString().trim();
        if(code.matches("")) {
            verificationCodeInputLayout.setErrorEnabled(true);
            verificationCodeInputLayout.setError("Please enter your verification code");
        } else {
            String fcmId = ApplicationController.getInstance().getPreferencesFor(
                    AppConstants.PROPERTY_FCM_TOKEN, "");

            String appVersion = ApplicationController.getInstance().getAppVersion();
            // A fresh random id is made on every submit, so two attempts send different device
            // ids.
            String deviceId = ApplicationController.getInstance().randomString(6);

            if(getCurrentMerchant() != null) {
                // A merchant is already stored: unregister it before registering the new one
                RealmResults<Merchant> realmResults = realm.where(Merchant.class).findAll();
                String clientId = "", phoneNumber="";
                // clientId and phoneNumber stay empty strings when the query finds no merchant,
                // and the unregister call is sent with those empty values.
                if(realmResults != null && !realmResults.isEmpty()) {
                    clientId = realmResults.get(0).getSrvrtid();
                    phoneNumber = realmResults.get(0).getPhoneNumber();
                }
                apiService.unregisterDevice("unregister_device_for_vom_notification",
                        phoneNumber, clientId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(networkResponse -> {
                            // A status of "0" counts as success here, as it does in every observer
                            // in this class; any other value, or a failed call, stops before
                            // registration.
                            if(networkResponse.getStatus().equals("0")) {
                                // deleteAll removes every object in the default Realm, not only
                                // Merchant rows. The reply may come after onPause closed the
                                // field, so the write opens its own instance.
                                Realm realm = Realm.getDefaultInstance();
                                realm.executeTransaction(realm1 -> {
                                    realm1.deleteAll();
                                });
                                realm.close();
                                // Preferences are reset after the wipe and before registering, so
                                // the new registration starts from defaults.
                                ApplicationController.getInstance().resetPreferences();
                                apiService.registerDevice("register_device_for_vom_notification",
                                        appVersion, AppConstants.APPID, fcmId, cleanPhoneNumber,
                                        code, scanRawData, scanParsedData, deviceId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(verifyCodeObserver);
                            } else {
                                ApplicationController.getInstance()
                                        .displayErrorMessage(AppConstants.DEFAULT_ERROR_MSG,
                                                getContext());
                            }
                        }, throwable -> {
                            ApplicationController.getInstance()
                                    .displayErrorMessage(AppConstants.DEFAULT_ERROR_MSG,
                                            getContext());
                        });
            } else {
                apiService.registerDevice("register_device_for_vom_notification",
                        appVersion, AppConstants.APPID, fcmId, cleanPhoneNumber,
                        code, scanRawData, scanParsedData, deviceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(verifyCodeObserver);
            }
        }
    }

    private void showCountryPicker() {
        // The listener applies the chosen country in a fixed order: code text, countryCode,
        // formatter, then flag, so the flag lookup sees the new region.
        final CountryPicker picker = CountryPicker.newInstance("Select a Phone Code");
        picker.setListener(country -> {
            phoneCodeTextView.setText(country.getIsoPhoneCode());
            countryCode = country.getCode();
            updatePhoneNumberTextWatcher();
            changeCountryFlag();
            picker.dismiss();
        });
        picker.show(getFragmentManager(), "Select a Phone Code");
    }
    /**
     * Falls back to "GH" for a null or empty code. For example "GH" gives getCountryCodeForRegion
     * 233, so the label reads "+233". Note that the picker sets the label from the country object
     * instead of using this method.
     */
    private void configCountryPhoneCodeWithCountryCode(String countryCode) {
        if(StringUtils.isEmpty(countryCode))
            countryCode = "GH";
        this.countryCode = countryCode;
        String countryCodePrefix= "+"+PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
        phoneCodeTextView.setText(countryCodePrefix);
        changeCountryFlag();
    }

    private void changeCountryFlag() {
        try {
            // Builds a drawable name from the lowercased region, for example "flag_gh". An unknown
            // name gives id 0, and getDrawable then throws NotFoundException, which clears the
            // flag. getResources throws IllegalStateException once the fragment is detached.
            int id = getResources().getIdentifier("flag_" + countryCode.toLowerCase() , "drawable", getActivity().getPackageName());
            Drawable drawable = ContextCompat.getDrawable(getContext(), id);
            flagImageView.setImageDrawable(drawable);
        } catch (Resources.NotFoundException | IllegalStateException ex) {
            flagImageView.setImageDrawable(null);
        }
    }

    private void updatePhoneNumberTextWatcher() {
        // Removing the previous watcher first stops two formatters from rewriting the same field
        // after a country change.
        if (phoneNumberFormattingTextWatcher != null) {
            mPhoneNumber.removeTextChangedListener(phoneNumberFormattingTextWatcher);
        }
        // The region-aware constructor exists only from API 21; below that, or with no region, the
        // default constructor formats according to the device locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StringUtils.isEmpty(countryCode)) {
            phoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher(countryCode);
        } else {
            phoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher();
        }
        mPhoneNumber.addTextChangedListener(phoneNumberFormattingTextWatcher);
    }
    /**
     * Runs on every resume and overwrites the phone field with the SIM line number. It returns
     * early only when READ_SMS, READ_PHONE_NUMBERS and READ_PHONE_STATE are all denied; any one of
     * them granted lets it continue.
     */
    @SuppressLint("HardwareIds")
    private void getPhoneNumber() {
        TelephonyManager tMgr =(TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_SMS) 
            != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_PHONE_NUMBERS)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try{
            String phoneNumber = tMgr.getLine1Number();
            if(phoneNumber != null) {
                // Drops the first four characters, so "abcd5551234" becomes "5551234". A value
                // shorter than four characters throws StringIndexOutOfBoundsException, which the
                // catch below turns into an empty field.
                phoneNumber = phoneNumber.substring(4);
                mPhoneNumber.setText(phoneNumber);
            } else {
                mPhoneNumber.setText("");
            }
        } catch (Exception e) {
            mPhoneNumber.setText("");
        }
    }

    /**
     * Used for the first request: on success the screen switches to the code step, otherwise the
     * server's message is shown and the phone step stays visible.
     */
    private SingleObserver<NetworkResponse> sendCodeObserver = new SingleObserver<NetworkResponse>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onSuccess(NetworkResponse response) {
            hideLoadingDialog();
            disposable.dispose();
            if(response.getStatus().equals("0")) {
                routeToCodeVerification();
            } else {
                ApplicationController.getInstance()
                        .displayErrorMessage(response.getMessage(), getContext());
            }
        }

        @Override
        public void onError(Throwable e) {
            disposable.dispose();
            hideLoadingDialog();
            ApplicationController.getInstance()
                    .displayErrorMessage(AppConstants.DEFAULT_ERROR_MSG,
                            getContext());
        }
    };

    /**
     * Used by the resend link while the code step is already showing, so success only shows the
     * server's message as a confirmation and does not change layouts.
     */
    private SingleObserver<NetworkResponse> resendCodeObserver = new SingleObserver<NetworkResponse>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onSuccess(NetworkResponse response) {
            hideLoadingDialog();
            disposable.dispose();
            if(response.getStatus().equals("0")) {
                ApplicationController.getInstance()
                        .displaySuccessMessage(response.getMessage(), getContext());
            } else {
                ApplicationController.getInstance()
                        .displayErrorMessage(response.getMessage(), getContext());
            }
        }

        @Override
        public void onError(Throwable e) {
            disposable.dispose();
            hideLoadingDialog();
            ApplicationController.getInstance()
                    .displayErrorMessage(AppConstants.DEFAULT_ERROR_MSG,
                            getContext());
        }
    };

    /**
     * Shows the loading dialog when it subscribes, because validateVerificationCode shows none
     * itself; on the unregister path the dialog therefore appears only once registerDevice is
     * subscribed.
     */
    private SingleObserver<Merchant> verifyCodeObserver = new SingleObserver<Merchant>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
            showLoadingDialog();
        }

        @Override
        public void onSuccess(Merchant merchant) {
            hideLoadingDialog();
            disposable.dispose();
            if(merchant.getStatus().equals("0")) {
                // Builds a new object and copies the fields one by one instead of storing the
                // response itself. The phone number comes from cleanPhoneNumber, not from the
                // server reply.
                Merchant copy = new Merchant();
                copy.setUsername(merchant.getUsername());
                copy.setAuth_token(merchant.getAuth_token());
                copy.setMerchant_service_srvrtid(merchant.getMerchant_service_srvrtid());
                copy.setMerchant_service_name(merchant.getMerchant_service_name());
                copy.setClienttid(merchant.getClienttid());
                copy.setSrvrtid(merchant.getSrvrtid());
                copy.setPhoneNumber(cleanPhoneNumber);
                copy.setMerchant_img_url(merchant.getMerchant_img_url());

                // The reply may come after onPause closed the field, so the write opens its own
                // instance.
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(realm1 -> {
                    realm1.copyToRealm(copy);
                });
                realm.close();

                // The merchant is stored before the routing call, so it is kept even if routing
                // later returns early or fails.
                routeToMainActivity();
            } else {
                ApplicationController.getInstance()
                        .displayErrorMessage(merchant.getMessage(), getContext());
                // A non-"0" status keeps the user on the code step with the field marked in error.
                verificationCodeInputLayout.setErrorEnabled(true);
                verificationCodeInputLayout.setError("Please enter a valid verification code");
            }
        }

        @Override
        public void onError(Throwable e) {
            disposable.dispose();
            hideLoadingDialog();
            ApplicationController.getInstance()
                    .displayErrorMessage(AppConstants.DEFAULT_ERROR_MSG,
                            getContext());
        }
    };

    private void routeToMainActivity() {
        // The preference is written before the activity check, so registration is recorded even
        // when the screen has already gone.
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_IS_QR_REGISTERED, true);
        // The user may have left the screen while the request was in flight.
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).setIsImmediateRegsiter(true);
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // The transaction carries only the custom animations; the back stack itself is
                // popped through the manager.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left,
                        R.anim.slide_from_left, R.anim.slide_to_right);
                fragmentManager.popBackStack(1, fragmentManager.getBackStackEntryCount());
                ft.commit();
            }
        } catch (Exception e) {
            // Any exception raised while popping or committing is shown to the user as a long
            // toast instead of being thrown.
            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so the receiver is active only
        // while this screen is in the foreground.
        ApplicationController.getInstance().registerSmsReciever();
        // Opened on each resume and closed in onPause. Reads go through this instance; the
        // callbacks write through their own.
        realm = Realm.getDefaultInstance();
        getPhoneNumber();
    }

    @Override
    public void onPause() {
        // Assumes onResume has already run; realm is null before the first resume.
        if(!realm.isClosed()) {
            realm.close();
        }
        ApplicationController.getInstance().unregsterSmsReciever();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Moves to the code step: it hides the phone layout, relabels the shared button and slides
     * both layouts. The button handler tells the steps apart by visibility, so this state change
     * is what routes the next click to validateVerificationCode.
     */
    public void routeToCodeVerification() {
        phoneNumberLayout.setVisibility(View.GONE);
        codeVerificationLayout.setVisibility(View.VISIBLE);
        nextBtn.setText("SUBSCRIBE");
        phoneNumberLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_left));
        codeVerificationLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right));
    }

    /**
     * The reverse of routeToCodeVerification: it restores the phone step and the "NEXT" label, so
     * the next click requests a code again.
     */
    public void routeToPhoneNumber() {
        phoneNumberLayout.setVisibility(View.VISIBLE);
        codeVerificationLayout.setVisibility(View.GONE);
        nextBtn.setText("NEXT");
        phoneNumberLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left));
        codeVerificationLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_right));
    }

    /**
     * Creates a new dialog on every call and replaces the reference, so only the most recent one
     * can be hidden. Errors, for example from a null activity, are ignored.
     */
    public void showLoadingDialog() {
        try {
            progressBarDialog = new ProgressBarDialog(getActivity());
            progressBarDialog.show();
        } catch (Exception e) {}
    }

    /**
     * Hides only the last dialog created; calling it before any dialog exists throws
     * NullPointerException, which is ignored.
     */
    public void hideLoadingDialog() {
        try{
            progressBarDialog.hide();
        } catch (Exception e) {}
    }

    /**
     * Reports the visible step as a string tag: "phoneLayout" while the phone step shows,
     * otherwise "codeLayout".
     */
    public String getCurrentView() {
        if(phoneNumberLayout.getVisibility() == View.VISIBLE)
            return "phoneLayout";
        return "codeLayout";
    }

    /**
     * Returns the first stored Merchant, or null when there is none, through the instance opened
     * in onResume.
     */
    private Merchant getCurrentMerchant() {
        // Reads through the field opened in onResume, so calling it before onResume or after
        // onPause fails.
        RealmResults<Merchant> realmResults = realm.where(Merchant.class).findAll();
        return (realmResults != null && !realmResults.isEmpty()) ? realmResults.get(0) : null;
    }
}
