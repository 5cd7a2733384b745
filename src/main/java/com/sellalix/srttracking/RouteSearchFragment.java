/*
 * Builds the route-search screen with two autocomplete boxes seeded with station names and three
 * buttons that search, open a category menu or open tracking. A search turns each typed name into
 * a station id. It then collects the active routes whose schedule reaches the destination after
 * the origin and passes those ids, with both typed names, to a result fragment that replaces the
 * content frame. The tracking button shows a disclaimer until it has been accepted once; that flag
 * is kept in the default shared preferences. Each query method gets the DatabaseHelper instance
 * and closes it when done.
 */
package com.sellalix.srttracking;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Locale;

public class RouteSearchFragment extends Fragment {

  /**
   * Root of the inflated layout; onCreateView stores it and returns it to the framework.
   */
  View view;
  AutoCompleteTextView atvFrom; 
  AutoCompleteTextView atvTo; 
  /**
   * doSearch and getStations each reassign this from getsInstance before use, so no value is
   * carried between calls.
   */
  DatabaseHelper dbHelper;
  /**
   * Only onCategorySearchSelection sets this field; onSearchClicked and onTrackingClicked declare
   * local variables of the same name instead.
   */
  FragmentManager fm;

  public RouteSearchFragment(){    
  }
    
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_routesearch, container, false);
    getActivity().setTitle(getResources().getString(R.string.title_search_route));

    // setup autocompletetextview[seed them station names]
    atvFrom = (AutoCompleteTextView) view.findViewById(R.id.atv_from);
    atvTo = (AutoCompleteTextView) view.findViewById(R.id.atv_to);
    // Passing false limits suggestions to stations with status=1. A null result means no row
    // matched, and then neither box gets an adapter.
    ArrayList<String> stations = getStations(false);
    if(null != stations){
      // One adapter serves both boxes, so they offer the same list: each station's English and
      // Thai names.
      RouteSearchAdapter adapter = new RouteSearchAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, stations);
      atvFrom.setAdapter(adapter);
      atvTo.setAdapter(adapter);
    }

    Button searchButton = (Button) view.findViewById(R.id.btn_search);
    searchButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
          onSearchClicked();
      }
    });

    //将Button的onClick()方法在Java代码中制定,而不是使用android:onClick属性
    Button buttonCat = (Button) view.findViewById(R.id.btn_category);
    buttonCat.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
          onCategorySearchSelection();
      }
    });

    Button trackingButton = (Button) view.findViewById(R.id.btn_tracking);
    trackingButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        onTrackingClicked();
      }
    });
    
    return view;
  }

  //search route
  public void onSearchClicked(){
    // The text is read again below for the bundle, so the result fragment gets exactly what the
    // user typed, not the stored station names.
    ArrayList<Integer> routes = doSearch(
      atvFrom.getText().toString(), atvTo.getText().toString()
    );
    // Null means doSearch already showed a toast. An empty list is not null and still opens the
    // result page.
    if(null != routes){
      Bundle bundle = new Bundle();
      bundle.putIntegerArrayList("routes", routes);
      bundle.putString("from", atvFrom.getText().toString());
      bundle.putString("to", atvTo.getText().toString());
      //Switch Fragment
      RouteSearchResultFragment routeResultFM = new RouteSearchResultFragment();
      routeResultFM.setArguments(bundle);
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.content_frame, routeResultFM, Constants.ROUTESEARCH_TAG);
      // The back stack entry lets Back return to this search screen.
      ft.addToBackStack(null);
      ft.commit();
    }
  }

  @Nullable
  private ArrayList<Integer> doSearch(String pointA, String pointB){
    ArrayList<Integer> routes;
    // This check runs before any database access; whitespace-only input is not empty and goes on
    // to the lookup.
    if(pointA.equals("") || pointB.equals("")){
      MainActivity.onScreenToast(getActivity(), getResources().getString(R.string.fail_not_found_stations));
      routes = null;
    } else {
      dbHelper = DatabaseHelper.getsInstance(getActivity());
      routes = new ArrayList<>();
      try{
        int stationA, stationB;
        Cursor tmpCursor, tmpCursor2, cursor;
        String Sql;

        //check station A (quotes in user input are escaped):
        Sql = String.format(Locale.ENGLISH,
          "SELECT id FROM stations WHERE LOWER(name_en)=LOWER('%s') OR LOWER(name_th)=LOWER('%s')",
          pointA.replace("'", "''"), pointA.replace("'", "''")
        );
        cursor = dbHelper.getQuery(Sql);
          // Only the first matching row is used when several stations share the name.
          if(cursor.moveToFirst()){
            stationA = cursor.getInt(0);
          } else {
            // Zero stands for "not found" in the check below.
            stationA = 0;
          }      
        //close cursor
        cursor.close();
        //check station B:
        Sql = String.format(Locale.ENGLISH,
          "SELECT id FROM stations WHERE LOWER(name_en)=LOWER('%s') OR LOWER(name_th)=LOWER('%s')",
          pointB.replace("'", "''"), pointB.replace("'", "''")
        );
        cursor = dbHelper.getQuery(Sql);
          if(cursor.moveToFirst()){
            stationB = cursor.getInt(0);
          } else {
          stationB = 0;
        }      
        //close cursor
        cursor.close();
        
        if(stationA == 0 || stationB == 0){
          MainActivity.onScreenToast(getActivity(), getResources().getString(R.string.fail_not_found_stations));
          routes = null;
        } else {
          // Each row is one stop of some route at the origin; sorting is that stop's position
          // along the route.
          Sql = String.format(Locale.ENGLISH, "SELECT route_id, sorting FROM schedules WHERE station_id=%d", stationA);
          cursor = dbHelper.getQuery(Sql);
          try {
            if(cursor.moveToFirst()){
              do{
                int route_id = cursor.getInt(0);
                int sorting = cursor.getInt(1);
                //查询关键模式：
                //第一步：选出可能的routes id
                //第二步：判断哪些routes的到达站在第一步可能的routes的出发站后面
                //加AND sorting>%d是因为只需要起点站之后的stationB
                Sql = String.format(Locale.ENGLISH,
                  "SELECT route_id FROM schedules WHERE station_id=%d AND route_id=%d AND sorting>%d",
                  stationB, route_id, sorting
                );
                //new cursor
                tmpCursor = dbHelper.getQuery(Sql);
                try {
                  if(tmpCursor.moveToFirst()){
                    do{
                      // Example: the origin is at sorting 3 on route 12. A destination row at
                      // sorting 7 on route 12 passes the query above, and 12 is kept if the route
                      // has status=1. A destination at sorting 2 is skipped because the train
                      // passes it before the origin.
                      Sql = String.format(Locale.ENGLISH, "SELECT id FROM routes WHERE id=%d AND status=1", tmpCursor.getInt(0));
                      tmpCursor2 = dbHelper.getQuery(Sql);
                      try {
                        // Each matching schedule row adds one entry, so the list is not
                        // de-duplicated.
                        if(tmpCursor2.moveToFirst()){
                          //第一个是route id
                          routes.add(tmpCursor2.getInt(0));
                        }
                      } finally{
                        //close cursor
                        tmpCursor2.close();
                      }
                    } while(tmpCursor.moveToNext());
                  }
                } finally {
                  //close cursor
                  tmpCursor.close();
                }
              } while (cursor.moveToNext());
            } else {
              // Reached only when the origin has no schedule rows at all. An origin with schedules
              // but no route to the destination returns an empty list instead.
              MainActivity.onScreenToast(getActivity(), getResources().getString(R.string.fail_not_found_routes));
              routes = null;
            }
          } finally {
            //close cursor
            cursor.close();
          }
        } 
      } catch(Exception e){
        e.printStackTrace();
        // A failed lookup is not a result: the toast tells the user and no result page opens.
        MainActivity.onScreenToast(getActivity(), getResources().getString(R.string.fail_not_found_routes));
        routes = null;
      } finally{
        // Runs on every path past the blank check, including after the toasts and after
        // exceptions.
        dbHelper.close();
      }
    }
    return routes;
  }

  //Show category search
  public void onCategorySearchSelection(){
    // Offers two choices, trains or stations. This method only shows the dialog and attaches no
    // selection handling.
    ArrayList<String> cats = new ArrayList<>();
    cats.add(getResources().getString(R.string.find_train));
    cats.add(getResources().getString(R.string.find_stations));

    fm = getFragmentManager();
    ListViewDialog lvDialog = new ListViewDialog();
    lvDialog.setTitle(getResources().getString(R.string.choose_category));
    lvDialog.setContents(cats);
    lvDialog.show(fm, Constants.CATEGORY_MENU_TAG);
  }

  //ask for the disclaimer once, then open tracking
  public void onTrackingClicked(){ 
    // Defaults to false, so the disclaimer keeps appearing until the user accepts it once.
    boolean acceptTrackingDisclaimer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                       .getBoolean(Constants.TRACKING_DISCLAIMER_TAG, false);
    if(!acceptTrackingDisclaimer){
      new AlertDialog.Builder(getActivity())
      .setTitle(R.string.disclaimer)
      .setMessage(R.string.tracking_warning_msg)
      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialogInterface, int which) {
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
          SharedPreferences.Editor editor = prefs.edit();
          // apply() updates the in-memory preferences at once, so the recursive call below reads
          // true and opens the tracking screen directly.
          editor.putBoolean(Constants.TRACKING_DISCLAIMER_TAG, true);
          editor.apply();
          onTrackingClicked();
        }
      })
      .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
        // Declining stores nothing, so the disclaimer appears again on the next tap.
        public void onClick(DialogInterface dialogInterface, int which) {
          //do nothing
        }
      })
      .setIcon(android.R.drawable.ic_dialog_alert)
      .show();
    } else {
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.content_frame, new TrackingFragment(), Constants.TRACKING_TAG);
      ft.addToBackStack(null);
      ft.commit();
    }
  }

  //English and Thai station names, only active ones unless allAvailable
  @Nullable
  private ArrayList<String> getStations(boolean allAvailable){
    dbHelper = DatabaseHelper.getsInstance(getActivity());
    ArrayList<String> stations;

    // The clause stays empty when allAvailable is true, which lists every station whatever its
    // status.
    String arg = "";
    if(!allAvailable) arg = " WHERE status=1";

    String queryString = String.format(Locale.ENGLISH, "SELECT name_en, name_th FROM stations %s", arg);
    Cursor cursor = dbHelper.getQuery(queryString);

    try {
      // No rows gives null, not an empty list.
      if(!cursor.moveToFirst()){
        stations = null;
      } else {
        stations = new ArrayList<>();
        // Adds two entries per row, English first and then Thai, so three stations yield six
        // suggestions.
        do{
          stations.add(cursor.getString(0));
          stations.add(cursor.getString(1));
        } while(cursor.moveToNext());
      }
    } finally {
      cursor.close();
      dbHelper.close();
    }

    return stations;
  }

}
