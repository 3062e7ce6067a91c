/*
 * A screen that scans a QR code with the device camera and hands a valid code on to the
 * subscription flow. After the views are bound, the scanner decodes continuously. The first
 * decoded code shows a progress dialog, pauses the camera and parses the text with QrCodeParser
 * into JSON. If the JSON holds qrCodeData, that object, tagged with type "1", is passed with the
 * raw text to SubscribeFragment. Otherwise an error dialog appears, and its OK button resumes
 * scanning. onResume and onPause start and stop the camera along with the fragment, and a flash
 * button toggles the torch.
 */
package com.obsania.merchant.views.scan;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obsania.merchant.AppConstants;
import com.obsania.merchant.R;
import com.obsania.merchant.common.ExpAlertDialog;
import com.obsania.merchant.common.ProgressBarDialog;
import com.obsania.merchant.controller.ApplicationController;
import com.obsania.merchant.views.subscribe.SubscribeFragment;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.pelvinex.mvisa.tlvparser.QrCodeParser;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ScanFragment extends Fragment {

    private ImageButton backBtn;
    private ImageView flashBtn;
    /**
     * Tracked locally, starting off; it flips only through toggleFlash, and the icon follows it.
     */
    private boolean isFlashOn = false;
    private DecoratedBarcodeView barcodeScannerView;

    /**
     * Replaced on each showLoadingDialog, so hideLoadingDialog only acts on the most recent
     * dialog.
     */
    private ProgressBarDialog progressBarDialog;
    /**
     * scannedInfo ends as the JSON sent to the subscribe screen, or "" after a rejected code;
     * error_message keeps the full parse result of a rejected code.
     */
    private String scannedInfo, error_message;

    public ScanFragment() {

    }

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View vw = inflater.inflate(R.layout.fragment_scan, container, false);

        barcodeScannerView = vw.findViewById(R.id.zxing_barcode_scanner);
        flashBtn = vw.findViewById(R.id.toggle_flash);
        backBtn = vw.findViewById(R.id.back);
        return vw;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checks for flash hardware on each tap and shows a message instead of toggling when there
        // is none.
        flashBtn.setOnClickListener(v -> {
            if(!hasFlash()) {
                ApplicationController.getInstance().displayErrorMessage("Your device currently does not support flashlight", getContext());
            } else {
                toggleFlash();
            }
        });
        backBtn.setOnClickListener(v -> getActivity().onBackPressed());
        // Registers the decode callback once the scanner view exists; onResume then starts the
        // camera.
        startDecode();
    }

    /**
     * CHECKS TO SEE IF FLASH LIGHT HARDWARE IS AVAILABLE ON THE DEVICE
     */
    private Boolean hasFlash() {
        // Asks the package manager for the camera flash feature; getContext needs the fragment to
        // be attached.
        return getContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    /**
     * HANDLES THE FLASH BTN LOGIC
     */
    private void toggleFlash() {
        // Each call switches the torch and swaps the button image to match the new state.
        if(!isFlashOn){
            barcodeScannerView.setTorchOn();
            isFlashOn = true;
            flashBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.flash_on, null));
        } else {
            barcodeScannerView.setTorchOff();
            isFlashOn = false;
            flashBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.flash_off, null));
        }
    }

    /**
     * INITIALIZES THE BARCODE SCANNER AND WAIT TO DECODE SOME DATA
     */
    private void startDecode() {
        // The callback stays registered across pause and resume, so resuming the view restarts
        // decoding with no need to call this again.
        barcodeScannerView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                showLoadingDialog();
                // decodeContinuous fires on each decoded frame. Pausing here stops further
                // callbacks, so one code leads to one parse and one dialog. Scanning restarts from
                // an error dialog's OK or from onResume.
                barcodeScannerView.pause();
                // Passes the string form of the decode result, the scanned text, to the parser.
                analyseQRData(result.toString());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    /**
     * PARSES THE QR CODE DATA AND ROUTES TO SUBSCRIPTION, OR SHOWS AN ERROR IF IT IS INVALID
     */
    public void analyseQRData(String data) {
        try {
            QrCodeParser qrCodeParser = new QrCodeParser();
            String parsedResult = qrCodeParser.parseQrDataAsJson(data);
            scannedInfo = parsedResult;
            JSONObject parsedJson = new JSONObject(parsedResult);
            // A qrCodeData key marks a code the parser accepted; otherwise qrErrors is expected.
            if(parsedJson.has("qrCodeData")) {
                JSONObject qrCodeData = parsedJson.getJSONObject("qrCodeData");
                // Adds type "1" before serialising, so the JSON handed on includes it.
                qrCodeData.put("type","1");
                scannedInfo = qrCodeData.toString();
                routeToPhoneActivity(data, scannedInfo);
            } else {
                // Rejected code: the user sees a fixed message, while the parser's error details
                // stay in error_message.
                scannedInfo = "";
                parsedJson.put("type", "1");
                error_message = parsedJson.toString();
                // Reads the first qrErrors entry; a missing or empty array throws a JSONException,
                // which the catch below handles.
                JSONObject errJSONObj = parsedJson.getJSONArray("qrErrors").getJSONObject(0);

                String errDesc = errJSONObj.getString("errorDescription");
                JSONObject network = new JSONObject();
                network.put("1","[" + errDesc + "]");
                displayInvalidScanError("Invalid QR Code.");
                hideLoadingDialog();
            }

        } catch (Exception e) {
            // Any parsing or JSON failure ends here with the generic message, whose OK resumes
            // scanning.
            displayInvalidScanError(null);
            hideLoadingDialog();
        }
    }

    /**
     * ROUTES TO THE SUBSCRIBE SCREEN
     */
    private void routeToPhoneActivity(String qrData, String jsonString) {
        hideLoadingDialog();
        SubscribeFragment subscribeFragment = SubscribeFragment.newInstance(qrData, jsonString);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so Back slides the scan
        // screen in from the left.
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        transaction.replace(R.id.frame_container, subscribeFragment);
        // The back-stack entry lets Back return here, and onResume then restarts the camera.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * DISPLAYS ERROR MESSAGE WHEN AN INVALID SCAN IS MADE
     */
    private void displayInvalidScanError(String message) {
        ExpAlertDialog.Builder builder = new ExpAlertDialog.Builder(getContext()).setTextTitle("SORRY");
        String body;
        // A null or empty message falls back to AppConstants.DEFAULT_ERROR_MSG.
        if (StringUtils.isEmpty(message)) {
            body = AppConstants.DEFAULT_ERROR_MSG;
        } else {
            body = message;
        }

        builder.setBody(body)
                .setPositiveButtonText("OK")
                .setOnPositiveClicked((view, dialog) -> {
                    dialog.dismiss();
                    barcodeScannerView.resume();
                })
                .setCancelable(true)
                .build()
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera each time the fragment becomes visible.
        barcodeScannerView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera when the fragment leaves the foreground.
        barcodeScannerView.pause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //Show Loading Screen
    public void showLoadingDialog() {
        // Errors while creating or showing the dialog are ignored, so a failed show does not
        // interrupt scanning.
        try {
            progressBarDialog = new ProgressBarDialog(getActivity());
            progressBarDialog.show();
        } catch (Exception ex) {

        }
    }

    //Hide Loading Screen
    public void hideLoadingDialog() {
        // If no dialog was ever created, the null reference throws here and the exception is
        // ignored.
        try {
            progressBarDialog.hide();
        } catch (Exception ex) {

        }
    }

}
