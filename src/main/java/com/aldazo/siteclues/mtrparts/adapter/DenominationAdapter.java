/*
 * Provides a filterable drop-down of plain strings. ValueFilter keeps an explicit reference to its
 * adapter and reaches both lists through it: performFiltering works on copies of originalList, and
 * publishResults replaces denominationList. getView, getCount and getItem all read
 * denominationList, so they reflect the latest filter result. A string matches when it, or any of
 * its space-separated words, starts with the lowercased typed text.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.aldazo.siteclues.mtrparts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of denomination strings that reuses the state and city row layout. Filtering narrows
 * denominationList, and the full list is kept in originalList.
 */
public class DenominationAdapter extends ArrayAdapter<String> implements Filterable {

    private final Context mContext;
    /**
     * Package-private and replaced wholesale by the filter, so it may point to the caller's list
     * or to a filter result.
     */
    List<String> denominationList;
    private ArrayList<String> originalList;
    private ValueFilter valueFilter;

    public DenominationAdapter(Context context, List<String> list) {
        // The same list also goes to ArrayAdapter, but the overrides below read denominationList
        // instead.
        super(context, R.layout.element_state_city_row, R.id.tv_txt, list);
        this.mContext = context;
        this.denominationList = list;
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // convertView is not reused, so every call inflates a new row.
        View row = LayoutInflater.from(mContext).inflate(R.layout.element_state_city_row, parent, false);
        ((TextView) row.findViewById(R.id.tv_txt)).setText(denominationList.get(position));
        return row;
    }


    @Override
    public int getCount() {
        return denominationList == null ? 0 : denominationList.size();
    }


    @Override
    public String getItem(final int position) {
        return denominationList.get(position);
    }


    @Override
    public Filter getFilter() {
        // Created lazily once, so every later call gets the same filter.
        if (valueFilter == null)
            valueFilter = new ValueFilter(DenominationAdapter.this);
        return valueFilter;
    }


    private class ValueFilter extends Filter {
        final DenominationAdapter adapter;

        private ValueFilter(DenominationAdapter denominationAdapter) {
            adapter = denominationAdapter;
        }


        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The snapshot is taken only on the first pass. The lock is on the filter object, so
            // it serializes only code that locks this same filter.
            if (adapter.originalList == null) {
                synchronized (this) {
                    adapter.originalList = new ArrayList<>(adapter.denominationList);
                }
            }


            // Example: typing "5" against "Pack 500" fails the whole-string prefix, then the split
            // gives "pack" and "500", and "500" matches.
            if (constraint != null && constraint.length() != 0) {
                constraint = constraint.toString().toLowerCase();
                ArrayList<String> filterList;
                synchronized (this) {
                    filterList = new ArrayList<>(adapter.originalList);
                }
                int count = filterList.size();
                ArrayList<String> nlist = new ArrayList<>();
                String denominationSearch;
                for (int i = 0; i < count; i++) {
                    String denomination = filterList.get(i);
                    String filterableString = denomination.toLowerCase();
                    // The whole-string check runs first, and the break stops after the first
                    // matching word, so each string is added at most once.
                    if (filterableString.startsWith(constraint.toString().toLowerCase())) {
                        nlist.add(denomination);
                    } else {
                        for (String s : filterableString.split(" ")) {
                            denominationSearch = s;
                            if (denominationSearch.startsWith(constraint.toString())) {
                                nlist.add(denomination);
                                break;
                            }
                        }
                    }
                }
                results.values = nlist;
                results.count = nlist.size();

            } else {
                // A null or empty constraint returns a copy of the full snapshot, which undoes any
                // earlier narrowing.
                ArrayList<String> filterList;
                synchronized (this) {
                    filterList = new ArrayList<>(adapter.originalList);
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }


        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches above store an ArrayList<String> in values, so this unchecked cast
            // holds.
            adapter.denominationList = (ArrayList<String>) results.values;

            // An empty result invalidates the data set, and a non-empty one refreshes it.
            if (results.count > 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetInvalidated();
            }
        }
    }


}
