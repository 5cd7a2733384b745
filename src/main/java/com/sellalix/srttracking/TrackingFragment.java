/*
 * Shows live train positions. requestTrackingInfo fetches a status page from Constants.URL on an
 * AsyncTask. sourceHtmlExtractor turns the page's table rows into TrackingPack objects, filled in
 * from the local routes, stations and schedules tables. updateScreen then shows the list through a
 * TrackingAdapter or, when no track was parsed, an unavailable message. The tracks field is the
 * shared state: it is written on the background thread during parsing and read on the main thread
 * in updateScreen, which runs from onPostExecute after parsing ends. The keyword box filters
 * through the adapter, the refresh button clears and refetches, and a row click opens a
 * TimetableFragment for that route.
 */
package com.sellalix.srttracking;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrackingFragment extends Fragment {
    boolean isLoaded;

    // Layout views
    View view;
    ListView lvContent;
    ProgressBar pg;
    Button btnRefresh;
    EditText etKeyword;
    TextView unavailableMsg;

    // Data object and adapter
    ArrayList<TrackingPack> tracks;
    TrackingAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per instance, so a view rebuilt from the back stack keeps the flag's
        // current value.
        isLoaded = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tracking, container, false);
        this.getActivity().setTitle(getResources().getString(R.string.title_tracking));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup and update UI components
        lvContent = (ListView) view.findViewById(R.id.lv_content);
        pg = (ProgressBar) view.findViewById(R.id.pg_tracking_loaded);
        btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
        etKeyword = (EditText) view.findViewById(R.id.et_keyword);
        unavailableMsg = (TextView) view.findViewById(R.id.tv_tracking_service_unavailable);
        unavailableMsg.setVisibility(View.GONE);

        // isLoaded keeps the fetch to once per fragment instance. A view rebuilt from the back
        // stack has isLoaded set, so it redraws the existing tracks without fetching again; a
        // recreated instance has no tracks and fetches them.
        if(!isLoaded){
            // The flag is set before the request starts, so a second onViewCreated on this
            // instance never starts another fetch.
            isLoaded = true;
            requestTrackingInfo();
        } else
            updateScreen();

        // Listener for keyword change in EditText
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // requestTrackingInfo hides the list while loading, so typing then is ignored.
                // Only updateScreen shows the list again, after it has set an adapter.
                if(lvContent.getVisibility()==View.VISIBLE)
                    adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Listener for refresh button
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sourceHtmlExtractor runs only after a successful response. Clearing here means a
                // failed refresh leaves tracks empty, so updateScreen shows the unavailable
                // message instead of the old rows.
                if(tracks != null) tracks.clear();
                unavailableMsg.setVisibility(View.GONE);
                // Clearing the keyword fires the watcher while the list is still visible, so the
                // adapter's filter is reset to the empty keyword before loading starts.
                etKeyword.setText("");
                requestTrackingInfo();
            }
        });
    }

    /**
     * Switches the screen to its loading state, then fetches and parses in the background.
     * onPostExecute ignores the returned string; updateScreen reads the tracks field that parsing
     * filled.
     */
    private void requestTrackingInfo(){
        // Set loading state
        pg.setVisibility(View.VISIBLE);
        etKeyword.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        lvContent.setVisibility(View.GONE);

        // Start async task
        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... voids) {
                OkHttpClient client = new OkHttpClient();
                String response = "";
                Request request = new Request.Builder()
                        .url(Constants.URL)
                        .build();

                try {
                    Response r = client.newCall(request).execute();
                    if(r.isSuccessful()){
                        // The body is read into a string before it is closed.
                        response = r.body().string();
                        r.body().close();

                        // Parsing runs here on the background thread and replaces tracks before
                        // onPostExecute runs on the main thread.
                        sourceHtmlExtractor(response);
                    } else {
                        MainActivity.onScreenToast(getActivity(), getResources().getString(R.string.error_unsuccessful));
                        r.body().close();
                    }
                } catch (Exception e) {
                    // Any failure, including a network error, returns an empty string and leaves
                    // tracks unchanged by this call.
                    e.printStackTrace();
                    response = "";
                }

                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                updateScreen();
            }
        }.execute();
    }

    /**
     * Builds a new adapter on each call, so the adapter picks up the current time format and
     * starts with no keyword filter.
     */
    private void updateScreen(){
        // Check whether tracking data exist
        if(tracks != null && tracks.size() > 0){
            // Display ListView
            adapter = new TrackingAdapter(getActivity(), tracks);
            lvContent.setAdapter(adapter);
            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    TextView tvTag = (TextView) view.findViewById(R.id.tv_train_no);
                    // The tag holds the route id that TrackingAdapter stored as an Integer; the
                    // cast unboxes it.
                    onTrackClicked((int) tvTag.getTag());
                }
            });
            etKeyword.setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.VISIBLE);
            lvContent.setVisibility(View.VISIBLE);
            pg.setVisibility(View.GONE);
        } else {
            // Display status text
            unavailableMsg.setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.VISIBLE);
            etKeyword.setVisibility(View.VISIBLE);
            pg.setVisibility(View.GONE);
        }
    }

    private void onTrackClicked(int routeId){
        // Ids of zero or below are ignored, and the click does nothing.
        if(routeId > 0){
            // Bundle for route's ID
            Bundle bundle = new Bundle();
            // TimetableFragment receives the route id under the "route" key.
            bundle.putInt("route", routeId);

            // Fragment to load route's timetable
            TimetableFragment timetableFM = new TimetableFragment();
            timetableFM.setArguments(bundle);

            // Load new fragment
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, timetableFM, Constants.TIMETABLE_TAG);
            // The back stack keeps this fragment, so pressing back rebuilds its view with isLoaded
            // set and redraws the parsed tracks without fetching again.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Turns each row of the page's table1 into a TrackingPack through a chain of queries: the
     * routes row by train number, then the origin, then the destination, then the last reported
     * station, then its schedule entry. A track is added when its routes row exists, unless the
     * origin and destination stations are the same. If the origin or destination query finds
     * nothing, the track keeps only its route fields. Any exception outside the per-row parse
     * guards stops the loop and keeps the rows added so far.
     */
    private void sourceHtmlExtractor(String html){
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(getActivity());

        // Selected language
        String name_lang_field = "name_en";
        // The station and route name column is chosen by the device language, so Thai devices read
        // name_th and all others name_en.
        if(Locale.getDefault().getLanguage().equals("th")) name_lang_field = "name_th";

        // Taken once, so every row's times are laid on the same day.
        DateTime currentDt = new DateTime();
        // The list is replaced before parsing starts, so a parse that fails early leaves it empty.
        tracks = new ArrayList<>();

        try {
            /**** 0 = train number
                5 = current station
                6 = actual arrival time
                7 = actual departure time
                8 = late
            ****/

            Document doc = Jsoup.parse(html.replace("&nbsp;", ""));
            // Removing &nbsp; first makes cells that hold only it trim to "", which the empty-cell
            // test below relies on, since String.trim does not strip a non-breaking space.
            Element table = doc.getElementById("table1");
            Elements tbodys = table.getElementsByTag("tbody");
            // Only rows of the first tbody are read.
            Elements trows = tbodys.get(0).getElementsByTag("tr");
            Cursor cursor;
            String Sql;

            for(Element trow : trows){
                Elements tdatas = trow.getElementsByTag("td");
                // A row with fewer cells than the columns read below is skipped.
                if(tdatas.size() < 9) continue;
                TrackingPack track = new TrackingPack();
                boolean cancelTrain = false;

                // identify cancelled train
                if(tdatas.get(7).getElementsByAttributeValue("src", "../images/notrain.png").size() > 0){
                    cancelTrain = true;
                    track.setStatusAsCancel(true);
                }

                // this is how to identify current station
                // if the row doesn't belong to cancelled trains which don't have both data then skip
                else if(tdatas.get(5).text().trim().equals("") && tdatas.get(7).text().trim().equals("")) continue;

                // read train's delay time
                if(!cancelTrain){
                    try {
                        // A delay that does not parse, such as "-", leaves the delay at its
                        // default 0.
                        track.setDelay(Integer.parseInt(tdatas.get(8).text().trim()));
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    track.setDelay(0);
                }

                // fetch route's ID, train number and train name
                long trainNo;
                try {
                    trainNo = Long.parseLong(tdatas.get(0).text().trim());
                } catch (NumberFormatException e) {
                    // A row with a non-numeric train number is skipped, and later rows still load.
                    continue;
                }
                // A train with no routes row is skipped without being added.
                Sql = String.format(Locale.ENGLISH,"SELECT id, train_no, %s, type, line FROM routes WHERE train_no=%d", name_lang_field, trainNo);
                cursor = dbHelper.getQuery(Sql);
                try {
                    // If no routes row matches, nothing is added, and the finally block still
                    // closes the cursor.
                    if(cursor.moveToFirst()){
                        track.setId(cursor.getInt(0));
                        track.setNo(cursor.getInt(1));
                        track.setName(cursor.getString(2));
                        track.setType(cursor.getInt(3));
                        track.setLine(cursor.getInt(4));

                        // fetch origin station and departure time
                        Sql = String.format(Locale.ENGLISH, "SELECT stations.%s, schedules.departed, MIN(schedules.sorting) FROM stations, schedules WHERE schedules.route_id=%d AND schedules.station_id=stations.id", name_lang_field, track.getId());
                        cursor.close();
                        cursor = dbHelper.getQuery(Sql);
                        if(cursor.moveToFirst()){
                            String originStation = cursor.getString(0);
                            // The departure is split on ":" into hour and minute, e.g. "23:00"
                            // gives ["23", "00"].
                            String[] originTime = cursor.getString(1).split(":");

                            // fetch destination station and arrival time
                            Sql = String.format(Locale.ENGLISH, "SELECT stations.%s, schedules.arrived, MAX(schedules.sorting) FROM stations, schedules WHERE schedules.route_id=%d AND schedules.station_id=stations.id", name_lang_field, track.getId());
                            cursor.close();
                            cursor = dbHelper.getQuery(Sql);
                            if(cursor.moveToFirst()){
                                String destinationStation = cursor.getString(0);
                                String[] destinationTime = cursor.getString(1).split(":");

                                // fetch number of all stops
                                track.setAllStop(cursor.getInt(2));

                                // ignore round-trip routes
                                if(!destinationStation.equals(originStation)) {
                                    // fetch last station; quotes are doubled to keep the SQL literal intact
                                    String lastStationName = tdatas.get(5).text().trim().replace("'", "''");
                                    // The site's station text is matched against both name
                                    // columns, ignoring case.
                                    Sql = String.format(Locale.ENGLISH, "SELECT id, %s FROM stations WHERE LOWER(name_en)=LOWER('%s') OR LOWER(name_th)=LOWER('%s')", name_lang_field, lastStationName, lastStationName);
                                    cursor.close();
                                    cursor = dbHelper.getQuery(Sql);
                                    if (cursor.moveToFirst()) {
                                        int lastStationId = cursor.getInt(0);
                                        track.setLastStation(cursor.getString(1));

                                        // fetch reached time, and leave time and calculate percentage
                                        Sql = String.format(Locale.ENGLISH, "SELECT arrived, departed, sorting FROM schedules WHERE route_id=%d AND station_id=%d", track.getId(), lastStationId);
                                        cursor.close();
                                        cursor = dbHelper.getQuery(Sql);
                                        if(cursor.moveToFirst()){
                                            // The last stop is that station's sorting position in
                                            // this route.
                                            track.setLastStop(cursor.getInt(2));
                                            // at origin
                                            if(track.getLastStop() == 1){
                                                track.setReachTime("-");
                                                track.setLeaveTime(tdatas.get(7).text().trim());
                                            }
                                            // at destination
                                            else if(track.getAllStop() == track.getLastStop()){
                                                track.setReachTime(tdatas.get(6).text().trim());
                                                track.setLeaveTime("-");
                                            }
                                            // default
                                            else {
                                                track.setReachTime(tdatas.get(6).text().trim());
                                                track.setLeaveTime(tdatas.get(7).text().trim());
                                            }
                                        } else {
                                            // not found station in stops
                                            // might passing
                                            track.setReachTime("-");
                                            track.setLeaveTime(tdatas.get(7).text().trim());
                                            // -1 tells TrackingAdapter to show the through label
                                            // instead of a stop count.
                                            track.setLastStop(-1);
                                            track.setStatusThrough(true);
                                        }
                                    } else {
                                        // Fetch station failed, just in case
                                        track.setLastStation(tdatas.get(5).text().trim());
                                        track.setReachTime(tdatas.get(6).text().trim());
                                        track.setLeaveTime(tdatas.get(7).text().trim());
                                    }

                                    // At origin
                                    if (track.getLastStation().equals(originStation)) {
                                        track.setStatusAtOrigin(true);
                                        track.setPercentage(0);
                                    }
                                    // At destination
                                    else if (track.getLastStation().equals(destinationStation)) {
                                        track.setStatusAtDestination(true);
                                        track.setPercentage(100);
                                    }
                                    // On the way
                                    else {
                                        if(!cancelTrain) {
                                            // Progress is measured from the origin departure to
                                            // the last leave time, against the
                                            // origin-to-destination span.
                                            String[] lastTime = track.getLeaveTime().split(":");

                                            try {
                                                // create time based on time string
                                                DateTime originDt = currentDt.withTime(Integer.parseInt(originTime[0]), Integer.parseInt(originTime[1]), 0, 0);
                                                DateTime destinationDt = currentDt.withTime(Integer.parseInt(destinationTime[0]), Integer.parseInt(destinationTime[1]), 0, 0);
                                                DateTime lastDt = currentDt.withTime(Integer.parseInt(lastTime[0]), Integer.parseInt(lastTime[1]), 0, 0);

                                                // some trains may travel across days (ex. start at 23.00 and arrive at 05.00)
                                                // so add +1 day to the next day if arrival time is before
                                                if (originDt.isAfter(destinationDt)) destinationDt = destinationDt.plusDays(1);
                                                // solve train that may across midnight too
                                                if (originDt.isAfter(lastDt)) lastDt = lastDt.plusDays(1);

                                                // calculate trip's minutes
                                                int totalMinute = Minutes.minutesBetween(originDt, destinationDt).getMinutes();
                                                int lastMinute = Minutes.minutesBetween(originDt, lastDt).getMinutes();

                                                // important: minutes are in integer format, make conversion to floating before dividing
                                                int percent = (int) Math.floor(((float) lastMinute / totalMinute) * 100);

                                                track.setPercentage(percent);
                                            } catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A cancelled train that is at neither end shows no
                                            // progress.
                                            track.setPercentage(0);
                                        }
                                    }

                                    tracks.add(track);
                                }
                            } else {
                                // The destination query found nothing, so the track is added with
                                // only its route fields.
                                tracks.add(track);
                            }
                        } else {
                            // The origin query found nothing, so the track is added with only its
                            // route fields.
                            tracks.add(track);
                        }
                    }
                } finally {
                    // Runs for every row that reached the routes query, whether the track was
                    // added or not.
                    cursor.close();
                    dbHelper.close();
                }
            }
        } catch (Exception e) {
            // A missing table1 or tbody lands here.
            e.printStackTrace();
        }
    }
}
