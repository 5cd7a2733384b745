/*
 * Shows a dialog with the train details passed in its arguments, then fetches a fare page over
 * HTTP and turns it into fare tables. onCreateView fills the fixed fields and calls loadPrice,
 * whose background task downloads the page. Back on the main thread, onPostExecute either reveals
 * the error text for an empty result or hands the HTML to extractAndShow. extractAndShow parses it
 * with Jsoup and appends one titled table per matching fare block to loTicket. The three view
 * fields are assigned in onCreateView and must exist before the task's callbacks use them.
 */
package com.sellalix.srttracking;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TicketDialog extends DialogFragment {

    /**
     * Container for the parsed fare tables; it starts hidden and extractAndShow makes it visible
     * once parsing ends, even after a parse exception.
     */
    LinearLayout loTicket;
    ProgressBar pgTicket;
    TextView tvError;

    public TicketDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ticket, container, false);
        // Hides the dialog title bar; Window.requestFeature has to run before the window content
        // is set, so it is called here during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Get info from bundle arguments
        int trainNo = getArguments().getInt("train_no");
        String trainType = getArguments().getString("train_type");
        String trainName = getArguments().getString("train_name");
        String fromStation = getArguments().getString("from");
        String toStation = getArguments().getString("to");
        int distance = getArguments().getInt("distance");

        // user input data
        String thFromStation = getArguments().getString("thFrom");
        String thToStation = getArguments().getString("thTo");
        String thType = getArguments().getString("thType");

        // find view by ID
        loTicket = (LinearLayout) view.findViewById(R.id.lo_ticket);
        pgTicket = (ProgressBar) view.findViewById(R.id.pg_ticket);
        tvError = (TextView) view.findViewById(R.id.tv_notfound_msg);
        TextView tvTrainNo = (TextView) view.findViewById(R.id.tv_train_no);
        TextView tvTrainType = (TextView) view.findViewById(R.id.tv_train_type);
        TextView tvTrainName = (TextView) view.findViewById(R.id.tv_train_name);
        TextView tvFromStation = (TextView) view.findViewById(R.id.tv_from_station);
        TextView tvToStation = (TextView) view.findViewById(R.id.tv_to_station);
        TextView tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        Button btnClose = (Button) view.findViewById(R.id.btn_close);

        // initial view
        loTicket.setVisibility(View.GONE);
        pgTicket.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);

        // Show train info
        tvTrainNo.setText(""+trainNo);
        tvTrainType.setText(trainType);
        tvTrainName.setText(trainName);
        tvFromStation.setText(fromStation);
        tvToStation.setText(toStation);
        tvDistance.setText(""+distance);

        // Set OnClick Listener for buttons.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close the dialog
                dismiss();
            }
        });

        // Started last so the views that the task's callbacks touch are already looked up.
        loadPrice(trainNo, thFromStation, thToStation, thType);

        return view;
    }

    /**
     * Builds the query URL from the route and fare type and runs the download on an AsyncTask so
     * the network call stays off the main thread.
     */
    private void loadPrice(int trainNo, String from, String to, String type) {
        String typeMark = "";
        String paramMark = "";

        // Only for these listed train numbers is the NFee value prefixed with "*": for train 9 it
        // becomes "*" followed by type, for any other train just type.
        if (trainNo == 9 || trainNo == 10 || trainNo == 13 || trainNo == 14 || trainNo == 35 ||
            trainNo == 36 || trainNo == 37 || trainNo == 38) {
            typeMark = "*";
        }

        // Only an English default locale appends the lenguage parameter; every other language
        // sends the query without it.
        if (Locale.getDefault().getLanguage().equals("en")) {
            paramMark = "&lenguage=eng";
        }

        String pattern = "http://www.railway.co.th/Ticket/CheckPrice_TrainGo.asp?Sta=%s&Fin=%s&IdTrain=%d&NFee=%s%s%s";
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is; from and to are
        // inserted as given, without URL encoding.
        final String url = String.format(Locale.ENGLISH, pattern, from, to, trainNo, typeMark, type, paramMark);

        new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... params) {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                Request request = builder.url(url).build();
                // Stays empty on a non-success status or any exception, which onPostExecute treats
                // as the not-found case.
                String output = "";

                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        output = response.body().string();
                        response.body().close();
                    } else {
                        // The toast text comes from resources; the response body is closed on both
                        // branches after use.
                        MainActivity.onScreenToast(getActivity(), getResources().getString(R.string.error_unsuccessful));
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return output;
            }

            protected void onPreExecute() {
                pgTicket.setVisibility(View.VISIBLE);
            }

            protected void onPostExecute(String result) {
                // hide progress bar
                pgTicket.setVisibility(View.GONE);

                // A successful response with an empty body also lands here, because only the
                // returned string is checked.
                if (result.equals("")) {
                    tvError.setVisibility(View.VISIBLE);
                } else {
                    extractAndShow(result);
                }
            }
        }.execute();
    }

    /**
     * Reads each fare block by fixed positions: the block's second nested table holds a title row
     * and a row containing the price table.
     */
    private void extractAndShow(String html) {
        try {
            // extract html
            Document doc = Jsoup.parse(html);
            // Fare blocks are recognised only by this exact attribute set; a page without them
            // leaves loTicket empty but still made visible.
            Elements titleElms = doc.body().select("table[width=98%][border=1][cellpadding=0][cellspacing=0][bordercolor=#999999]");

            if (titleElms.size() > 0) {
                for (Element titleElm : titleElms) {
                    // A missing table, row or div at any of these indexes throws, which is caught
                    // below and stops processing of the remaining blocks.
                    String title = titleElm.select("table").get(1).select("tr").get(0).select("div").get(0).text();
                    // The title is cut at the first double quote and trimmed, so text like Class 2
                    // "extra" becomes Class 2.
                    if (title.contains("\"")) title = title.split("\"")[0].trim();

                    TableLayout tbTicket = (TableLayout) getActivity().getLayoutInflater().inflate(R.layout.ticket_table, null);

                    // get TextView for tableLayout
                    TextView tvTicketClass = (TextView) tbTicket.findViewById(R.id.tv_ticket_class);

                    // set a title
                    tvTicketClass.setText(title);

                    Elements rows = titleElm.select("table").get(1).select("tr").get(1).select("table").get(0).select("tr");
                    if (rows.size() > 0) {
                        // only price, ignore detail
                        int count = (int) Math.floor(rows.size() / 2);
                        for (int i = 1; i < count; ++i) {
                            String col1Str = rows.get(i).select("td").get(0).text();
                            String col2Str = rows.get(i).select("td").get(1).text();

                            TableRow tableRow = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.row_ticket_table, null);

                            TextView col1 = (TextView) tableRow.findViewById(R.id.tv_tcol_1);
                            TextView col2 = (TextView) tableRow.findViewById(R.id.tv_tcol_2);

                            col1.setText(col1Str);
                            col2.setText(col2Str);

                            tbTicket.addView(tableRow);
                        }
                    }

                    // Create empty space tube
                    Space separateSpace = new Space(getActivity());
                    // A 20 pixel high spacer goes before every table, so the first table is also
                    // preceded by a gap.
                    separateSpace.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));

                    // insert tube
                    loTicket.addView(separateSpace);

                    // insert table
                    loTicket.addView(tbTicket);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // show result
        loTicket.setVisibility(View.VISIBLE);
    }
}
