/*
 * Supplies list rows for the state picker, showing each state's name. It reads from the list
 * passed to its constructor without copying it, so callers can change that list and call
 * notifyDataSetChanged to refresh the rows.
 */
package com.BellaLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.countrypicker.R;

import java.util.List;

public class StateListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private Context context;

    List<State> states;

    public StateListAdapter(Context context, List<State> states) {

        this.context = context;
        this.states = states;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return states.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Holds a row's views so that recycled rows skip findViewById; getView stores it in the row's
     * tag.
     */
    static class Cell {

        public TextView textView;
        public ImageView imageView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cell cell = null;
        View row = convertView;
        final State state = states.get(position);
        // A null convertView means there is no row to reuse, so one is inflated and its Cell
        // created; otherwise the Cell cached in the tag is reused.
        if (convertView == null) {
            cell = new Cell();
            row = inflater.inflate(R.layout.row, null);
            cell.textView = row.findViewById(R.id.row_title);
            cell.imageView = row.findViewById(R.id.row_icon);
            row.setTag(cell);
        } else {
            cell = (Cell) row.getTag();
        }

        cell.textView.setText(state.getName());
        // The icon is hidden on every bind, whether the row is new or recycled.
        cell.imageView.setVisibility(View.GONE);

        return row;
    }
}
