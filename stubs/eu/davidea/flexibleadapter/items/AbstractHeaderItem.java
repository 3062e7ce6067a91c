/*
 * Replacement for FlexibleAdapter's AbstractHeaderItem (eu.davidea; see IFlexible): the header
 * that the adapter shows once before the first item of its section.
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractHeaderItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {
}
