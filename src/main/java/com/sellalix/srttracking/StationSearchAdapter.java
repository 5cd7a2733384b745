/*
 * List adapter for stations that can be narrowed by a keyword. It keeps the full list and a
 * filtered view. getView and getCount read the filtered view, while ItemsFilter always searches
 * the full list and then swaps the filtered view. Each row tags its first text view with the
 * station id, so a click handler can recover the station from the row view.
 */
package com.sellalix.srttracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class StationSearchAdapter extends BaseAdapter implements Filterable {
    ItemsFilter filter = new ItemsFilter();
    Context context;
    ArrayList<StationPack> oriList;
    /**
     * At first the same list object as oriList; after a filter it becomes the filter's new list.
     */
    ArrayList<StationPack> filList;

    public StationSearchAdapter(Context context, ArrayList<StationPack> stations) {
        super();
        this.context = context;
        oriList = stations;
        filList = stations;
    }

    @Override
    public int getCount() {
        return (filList == null) ? 0 : filList.size();
    }

    @Override
    public Object getItem(int position) {
        return filList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position in the full list, not the filtered one. indexOf finds the first
        // equal pack, and that is identity here because StationPack defines no equals.
        int itemId = oriList.indexOf(filList.get(position));
        return itemId;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Rows are inflated once and reused through the ViewHolder in the tag. The first line shows
     * the name in the device language and the second line the other language.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_stationsearch, null);

            holder.tvStationName1 = (TextView) convertView.findViewById(R.id.tv_station_name_1);
            holder.tvStationName2 = (TextView) convertView.findViewById(R.id.tv_station_name_2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(Locale.getDefault().getLanguage().equals("th")){
            holder.tvStationName1.setText(filList.get(position).getStationNameTh());
            holder.tvStationName2.setText(filList.get(position).getStationNameEn());
        } else {
            holder.tvStationName1.setText(filList.get(position).getStationNameEn());
            holder.tvStationName2.setText(filList.get(position).getStationNameTh());
        }

        // StationSearchFragment's click listener reads this tag to get the station id.
        holder.tvStationName1.setTag(filList.get(position).getStationId());

        return convertView;
    }

    /**
     * Filter runs performFiltering off the UI thread and publishResults on it, so filList is only
     * replaced on the UI thread.
     */
    private class ItemsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on "English Thai"; an empty keyword
            // matches every station.
            String keyword = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            ArrayList<StationPack> oList = oriList;
            ArrayList<StationPack> nList = new ArrayList<>();

            for (StationPack pack : oList) {
                String content = pack.getStationNameEn() + " " + pack.getStationNameTh();
                if (content.toLowerCase().contains(keyword)) {
                    nList.add(pack);
                }
            }
            results.values = nList;
            results.count = nList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filList = (ArrayList<StationPack>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView tvStationName1, tvStationName2;
    }
}
