/*
 * One transaction row in a sectioned FlexibleAdapter list, grouped under a HeaderItem. On bind it
 * fills amount, name, server id and time of day from the Transaction. It shows a remote picture
 * through Picasso when the transaction has an image path, and a two-letter initials icon
 * otherwise. A tap on the front card hands the transaction back to
 * HomeFragment.displayTransactionDetails. Rows compare equal by srvrtid, so the adapter can match
 * an updated row to the old one with the same server id.
 */
package com.obsania.merchant.views.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsania.merchant.AppConstants;
import com.obsania.merchant.R;
import com.obsania.merchant.common.HeaderItem;
import com.obsania.merchant.model.Transaction;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TransactionItem extends AbstractSectionableItem<TransactionItem.TxnViewholder, HeaderItem> {

    /**
     * Public, so code holding the item can read the bound transaction directly.
     */
    public Transaction paymentTransaction;
    private Context context;
    private HomeFragment fragment;
    /**
     * Overwritten on every create and bind, so it refers to whichever holder this item touched
     * last.
     */
    private TxnViewholder txnViewholder;

    public TransactionItem(HeaderItem header, Transaction paymentTransaction, HomeFragment fragment, Context context) {
        super(header);
        this.paymentTransaction = paymentTransaction;
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * Two rows are equal when their srvrtid strings compare as 0, i.e. are identical; any other
     * object type is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TransactionItem) {
            TransactionItem p = (TransactionItem) o;
            return this.paymentTransaction.getSrvrtid().compareTo(p.paymentTransaction.getSrvrtid()) == 0;
        }
        return false;
    }

    @Override
    public TxnViewholder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        txnViewholder = new TxnViewholder(view, adapter);
        return txnViewholder ;
    }

    /**
     * The holder may be recycled from another row, so every view is set in each branch, including
     * visibility of both image views.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, TxnViewholder holder, int position, List<Object> payloads) {

        txnViewholder = holder;

        holder.txtAmount.setText(paymentTransaction.getDisplayAmount());
        holder.txtName.setText(paymentTransaction.getName());
        holder.txtSrvrtid.setText(paymentTransaction.getSrvrtid());

        // Only the time of day is shown: "... 14:07:00" becomes "2:07 PM". A date text that does
        // not match this pattern shows no time. Locale.ENGLISH keeps the AM/PM marker in English
        // on any device.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date parsedDate = null;
        try {
            parsedDate = df.parse(paymentTransaction.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        String time = parsedDate != null ? sdf.format(parsedDate) : "";

        holder.txtDate.setText(time);

        // A null or empty image path shows the letter icon and hides the picture; otherwise the
        // reverse.
        String img_url = paymentTransaction.getImg_url();
        if (img_url == null || StringUtils.isEmpty(img_url)) {
            holder.userImg.setVisibility(View.INVISIBLE);
            holder.materialLetterIcon.setVisibility(View.VISIBLE);
            // Builds the icon from the first two initials of the name, e.g. "Ann Lee" gives "AL",
            // drawn at text size 20.
            holder.materialLetterIcon.setLetter(paymentTransaction.getName());
            holder.materialLetterIcon.setInitialsNumber(2);
            holder.materialLetterIcon.setLetterSize(20);
        } else {
            holder.userImg.setVisibility(View.VISIBLE);
            holder.materialLetterIcon.setVisibility(View.INVISIBLE);
            // Joins the base image address and the relative path with one slash, e.g. base plus
            // "u/7.jpg" gives base + "/u/7.jpg".
            String url = String.format("%s/%s", AppConstants.getImageUrl(), img_url);
            // Picasso loads the image asynchronously and sets it on userImg when it arrives.
            Picasso.get()
                    .load(url)
                    .into(holder.userImg);
        }

        // Captures this item's transaction, so a tap opens the details of the row that was bound
        // last.
        holder.frontCardView.setOnClickListener(view ->
             fragment.displayTransactionDetails(paymentTransaction));
    }


    @Override
    public int getLayoutRes() {
        return R.layout.notification_row_item;
    }

    /**
     * Disables swiping, so the rear views are never revealed by a swipe gesture.
     */
    @Override
    public boolean isSwipeable() {
        return false;
    }

    /**
     * Caches the views of notification_row_item; several ids differ from their use (txtStatus
     * shows the time, txtMerchantService the srvrtid).
     */
    public class TxnViewholder extends FlexibleViewHolder {

        private TextView txtName;
        private TextView txtAmount;
        private TextView txtSrvrtid;
        private TextView txtDate;
        private ImageView userImg;
        private MaterialLetterIcon materialLetterIcon;
        RelativeLayout rightView;
        RelativeLayout frontCardView;

        public TxnViewholder(@NonNull View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);

            txtName = view.findViewById(R.id.txtDescription);
            txtAmount = view.findViewById(R.id.txtAmount);
            txtSrvrtid = view.findViewById(R.id.txtMerchantService);
            txtDate = view.findViewById(R.id.txtStatus);
            userImg = view.findViewById(R.id.imgMerchantService);
            frontCardView = itemView.findViewById(R.id.front_view);
            rightView = itemView.findViewById(R.id.rear_right_view);
            materialLetterIcon = view.findViewById(R.id.letter_icon);
        }

        /**
         * FlexibleViewHolder uses the front and rear views for swipe handling; here they map to
         * front_view and rear_right_view.
         */
        @Override
        public View getFrontView() {
            return frontCardView;
        }

        @Override
        public View getRearLeftView() {
            // No left rear view is defined, so the base class result is used.
            return super.getRearLeftView();
        }

        @Override
        public View getRearRightView() {
            return rightView;
        }
    }
}
