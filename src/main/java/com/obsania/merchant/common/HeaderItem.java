/*
 * Header row for a FlexibleAdapter list that shows a single title string and compares equal to
 * another header with the same title.
 */
package com.obsania.merchant.common;

import android.view.View;
import android.widget.TextView;

import com.obsania.merchant.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class HeaderItem extends AbstractHeaderItem<HeaderItem.HeaderViewHolder> {
    public String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof HeaderItem) {
            HeaderItem inItem = (HeaderItem) o;
            return this.title.equals(inItem.title);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderItem.HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderItem.HeaderViewHolder holder, int position, List payloads) {
        holder.headerNameTextView.setText(title);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.header_item;
    }

    class HeaderViewHolder extends FlexibleViewHolder {

        TextView headerNameTextView;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The third argument is the sticky-header flag of FlexibleViewHolder, set so this
            // holder can serve as a sticky header.
            super(view, adapter, true);
            headerNameTextView = view.findViewById(R.id.headerNameTextView);
        }
    }
}
