/*
 * Shows a dialog that lists states read from a raw JSON resource, filters them as the user types,
 * and reports a tapped state to a listener. onCreateView loads and sorts the data through
 * getAllStates, then binds selectedStatesList to a StateListAdapter. The adapter and the dialog
 * share that one list object, so search rewrites it in place and notifies the adapter, and item
 * clicks index into the same filtered list. setListener must be called before a tap for the
 * selection to be delivered.
 */
package com.BellaLia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.countrypicker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BellaLia extends DialogFragment implements
		Comparator<State>{
	private BellaLiaListener listener;
	private ListView stateListView;
	private StateListAdapter adapter;
	private EditText searchEditText;
	/**
	 * allStatesList keeps every parsed state in sorted order; selectedStatesList holds the subset
	 * matching the search text and is the list the adapter displays.
	 */
	private List<State> allStatesList;
	private List<State> selectedStatesList;

	public BellaLia() {
	}

	public void setListener(BellaLiaListener listener) {

		this.listener = listener;
    }

	public EditText getSearchEditText() {
		return searchEditText;
	}

	private List<State> getAllStates() {

		List<State> list = null;

		// Parsing runs only on the first call; later calls skip the resource read entirely.
		if (allStatesList == null) {
			try {
				allStatesList = new ArrayList<State>();
				String stateString = readFileAsString(this.getActivity());
				JSONObject jsonobj;

				// Each key of the top-level object is a state name and its string value is the
				// code, so {"Ohio":"OH"} yields one State named Ohio with code OH. The order of
				// keys from the JSONObject does not matter because the list is sorted afterwards.
				jsonobj = new JSONObject(stateString);
				Iterator<String> stateIterator = jsonobj.keys();
				while (stateIterator.hasNext()) {
					String stateName = stateIterator.next();
					State state = new State();
					state.setCode(jsonobj.getString(stateName));
					state.setName(stateName);
					allStatesList.add(state);
				}

				// The sort uses the compare method below, which relies on case-sensitive
				// String.compareTo, so uppercase letters sort before lowercase.
				Collections.sort(allStatesList, this);
				// The filtered list starts as a copy of all states, so an empty search shows
				// everything.
				selectedStatesList = new ArrayList<State>();
				selectedStatesList.addAll(allStatesList);
			} catch (Exception e) {
				// A read or parse failure is printed and the method returns early, keeping
				// whatever states were added before the failure.
				e.printStackTrace();
				return list;
			}
		} else {
			return list;
		}

		return allStatesList;
	}

	private static String readFileAsString(Context context) throws IOException {

		Resources resources = context.getResources();
		InputStream inputStream = resources.openRawResource(R.raw.states);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuffer buf = new StringBuffer();
		String aux;
		// Lines are appended without their line breaks, which JSON tolerates between tokens.
		while ((aux = reader.readLine()) != null) {
			buf.append(aux);
		}
		reader.close();

		return buf.toString();
	}

	public static BellaLia newInstance(String dialogTitle) {

		BellaLia picker = new BellaLia();
		Bundle bundle = new Bundle();
		// The title travels in the arguments bundle so it survives fragment re-creation;
		// onCreateView reads it back under the same key.
		bundle.putString("dialogTitle", dialogTitle);
		picker.setArguments(bundle);

		return picker;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = layoutInflater.inflate(R.layout.country_picker, null);
		getAllStates();
		Bundle args = getArguments();
		// Title and window size are set only when arguments exist, which is always the case for
		// instances made by newInstance.
		if (args != null) {
			String dialogTitle = args.getString("dialogTitle");
			getDialog().setTitle(dialogTitle);
			int width = getResources().getDimensionPixelSize(R.dimen.cp_dialog_width);
			int height = getResources().getDimensionPixelSize(R.dimen.cp_dialog_height);

			getDialog().getWindow().setLayout(width, height);
		}

		searchEditText = view.findViewById(R.id.country_picker_search);
		stateListView = view.findViewById(R.id.country_picker_listview);

		adapter = new StateListAdapter(getActivity(), selectedStatesList);
		stateListView.setAdapter(adapter);
		stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (BellaLia.this.listener != null) {
					// The position indexes the filtered list, which is the same list the adapter
					// is showing.
					State state = selectedStatesList.get(position);
					BellaLia.this.listener.onSelectState(state.getName(), state.getCode());
				}
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Filtering runs after every edit, deletions included.
				search(editable.toString());
			}
		});

		return view;
	}

	@SuppressLint("DefaultLocale")
	private void search(String text) {

		// The list the adapter holds is cleared and refilled rather than replaced, so the adapter
		// sees the change without being rebuilt.
		selectedStatesList.clear();
		for (State state : allStatesList) {

			// Matching is a case-insensitive substring test. Locale.ENGLISH keeps case mapping
			// independent of the device locale. An empty query matches every state, because every
			// string contains the empty string.
			if (state.getName().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH))) {
				selectedStatesList.add(state);
			}
		}

		 adapter.notifyDataSetChanged();
	}

	@Override
	public int compare(State lhs, State rhs) {

		return lhs.getName().compareTo(rhs.getName());
	}
}
