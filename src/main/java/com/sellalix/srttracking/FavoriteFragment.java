/*
 * Shows the user's favourite trains and stations as a two-level expandable list and opens a
 * timetable for the tapped entry. Favourites are stored in default shared preferences as
 * comma-separated id strings. Each id is looked up through DatabaseHelper and wrapped in a
 * RoutePack or StationPack, and these are collected in a FavoritePack next to a list of group
 * titles. FavoriteFragmentAdapter renders both structures. A click maps the group title back to
 * routes or stations, then replaces the content frame with a TimetableFragment that receives the
 * chosen id.
 */
package com.sellalix.srttracking;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Favorite Fragment
 * For display favorite routes and stations.
 */

public class FavoriteFragment extends Fragment {
    /**
     * Filled by loadPrefData; its route and station lists are indexed by child position in the
     * list view.
     */
    FavoritePack favoritePack;
    /**
     * Group titles in display order. The train title is present only if train ids are stored, and
     * the station title only if station ids are stored, so the list has zero, one or two entries.
     */
    ArrayList<String> header;
    private HashMap<String, ArrayList<Integer>> childList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // set title of Fragment
        getActivity().setTitle(getResources().getString(R.string.favorite));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ExpandableListView elvFavorite = (ExpandableListView) view.findViewById(R.id.elv_favorite);

        // Must run before the adapter is built, because it creates header and favoritePack.
        loadPrefData();

        // create list view adapter
        if (header.size() > 0) {
            ExpandableListAdapter listAdapter = new FavoriteFragmentAdapter(getActivity(), header, favoritePack);
            elvFavorite.setAdapter(listAdapter);

            // expand all group
            for (int i = 0; i < header.size(); i++) {
                elvFavorite.expandGroup(i);
            }
        } else {
            // display no data.
            view.findViewById(R.id.tv_not_found_msg).setVisibility(View.VISIBLE);
            elvFavorite.setVisibility(View.GONE);
        }

        // set listener
        elvFavorite.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                onFavoriteClicked(groupPosition, childPosition);
                // Returning false leaves the click unconsumed, so the list view's default handling
                // still runs.
                return false;
            }
        });
    }

    // function driving when user click on list items.
    private void onFavoriteClicked(int groupPosition, int childPosition) {
        Fragment timetableFM;
        FragmentManager fm;
        FragmentTransaction ft;
        Bundle b;

        // The group is identified by comparing its title with the localized header strings rather
        // than by index, because the station group sits at index 0 when no trains are stored. Both
        // branches build the same transaction, passing either a "route" or a "station" argument;
        // addToBackStack lets Back return to this list.
        if (header.get(groupPosition).equals(getResources().getString(R.string.favorite_header_train))) {
            if (favoritePack.getRoute(childPosition) != null) {
                b = new Bundle();
                b.putInt("route", favoritePack.getRoute(childPosition).getRouteId());
                timetableFM = new TimetableFragment();
                timetableFM.setArguments(b);
                fm = getFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, timetableFM, Constants.TIMETABLE_TAG);
                ft.addToBackStack(null);
                ft.commit();
            }
        } else if (header.get(groupPosition).equals(getResources().getString(R.string.favorite_header_station))) {
            if (favoritePack.getStation(childPosition) != null) {
                b = new Bundle();
                b.putInt("station", favoritePack.getStation(childPosition).getStationId());
                timetableFM = new TimetableFragment();
                timetableFM.setArguments(b);
                fm = getFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, timetableFM, Constants.TIMETABLE_TAG);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }


    //  load 'SharedPreferences' data to 'ExpandedListView'
    private void loadPrefData() {
        // Both containers are rebuilt on every call, so the list reflects the current preferences
        // each time the view is created.
        header = new ArrayList<>();
        favoritePack = new FavoritePack();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key reads as an empty string, which skips that group entirely. Ids are stored
        // joined by commas; for example, "12,45" yields two lookups.
        String strTrainId = prefs.getString(Constants.FAVORITE_TRAINS_TAG, "");
        String strStationId = prefs.getString(Constants.FAVORITE_STATIONS_TAG, "");
        String trainIdBuffer[];
        String stationIdBuffer[];
        RoutePack route;
        StationPack station;

        if (!strTrainId.equals("")) {
            trainIdBuffer = strTrainId.split(",");
            header.add(getResources().getString(R.string.favorite_header_train));
            for (int i = 0; i < trainIdBuffer.length; i++) {
                route = new RoutePack();
                try {
                    // If parsing or the lookup throws, route keeps the empty RoutePack made above
                    // and is still added. Only a null result, from an id of 0 or below, is left
                    // out.
                    route = routePacker(Integer.parseInt(trainIdBuffer[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (route != null) {
                    favoritePack.addRoute(route);
                }
            }
        }

        if (!strStationId.equals("")) {
            stationIdBuffer = strStationId.split(",");
            header.add(getResources().getString(R.string.favorite_header_station));
            for (int i = 0; i < stationIdBuffer.length; i++) {
                station = new StationPack();
                try {
                    // As with routes, an exception keeps the empty StationPack made above.
                    // stationPacker returns null only for negative ids, so id 0 is still looked
                    // up.
                    station = stationPacker(Integer.parseInt(stationIdBuffer[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (station != null) {
                    favoritePack.addStation(station);
                }
            }
        }

    }

    //  'RoutePack' builder
    private RoutePack routePacker(int routeId) {
        // Returns null for ids of 0 or below. Otherwise it returns a RoutePack that is filled only
        // when the routes and train_type join finds a row; with no match it stays empty but
        // non-null. The route name and the type name both use name_th when the device language is
        // "th" and name_en otherwise.
        RoutePack routePack;
        if (routeId <= 0) {
            routePack = null;
        } else {
            routePack = new RoutePack();
            String Sql;
            String name_lang_field = "name_en";
            if (Locale.getDefault().getLanguage().equals("th")) name_lang_field = "name_th";
            DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());
            // The id is formatted straight into the SQL. Locale.ENGLISH keeps %d in ASCII digits
            // whatever the device locale is.
            Sql = String.format(Locale.ENGLISH,
                    "SELECT routes.train_no, routes.%s, train_type.%s, routes.type, routes.line " +
                            "FROM routes, train_type " +
                            "WHERE routes.id=%d AND train_type.id=routes.type",
                    name_lang_field,
                    name_lang_field,
                    routeId);

            Cursor cursor = dbHelper.getQuery(Sql);

            try {

                if (cursor.moveToFirst()) {
                    routePack.setRouteId(routeId);
                    routePack.setRouteNo(cursor.getInt(0));
                    // Column 2 is the train-type name and column 1 the route name, so these
                    // setters do not follow column order.
                    routePack.setType(cursor.getString(2));
                    routePack.setRouteName(cursor.getString(1));
                    routePack.setTypeId(cursor.getInt(3));
                    routePack.setLine(cursor.getInt(4));
                }
            } finally {
                cursor.close();
                // Closes the singleton's shared connection; the next getQuery call reopens it.
                dbHelper.close();
            }
        }
        return routePack;
    }

    // 'StationPack' builder
    private StationPack stationPacker(int stationId) {
        // Unlike routePacker, this accepts id 0 and returns null only for negative ids. Both name
        // columns are selected with the device language's column first, for example "name_th,
        // name_en" for Thai. The branch below reads them back in the same order so each setter
        // gets the right language.
        StationPack stationPack;
        if (stationId < 0) {
            stationPack = null;
        } else {
            stationPack = new StationPack();
            String Sql;
            String name_lang_field = "name_en, name_th";
            if (Locale.getDefault().getLanguage().equals("th")) name_lang_field = "name_th, name_en";
            DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());
            Sql = String.format(Locale.ENGLISH,
                    "SELECT %s FROM stations WHERE id=%d",
                    name_lang_field,
                    stationId);

            Cursor cursor = dbHelper.getQuery(Sql);

            try {
                if (cursor.moveToFirst()) {
                    stationPack.setStationId(stationId);
                    if (Locale.getDefault().getLanguage().equals("th")) {
                        stationPack.setStationNameTh(cursor.getString(0));
                        stationPack.setStationNameEn(cursor.getString(1));
                    } else {
                        stationPack.setStationNameTh(cursor.getString(1));
                        stationPack.setStationNameEn(cursor.getString(0));
                    }
                }
            } finally {
                cursor.close();
                dbHelper.close();
            }
        }
        return stationPack;
    }
}
