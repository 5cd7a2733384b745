/*
 * Backs the train search list by showing route rows and narrowing them by keyword, line id and
 * type id. The full list is kept as given, and each filter run builds a new list that replaces
 * filRoutes. Row positions therefore refer to filRoutes, while item ids are indexes into the full
 * list. The line and type setters re-run the filter with the last keyword, so all three criteria
 * apply together.
 */
package com.sellalix.srttracking;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class TrainSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Caches a row's text views in the row view's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView tvTrainNo;
        TextView tvTrainType;
        TextView tvTrainName;
        TextView tvFreeTrain;
        TextView tvTrainRemark;
    }

    Context context;

    /**
     * routes is the full list. filRoutes starts as that same list and is replaced by each filter
     * result, so getCount, getItem and getView read only filRoutes.
     */
    ArrayList<RoutePack> routes;
    ArrayList<RoutePack> filRoutes;

    /**
     * Holds the last lowercased keyword the filter saw, so a line or type change can re-filter
     * with it.
     */
    String currentKeyword = "";

    ItemsFilter filter = new ItemsFilter();

    /**
     * Zero means no restriction. Any other value must equal the pack's line id (or type id) for
     * the pack to pass.
     */
    int lineFilter = 0;
    int typeFilter = 0;


    public TrainSearchAdapter(Context context, ArrayList<RoutePack> routes) {
        this.context = context;

        this.routes = routes;
        this.filRoutes = routes;
    }


    @Override
    public int getCount() {
        return filRoutes == null ? 0 : filRoutes.size();
    }

    @Override
    public Object getItem(int position) {
        return filRoutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the row's index in the full list, not in filRoutes. For example, if the filter
        // leaves routes[4] at position 0, the id is 4. indexOf gives the first match, and the
        // fragment uses this id to look the route up in its own full list.
        return routes.indexOf(filRoutes.get(position));
    }


    @Override
    public Filter getFilter() {
        return filter;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null){
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_result_trainsearch, null);

            holder.tvTrainNo = (TextView) convertView.findViewById(R.id.tv_train_no);
            holder.tvTrainType = (TextView) convertView.findViewById(R.id.tv_train_type);
            holder.tvTrainName = (TextView) convertView.findViewById(R.id.tv_train_name);

            holder.tvFreeTrain = (TextView) convertView.findViewById(R.id.tv_free_train);
            holder.tvTrainRemark = (TextView) convertView.findViewById(R.id.tv_train_remark);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTrainNo.setText(""+filRoutes.get(position).getRouteNo());
        holder.tvTrainType.setText(filRoutes.get(position).getType());
        holder.tvTrainName.setText(filRoutes.get(position).getRouteName());

        // Visibility is set in both branches because a recycled row may still show an older row's
        // remark or free-train mark. An empty remark hides the remark line.
        if(filRoutes.get(position).getRemark().equals("")){
            holder.tvTrainRemark.setVisibility(View.GONE);
        }else{
            holder.tvTrainRemark.setVisibility(View.VISIBLE);
            holder.tvTrainRemark.setText("- " + filRoutes.get(position).getRemark());
        }

        if(filRoutes.get(position).isFreeTrain()){
            holder.tvFreeTrain.setVisibility(View.VISIBLE);
        }else{
            holder.tvFreeTrain.setVisibility(View.GONE);
        }

        // The ordinary colour is the fallback for any type id the switch does not list.
        int typeColor = R.color.type_ordinary;

        switch (filRoutes.get(position).getTypeId()){
            case Constants.TYPE_ORDINARY: typeColor = R.color.type_ordinary; break;
            case Constants.TYPE_RURAL: typeColor = R.color.type_rural; break;
            case Constants.TYPE_SUBURB: typeColor = R.color.type_suburb; break;
            case Constants.TYPE_RAPID: typeColor = R.color.type_rapid; break;
            case Constants.TYPE_EXPRESS: typeColor = R.color.type_express; break;
            case Constants.TYPE_S_EXPRESS: typeColor = R.color.type_s_express; break;
        }

        holder.tvTrainType.setTextColor(ContextCompat.getColor(context, typeColor));

        return convertView;
    }


    private class ItemsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this off the UI thread. The keyword and each row's text are both
            // lowercased, so matching ignores case.
            String keyword = constraint.toString().toLowerCase();
            currentKeyword = keyword;

            FilterResults results = new FilterResults();

            ArrayList<RoutePack> oList = routes;
            ArrayList<RoutePack> nList = new ArrayList<RoutePack>();

            String content;

            for (RoutePack pack : oList) {
                if((lineFilter == 0 || lineFilter == pack.getLine()) &&
                        (typeFilter == 0 || typeFilter == pack.getTypeId())){
                    // For example, route number 7 with names "Alpha" and "Beta" gives "7 Alpha
                    // Beta", so the keyword "7 al" matches across the number and the first name.
                    content = pack.getRouteNo() + " " + pack.getRouteName() + " " + pack.getRouteName2();

                    if(content.toLowerCase().contains(keyword)){
                        nList.add(pack);
                    }
                }
            }

            results.values = nList;
            results.count = nList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. Swapping in the new list and then notifying makes the list
            // view redraw from the filtered rows.
            filRoutes = (ArrayList<RoutePack>) filterResults.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Re-filters with currentKeyword so the typed text keeps applying after the line changes;
     * setTypeFilter does the same for types.
     */
    public void setLineFilter(int id) {
        this.lineFilter = id;

        getFilter().filter(currentKeyword);
    }


    public void setTypeFilter(int id) {
        this.typeFilter = id;

        getFilter().filter(currentKeyword);
    }

}
