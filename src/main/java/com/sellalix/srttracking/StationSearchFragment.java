/*
 * Searchable station list. On creation it loads the active stations from the database in name
 * order and binds them to a StationSearchAdapter. Each text change re-filters the adapter, and
 * tapping a row opens the timetable for that station. The station id travels from the row's tag to
 * onStationClicked.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class StationSearchFragment extends Fragment {
    StationSearchAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stationsearch, container, false);
        getActivity().setTitle(getResources().getString(R.string.title_search_station));
        ListView lvContent = (ListView) view.findViewById(R.id.lv_content);

        ArrayList<StationPack> stations = getStations(false);
        if (stations != null) {
            adapter = new StationSearchAdapter(getActivity(), stations);
            lvContent.setAdapter(adapter);
        }

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvTag = (TextView) view.findViewById(R.id.tv_station_name_1);
                // The tag holds the boxed station id set by the adapter's getView, and the cast
                // unboxes it.
                onStationClicked((int) tvTag.getTag());
            }
        });

        EditText etKeyword = (EditText) view.findViewById(R.id.et_keyword);
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence keyword, int start, int before, int count) {
                // Filtering is asynchronous, so the list updates once the filter publishes its
                // results.
                adapter.getFilter().filter(keyword.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void onStationClicked(int stationId) {
        // Ids of 0 or below do nothing. A valid id opens TimetableFragment in content_frame, and
        // Back returns here.
        if(stationId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("station", stationId);
            Fragment timetableFM = new TimetableFragment();
            timetableFM.setArguments(bundle);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, timetableFM, Constants.TIMETABLE_TAG);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Nullable
    private ArrayList<StationPack> getStations(boolean allAvailable) {
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());
        String Sql, arg1 = "";

        String name_lang_field = "name_en";
        if(Locale.getDefault().getLanguage().equals("th")) name_lang_field = "name_th";
        if (! allAvailable) arg1 = " WHERE status=1";

        ArrayList<StationPack> stations = new ArrayList<>();
        Sql = String.format(Locale.ENGLISH, "SELECT id, name_en, name_th FROM stations %s ORDER BY %s ASC", arg1, name_lang_field);
        Cursor cursor = dbHelper.getQuery(Sql);

        try {
            if (cursor.moveToFirst())
                do {
                    StationPack station = new StationPack();
                    station.setStationId(cursor.getInt(0));
                    station.setStationNameEn(cursor.getString(1));
                    station.setStationNameTh(cursor.getString(2));
                    stations.add(station);
                } while (cursor.moveToNext());

        } finally {
            cursor.close();
            dbHelper.close();
        }

        return stations;
    }
}
