/*
 * Replacement for FlexibleAdapter's FlexibleViewHolder (eu.davidea; see IFlexible): hands a click
 * on its row to the adapter's OnItemClickListener. Swipe views and sticky headers are looks it
 * does not draw.
 */
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder {

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        view.setOnClickListener(v -> adapter.onItemClick(v, getAdapterPosition()));
    }

    public View getFrontView() {
        return itemView;
    }

    public View getRearLeftView() {
        return null;
    }

    public View getRearRightView() {
        return null;
    }
}
