/*
 * Builds a searchable dialog of countries from the regions libphonenumber supports, sorted by
 * name, and reports the tapped one to a listener. onCreateView builds the full list once and
 * copies it into a second list that backs the adapter. Each search keystroke refills that second
 * list in place and notifies the adapter. A click casts the entry at the tapped position back to
 * Country and passes it on.
 */
package com.obsania.merchant.common.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.BellaLia.BellaLia;
import com.BellaLia.State;
import com.BellaLia.StateListAdapter;
import com.obsania.merchant.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searchable dialog of the countries libphonenumber knows, named in the device's language and
 * sorted by name. A row shows the country's flag drawable (flag_ plus the lower-case region) when
 * the app has one.
 */
public class CountryPicker extends DialogFragment {

    /**
     * May be null. Taps are then ignored until setListener is called.
     */
    private CountryPickerListener listener;
    /**
     * Every country, sorted. Refilled on each onCreateView and never filtered.
     */
    private final List<State> allCountries = new ArrayList<>();
    /**
     * The list the adapter and the click handler both read. search replaces its contents without
     * replacing the list, so positions always match the rows shown.
     */
    private final List<State> selectedCountries = new ArrayList<>();
    private StateListAdapter adapter;

    /**
     * The title goes into the arguments bundle rather than a field, so it is still there when the
     * fragment is rebuilt.
     */
    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker, null);
        getDialog().setTitle(getArguments().getString("dialogTitle"));
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.cp_dialog_width),
                getResources().getDimensionPixelSize(R.dimen.cp_dialog_height));

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Cleared first because onCreateView can run again on the same fragment, which would
        // otherwise add every region twice.
        allCountries.clear();
        for (String region : phoneUtil.getSupportedRegions()) {
            Country country = new Country();
            country.setCode(region);
            // The name comes from the device's default locale, so both the order and the search
            // text follow the device language.
            country.setName(new Locale("", region).getDisplayCountry());
            // Built as "+" plus the region's calling-code integer.
            country.setIsoPhoneCode("+" + phoneUtil.getCountryCodeForRegion(region));
            allCountries.add(country);
        }
        // BellaLia is also the comparator that orders states by name.
        allCountries.sort(new BellaLia());
        selectedCountries.clear();
        // Starts as a copy of the full list, so an empty search box shows every country.
        selectedCountries.addAll(allCountries);

        adapter = new StateListAdapter(getActivity(), selectedCountries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Region "GH" looks up "flag_gh". getIdentifier returns 0 when no such drawable
                // exists, and the icon is then left as the layout has it.
                int flag = getResources().getIdentifier("flag_" + selectedCountries.get(position).getCode()
                        .toLowerCase(Locale.ENGLISH), "drawable", getActivity().getPackageName());
                if (flag != 0) {
                    ImageView icon = row.findViewById(R.id.row_icon);
                    icon.setImageResource(flag);
                    icon.setVisibility(View.VISIBLE);
                }
                return row;
            }
        };
        ListView countryListView = view.findViewById(R.id.country_picker_listview);
        countryListView.setAdapter(adapter);
        countryListView.setOnItemClickListener((parent, row, position, id) -> {
            if (listener != null) {
                // The cast holds because only Country objects are ever added to allCountries.
                listener.onSelectCountry((Country) selectedCountries.get(position));
            }
        });

        EditText searchEditText = view.findViewById(R.id.country_picker_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters again on every edit, including when the box is cleared.
                search(editable.toString());
            }
        });
        return view;
    }

    /**
     * Case-insensitive substring match on the display name. For example, "GHA" and "gha" both keep
     * "Ghana". Empty text keeps every country, because contains("") is true.
     */
    private void search(String text) {
        selectedCountries.clear();
        for (State country : allCountries) {
            if (country.getName().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH))) {
                selectedCountries.add(country);
            }
        }
        // Without this call the ListView would keep showing the old rows against the new list
        // contents.
        adapter.notifyDataSetChanged();
    }
}
