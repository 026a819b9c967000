/*
 * Shows a list of States in a list or dropdown view, one row per state with its name, and narrows
 * the list as the user types. The constructor keeps the same list twice: statesFilterList is the
 * full source, and statesList is what is shown. getCount, getItem and getView all read statesList.
 * The StateFilter returned by getFilter searches statesFilterList, and its publishResults replaces
 * statesList with the matches before notifying the view.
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

import androidx.annotation.NonNull;

import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.States;

import java.util.ArrayList;
import java.util.List;

public class StatesAdapter extends ArrayAdapter<States> implements Filterable {

   private Context context;
   private List<States> statesList;
   /**
    * Never reassigned after construction, so every filter pass searches the full set and clearing
    * the query brings every state back.
    */
   private List<States> statesFilterList;
   private StateFilter stateFilter;

    public StatesAdapter(Context context, List<States> stateList) {
        super(context, R.layout.element_state_city_row, R.id.tv_txt, stateList);
        this.statesList = stateList;
        this.statesFilterList = stateList;
        this.context = context;
    }

    /**
     * Inflates a new row on each call and fills tv_txt from statesList. After filtering, position
     * indexes into the matches, not into the full list.
     */
    @NonNull
    @Override
    public View getView(@NonNull int position,  View convertedView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        convertedView = inflater.inflate(R.layout.element_state_city_row, parent, false);

        TextView stateTxt = convertedView.findViewById(R.id.tv_txt);
        stateTxt.setText(statesList.get(position).name);
        return convertedView;
    }

    public int getCount(){
        if(statesList == null){
            return 0;
        }
        return statesList.size();
    }

    public States getItem(int position){
        return statesList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and reused for every later call.
        if(stateFilter == null)
            stateFilter = new StateFilter(context);
        return stateFilter;
    }

   private class StateFilter extends Filter {

        Context mContext;

        public StateFilter(Context context) {
            mContext = context;
        }

       @Override
       protected FilterResults performFiltering(CharSequence constraint) {
           // Runs on the Filter's worker thread. Both sides are lowercased and trimmed, then
           // tested for containment: a constraint of " KER " becomes "ker", which matches "Kerala"
           // but not "Karnataka".
           FilterResults results = new FilterResults();

           if(statesList == null){
               statesList = new ArrayList<States>();
           } if (constraint != null && constraint.length() > 0) {

               List<States> filterList = new ArrayList<States>();

               for (int i = 0; i < statesFilterList.size(); i++) {
                   if (statesFilterList.get(i).name.toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())) {
                       filterList.add(statesFilterList.get(i));
                   }
               }
               results.count = filterList.size();
               results.values = filterList;
           } else {
               results.count = statesFilterList.size();
               results.values = statesFilterList;
           }
           return results;
       }

       @Override
       protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
           // Runs on the UI thread. A count of zero invalidates the view instead of only
           // refreshing it.
           statesList = (ArrayList<States>) filterResults.values;
           if (filterResults.count > 0) {
               notifyDataSetChanged();
           } else {
               notifyDataSetInvalidated();
           }
       }
   }
}
