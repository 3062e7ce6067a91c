/*
 * Replacement for FlexibleAdapter's AbstractFlexibleItem (eu.davidea; see IFlexible).
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    @Override
    public boolean isSwipeable() {
        return false;
    }
}
