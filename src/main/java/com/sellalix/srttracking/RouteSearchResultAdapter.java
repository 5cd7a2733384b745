/*
 * Turns a list of RoutePack results into rows of a search-result list. Each row shows an option
 * number, the train number and name, departure and arrival times in the user's time format, an
 * optional remark, a free-train label, and the travel time worked out from the two hour:minute
 * strings. A plus-day marker appears when the arrival clock time is earlier than the departure.
 * Tapping the train name opens that route's timetable with its from/to station ids. Tapping the
 * ticket text opens a ticket dialog filled from the pack and from the names given to
 * setStationsName.
 */
package com.sellalix.srttracking;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class RouteSearchResultAdapter extends BaseAdapter{

	private Activity context;
	/**
	 * Fixed at construction from rtPacks.size(), so entries added to the list later are not shown.
	 */
	private int count;
	//from, to stations
	private String fromStation;
	private String toStation;
	private ArrayList<RoutePack> rtPacks;
  /**
   * Read once here, so a changed preference only affects a newly built adapter.
   */
  private int timeFormat;

  public RouteSearchResultAdapter(Activity context, ArrayList<RoutePack> rtPacks){
    this.context = context;
    this.count = rtPacks.size();
    this.rtPacks = rtPacks;
    timeFormat= PreferenceManager.getDefaultSharedPreferences(context).getInt(Constants.APP_TIME_FORMAT_TAG, Constants.TIME_FORMAT_DEFAULT);
  }

	public void setStationsName(String A, String B){
		this.fromStation = A;
		this.toStation = B;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the RoutePack.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		RoutePack rtPack = rtPacks.get(i);

		// A recycled row is reused when one is given; a new row is inflated only when the list
		// passes null.
		if(view == null){
			view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_result_routesearch, null);
		}

		ViewHolder holder = new ViewHolder();
		holder.tvPlanNo = (TextView) view.findViewById(R.id.tv_plan_no);
		holder.tvRouteNo = (TextView) view.findViewById(R.id.tv_train_no);	
		holder.tvRouteName = (TextView) view.findViewById(R.id.tv_train_name);
		holder.tvLeaveTime = (TextView) view.findViewById(R.id.tv_leave_time);
		holder.tvDestTime =(TextView) view.findViewById(R.id.tv_reach_time);
		holder.tvTravelTime = (TextView) view.findViewById(R.id.tv_travel_time);
		holder.tvPlusDay = (TextView) view.findViewById(R.id.tv_plus_day);
		holder.tvTicket = (TextView) view.findViewById(R.id.tv_ticket);
		holder.tvFreeTrain = (TextView) view.findViewById(R.id.tv_free_train);
    holder.tvTrainRemark = (TextView) view.findViewById(R.id.tv_train_remark);

		//set values
		holder.tvPlanNo.setText((i + 1) + "");
		holder.tvRouteNo.setText(rtPack.getRouteNo() + "");
		holder.tvRouteName.setText(rtPack.getRouteName());
		holder.tvLeaveTime.setText(MainActivity.timeFormater(rtPack.getLeaveTime(), timeFormat));
		holder.tvDestTime.setText(MainActivity.timeFormater(rtPack.getReachTime(), timeFormat));

    //show remark
    if(rtPack.getRemark().equals("")){
      holder.tvTrainRemark.setVisibility(View.GONE);
    } else {

      holder.tvTrainRemark.setVisibility(View.VISIBLE);
      holder.tvTrainRemark.setText("- "+ rtPack.getRemark());
    }
    
		//show free train label
		if(rtPack.isFreeTrain()){
			holder.tvFreeTrain.setVisibility(View.VISIBLE);
		} else {
			holder.tvFreeTrain.setVisibility(View.GONE);
		}
		
		//set click
		holder.tvTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The station names are read when the ticket is clicked, so setStationsName can be
				// called after the rows are built.
				onTicketClicked(rtPack.getRouteNo(), rtPack.getType(), rtPack.getRouteName(), fromStation, toStation, rtPack.getDistance(), rtPack.getFromStation(), rtPack.getToStation(), rtPack.getThType());
			}
		});

		holder.tvRouteName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onResultClicked(rtPack.getRouteId(), rtPack.getFromStationId(), rtPack.getToStationId());
			}
		});

		//show travel time
		// with showing +1 day if leaveTime bigger than reachTime
		String[] leaveTimeStr = rtPack.getLeaveTime().split(":");
		String[] reachTimeStr = rtPack.getReachTime().split(":");
		String displayDiffTime = "";
		try{
			DateTime leaveDt = new DateTime().withTime(Integer.parseInt(leaveTimeStr[0]), Integer.parseInt(leaveTimeStr[1]), 0, 0);
			DateTime reachDt = new DateTime().withTime(Integer.parseInt(reachTimeStr[0]), Integer.parseInt(reachTimeStr[1]), 0, 0);
      displayDiffTime = TravelTimeCalculator(leaveDt, reachDt, Constants.TIME_HOUR_SHORT);
      // Shows the marker for a trip such as 22:10 to 06:00. Equal times count as the same day and
      // give 0 minutes.
      if(leaveDt.isAfter(reachDt)){
        holder.tvPlusDay.setVisibility(View.VISIBLE);
      } else {
        holder.tvPlusDay.setVisibility(View.GONE);
      }
    } catch(Exception e){
			e.printStackTrace();
			displayDiffTime = "n/a";
		}
		holder.tvTravelTime.setText(displayDiffTime);

		return view;
	}

	private void onResultClicked(int id, int from, int to){
		Bundle bundle = new Bundle();
		bundle.putInt("route", id);
		//from and to station id
		bundle.putInt("from", from);
		bundle.putInt("to", to);

		//Switch Fragment
		TimetableFragment timetableFM = new TimetableFragment();
		timetableFM.setArguments(bundle);
		// Uses the fragment manager of the adapter's Activity; the back stack entry lets Back
		// return to the results.
		FragmentTransaction ft = context.getFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, timetableFM, Constants.TIMETABLE_TAG);
        ft.addToBackStack(null);
        ft.commit();		
	}

  //Similar to onResultClicked() but this shows a dialog fragment
	private void onTicketClicked(int trainNo, String trainType, String trainName, String fromStationName, String toStationName, int distance, String thFromStationName, String thToStationName, String thType){
		Bundle bundle = new Bundle();
		//trainNo, (trainType), trainName, fromStation, toStation, distance
		bundle.putInt("train_no", trainNo);
		bundle.putString("train_type", trainType);
		bundle.putString("train_name", trainName);
		bundle.putString("from", fromStationName);
		bundle.putString("to", toStationName);
		bundle.putInt("distance", distance);
		bundle.putString("thFrom", thFromStationName);
		bundle.putString("thTo", thToStationName);
		bundle.putString("thType", thType);
		TicketDialog ticketDialog = new TicketDialog();
		ticketDialog.setArguments(bundle);	
    // The Thai names and type come from the pack, while the display names come from
    // setStationsName.
    ticketDialog.show(context.getFragmentManager(), "TICKET_PRICE"); 
  }

	//shows the traveling time
	private String TravelTimeCalculator(DateTime A, DateTime B, int form){
		// TIME_HOUR_SHORT gives hours and minutes, TIME_MIN_SHORT gives minutes only, and any
		// other form returns an empty string.
		String output = "";
		//+1 day
		if(A.isAfter(B)) B = B.plusDays(1);
		int diffInMin = Minutes.minutesBetween(A, B).getMinutes();		
		switch(form){
			//1-> hours and minutes, or minutes only
			case Constants.TIME_HOUR_SHORT:
				// 125 minutes gives diffInHour 2 and restInMin 5.
				int diffInHour = (int) Math.floor(diffInMin/60);
				int restInMin = diffInMin - (diffInHour*60);
				   //if minute >60
					if(diffInMin > 60){
						output = String.format("%d " + context.getResources().getString(R.string.hour_short)+ " %d " + context.getResources().getString(R.string.minute_short), diffInHour, restInMin);
					}
				   //exactly 60 minutes -> 1 hour
					else if(diffInMin == 60){
						output = String.format("%d " + context.getResources().getString(R.string.hour_short), diffInHour);
					} else {
						// Totals under 60, including 0, print minutes only, for example 45.
						output = String.format("%d " + context.getResources().getString(R.string.minute_short), diffInMin);
					}
				break;
				//0-> only minTravel
			case Constants.TIME_MIN_SHORT:
				output = String.format("%d "+ context.getResources().getString(R.string.minute_short), diffInMin);
				break;
			default:
				break;
		}
		return output;
	}

	// view holder class
	private class ViewHolder{
		/**
		 * getView fills a new holder on each call; the holder is not stored on the row view.
		 */
		TextView tvPlanNo;
		TextView tvRouteNo;
		TextView tvRouteName;
		TextView tvLeaveTime;
		TextView tvDestTime;
		TextView tvTravelTime;
		TextView tvPlusDay;
		TextView tvTicket;
		TextView tvFreeTrain;
    TextView tvTrainRemark;
  }

}
