/*
 * Shows a searchable list of routes and opens a route's timetable when a row is tapped. On view
 * creation it fills the system, line and type spinners from the database, then loads the active
 * routes and hands them to the search adapter. The keyword box and the line and type spinners
 * drive the adapter's filter, while a system change refills the line and type spinners. Spinner
 * positions are turned into database ids through parallel map lists, where id 0 stands for a
 * leading "all" entry.
 */
package com.sellalix.srttracking;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Locale;

public class TrainSearchFragment extends Fragment {

    /**
     * Holds the full, unfiltered route list. The adapter's item ids are indexes into this list,
     * and onResultClicked reads it by those ids.
     */
    ArrayList<RoutePack> routes;

    TrainSearchAdapter adapter;

    Spinner spnSystems;
    Spinner spnLines;
    Spinner spnTypes;

    /**
     * Each map runs parallel to its spinner's entries. Position i holds the database id shown at
     * i, or 0 for a leading "all" entry, which the adapter reads as no restriction.
     */
    ArrayList<Integer> mapSystemNo = new ArrayList<>();
    ArrayList<Integer> mapLineNo = new ArrayList<>();
    ArrayList<Integer> mapTypeNo = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trainsearch, container, false);

        getActivity().setTitle(getResources().getString(R.string.title_search_train));

        ListView lvContent = (ListView) view.findViewById(R.id.lv_content);

        spnSystems = (Spinner) view.findViewById(R.id.spn_systems);
        spnLines = (Spinner) view.findViewById(R.id.spn_lines);
        spnTypes = (Spinner) view.findViewById(R.id.spn_types);


        // The spinners are filled before the routes load. This first call fills the systems
        // spinner and then the line and type spinners for the system selected by default.
        updateSpinner();


        // Passing false keeps only routes whose status is 1.
        routes = getRoutes(false);

        if(routes != null){
            // The adapter gets the same list object that onResultClicked indexes, so its item ids
            // line up with this fragment's routes.
            adapter = new TrainSearchAdapter(getActivity(), routes);
            lvContent.setAdapter(adapter);
        }


        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // l is the adapter's item id, which is the row's index in the full routes list.
                // The tapped route therefore opens correctly even while the list is filtered and
                // positions differ.
                onResultClicked((int) l);
            }
        });


        spnSystems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Refills lines and types for the chosen system; their new selections reset the
                // line and type filters.
                updateSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the picked position into a type id. For example, with an "all" entry at
                // position 0, picking it yields 0 and clears the type filter.
                adapter.setTypeFilter(mapTypeNo.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnLines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the picked position into a line id through mapLineNo, which must already
                // be filled for the current spinner contents.
                adapter.setLineFilter(mapLineNo.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        EditText etKeyword = (EditText) view.findViewById(R.id.et_keyword);
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke re-filters with the whole current text. The adapter stores the
                // text so later line or type changes reuse it.
                adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    /**
     * position must be an index into routes. The timetable fragment receives the route id,
     * replaces this fragment in content_frame and goes on the back stack, so Back returns to the
     * search.
     */
    private void onResultClicked(int position){
        Bundle bundle = new Bundle();
        bundle.putInt("route", routes.get(position).getRouteId());

        TimetableFragment timetableFM = new TimetableFragment();
        timetableFM.setArguments(bundle);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, timetableFM, Constants.TIMETABLE_TAG);
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Builds one RoutePack per row of routes joined with train_type. Passing allAvailable as true
     * drops the status condition and returns every route.
     */
    private ArrayList<RoutePack> getRoutes(boolean allAvailable) {
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());

        // Names come in the device language: English by default and Thai when the locale language
        // is "th". The other language is used as the second route name.
        String name_lang_field = "name_en";
        String routeNameColumns = "routes.name_en, routes.name_th";
        String statusCondition = "";

        if(Locale.getDefault().getLanguage().equals("th")){
            name_lang_field = "name_th";
            routeNameColumns = "routes.name_th, routes.name_en";
        }

        if(!allAvailable){
            statusCondition = "AND routes.status=1";
        }

        ArrayList<RoutePack> routes = new ArrayList<>();
        String Sql;

        // Columns are read by index below: 0 id, 1 train number, 2 type id, 3 line id, 4 type
        // name, 5 and 6 the two route names, 7 class_3_2 and 8 remark. Rows are sorted by the
        // local-language route name.
        Sql = String.format(Locale.ENGLISH,
                "SELECT " +
                        "routes.id, routes.train_no, routes.type, routes.line, train_type.%s, %s, routes.class_3_2, remark_%s " +
                        "FROM routes, train_type " +
                        "WHERE routes.type=train_type.id %s " +
                        "ORDER BY routes.%s " +
                "ASC",
                name_lang_field, routeNameColumns, name_lang_field, statusCondition, name_lang_field);

        Cursor cursor = dbHelper.getQuery(Sql);

        try {
            if (cursor.moveToFirst()) {
                do {
                    RoutePack route = new RoutePack();
                    route.setRouteId(cursor.getInt(0));
                    route.setRouteNo(cursor.getInt(1));
                    route.setTypeId(cursor.getInt(2));
                    route.setLine(cursor.getInt(3));
                    route.setType(cursor.getString(4));
                    route.setRouteName(cursor.getString(5));
                    route.setRouteName2(cursor.getString(6));
                    // Remark is column 8. Column 7 is read only for the free-train test below.
                    route.setRemark(cursor.getString(8));

                    // A class_3_2 value of 17 or 18 marks the route as a free train. For any other
                    // value the flag is not set here.
                    if (cursor.getInt(7) == 17 || cursor.getInt(7) == 18)
                        route.setFreeTrain(true);

                    routes.add(route);
                } while (cursor.moveToNext());
            }
        } finally{
            // Closing in finally releases the cursor and the helper even if reading a row throws.
            cursor.close();
            dbHelper.close();
        }

        return routes;
    }


    /**
     * Works in two passes. While the systems spinner is empty it fills that spinner and calls
     * itself. The second pass rebuilds the line and type lists and their maps for the selected
     * system.
     */
    private void updateSpinner(){
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());

        String name_lang_field = "name_en";
        String Sql;

        if(Locale.getDefault().getLanguage().equals("th")){
            name_lang_field = "name_th";
        }

        try {
            if (spnSystems.getCount() == 0) {
                ArrayList<String> systems = new ArrayList<>();

                Sql = String.format("SELECT id, %s FROM systems", name_lang_field);
                Cursor cursor = dbHelper.getQuery(Sql);

                try {
                    if (cursor.moveToFirst()) {
                        // A leading "all" entry with id 0 is added only when there is more than
                        // one row. For example, three systems give four entries, while a single
                        // system is listed alone.
                        if (cursor.getCount() > 1) {
                            systems.add(getResources().getString(R.string.list_item_all));
                            mapSystemNo.add(0);
                        }

                        do {
                            systems.add(cursor.getString(1));
                            mapSystemNo.add(cursor.getInt(0));
                        } while (cursor.moveToNext());

                        ArrayAdapter<String> systemsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, systems);
                        systemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnSystems.setAdapter(systemsAdapter);
                    }
                } finally {
                    cursor.close();
                }

                // Now that the systems spinner has items, this call takes the else branch and
                // fills the lines and types.
                updateSpinner();
            } else {

                ArrayList<String> lines = new ArrayList<>();
                ArrayList<String> types = new ArrayList<>();
                // A system change fills them again, so the maps start over with the lists.
                mapLineNo.clear();
                mapTypeNo.clear();

                // The "all" system is recognised by its label text, and in that case lines and
                // types from every system are listed.
                if (spnSystems.getSelectedItem().toString().equals(getResources().getString(R.string.list_item_all))) {
                    Sql = String.format(Locale.ENGLISH, "SELECT id, %s FROM train_line", name_lang_field);
                    Cursor cursor = dbHelper.getQuery(Sql);

                    try {
                        if (cursor.moveToFirst()) {
                            if (cursor.getCount() > 1) {
                                lines.add(getResources().getString(R.string.list_items_line_top));
                                mapLineNo.add(0);
                            }

                            do {
                                lines.add(cursor.getString(1));
                                mapLineNo.add(cursor.getInt(0));
                            } while (cursor.moveToNext());
                        }

                        Sql = String.format(Locale.ENGLISH, "SELECT id, %s FROM train_type", name_lang_field);
                        // The first cursor is closed before the variable is reused. The finally
                        // block closes whichever cursor the variable holds when it runs.
                        cursor.close();
                        cursor = dbHelper.getQuery(Sql);

                        if (cursor.moveToFirst()) {
                            if (cursor.getCount() > 1) {
                                types.add(getResources().getString(R.string.list_items_type_top));
                                mapTypeNo.add(0);
                            }

                            do {
                                types.add(cursor.getString(1));
                                mapTypeNo.add(cursor.getInt(0));
                            } while (cursor.moveToNext());
                        }

                    } finally {
                        cursor.close();
                    }

                    // The maps are filled before the adapters are set, because the selection
                    // listeners index the maps by spinner position.
                    ArrayAdapter<String> linesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lines);
                    linesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnLines.setAdapter(linesAdapter);

                    ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, types);
                    typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnTypes.setAdapter(typesAdapter);
                } else {

                    // Quotes in the system name are doubled so the SQL literal stays intact
                    String systemName = spnSystems.getSelectedItem().toString().replace("'", "''");

                    // Lines and types belong to the chosen system by matching its displayed name
                    // in the current language, then joining through their system column.
                    Sql = String.format(
                            Locale.ENGLISH,
                            "SELECT train_line.id, train_line.%s from train_line, systems " +
                                    "WHERE systems.%s='%s' AND systems.id=train_line.system",
                            name_lang_field, name_lang_field, systemName
                    );

                    Cursor cursor = dbHelper.getQuery(Sql);

                    try {
                        if (cursor.moveToFirst()) {
                            if (cursor.getCount() > 1) {
                                lines.add(getResources().getString(R.string.list_items_line_top));
                                mapLineNo.add(0);
                            }

                            do {
                                lines.add(cursor.getString(1));
                                mapLineNo.add(cursor.getInt(0));
                            } while (cursor.moveToNext());
                        }

                        Sql = String.format(
                                Locale.ENGLISH,
                                "SELECT train_type.id, train_type.%s from train_type, systems " +
                                        "WHERE systems.%s='%s' AND systems.id=train_type.system",
                                name_lang_field, name_lang_field, systemName
                        );

                        cursor.close();
                        cursor = dbHelper.getQuery(Sql);

                        if (cursor.moveToFirst()) {
                            if (cursor.getCount() > 1) {
                                types.add(getResources().getString(R.string.list_items_type_top));
                                mapTypeNo.add(0);
                            }

                            do {
                                types.add(cursor.getString(1));
                                mapTypeNo.add(cursor.getInt(0));
                            } while (cursor.moveToNext());
                        }

                    } finally {
                        cursor.close();
                    }

                    ArrayAdapter<String> linesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lines);
                    linesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnLines.setAdapter(linesAdapter);

                    ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, types);
                    typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnTypes.setAdapter(typesAdapter);
                }
            }
        } finally {
            // The helper is closed after either branch, even if a query throws.
            dbHelper.close();
        }
    }

}
