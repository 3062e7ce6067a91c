package com.obsania.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obsania.merchant.common.HeaderItem;
import com.obsania.merchant.model.Transaction;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /**
     * Collects each header's title in adapter order; the cast expects every header to be a
     * HeaderItem.
     */
    private static List<String> headers(FlexibleAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (Object header : adapter.getHeaderItems()) {
            titles.add(((HeaderItem) header).title);
        }
        return titles;
    }

    @Test
    public void registeredHomeListsPaymentsUnderDayHeadersAndShowsDetails() throws Exception {
        MainActivity activity = AppHost.register(AppHost.MERCHANT, "Kofi Store");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        FlexibleAdapter adapter = (FlexibleAdapter) list.getAdapter();
        // Six items are three day headers plus this merchant's three payments, T1 today, T2
        // yesterday and T3 on 5 March 2024, each on its own day.
        AppHost.waitFor(() -> adapter.getItemCount() == 6);

        assertEquals("Kofi Store", AppHost.text(activity.findViewById(R.id.apb), R.id.col_merchant_name));
        ImageView picture = activity.findViewById(R.id.merchant_image);
        // The merchant picture is not square, so a drawable whose width differs from its height
        // tells the loaded picture apart from a square placeholder.
        AppHost.waitFor(() -> picture.getDrawable() != null
                && picture.getDrawable().getIntrinsicWidth() != picture.getDrawable().getIntrinsicHeight());
        // The small name shows only once the header is collapsed.
        assertEquals(View.GONE, activity.findViewById(R.id.merchant_name).getVisibility());
        ((AppBarLayout) activity.findViewById(R.id.apb)).setExpanded(false);
        AppHost.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.merchant_name).getVisibility());
        // Headers run newest first; older days show as day, short month and year.
        assertEquals(List.of("TODAY", "YESTERDAY", "05 Mar 2024"), headers(adapter));
        assertEquals(3, Realm.getDefaultInstance().where(Transaction.class).findAll().size());
        // Position 0 is the TODAY header, so position 1 is the first payment, T1.
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Ama Mensah", AppHost.text(first, R.id.txtDescription));
        assertEquals("GHS 12.50", AppHost.text(first, R.id.txtAmount));
        assertEquals("T1", AppHost.text(first, R.id.txtMerchantService));
        assertEquals(View.VISIBLE, first.findViewById(R.id.letter_icon).getVisibility());
        first.findViewById(R.id.front_view).performClick();
        AppHost.idle();
        View details = AppHost.dialog(activity).getView();
        assertEquals("Ama Mensah", AppHost.text(details, R.id.title));
        assertTrue(AppHost.text(details, R.id.body).contains("Amount: GHS 12.50"));
        assertTrue(AppHost.text(details, R.id.body).contains("Memo: Goods"));
        // The order is TODAY, T1, YESTERDAY, T2, 05 Mar 2024, T3, so position 5 is T3, the one
        // payment with a picture; scrolling first gets its holder bound.
        list.scrollToPosition(5);
        AppHost.idle();
        View withImage = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.VISIBLE, withImage.findViewById(R.id.imgMerchantService).getVisibility());
    }

    @Test
    public void homeWithoutPaymentsShowsTheEmptyRow() throws Exception {
        MainActivity activity = AppHost.register("4222222222222", "Empty Shop");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // This merchant has no payments, so the list holds one row, recognised by its subtitle
        // view.
        AppHost.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.subtitle) != null);

        assertEquals("No history available", AppHost.text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void endlessScrollAppendsTheNextPageAndPullReloadsTheFirst() throws Exception {
        MainActivity activity = AppHost.register(AppHost.MANY_PAYMENTS_MERCHANT, "Busy Shop");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // All 25 payments of this merchant fall on one day, so 21 is one header plus a first page
        // of 20.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 21);

        list.scrollToPosition(20);
        // Reaching the last row loads the next page: one header plus all 25 payments, matching
        // Realm.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 26);
        assertEquals(25, Realm.getDefaultInstance().where(Transaction.class).findAll().size());

        // A pull starts at the top of the list.
        list.scrollToPosition(0);
        AppHost.idle();
        // SwipeRefreshLayout has no public getter for its listener, so reflection fetches it to
        // call onRefresh without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refresh_layout))).onRefresh();
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Back to the first page of 20 in both list and Realm, so a reload replaces the stored
        // payments rather than adding to them.
        assertEquals(20, Realm.getDefaultInstance().where(Transaction.class).findAll().size());
    }
}
