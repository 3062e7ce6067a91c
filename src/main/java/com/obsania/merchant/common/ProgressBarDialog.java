package com.obsania.merchant.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.obsania.merchant.R;

/**
 * Loading dialog: a progress bar over the screen that the user cannot cancel.
 */
public class ProgressBarDialog extends Dialog {

    public ProgressBarDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.progress_dialog);
        setCancelable(false);
    }

    /**
     * Callers make a new dialog for each load, so hiding one also dismisses it.
     */
    @Override
    public void hide() {
        dismiss();
    }
}
