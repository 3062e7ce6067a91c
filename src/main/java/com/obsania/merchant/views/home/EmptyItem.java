/*
 * Placeholder row for a FlexibleAdapter list, shown where there are no transactions. Its title and
 * subtitle are picked at bind time from the isRegisteredQR flag: string resources through the
 * fragment when false, fixed English literals when true.
 */
package com.obsania.merchant.views.home;

import android.view.View;
import android.widget.TextView;

import com.obsania.merchant.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class EmptyItem extends AbstractFlexibleItem<EmptyItem.NoHistoryViewHolder> {

    private String msg_title;
    private String msg_subtitle;
    private HomeFragment mFragment;
    /**
     * Chooses which message pair bindViewHolder shows; it is set only in the constructor.
     */
    private boolean isRegisteredQR;

    public EmptyItem(HomeFragment fragment, boolean isRegisteredQR) {
        mFragment = fragment;
        this.isRegisteredQR = isRegisteredQR;
    }

    @Override
    public NoHistoryViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new NoHistoryViewHolder(view, adapter);
    }

    /**
     * Reads resources through mFragment, so the fragment must still be attached when the row
     * binds.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, NoHistoryViewHolder viewHolder, int position, List payloads) {
        if (!isRegisteredQR) {
            msg_title = mFragment.getResources().getString(R.string.no_history_recorded);
            msg_subtitle = mFragment.getResources().getString(R.string.order_history_will_appear_here);
        } else {
            msg_title = "No history available";
            msg_subtitle = "Pull down to load recent transactions";
        }

        viewHolder.title.setText(msg_title);
        viewHolder.subtitle.setText(msg_subtitle);
    }

    /**
     * Returns false for every argument, itself included, so the adapter never matches this item
     * against another.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.no_transactions_row_item;
    }

    /**
     * Holds the two text views of no_transactions_row_item, looked up once per inflated row.
     */
    class NoHistoryViewHolder extends FlexibleViewHolder {

        TextView title;
        TextView subtitle;

        public NoHistoryViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }
    }
}
