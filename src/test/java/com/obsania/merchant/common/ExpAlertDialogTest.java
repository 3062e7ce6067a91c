/*
 * Robolectric tests of ExpAlertDialog as built through its Builder and shown over a started
 * MainActivity. They check that each builder setting reaches its view, including the edit-text
 * length limit, the change listener and the four click callbacks. They also check timed auto-hide,
 * the cancel listener, and that a dialog's texts survive a saved instance state that has been
 * written to and read back from a Parcel.
 */
package com.obsania.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obsania.merchant.AppHost;
import com.obsania.merchant.MainActivity;
import com.obsania.merchant.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpAlertDialogTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void builderShowsItsTextsEditTextAndVerticalButtonsAndCallsBack() {
        MainActivity activity = AppHost.start();
        List<String> calls = new ArrayList<>();
        // Vertical buttons are chosen here, so the checks below read firstButton, secondButton and
        // thirdButton inside the vertical layout.
        new ExpAlertDialog.Builder(activity)
                .setTextTitle("RENAME")
                .setBody("Give the till a name")
                .setEditTextHint("Till name")
                .setErrorMsg("Too long")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setMaxLengthOfEditText(5)
                .setOnEditTextChangeListener((text, dialog) -> dialog.setErrorMsgVisibility(
                        text.length() > 3 ? View.VISIBLE : View.GONE))
                .shouldDisplayVerticalButtons(true)
                .setPositiveButtonText("SAVE")
                .setPositiveTextColor(R.color.colorAccent)
                .setOnPositiveClicked((v, dialog) -> calls.add("save " + dialog.getText()))
                .setNegativeButtonText("CANCEL")
                .setOnNegativeClicked((v, dialog) -> calls.add("cancel"))
                .setDeleteButtonText("DELETE")
                .setOnDeleteClicked((v, dialog) -> calls.add("delete"))
                .setOnQuestionMarkClicked((v, dialog) -> calls.add("help"))
                .build()
                .show();
        AppHost.idle();
        View view = AppHost.dialog(activity).getView();

        assertEquals("RENAME", AppHost.text(view, R.id.title));
        assertEquals("Give the till a name", AppHost.text(view, R.id.body));
        EditText editText = view.findViewById(R.id.editText);
        assertEquals("Till name", editText.getHint().toString());
        // With shouldDisplayVerticalButtons(true) the horizontal buttons_panel must be hidden.
        assertEquals(View.GONE, view.findViewById(R.id.buttons_panel).getVisibility());
        Button first = view.findViewById(R.id.firstButton);
        assertEquals("SAVE", first.getText().toString());
        // setPositiveTextColor takes a colour resource id, so the expected value is resolved
        // through ContextCompat.
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), first.getCurrentTextColor());
        assertEquals("DELETE", AppHost.text(view, R.id.thirdButton));

        // With setMaxLengthOfEditText(5) the seven-letter "Counter" is cut to "Count". The change
        // listener then sees 5 characters, which is more than 3, so it makes the error text
        // visible.
        editText.setText("Counter");
        assertEquals("Count", editText.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.errorTextView).getVisibility());
        assertEquals("Too long", AppHost.text(view, R.id.errorTextView));
        first.performClick();
        view.findViewById(R.id.secondButton).performClick();
        view.findViewById(R.id.thirdButton).performClick();
        view.findViewById(R.id.questionImageView).performClick();
        // The save callback reads dialog.getText() after the truncation, so it records "Count".
        // The list also proves the order in which the four clicks happened.
        assertEquals(List.of("save Count", "cancel", "delete", "help"), calls);
    }

    @Test
    public void autoHideDismissesAndCancellingCallsTheCancelListener() {
        MainActivity activity = AppHost.start();
        List<String> calls = new ArrayList<>();
        // Only a body is set, so the edit text and the vertical button panel checked next must
        // stay hidden.
        new ExpAlertDialog.Builder(activity).setBody("Saved").setAutoHide(true).setTimeToHide(1000).build().show();
        AppHost.idle();
        assertEquals(View.GONE, AppHost.dialog(activity).getView().findViewById(R.id.editText).getVisibility());
        assertEquals(View.GONE, AppHost.dialog(activity).getView().findViewById(R.id.veritical_buttons_panel).getVisibility());
        // Advancing the main looper by 2 seconds passes the 1000 ms setTimeToHide delay, so the
        // dialog is dismissed and AppHost.dialog finds none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(AppHost.dialog(activity));

        new ExpAlertDialog.Builder(activity).setBody("Leave?").setCancelable(true)
                .setOnCancelListener(dialog -> calls.add("cancelled")).build().show();
        AppHost.idle();
        // Cancelling the underlying Dialog reaches setOnCancelListener because the dialog was
        // built with setCancelable(true).
        AppHost.dialog(activity).getDialog().cancel();
        AppHost.idle();
        assertTrue(calls.contains("cancelled"));
    }

    @Test
    public void aDialogRestoredAfterTheProcessWasKilledKeepsItsTexts() {
        MainActivity activity = AppHost.start();
        new ExpAlertDialog.Builder(activity).setTextTitle("SORRY").setBody("Invalid QR Code.")
                .setPositiveButtonText("OK").build().show();
        AppHost.idle();
        Bundle saved = new Bundle();
        // Driving the activity through pause and stop before saveInstanceState follows the
        // lifecycle order in which Android saves state.
        AppHost.mainController.pause().stop().saveInstanceState(saved);
        // The saved state goes through a parcel, as it does when the process is killed.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // After writing, the parcel's position is at its end, so it must be rewound to 0 before
        // readBundle can read the bundle back.
        parcel.setDataPosition(0);
        Bundle restoredState = parcel.readBundle(getClass().getClassLoader());

        // A fresh activity set up from the parcelled bundle must recreate the dialog. The
        // assertions then confirm that title and body were restored, not rebuilt from the builder.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(restoredState).get();
        AppHost.idle();
        View view = AppHost.dialog(restored).getView();
        assertEquals("SORRY", AppHost.text(view, R.id.title));
        assertEquals("Invalid QR Code.", AppHost.text(view, R.id.body));
    }
}
