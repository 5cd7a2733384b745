/*
 * Adapter over station names whose filter narrows the list to names containing the typed text,
 * ignoring case. performFiltering scans the full list into a new one, and publishResults swaps
 * that into filStations and notifies the view. getCount and getItem read only filStations, so the
 * list shows the last published result.
 */
package com.sellalix.srttracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class RouteSearchAdapter extends ArrayAdapter implements Filterable
{
    private ArrayList<String> oriStations;
    private ArrayList<String> filStations;
    private ItemFilter filter = new ItemFilter();
    private int resId;
    
    public RouteSearchAdapter(Context context, int resId, ArrayList<String> objects)
    {
        super(context, resId, objects);
        // Both fields start as the same list; filtering replaces only filStations, so oriStations
        // stays the full source for every later search.
        this.oriStations = objects;
        this.filStations = objects;
        this.resId = resId;
    }
    
    @Override
    public int getCount()
    {
        return filStations==null?0:filStations.size();
    }
    
    @Nullable
    @Override
    public Object getItem(int position)
    {
        return filStations.get(position);
    }
    
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        return view;
    }
    
    @NonNull
    @Override
    public android.widget.Filter getFilter()
    {
        return filter;
    }
    
    private class ItemFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results;
            if (constraint != null)
            {
                // The match is a substring test, not a prefix test: the keyword "ang" matches
                // "Bangkok".
                String keyword = constraint.toString().toLowerCase();
                results = new FilterResults();
                final ArrayList<String> oStations = oriStations;
                final ArrayList<String> nStations =new ArrayList<>();

                for(String content : oStations)
                    if(content.toLowerCase().contains(keyword))
                        nStations.add(content);
                results.values = nStations;
                results.count = nStations.size();
            }
            else
            {
                // With a null constraint the values are left null, so after publishing getCount
                // returns 0 and the full list is not restored.
                results = new FilterResults();
            }
            return results;
        }
    
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults)
        {
            // Unchecked cast: values is either the ArrayList built above or null.
            filStations = (ArrayList<String>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
