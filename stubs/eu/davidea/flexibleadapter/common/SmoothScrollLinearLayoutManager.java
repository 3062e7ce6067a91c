/*
 * Replacement for FlexibleAdapter's SmoothScrollLinearLayoutManager (eu.davidea; see IFlexible):
 * a vertical LinearLayoutManager.
 */
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }
}
