/*
 * Shows a configurable alert dialog as a support-library DialogFragment. The nested Builder
 * collects texts, colour resource ids, flags and callbacks, and Builder.show() hands it to a fresh
 * fragment. onViewCreated later reads that builder to fill in, hide or wire each view of the
 * inflated layout. The builder is kept across configuration changes by instance retention, and it
 * is also written into the saved state as a Parcelable. Only strings, ints and flags go into the
 * parcel, so a builder rebuilt from saved state has no callbacks and no context. Button and cancel
 * callbacks get the fragment itself so they can read getText() or dismiss it.
 */
package com.obsania.merchant.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsania.merchant.R;

public class ExpAlertDialog extends DialogFragment {

    /**
     * Set by the private show(...) before the fragment is added, or restored in onCreate; when
     * null, onViewCreated leaves the layout as inflated.
     */
    private Builder builder;
    private TextView title, body, errorTextView;
    private Button positive, negative, first, second, third;
    private CardView cardView;
    private LinearLayout buttonsPanel, verticalButtonsPanel;
    private EditText editText;
    /**
     * Only feeds the early setCancelable call in onCreate; onViewCreated later replaces it with
     * the builder's value.
     */
    private Boolean isCancelable = true;
    private ImageView questionImageView;

    public static final String TAG = ExpAlertDialog.class.getSimpleName();
    private static ExpAlertDialog instance = new ExpAlertDialog();
    /**
     * Returns a new fragment on every call, so each Builder.show() displays its own dialog instead
     * of reusing an earlier one.
     */
    public static ExpAlertDialog getInstance() {return new ExpAlertDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.setCancelable(isCancelable);
        // Only falls back to the parceled builder when the retained field is empty, for example
        // after the process was recreated; the restored copy carries no listeners.
        if(savedInstanceState != null && builder == null)
            builder = savedInstanceState.getParcelable(Builder.class.getSimpleName());
        // Retaining the instance keeps the builder field, callbacks included, alive across
        // rotation, which the parcel alone could not do.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key is the Builder class's simple name, the same key onCreate reads back.
        if(builder != null)
            outState.putParcelable(Builder.class.getSimpleName(), builder);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);

        // A transparent window background leaves only the card view's own background and shape
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must run before the window's content is set, which DialogFragment does
        // after onCreateView, so it belongs here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view into the
        // dialog itself.
        return inflater.inflate(R.layout.alert_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view field is null until initViews runs, so it must come before any use of the
        // builder below.
        initViews(view);

        if(builder != null)
        {
            // A null title or body hides its view entirely rather than leaving an empty gap.
            if(builder.getTextTitle() != null)
                title.setText(builder.getTextTitle());
            else
                title.setVisibility(View.GONE);

            // Colour values are resource ids resolved through ContextCompat.getColor; 0 means
            // unset and keeps the layout's colour.
            if(builder.getTitleColor() != 0)
                title.setTextColor(ContextCompat.getColor(getActivity(), builder.getTitleColor()));

            if(builder.getBody() != null)
                body.setText(builder.getBody());
            else
                body.setVisibility(View.GONE);
            // The error line always starts hidden; callers reveal it later through
            // setErrorMsgVisibility.
            errorTextView.setVisibility(View.GONE);

            // A non-null hint is what enables the input field; without it the field and its text,
            // filters and listener are never set up.
            if(builder.getEditTextHint() != null)
            {
                editText.setHint(builder.getEditTextHint());
                // Focus goes to the field at once so typing can start without a tap.
                editText.requestFocus();

                if(builder.getErrorMsg() != null)
                    errorTextView.setText(builder.getErrorMsg());
                // 0 keeps the layout's input type; any other value is passed straight to
                // EditText.setInputType.
                if(builder.getInputType() != 0)
                    editText.setInputType(builder.getInputType());
                if(builder.getText() != null)
                    editText.setText(builder.getText());
                // The watcher is added after setText above, so the initial text does not trigger
                // the callback.
                if(builder.getOnEditTextChangeListener() != null)
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Runs after each edit with the whole current text and this dialog,
                            // letting the caller validate and toggle the error line.
                            builder.getOnEditTextChangeListener().OnEditTextChange(s.toString(), ExpAlertDialog.this);
                        }
                    });
                // setFilters replaces any filters from the layout; a maximum of 4 keeps at most 4
                // characters, while 0 or less sets no limit.
                if(builder.getMaxLengthOfEditText() > 0)
                    editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(builder.getMaxLengthOfEditText())});
            }
            else
            {
                editText.setVisibility(View.GONE);
            }


            if(builder.getBodyColor() != 0)
                body.setTextColor(ContextCompat.getColor(getActivity(), builder.getBodyColor()));

            // The positive button stays visible whenever it has text, even with no click listener,
            // in which case a tap does nothing here.
            if(builder.getPositiveButtonText() != null)
            {
                positive.setText(builder.getPositiveButtonText());

                if(builder.getPositiveTextColor() != 0)
                    positive.setTextColor(ContextCompat.getColor(getActivity(), builder.getPositiveTextColor()));

                // The callback does not dismiss the dialog; the listener must call dismiss() on
                // the dialog it receives.
                if(builder.getOnPositiveClicked() != null)
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.getOnPositiveClicked().OnClick(v, ExpAlertDialog.this);
                        }
                    });

                if(builder.getPositiveBgColor() != 0)
                    positive.setBackgroundColor(ContextCompat.getColor(getActivity(), builder.getPositiveBgColor()));
            }
            else
                positive.setVisibility(View.GONE);

            // Visibility is set explicitly here, unlike the positive button, so the button shows
            // even if the layout hides it by default.
            if(builder.getNegativeButtonText() != null)
            {
                negative.setVisibility(View.VISIBLE);
                negative.setText(builder.getNegativeButtonText());

                if(builder.getNegativeColor() != 0)
                    negative.setTextColor(ContextCompat.getColor(getActivity(), builder.getNegativeColor()));

                if(builder.getOnNegativeClicked() != null)
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.getOnNegativeClicked().OnClick(v, ExpAlertDialog.this);

                        }
                    });

                if(builder.getNegativeBgColor() != 0)
                    negative.setBackgroundColor(ContextCompat.getColor(getActivity(), builder.getNegativeBgColor()));
            }
            else
                negative.setVisibility(View.GONE);

            if(builder.getBackgroundColor() != 0)
                cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), builder.getBackgroundColor()));

            // Auto-hide defaults to 10000 ms; setTimeToHide(3000) shortens it to 3 s, while a time
            // of 0 keeps the 10 s default.
            if(builder.isAutoHide())
            {
                int timeToHide = 10000;
                if(builder.getTimeToHide() != 0)
                    timeToHide = builder.getTimeToHide();

                // A Handler created here binds to the main thread's looper, since onViewCreated
                // runs there, so dismiss() is called on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check skips dismiss() when the fragment was already removed or
                        // detached before the delay ran out.
                        if(isAdded() && getActivity() != null)
                            dismiss();
                    }
                }, timeToHide);
            }

            // Applies the builder's cancelable flag, replacing the default set in onCreate.
            setCancelable(builder.getCancelable());

            // The question-mark icon is shown only when a callback for it exists.
            if(builder.getOnQuestionMarkClicked() != null)
            {
                questionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.getOnQuestionMarkClicked().OnClick(v, ExpAlertDialog.this);
                    }
                });
            }
            else
            {
                questionImageView.setVisibility(View.GONE);
            }

            // The horizontal panel is the default; the vertical panel replaces it only when the
            // builder asks for it.
            verticalButtonsPanel.setVisibility(View.GONE);
            buttonsPanel.setVisibility(View.VISIBLE);

            // In vertical mode each button's presence depends on its listener, not its text; a
            // null text keeps the layout's default label.
            if(builder.getDisplayVerticalButtons())
            {
                verticalButtonsPanel.setVisibility(View.VISIBLE);
                buttonsPanel.setVisibility(View.GONE);

                // The first vertical button reuses the positive text, colour and callback, but not
                // the positive background colour.
                if(builder.getOnPositiveClicked() != null)
                {
                    if(builder.getPositiveTextColor() != 0)
                        first.setTextColor(ContextCompat.getColor(getActivity(), builder.getPositiveTextColor()));

                    if(builder.getPositiveButtonText() != null)
                        first.setText(builder.getPositiveButtonText());

                    first.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.getOnPositiveClicked().OnClick(v, ExpAlertDialog.this);
                        }
                    });
                }
                else
                    first.setVisibility(View.GONE);

                // The second vertical button mirrors the negative settings in the same way.
                if(builder.getOnNegativeClicked() != null)
                {
                    if(builder.getNegativeColor() != 0)
                        second.setTextColor(ContextCompat.getColor(getActivity(), builder.getNegativeColor()));

                    if(builder.getNegativeButtonText() != null)
                        second.setText(builder.getNegativeButtonText());

                    second.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.getOnNegativeClicked().OnClick(v, ExpAlertDialog.this);
                        }
                    });
                }
                else
                    second.setVisibility(View.GONE);

                // The third button exists only in vertical mode and is driven by the delete
                // callback, text and colour.
                if(builder.getOnDeleteClicked() != null)
                {
                    third.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.getOnDeleteClicked().OnClick(v, ExpAlertDialog.this);
                        }
                    });

                    if(builder.getDeleteButtonText() != null)
                        third.setText(builder.getDeleteButtonText());

                    if(builder.getDeleteColor() != 0)
                        third.setTextColor(ContextCompat.getColor(getActivity(), builder.getDeleteColor()));
                }
                else
                    third.setVisibility(View.GONE);
            }
        }
    }

    public String getText()
    {
        // Returns an empty string before the view exists; otherwise the current field content,
        // even when the field is hidden.
        return editText != null ? editText.getText().toString() : "";
    }

    public void setErrorMsgVisibility(int visibility)
    {
        // Only valid after onViewCreated, since errorTextView is assigned in initViews; pass
        // View.VISIBLE or View.GONE.
        errorTextView.setVisibility(visibility);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Runs when the dialog is cancelled by back or outside touch, not when dismiss() is called
        // directly.
        if(builder != null && builder.getOnCancelListener() != null)
            builder.getOnCancelListener().OnCancel(this);
    }

    public enum PanelGravity
    {
        LEFT, RIGHT, CENTER
    }

    /**
     * Looks up every view by id in the inflated alert layout; each id must exist there for the
     * setup in onViewCreated to work.
     */
    private void initViews(View view)
    {
        cardView = view.findViewById(R.id.card_view);
        title = view.findViewById(R.id.title);
        body = view.findViewById(R.id.body);
        positive = view.findViewById(R.id.positive);
        negative = view.findViewById(R.id.negative);
        buttonsPanel = view.findViewById(R.id.buttons_panel);
        editText = view.findViewById(R.id.editText);
        errorTextView = view.findViewById(R.id.errorTextView);
        first = view.findViewById(R.id.firstButton);
        second = view.findViewById(R.id.secondButton);
        third = view.findViewById(R.id.thirdButton);
        verticalButtonsPanel = view.findViewById(R.id.veritical_buttons_panel);
        questionImageView = view.findViewById(R.id.questionImageView);
    }

    /**
     * Called after every text change with the full text and the dialog.
     */
    public interface OnEditTextChangeListener
    {
        void OnEditTextChange(String text, ExpAlertDialog dialog);
    }

    /**
     * Also used as the type of the question-mark callback.
     */
    public interface OnPositiveClicked
    {
        void OnClick(View v, ExpAlertDialog dialog);
    }

    /**
     * Also used as the type of the delete-button callback.
     */
    public interface OnNegativeClicked
    {
        void OnClick(View v, ExpAlertDialog dialog);
    }

    public interface OnCancelListener
    {
        void OnCancel(ExpAlertDialog dialog);
    }

    /**
     * Stores the builder before showing so onViewCreated finds it; the activity must be an
     * AppCompatActivity or the cast throws ClassCastException.
     */
    private Dialog show (android.app.Activity activity,  Builder builder)
    {
        this.builder = builder;
        // The isAdded guard avoids adding the same fragment twice; a null activity shows nothing.
        if(!this.isAdded() && activity != null)
            show(((AppCompatActivity) activity).getSupportFragmentManager(), ExpAlertDialog.TAG);

        // show() commits its fragment transaction asynchronously, so the returned Dialog may still
        // be null at this point.
        return getDialog();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignored) {
            // Ignored when the fragment manager has already saved its state.
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * Fluent setters return the same builder; it is also Parcelable so it can be stored in the
     * fragment's saved state.
     */
    public static class Builder implements Parcelable{

        private Context context;
        private String textTitle, textSubTitle, body, errorMsg, editTextHint, text, positiveButtonText, negativeButtonText, deleteButtonText;
        private int titleColor, backgroundColor, negativeColor, positiveBgColor, negativeBgColor, deleteColor,  subtitleColor, bodyColor, positiveTextColor, inputType, maxLengthOfEditText, timeToHide;
        /**
         * Boxed Booleans that default to cancelable and to the horizontal button panel.
         */
        private Boolean isCancelable = true, displayVerticalButtons = false;
        private OnPositiveClicked onPositiveClicked, onQuestionMarkClicked;
        private OnNegativeClicked onNegativeClicked, onDeleteClicked;
        private OnEditTextChangeListener onEditTextChangeListener;
        private OnCancelListener onCancelListener;
        private boolean autoHide;
        private PanelGravity buttonsGravity;

        /**
         * Required by Parcelable so getParcelable in onCreate can rebuild a Builder from the
         * Bundle.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        public int getTimeToHide() {
            return timeToHide;
        }

        /**
         * Delay in milliseconds, used only when auto-hide is on.
         */
        public Builder setTimeToHide(int time) {
            this.timeToHide = time;
            return this;
        }

        public OnPositiveClicked getOnQuestionMarkClicked()
        {
            return onQuestionMarkClicked;
        }

        /**
         * Takes an OnPositiveClicked callback for the question-mark icon; setting it is what makes
         * the icon visible.
         */
        public Builder setOnQuestionMarkClicked(OnPositiveClicked onClickListener)
        {
            this.onQuestionMarkClicked = onClickListener;
            return this;
        }

        public boolean isAutoHide() {
            return autoHide;
        }

        public Builder setAutoHide(boolean autoHide) {
            this.autoHide = autoHide;
            return this;
        }

        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other mixes up values. Context and callbacks are not read, so they stay null.
         */
        protected Builder(Parcel in) {
            positiveButtonText = in.readString();
            negativeButtonText = in.readString();
            deleteButtonText = in.readString();
            textTitle = in.readString();
            textSubTitle = in.readString();
            body = in.readString();
            errorMsg = in.readString();
            editTextHint = in.readString();
            text = in.readString();
            // Each flag is one byte, with any non-zero byte read as true.
            isCancelable = in.readByte() != 0x00;
            displayVerticalButtons = in.readByte() != 0x00;
            autoHide = in.readByte() != 0x00;
            timeToHide = in.readInt();
            positiveTextColor = in.readInt();
            positiveBgColor = in.readInt();
            negativeBgColor = in.readInt();
            backgroundColor = in.readInt();
            negativeColor = in.readInt();
            deleteColor = in.readInt();
            titleColor = in.readInt();
            subtitleColor = in.readInt();
            bodyColor = in.readInt();
            inputType = in.readInt();
            maxLengthOfEditText = in.readInt();
        }

        public Context getContext()
        {
            return context;
        }

        /**
         * Replaces the context used for string lookups and for Builder.show(); it must be an
         * AppCompatActivity for show() to succeed.
         */
        public Builder setActivity(Context context)
        {
            this.context = context;
            return this;
        }

        public String getTextTitle()
        {
            return textTitle;
        }

        public Builder setTextTitle(String textTitle)
        {
            this.textTitle = textTitle;
            return this;
        }

        public String getBody() {
            return body;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public String getErrorMsg()
        {
            return errorMsg;
        }

        public Builder setErrorMsg(String errorMsg)
        {
            this.errorMsg = errorMsg;
            return this;
        }

        public String getEditTextHint()
        {
            return editTextHint;
        }

        public Builder setEditTextHint(String editTextHint)
        {
            this.editTextHint = editTextHint;
            return this;
        }

        public String getText() {
            return text;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Boolean getCancelable() {
            return isCancelable;
        }

        /**
         * Switches to the vertical panel with up to three buttons, each present only if its
         * callback is set.
         */
        public Builder shouldDisplayVerticalButtons(Boolean display)
        {
            this.displayVerticalButtons = display;
            return this;
        }

        public Boolean getDisplayVerticalButtons() {
            return displayVerticalButtons;
        }

        public Builder setCancelable(Boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public int getMaxLengthOfEditText() {
            return maxLengthOfEditText;
        }

        /**
         * Values of 0 or less leave the input length unlimited.
         */
        public Builder setMaxLengthOfEditText(int maxLengthOfEditText) {
            this.maxLengthOfEditText = maxLengthOfEditText;
            return this;
        }

        public int getInputType() {
            return inputType;
        }

        /**
         * An InputType constant such as a number type; 0 keeps the layout's own type.
         */
        public Builder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public int getPositiveTextColor() {
            return positiveTextColor;
        }

        /**
         * Like the other colour setters, this takes a colour resource id, not an ARGB value.
         */
        public Builder setPositiveTextColor(int positiveTextColor) {
            this.positiveTextColor = positiveTextColor;
            return this;
        }

        public int getTitleColor()
        {
            return titleColor;
        }

        public Builder setTitleColor(int titleColor)
        {
            this.titleColor = titleColor;
            return this;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public int getNegativeColor() {
            return negativeColor;
        }

        public Builder setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public int getNegativeBgColor() {
            return negativeBgColor;
        }

        public Builder setPositiveBgColor(int positiveBgColor) {
            this.positiveBgColor = positiveBgColor;
            return this;
        }

        public int getPositiveBgColor() {
            return positiveBgColor;
        }

        public Builder setNegativeBgColor(int negativeBgColor) {
            this.negativeBgColor = negativeBgColor;
            return this;
        }

        public int getDeleteColor() {
            return deleteColor;
        }

        public Builder setDeleteColor(int deleteColor) {
            this.deleteColor = deleteColor;
            return this;
        }

        public int getBodyColor()
        {
            return bodyColor;
        }

        public Builder setBodyColor(int bodyColor)
        {
            this.bodyColor = bodyColor;
            return this;
        }

        public String getPositiveButtonText() {
            return positiveButtonText;
        }

        /**
         * Resolves the string resource at once through the stored context, so the context must
         * already be set.
         */
        public Builder setPositiveButtonText(int positiveButtonText) {
            this.positiveButtonText = context.getString(positiveButtonText);
            return this;
        }


        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public String getNegativeButtonText() {
            return negativeButtonText;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setNegativeButtonText(int negativeButtonText) {
            this.negativeButtonText = context.getString(negativeButtonText);
            return this;
        }

        public String getDeleteButtonText() {
            return deleteButtonText;
        }

        public Builder setDeleteButtonText(String deleteButtonText) {
            this.deleteButtonText = deleteButtonText;
            return this;
        }

        public OnPositiveClicked getOnPositiveClicked() {
            return onPositiveClicked;
        }

        public Builder setOnPositiveClicked(OnPositiveClicked onPositiveClicked) {
            this.onPositiveClicked = onPositiveClicked;
            return this;
        }

        public OnEditTextChangeListener getOnEditTextChangeListener()
        {
            return onEditTextChangeListener;
        }

        public Builder setOnEditTextChangeListener(OnEditTextChangeListener onEditTextChangeListener)
        {
            this.onEditTextChangeListener = onEditTextChangeListener;
            return this;
        }

        public OnNegativeClicked getOnNegativeClicked() {
            return onNegativeClicked;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked onNegativeClicked) {
            this.onNegativeClicked = onNegativeClicked;
            return this;
        }

        public OnNegativeClicked getOnDeleteClicked() {
            return onDeleteClicked;
        }

        /**
         * Takes an OnNegativeClicked callback for the third vertical button.
         */
        public Builder setOnDeleteClicked(OnNegativeClicked onDeleteClicked) {
            this.onDeleteClicked = onDeleteClicked;
            return this;
        }

        public OnCancelListener getOnCancelListener()
        {
            return onCancelListener;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener)
        {
            this.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * Casts the context to an Activity and shows a new fragment with this builder.
         */
        public Dialog show()
        {
            return getInstance().show((android.app.Activity) context, this);
        }

        @Override
        public int describeContents() {
            // Nothing in the parcel is a file descriptor, so no content flags are set.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(positiveButtonText);
            dest.writeString(negativeButtonText);
            dest.writeString(deleteButtonText);
            dest.writeString(textTitle);
            dest.writeString(textSubTitle);
            dest.writeString(body);
            dest.writeString(errorMsg);
            dest.writeString(editTextHint);
            dest.writeString(text);
            dest.writeByte((byte) (isCancelable ? 0x01 : 0x00));
            dest.writeByte((byte) (displayVerticalButtons ? 0x01 : 0x00));
            dest.writeByte((byte) (autoHide ? 0x01 : 0x00));
            dest.writeInt(timeToHide);
            dest.writeInt(positiveTextColor);
            dest.writeInt(positiveBgColor);
            dest.writeInt(negativeBgColor);
            dest.writeInt(backgroundColor);
            dest.writeInt(negativeColor);
            dest.writeInt(deleteColor);
            dest.writeInt(titleColor);
            dest.writeInt(subtitleColor);
            dest.writeInt(bodyColor);
            dest.writeInt(inputType);
            dest.writeInt(maxLengthOfEditText);
        }

        /**
         * Returns the same builder, so build() is optional before show().
         */
        public Builder build()
        {
            return this;
        }
    }
}
