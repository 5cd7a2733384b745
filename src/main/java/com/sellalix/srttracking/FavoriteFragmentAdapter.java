/*
 * Feeds an ExpandableListView from a list of group titles and a FavoritePack. Each group is
 * classed by comparing its title with the localized train header: a match reads routes and any
 * other title reads stations, both for child counts and for child objects. Child rows are inflated
 * fresh each time. A train row shows number, type and name, with the type tinted by route type id.
 * A station row shows both names, ordered by device language.
 */
package com.sellalix.srttracking;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter callback for FavoriteFragment
 */

public class FavoriteFragmentAdapter extends BaseExpandableListAdapter {

    /**
     * The same title list and pack that the fragment built; the adapter only reads them.
     */
    private Context context;
    private FavoritePack childList;
    private ArrayList<String> headerList;

    public FavoriteFragmentAdapter(Context context, ArrayList<String> headerList, FavoritePack childList) {
        this.context = context;
        this.headerList = headerList;
        this.childList = childList;
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Any title other than the train header counts as stations. For example, with only the
        // station title present, group 0 returns stationCount().
        if (headerList.get(i).equals(context.getResources().getString(R.string.favorite_header_train))) {
            return childList.routeCount();
        } else {
            return childList.stationCount();
        }
    }

    @Override
    public Object getGroup(int i) {
        return headerList.get(i);
    }

    @Override
    public Object getChild(int i, int j) {
        if (headerList.get(i).equals(context.getResources().getString(R.string.favorite_header_train))) {
            return childList.getRoute(j);
        } else {
            return childList.getStation(j);
        }
    }

    @Override
    public long getGroupId(int i) {
        // Positions double as ids; hasStableIds returning false tells the list view that these ids
        // may change between data sets.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        String hTitle = (String) getGroup(groupPosition);

        // Reuses a recycled header view when one is passed in and inflates a new one only when
        // none is given.
        if (view == null) {
            LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.group_header_favorite, null);
        }
        TextView lblListHeader = (TextView) view.findViewById(R.id.tv_favorite_group_header);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(hTitle);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        LayoutInflater li;
        TrainViewHolder trainViewHolder;
        StationViewHolder stationViewHolder;
        RoutePack routePack;
        StationPack stationPack;
        int typeColor;

        // Unlike getGroupView, the passed view is not reused; a new row is inflated on every call
        // because the two groups use different row layouts.
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (headerList.get(groupPosition).equals(context.getResources().getString(R.string.favorite_header_train))) {
            view = li.inflate(R.layout.row_result_trainsearch, null);

            trainViewHolder = new TrainViewHolder();
            routePack = childList.getRoute(childPosition);
            trainViewHolder.tvTrainNo = (TextView) view.findViewById(R.id.tv_train_no);
            trainViewHolder.tvTrainType = (TextView) view.findViewById(R.id.tv_train_type);
            trainViewHolder.tvTrainName = (TextView) view.findViewById(R.id.tv_train_name);
            // Concatenating with "" turns the int into text; passing the int alone would be read
            // as a string resource id.
            trainViewHolder.tvTrainNo.setText("" + routePack.getRouteNo());
            trainViewHolder.tvTrainType.setText(routePack.getType());
            trainViewHolder.tvTrainName.setText(routePack.getRouteName());

            // Falls back to the ordinary colour when the type id matches none of the six
            // constants, for example 0 from a RoutePack that was never filled.
            typeColor = R.color.type_ordinary;      //  initial
            switch (routePack.getTypeId()) {
                case Constants.TYPE_ORDINARY:
                    typeColor = R.color.type_ordinary;
                    break;
                case Constants.TYPE_RURAL:
                    typeColor = R.color.type_rural;
                    break;
                case Constants.TYPE_SUBURB:
                    typeColor = R.color.type_suburb;
                    break;
                case Constants.TYPE_RAPID:
                    typeColor = R.color.type_rapid;
                    break;
                case Constants.TYPE_EXPRESS:
                    typeColor = R.color.type_express;
                    break;
                case Constants.TYPE_S_EXPRESS:
                    typeColor = R.color.type_s_express;
                    break;
            }

            // ContextCompat.getColor resolves the colour resource id to the colour value that
            // setTextColor expects.
            trainViewHolder.tvTrainType.setTextColor(ContextCompat.getColor(context, typeColor));

        } else if (headerList.get(groupPosition).equals(context.getResources().getString(R.string.favorite_header_station))) {
            view = li.inflate(R.layout.row_stationsearch, null);

            stationViewHolder = new StationViewHolder();
            stationPack = childList.getStation(childPosition);
            stationViewHolder.tvStationName1 = (TextView) view.findViewById(R.id.tv_station_name_1);
            stationViewHolder.tvStationName2 = (TextView) view.findViewById(R.id.tv_station_name_2);
            // With a Thai locale the Thai name goes on the first line and the English name on the
            // second; otherwise the order is swapped.
            if (Locale.getDefault().getLanguage().equals("th")) {
                stationViewHolder.tvStationName1.setText(stationPack.getStationNameTh());
                stationViewHolder.tvStationName2.setText(stationPack.getStationNameEn());
            } else {
                stationViewHolder.tvStationName2.setText(stationPack.getStationNameTh());
                stationViewHolder.tvStationName1.setText(stationPack.getStationNameEn());
            }

        }

        return view;


    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child is selectable, so the fragment's child-click listener fires for each row.
        return true;
    }

    // holder for station
    private class StationViewHolder {
        TextView tvStationName1;
        TextView tvStationName2;
    }

    // holder for train / route
    private class TrainViewHolder {
        TextView tvTrainNo;
        TextView tvTrainType;
        TextView tvTrainName;
    }

}
