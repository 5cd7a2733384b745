/*
 * Shows the trains that run between two named stations. It reads the station names and route ids
 * from its arguments, looks each route up in the local database, and lists the results in
 * departure order. routePacker must run first: it fills the station id, name and distance fields
 * that the title, the adapter and every RoutePack read afterwards. sortByLeaveTime builds the
 * order the list shows, and onResultClicked turns a position in that same order into a timetable
 * screen.
 */
package com.sellalix.srttracking;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class RouteSearchResultFragment extends Fragment {
    final String TAG = getClass().getSimpleName();

    /**
     * Both ids stay 0 unless routePacker finds a matching station row; otherwise they keep
     * whatever an earlier lookup stored.
     */
    int fromStationId = 0, toStationId = 0;
    int fromDistance = 0, toDistance = 0;
    /**
     * The sorted packs, which are also the adapter's list, so a list position indexes the same
     * pack here.
     */
    ArrayList<RoutePack> rp;
    String fromStation = "", toStation = "";
    String thFromStation = "", thToStation = "";

    public RouteSearchResultFragment() {
        super();
    }

    /**
     * The arguments must hold "from", "to" and "routes". An empty route list shows the not-found
     * message instead of a list.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        MainActivity.hideKeyboard(getActivity());

        Bundle bundle = getArguments();

        if (bundle != null) {
            String fromName = bundle.getString("from");
            String toName = bundle.getString("to");
            ArrayList<Integer> routes = bundle.getIntegerArrayList("routes");

            if (routes.size() > 0) {
                ArrayList<RoutePack> rp = routePacker(routes, fromName, toName);
                // The title is set after routePacker because it replaces the typed names with the
                // stored names in the device language.
                getActivity().setTitle(fromStation + " - " + toStation);
                this.rp = sortByLeaveTime(rp);

                RouteSearchResultAdapter adapter = new RouteSearchResultAdapter(getActivity(), this.rp);
                adapter.setStationsName(fromStation, toStation);
                ListView lvContent = (ListView) view.findViewById(R.id.lv_content);
                lvContent.setAdapter(adapter);

            } else {
                TextView notFoundMsg = (TextView) view.findViewById(R.id.tv_not_found_msg);
                notFoundMsg.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Passes the clicked route and both station ids to a TimetableFragment that takes over
     * content_frame. The transaction goes on the back stack so Back returns to these results.
     */
    private void onResultClicked(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("route", rp.get(position).getRouteId());
        bundle.putInt("from", fromStationId);
        bundle.putInt("to", toStationId);

        Fragment timetableFM = new TimetableFragment();
        timetableFM.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, timetableFM, Constants.TIMETABLE_TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    // Doubles single quotes so a station name can't break out of the SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds one RoutePack per route id, in the input order. A single cursor is reused: each query
     * closes the previous cursor before it is reassigned, and the finally block closes the last
     * cursor and the helper.
     */
    private ArrayList<RoutePack> routePacker(ArrayList<Integer> routes, String fromName, String toName) {
        if (routes == null) return null;

        fromStation = fromName;
        toStation = toName;

        ArrayList<RoutePack> rtPacks = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());
        ArrayList<String> types = new ArrayList<>(), thTypes = new ArrayList<>();
        Cursor cursor;

        // Picks the name column for the device language; anything other than Thai gets the English
        // names.
        String name_lang_field = "name_en";
        if (Locale.getDefault().getLanguage().equals("th")) name_lang_field = "name_th";
        String Sql = String.format("SELECT %s, name_th FROM train_type", name_lang_field);
        cursor = dbHelper.getQuery(Sql);
        try {
            // The train types are collected in row order, so the type stored on a route is read as
            // a 1-based index into these lists (type 1 is the first row).
            if (cursor.moveToFirst())
                do {
                    types.add(cursor.getString(0));
                    thTypes.add(cursor.getString(1));
                } while (cursor.moveToNext());

            // Matches either the English or the Thai name, ignoring case. Only the first matching
            // row is used.
            Sql = String.format(Locale.ENGLISH, "SELECT id, %s, distance, name_th FROM stations WHERE LOWER(name_en)=LOWER('%s') OR LOWER(name_th)=LOWER('%s')", name_lang_field, escapeSql(fromStation), escapeSql(fromStation));
            cursor.close();
            cursor = dbHelper.getQuery(Sql);

            if (cursor.moveToFirst()) {
                fromStationId = cursor.getInt(0);
                fromStation = cursor.getString(1);
                fromDistance = cursor.getInt(2);
                thFromStation = cursor.getString(3);
            }

            Sql = String.format(Locale.ENGLISH, "SELECT id, %s, distance, name_th FROM stations WHERE LOWER(name_en)=LOWER('%s') OR LOWER(name_th)=LOWER('%s')", name_lang_field, escapeSql(toStation), escapeSql(toStation));
            cursor.close();
            cursor = dbHelper.getQuery(Sql);

            if (cursor.moveToFirst()) {
                toStationId = cursor.getInt(0);
                toStation = cursor.getString(1);
                toDistance = cursor.getInt(2);
                thToStation = cursor.getString(3);
            }

            for (int route : routes) {
                RoutePack rtPack = new RoutePack();
                Sql = String.format(Locale.ENGLISH, "SELECT id, train_no, type, %s, line, class_3_2, remark_%s FROM routes WHERE id=%d", name_lang_field, name_lang_field, route);
                cursor.close();
                cursor = dbHelper.getQuery(Sql);

                if (cursor.moveToFirst()) {
                    rtPack.setRouteId(cursor.getInt(0));
                    rtPack.setRouteNo(cursor.getInt(1));
                    // The type label is in the device language, and the Thai label comes from the
                    // same index further down.
                    rtPack.setType(types.get(cursor.getInt(2) - 1));
                    rtPack.setTypeId(cursor.getInt(2));
                    rtPack.setRouteName(cursor.getString(3));
                    rtPack.setLine(cursor.getInt(4));
                    // Distance is the gap between the two stations' distance values, whichever way
                    // the train runs; e.g. 120 and 45 give 75.
                    rtPack.setDistance(Math.abs(toDistance - fromDistance));
                    rtPack.setFromStationId(fromStationId);
                    rtPack.setToStationId(toStationId);
                    // The pack's station names are always the Thai ones, whatever the device
                    // language.
                    rtPack.setFromStation(thFromStation);
                    rtPack.setToStation(thToStation);
                    rtPack.setRemark(cursor.getString(6));
                    rtPack.setThType(thTypes.get(cursor.getInt(2) - 1));

                    // Only a class_3_2 value of 17 or 18 sets the free flag; otherwise it is left
                    // as it was.
                    if (cursor.getInt(5) == 17 || cursor.getInt(5) == 18)
                        rtPack.setFreeTrain(true);
                }

                // Departure is read at the origin and arrival (next query) at the destination. A
                // pack with no matching schedule row keeps no time and is still added.
                Sql = String.format(Locale.ENGLISH, "SELECT departed FROM schedules WHERE route_id=%d AND station_id=%d", route, fromStationId);
                cursor.close();
                cursor = dbHelper.getQuery(Sql);

                if (cursor.moveToFirst()) {
                    rtPack.setLeaveTime(cursor.getString(0));
                }

                Sql = String.format(Locale.ENGLISH, "SELECT arrived FROM schedules WHERE route_id=%d AND station_id=%d", route, toStationId);
                cursor.close();
                cursor = dbHelper.getQuery(Sql);

                if (cursor.moveToFirst()) {
                    rtPack.setReachTime(cursor.getString(0));
                }
                rtPacks.add(rtPack);
            }

        } finally {
            cursor.close();
            dbHelper.close();
        }

        return rtPacks;
    }

    /**
     * Selection sort: on each pass it takes the earliest remaining time and moves that pack to the
     * output. Example with times 09:10, 07:30, 09:10: it picks 07:30 first, then the first 09:10,
     * then the second, so equal times keep their input order.
     */
    private ArrayList<RoutePack> sortByLeaveTime(ArrayList<RoutePack> routePacks) {
        ArrayList<RoutePack> oPacks = new ArrayList<>(routePacks);
        ArrayList<RoutePack> nPacks = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        ArrayList<Date> testSet = new ArrayList<>();

        for(RoutePack routePack : routePacks) {
            // A leave time that is missing or does not parse sorts last, so each pack keeps its
            // own entry at the same index.
            Date leaveTime = new Date(Long.MAX_VALUE);
            try {
                leaveTime = sdf.parse(routePack.getLeaveTime());
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            testSet.add(leaveTime);
        }

        // A pass with more than one pack left removes the minimum. When one pack is left, it is
        // appended and the loop ends on that same last pass, so n packs give exactly n outputs.
        for (int i = 0; i < routePacks.size(); i++) {
            if (oPacks.size() > 1) {
                // indexOf returns the first equal Date, which gives ties to the pack that came
                // earlier.
                int idx = testSet.indexOf(Collections.min(testSet));
                nPacks.add(oPacks.get(idx));
                oPacks.remove(idx);
                testSet.remove(idx);
            } else if(oPacks.size() == 1) {
                nPacks.add(oPacks.get(0));
            } else {
                break;
            }
        }
        return nPacks;
    }
}
