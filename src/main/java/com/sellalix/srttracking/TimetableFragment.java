/*
 * Displays either a train route's stop-by-stop timetable or a station's arrival and departure
 * boards, read from the local database, and toggles the shown item as a favorite. onCreateView
 * reads route, station, from and to from the arguments, shows the matching tables and fills them
 * through applyRouteDetail or applyStationDetail, which call the append*Row methods once per query
 * row. Clicking a row's station or train finds this fragment by Constants.TIMETABLE_TAG, replaces
 * its arguments and detaches then reattaches it, so onCreateView reruns on the same instance.
 * fabRoute and fabStation carry the shown ids to the favorite button.
 */
package com.sellalix.srttracking;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class TimetableFragment extends Fragment {
    /**
     * Root of the inflated layout; the apply and append methods look their tables up through it,
     * so they only work after onCreateView has set it.
     */
    View view;
    FloatingActionButton fab;
    /**
     * Time display preference, passed to MainActivity.timeFormater for every time cell.
     */
    int timeFormat;
    /**
     * Station ids from the from and to arguments; a reload started from a row clears the
     * arguments, so afterwards they read as 0.
     */
    int fromStationId = 0;
    int toStationId = 0;
    /**
     * Names of the from and to stations, filled while route rows load and compared with each row's
     * station name to pick the highlighted rows.
     */
    String fromStation = "";
    String toStation = "";
    /**
     * Ids of the route and station currently shown, 0 meaning none; onFabClicked acts on whichever
     * is above 0.
     */
    int fabRoute = 0;
    int fabStation = 0;

    public TimetableFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_timetable, container, false);

        // Check hours format preferences
        timeFormat = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(Constants.APP_TIME_FORMAT_TAG, Constants.TIME_FORMAT_DEFAULT);

        // find needed view
        fab = (FloatingActionButton)view.findViewById(R.id.fab_favorite);

        // A reload in place reuses this instance, so the ids of the item shown before and the
        // station names it highlighted are cleared; the button toggles and the rows highlight only
        // what this view shows.
        fabRoute = 0;
        fabStation = 0;
        fromStation = "";
        toStation = "";

        Bundle bundle = getArguments();
        // With no arguments nothing is loaded and both favorite ids stay 0, so the button does
        // nothing.
        if(bundle != null){
            // Favorites will pass station id and route id
            fromStationId = bundle.getInt("from");
            toStationId = bundle.getInt("to");
            int routeId = bundle.getInt("route");
            int stationId = bundle.getInt("station");

            // set title
            getActivity().setTitle(getResources().getString(R.string.timetable));

            TableLayout tableTopRouteInfo = (TableLayout) view.findViewById(R.id.table_top_route_info);
            TableLayout tableContentRoute = (TableLayout) view.findViewById(R.id.table_content_route);

            LinearLayout tableTopStationInfo = (LinearLayout) view.findViewById(R.id.table_top_station_info);
            TableLayout tableStationArrival = (TableLayout) view.findViewById(R.id.table_station_arrival);
            TableLayout tableStationDeparture = (TableLayout) view.findViewById(R.id.table_station_departure);

            // If both route and station are above 0, this branch runs first and the station branch
            // then hides the route tables, while both favorite ids stay set.
            if (routeId > 0) {
                tableTopRouteInfo.setVisibility(View.VISIBLE);
                tableContentRoute.setVisibility(View.VISIBLE);
                tableTopStationInfo.setVisibility(View.GONE);
                tableStationArrival.setVisibility(View.GONE);
                tableStationDeparture.setVisibility(View.GONE);

                fabRoute = routeId;
                applyRouteDetail(routeId);

                // check existing in Preference (if exist change icon)
                if (MainActivity.isExistInFavorite(getActivity(), Constants.FAVORITE_TRAINS_TAG, fabRoute)) {
                    fab.setImageResource(R.drawable.ic_favorite_checked);
                }
            }

            if (stationId > 0) {
                tableTopRouteInfo.setVisibility(View.GONE);
                tableContentRoute.setVisibility(View.GONE);
                tableTopStationInfo.setVisibility(View.VISIBLE);
                tableStationArrival.setVisibility(View.VISIBLE);
                tableStationDeparture.setVisibility(View.VISIBLE);

                fabStation = stationId;
                applyStationDetail(stationId);

                // check existing in Preference (if exist change icon)
                if (MainActivity.isExistInFavorite(getActivity(), Constants.FAVORITE_STATIONS_TAG, fabStation)) {
                    fab.setImageResource(R.drawable.ic_favorite_checked);
                }
            }
        }

        // Click listener for add/remove favorite
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClicked();
            }
        });

        return view;
    }

    /**
     * Toggles the shown route and/or station through MainActivity.addRemoveFromFavorite, reading
     * true as added and false as removed to set the icon and toast. With both ids set, both are
     * toggled and the station result decides the final icon.
     */
    private void onFabClicked() {
        String msg;

        if (fabRoute > 0) {
            // add or remove
            if (MainActivity.addRemoveFromFavorite(getActivity(), Constants.FAVORITE_TRAINS_TAG, fabRoute)) {
                msg = getResources().getString(R.string.added_to_favorite);
                // change icon
                fab.setImageResource(R.drawable.ic_favorite_checked);
            } else {
                msg = getResources().getString(R.string.removed_from_favorite);
                // change icon
                fab.setImageResource(R.drawable.ic_favorite_unchecked);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        if (fabStation > 0) {
            // add or remove
            if (MainActivity.addRemoveFromFavorite(getActivity(), Constants.FAVORITE_STATIONS_TAG, fabStation)) {
                msg = getResources().getString(R.string.added_to_favorite);
                // change icon
                fab.setImageResource(R.drawable.ic_favorite_checked);
            } else {
                msg = getResources().getString(R.string.removed_from_favorite);
                // change icon
                fab.setImageResource(R.drawable.ic_favorite_unchecked);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the route header from its routes row and appends one table row per scheduled stop in
     * sorting order, storing the from and to station names for highlighting along the way.
     */
    private void applyRouteDetail(int routeId) {
        // id is not 0
        if (routeId > 0) {
            TextView tvTopRouteNo = (TextView)view.findViewById(R.id.tv_top_route_no);
            TextView tvTopTrainType = (TextView)view.findViewById(R.id.tv_top_train_type);
            TextView tvTopRouteName = (TextView)view.findViewById(R.id.tv_top_route_name);
            TextView tvFreeTrain = (TextView)view.findViewById(R.id.tv_free_train);
            TextView tvTrainRemark = (TextView)view.findViewById(R.id.tv_train_remark);

            int typeId = 0;

            DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());

            // Set lang key
            String name_lang_field = "name_en";
            // A Thai default locale reads the name_th columns and any other language name_en; the
            // same field name is reused for the remark and station lookups.
            if (Locale.getDefault().getLanguage().equals("th")) {
                name_lang_field = "name_th";
            }

            // Get train types from the database
            String Sql = String.format(Locale.ENGLISH, "SELECT %s FROM train_type", name_lang_field);
            Cursor cursor = dbHelper.getQuery(Sql);
            try {
                ArrayList<String> types = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        types.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }

                // Get route datas from database
                Sql = String.format(Locale.ENGLISH, "SELECT train_no, name_en, name_th, type, line, class_3_2, remark_%s FROM routes WHERE id=%d", name_lang_field, routeId);
                cursor.close();
                cursor = dbHelper.getQuery(Sql);
                if (cursor.moveToFirst()) {
                    tvTopRouteNo.setText(cursor.getString(0));
                    // Type 1 maps to the first train_type row and type 3 to the third, so the rows
                    // must come back in type order starting at 1.
                    tvTopTrainType.setText(types.get(cursor.getInt(3) - 1));
                    cursor.getInt(4);
                    typeId = cursor.getInt(3);
                    // set route name
                    if (Locale.getDefault().getLanguage().equals("th")) {
                        tvTopRouteName.setText(cursor.getString(2));
                    } else {
                        tvTopRouteName.setText(cursor.getString(1));
                    }
                    // hide class_3_2 if detect No cancel charge
                    if (cursor.getInt(5) == 17 || cursor.getInt(5) == 18) {
                        // "ไม่มีค่ายกเลิก"
                        tvFreeTrain.setVisibility(View.VISIBLE);
                    } else {
                        tvFreeTrain.setVisibility(View.GONE);
                    }
                    // set train remark (1)
                    if (cursor.getString(6).equals("")) {
                        tvTrainRemark.setVisibility(View.GONE);
                    } else {
                        tvTrainRemark.setVisibility(View.VISIBLE);
                        tvTrainRemark.setText("- " + cursor.getString(6));
                    }
                }

                // Get schedule datas from database
                Sql = String.format(Locale.ENGLISH, "SELECT sorting, station_id, arrived, departed FROM schedules WHERE route_id=%d ORDER BY sorting ASC", routeId);
                cursor.close();
                cursor = dbHelper.getQuery(Sql);
                if (cursor.moveToFirst()) {
                    // keeps the last found name when a station lookup has no result
                    String stationName = "";
                    do {
                        String orderNo = cursor.getString(0);
                        int stationId = cursor.getInt(1);
                        String reachTime = cursor.getString(2);
                        String leaveTime = cursor.getString(3);

                        // Get station name from database
                        Cursor cursor1 = dbHelper.getQuery(String.format(Locale.ENGLISH, "SELECT %s FROM stations WHERE id=%d", name_lang_field, cursor.getInt(1)));
                        // Each stop gets its own lookup cursor, closed in finally so it is
                        // released even if reading fails.
                        try {
                            if (cursor1.moveToFirst()) {
                                stationName = cursor1.getString(0);
                                // store station name to global value
                                if (cursor.getInt(1) == fromStationId) {
                                    fromStation = stationName;
                                }
                                if (cursor.getInt(1) == toStationId) {
                                    toStation = stationName;
                                }
                            }
                        } finally {
                            cursor1.close();
                        }

                        // append to table
                        appendRouteRow(stationId, orderNo, stationName, MainActivity.timeFormater(reachTime, timeFormat), MainActivity.timeFormater(leaveTime, timeFormat));
                    } while (cursor.moveToNext());
                }
            } finally {
                // Both the active cursor and the helper are closed however the queries end; each
                // apply method gets its helper again from getsInstance.
                cursor.close();
                dbHelper.close();
            }

            // set train type color
            int typeColor = R.color.type_ordinary;
            switch (typeId) {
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
            tvTopTrainType.setTextColor(ContextCompat.getColor(getActivity(), typeColor));
        } // if not zero
    } // function applyRouteDetail

    /**
     * Fills the station header with both language names, then adds one arrival row per train that
     * arrives here and one departure row per train that leaves, each list sorted by time.
     */
    private void applyStationDetail(int stationId) {
        // id is not 0
        if (stationId > 0) {
            TextView tvTopStationName1 = (TextView) view.findViewById(R.id.tv_top_station_name_1);
            TextView tvTopStationName2 = (TextView) view.findViewById(R.id.tv_top_station_name_2);

            // Set lang key
            String name_lang_field = "name_en";
            if (Locale.getDefault().getLanguage().equals("th")) {
                name_lang_field = "name_th";
            }

            DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());

            // Get station data from database
            String Sql = String.format(Locale.ENGLISH, "SELECT name_en, name_th FROM stations WHERE id=%d", stationId);
            Cursor cursor = dbHelper.getQuery(Sql);
            try {
                if (cursor.moveToFirst()) {
                    // fill values
                    if (Locale.getDefault().getLanguage().equals("th")) {
                        tvTopStationName1.setText(cursor.getString(1));
                        tvTopStationName2.setText(cursor.getString(0));
                    } else {
                        tvTopStationName1.setText(cursor.getString(0));
                        tvTopStationName2.setText(cursor.getString(1));
                    }
                }

                // Load arrival data
                // Get data from database
                Sql = String.format(Locale.ENGLISH, "SELECT routes.id, routes.train_no, schedules.arrived FROM routes, schedules WHERE routes.id=schedules.route_id AND schedules.station_id=%d AND schedules.arrived<>'-' ORDER BY TIME(schedules.arrived) ASC", stationId);
                cursor.close();
                cursor = dbHelper.getQuery(Sql);
                if (cursor.moveToFirst()) {
                    do {
                        // get destination name
                        String Sql2 = String.format(Locale.ENGLISH, "SELECT stations.id, stations.%s, MIN(schedules.sorting) FROM schedules, stations WHERE route_id=%d AND stations.id=schedules.station_id", name_lang_field, cursor.getInt(0));
                        Cursor cursor2 = dbHelper.getQuery(Sql2);
                        if (cursor2.moveToFirst()) {
                            appendArrivalRow(cursor.getInt(0), cursor2.getInt(0), cursor.getString(1), cursor2.getString(1), MainActivity.timeFormater(cursor.getString(2), timeFormat));
                        }
                        cursor2.close();
                    } while (cursor.moveToNext());
                }

                // Load departure data
                // Get data from database
                Sql = String.format(Locale.ENGLISH, "SELECT routes.id, routes.train_no, schedules.departed FROM routes, schedules WHERE routes.id=schedules.route_id AND schedules.station_id=%d AND schedules.departed<>'-' ORDER BY TIME(schedules.departed) ASC", stationId);
                cursor.close();
                cursor = dbHelper.getQuery(Sql);
                if (cursor.moveToFirst()) {
                    do {
                        // get destination name
                        String Sql2 = String.format(Locale.ENGLISH, "SELECT stations.id, stations.%s, MAX(schedules.sorting) FROM schedules, stations WHERE route_id=%d AND stations.id=schedules.station_id", name_lang_field, cursor.getInt(0));
                        Cursor cursor2 = dbHelper.getQuery(Sql2);
                        if (cursor2.moveToFirst()) {
                            appendDepartureRow(cursor.getInt(0), cursor2.getInt(0), cursor.getString(1), cursor2.getString(1), MainActivity.timeFormater(cursor.getString(2), timeFormat));
                        }
                        cursor2.close();
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
                dbHelper.close();
            }

        } // if not zero
    } // function applyStationDetail

    /**
     * Adds one stop row to the route table: the sequence number, the station name tagged with its
     * station id, and the two formatted times. Clicking the name reloads this fragment as the
     * station view for that id.
     */
    public void appendRouteRow(final int id, String col1, String col2, String col3, String col4) {
        TableLayout tableContent = (TableLayout) view.findViewById(R.id.table_content_route);
        TableRow tableRow = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.row_route_timetable, null);

        TextView tv = (TextView) tableRow.findViewById(R.id.tv_no);
        tv.setText(col1);

        TextView tv1 = (TextView) tableRow.findViewById(R.id.tv_items);
        tv1.setTag(id);
        tv1.setText(col2);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get current fragment instance via Tag (not detached)
                TimetableFragment fg = (TimetableFragment) getFragmentManager().findFragmentByTag(Constants.TIMETABLE_TAG);

                // Clear all arguments and put new one
                fg.getArguments().clear();
                fg.getArguments().putInt("station", (int) view.getTag());

                // Do a transaction refresh view
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Detaching and reattaching in one transaction destroys and recreates the view,
                // which calls onCreateView again with the edited arguments.
                ft.detach(fg);
                ft.attach(fg);
                ft.commit();
            }
        });

        TextView tv2 = (TextView) tableRow.findViewById(R.id.tv_reach_time);
        tv2.setText(col3);

        TextView tv3 = (TextView) tableRow.findViewById(R.id.tv_leave_time);
        tv3.setText(col4);

        // check row that match station then highlight
        if (col2.equals(fromStation) || col2.equals(toStation)) {
            tableRow.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.highlight_row));
        }

        tableContent.addView(tableRow);
    }
    /**
     * Adds one arrival row. The train number is tagged with its route id and reloads into the
     * route view; the station name is tagged with its station id and reloads into the station
     * view. Both use the same argument replacement and detach and attach reload as appendRouteRow.
     */
    public void appendArrivalRow(final int trainId, final int stationId, String col1, String col2, String col3) {
        TableLayout tableContent = (TableLayout) view.findViewById(R.id.table_station_arrival);
        TableRow tableRow = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.row_station_timetable, null);

        TextView tv = (TextView) tableRow.findViewById(R.id.tv_train_no);
        tv.setTag(trainId);
        tv.setText(col1);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get current fragment instance via Tag (not detached)
                TimetableFragment fg = (TimetableFragment) getFragmentManager().findFragmentByTag(Constants.TIMETABLE_TAG);

                // Clear all arguments and put new one
                fg.getArguments().clear();
                fg.getArguments().putInt("route", (int) view.getTag());

                // Do a transaction refresh view
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(fg);
                ft.attach(fg);
                ft.commit();
            }
        });

        TextView tv1 = (TextView) tableRow.findViewById(R.id.tv_items);
        tv1.setTag(stationId);
        tv1.setText(col2);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get current fragment instance via Tag (not detached)
                TimetableFragment fg = (TimetableFragment) getFragmentManager().findFragmentByTag(Constants.TIMETABLE_TAG);

                // Clear all arguments and put new one
                fg.getArguments().clear();
                fg.getArguments().putInt("station", (int)view.getTag());

                // Do a transaction refresh view
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(fg);
                ft.attach(fg);
                ft.commit();
            }
        });

        TextView tv2 = (TextView) tableRow.findViewById(R.id.tv_time);
        tv2.setText(col3);

        tableContent.addView(tableRow);
    }
    /**
     * Same as appendArrivalRow but adds to the departure table; trainId is a route id that reloads
     * into the route view, and stationId reloads into the station view.
     */
    public void appendDepartureRow(final int trainId, final int stationId, String col1, String col2, String col3) {
        TableLayout tableContent = (TableLayout) view.findViewById(R.id.table_station_departure);
        TableRow tableRow = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.row_station_timetable, null);

        TextView tv = (TextView) tableRow.findViewById(R.id.tv_train_no);
        tv.setTag(trainId);
        tv.setText(col1);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get current fragment instance via Tag (not detached)
                TimetableFragment fg = (TimetableFragment) getFragmentManager().findFragmentByTag(Constants.TIMETABLE_TAG);

                // Clear all arguments and put new one
                fg.getArguments().clear();
                fg.getArguments().putInt("route", (int) view.getTag());

                // Do a transaction refresh view
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(fg);
                ft.attach(fg);
                ft.commit();
            }
        });

        TextView tv1 = (TextView) tableRow.findViewById(R.id.tv_items);
        tv1.setTag(stationId);
        tv1.setText(col2);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get current fragment instance via Tag (not detached)
                TimetableFragment fg = (TimetableFragment) getFragmentManager().findFragmentByTag(Constants.TIMETABLE_TAG);

                // Clear all arguments and put new one
                fg.getArguments().clear();
                fg.getArguments().putInt("station", (int) view.getTag());

                // Do a transaction refresh view
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(fg);
                ft.attach(fg);
                ft.commit();
            }
        });

        TextView tv2 = (TextView) tableRow.findViewById(R.id.tv_time);
        tv2.setText(col3);

        tableContent.addView(tableRow);
    }
}
