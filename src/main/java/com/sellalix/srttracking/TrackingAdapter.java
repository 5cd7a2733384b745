/*
 * Shows one list row per tracked train and narrows the rows by a typed keyword. The adapter keeps
 * two list references. oriTracks is the full list it was built with, and filTracks is the list
 * currently shown, which starts as that same list. ItemFilter builds a new list from oriTracks for
 * each keyword, and publishResults swaps it into filTracks, so every position given to getCount,
 * getItem and getView refers to filTracks. getView binds a TrackingPack to a recycled row through
 * a ViewHolder, using the time format read once in the constructor.
 */
package com.sellalix.srttracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class TrackingAdapter extends BaseAdapter implements Filterable {

    /**
     * oriTracks is never reassigned, so each filter pass starts from the full list. filTracks is
     * replaced by each filter result.
     */
    ArrayList<TrackingPack> oriTracks, filTracks;
    Context context;
    /**
     * Read only in the constructor, so a changed preference shows only once a new adapter is
     * built, which TrackingFragment.updateScreen does on every load.
     */
    int timeFormat;

    ItemFilter filter = new ItemFilter();

    public TrackingAdapter(Context context, ArrayList<TrackingPack> tracks){
        this.context = context;
        this.oriTracks = tracks;
        this.filTracks = tracks;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        timeFormat = settings.getInt(Constants.APP_TIME_FORMAT_TAG, Constants.TIME_FORMAT_DEFAULT);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (filTracks == null) ? 0 : filTracks.size();
    }

    @Override
    public Object getItem(int i) {
        return filTracks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the item's position in the full list, so it stays the same while the rows are
        // filtered. TrackingPack does not override equals, so indexOf finds that same object. For
        // example, with full list [a, b, c] and filter result [c], position 0 gives id 2.
        return oriTracks.indexOf(filTracks.get(i));
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView tvTrainNo, tvTrainName, tvLastStation, tvDelayTime, tvStopCount, tvLastTime;
        ProgressBar pgStatus;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;

        // A recycled row brings its ViewHolder back through its tag.
        if(view == null){
            vh = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_tracking, null);
            vh.tvTrainNo = (TextView) view.findViewById(R.id.tv_train_no);
            vh.tvTrainName = (TextView) view.findViewById(R.id.tv_train_name);
            vh.tvLastStation = (TextView) view.findViewById(R.id.tv_last_station);
            vh.tvDelayTime = (TextView) view.findViewById(R.id.tv_delay_time);
            vh.tvStopCount = (TextView) view.findViewById(R.id.tv_stop_count);
            vh.tvLastTime = (TextView) view.findViewById(R.id.tv_last_time);
            vh.pgStatus = (ProgressBar) view.findViewById(R.id.pg_train_progress);
            view.setTag(vh);
        } else{
            vh = (ViewHolder) view.getTag();
        }

        // Set data to ViewHolder
        vh.tvTrainNo.setText(""+filTracks.get(i).getNo());
        // The route id rides on the train number view's tag. TrackingFragment reads it back on a
        // row click to open that route's timetable.
        vh.tvTrainNo.setTag(filTracks.get(i).getId());

        vh.tvTrainName.setText(filTracks.get(i).getName());
        vh.tvLastStation.setText(filTracks.get(i).getLastStation());

        // A percentage of exactly 100 counts as arrival and shows the reach time. Every other
        // value shows the leave time.
        if(filTracks.get(i).getPercentage() == 100){
            vh.tvLastTime.setText(MainActivity.timeFormater(filTracks.get(i).getReachTime(), timeFormat));
            vh.tvStopCount.setText("["+context.getResources().getString(R.string.at_destination)+"]");
        } else{
            vh.tvLastTime.setText(MainActivity.timeFormater(filTracks.get(i).getLeaveTime(), timeFormat));
            // -1 marks a last station that was not found among the route's stops, so a label
            // replaces the stop count.
            if(filTracks.get(i).getLastStop() == -1){
                vh.tvStopCount.setText("["+context.getResources().getString(R.string.at_through)+"]");
            } else {
                // For lastStop 3 of allStop 12, the label reads "[3/12]".
                String currentStop = ""+filTracks.get(i).getLastStop();
                String finalStop = ""+filTracks.get(i).getAllStop();
                String stopCount = "["+currentStop+"/"+finalStop+"]";
                vh.tvStopCount.setText(stopCount);
            }
        }

        // The delay text is set first, then replaced below for cancelled trains and for a zero
        // delay.
        String strDelay = String.format(Locale.ENGLISH,"%d %s %s", filTracks.get(i).getDelay(), context.getResources().getString(R.string.minute_short), context.getResources().getString(R.string.delay));
        vh.tvDelayTime.setText(strDelay);

        // Each branch sets a background, so a recycled row never keeps the previous train's label
        // colour.
        if(filTracks.get(i).isCancelled()){
            vh.tvDelayTime.setText(context.getResources().getString(R.string.cancel));
            vh.tvDelayTime.setBackgroundResource(R.drawable.label_train_cancelled);
        } else {
            if(filTracks.get(i).getDelay() == 0) {
                vh.tvDelayTime.setText(context.getResources().getString(R.string.on_time));
                vh.tvDelayTime.setBackgroundResource(R.drawable.label_train_on_time);
            } else
                vh.tvDelayTime.setBackgroundResource(R.drawable.label_train_delay_warning);
            // Arrival overrides the delay background but keeps the delay or on-time text.
            if(filTracks.get(i).getPercentage() == 100)
                vh.tvDelayTime.setBackgroundResource(R.drawable.label_train_at_destination);
        }

        vh.pgStatus.setProgress(filTracks.get(i).getPercentage());

        return view;
    }

    private class ItemFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // An empty keyword matches every track, since every string contains "".
            final String keyword = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();
            final ArrayList<TrackingPack> oTracks = oriTracks;
            ArrayList<TrackingPack> nTracks = new ArrayList<>();

            String content;

            for(TrackingPack oTrack : oTracks){
                // Number and name are joined by a space before matching, so typing "7" keeps train
                // 7, train 71 and any name containing 7.
                content = oTrack.getNo() + " " + oTrack.getName();
                if(content.toLowerCase().contains(keyword))
                    nTracks.add(oTrack);
            }

            results.values = nTracks;
            results.count = nTracks.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread after performFiltering. Only the shown list is swapped, and
            // oriTracks stays whole.
            filTracks = (ArrayList<TrackingPack>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
