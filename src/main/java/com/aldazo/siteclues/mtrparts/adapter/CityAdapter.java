/*
 * Supplies rows for a city drop-down and narrows them by typed text. The filter computes a new
 * list in performFiltering, and publishResults swaps that list into cityList. getCount, getItem
 * and getView all read cityList, so the drop-down shows only matches. A city matches when its
 * lowercased name, or any space-separated word in it, starts with the lowercased text.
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
import com.aldazo.siteclues.mtrparts.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down city adapter. Its filter narrows cityList, and the full list is kept in
 * originalCityList from the first filter pass on.
 */
public class CityAdapter  extends ArrayAdapter<City> implements Filterable {
    private List<City> cityList;
    private final Context context;
    private ArrayList<City> originalCityList;
    private CityFilter cityFilter;

    /**
     * The list is kept by reference, not copied, until the first filter pass snapshots it.
     */
    public CityAdapter(Context context, List<City> cities) {
        super(context, R.layout.element_state_city_row, R.id.tv_txt, cities);
        this.context = context;
        this.cityList = cities;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh row.
        View row = LayoutInflater.from(context).inflate(R.layout.element_state_city_row, parent, false);
        ((TextView) row.findViewById(R.id.tv_txt)).setText(cityList.get(position).cityName);
        return row;
    }

    @Override
    public int getCount() {
        return cityList == null ? 0 : cityList.size();
    }

    @Override
    public City getItem(final int position) {
        return cityList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so one filter object owns the snapshot logic.
        if (cityFilter == null)
            cityFilter = new CityFilter();
        return cityFilter;
    }


    private class CityFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The snapshot is taken only once, so later changes to the caller's list are not seen
            // by the filter.
            if (originalCityList == null) {
                synchronized (this) {
                    originalCityList = new ArrayList<>(cityList);
                }
            }

            // Example: typing "Mu" lowercases to "mu". "Navi Mumbai" fails the whole-name prefix,
            // then splits into "navi" and "mumbai", and "mumbai" matches.
            if (constraint != null && constraint.length() != 0) {
                constraint = constraint.toString().toLowerCase();
                ArrayList<City> filterList;
                synchronized (this) {
                    filterList = new ArrayList<>(originalCityList);
                }
                int count = filterList.size();
                ArrayList<City> nlist = new ArrayList<>();
                String city;

                for (int i = 0; i < count; i++) {

                    City cityModel = filterList.get(i);
                    String cityName = cityModel.cityName;
                    String filterableString = cityName.toLowerCase();

                    if (filterableString.startsWith(constraint.toString().toLowerCase())) {
                        nlist.add(cityModel);
                    } else {
                        // The constraint was already lowercased above, so this word check is
                        // case-insensitive too. The break keeps a city from being added twice.
                        for (String s : filterableString.split(" ")) {
                            city = s;
                            if (city.startsWith(constraint.toString())) {
                                nlist.add(cityModel);
                                break;
                            }
                        }
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            } else {
                // An empty or null constraint restores a copy of the full snapshot.
                ArrayList<City> filterList;
                synchronized (this) {
                    filterList = new ArrayList<>(originalCityList);
                }

                results.values = filterList;
                results.count = filterList.size();
            }

            return results;
        }

        @Override
        protected final void publishResults(final CharSequence constraint, final FilterResults results) {
            // The list reference is replaced, not edited in place.
            cityList = (ArrayList<City>) results.values;

            // Zero matches invalidates the data set, and any other count just refreshes it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
