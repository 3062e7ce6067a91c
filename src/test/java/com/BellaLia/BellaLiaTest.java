/*
 * Tests a BellaLia picker shown in MainActivity under Robolectric. It expects 50 states, with
 * Alabama then Alaska first, and one row after searching "oh". Tapping that row must report name
 * "Ohio" and code "OH".
 */
package com.BellaLia;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.countrypicker.R;
import com.obsania.merchant.AppHost;
import com.obsania.merchant.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BellaLiaTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void listsTheStatesSortedFiltersThemAndReportsTheTappedOne() {
        MainActivity activity = AppHost.start();
        // Two slots filled by the listener so the test can read them after the click.
        String[] picked = new String[2];
        BellaLia picker = BellaLia.newInstance("Select a state");
        picker.setListener((name, code) -> {
            picked[0] = name;
            picked[1] = code;
        });
        picker.show(activity.getSupportFragmentManager(), "states");
        // Called after each change to the view, before the list rows are read.
        AppHost.idle();
        ListView states = picker.getView().findViewById(R.id.country_picker_listview);
        assertEquals(50, states.getAdapter().getCount());
        assertEquals("Alabama", ((TextView) states.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Alaska", ((TextView) states.getChildAt(1).findViewById(R.id.row_title)).getText().toString());

        ((EditText) picker.getView().findViewById(R.id.country_picker_search)).setText("oh");
        AppHost.idle();
        assertEquals(1, states.getAdapter().getCount());
        // Clicks through the ListView so the picker's item-click listener receives position 0 of
        // the filtered list.
        states.performItemClick(states.getChildAt(0), 0, 0);

        assertEquals("Ohio", picked[0]);
        assertEquals("OH", picked[1]);
    }
}
