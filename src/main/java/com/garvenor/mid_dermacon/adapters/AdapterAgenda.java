/*
 * Binds agenda entries to cards of two kinds. Break items show only a title and a time range;
 * other items show location, status, times and an add/remove toggle. Times are parsed as UTC in
 * the form "dd-MM-yyyy HH:mm:ss" and shown in 12-hour form in the device's default zone. When
 * online, a toggle goes to the server through one of two AsyncTasks, which change the button, the
 * matching list items and the stored agenda only when the server returns status "1". When offline,
 * the change is written to SharedPreferenceManager with the sync flag set and the button updates
 * at once. Tapping a regular card opens AgendaDetailsActivity with that item's data string.
 */
package com.garvenor.mid_dermacon.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.activities.AgendaDetailsActivity;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestAddMyAgenda;
import com.garvenor.mid_dermacon.http.RequestRemoveMyAgenda;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAgenda extends RecyclerView.Adapter<AdapterAgenda.ViewHolder> {

    Context mContext;
    /**
     * The same list the AsyncTasks walk to flip is_added on entries whose id matches.
     */
    List<ListItemAgenda> mItems;
    /**
     * Local store of the user's agenda ids and the need-to-sync flag, updated by the offline path
     * and after server success.
     */
    SharedPreferenceManager spm;

    public AdapterAgenda(Context ctx, List<ListItemAgenda> itms) {
        mContext = ctx;
        mItems = itms;
        spm = new SharedPreferenceManager(ctx);
    }

    @Override
    public AdapterAgenda.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_agenda, parent, false);
        AdapterAgenda.ViewHolder vh = new AdapterAgenda.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ListItemAgenda li = mItems.get(position);

        holder.txt_title.setText(li.getTitle());
        // The click listener reads the item's data from this tag, so it always opens the item
        // bound last to this holder.
        holder.rl_main.setTag(R.id.id1, li.getData());

        // "1" selects the break layout; any other value, including "0", selects the regular
        // layout.
        if (li.getIs_break().equals("1")) {
            //its a break item

            //hide rl main
            holder.layout_lunchbreak.setVisibility(View.VISIBLE);
            // Hiding rl_main also leaves its click listener and add button unreachable for break
            // items.
            holder.rl_main.setVisibility(View.GONE);
            holder.txt_divider.setVisibility(View.GONE);


            holder.txt_breaktitle.setText(li.getTitle());

            //time
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            SimpleDateFormat from_hours = new SimpleDateFormat("hh:mm");
            SimpleDateFormat time_am_pm = new SimpleDateFormat("a");
            SimpleDateFormat to_hours = new SimpleDateFormat("hh:mm");


            // Only the parser is set to UTC; the output formats use the device zone. Example:
            // "05-03-2020 07:30:00" in a UTC+5:30 zone becomes 13:00 local, shown as "01:00" with
            // "PM".
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date myDateFromTime = formatter.parse(li.getTime_from());
                Date myDateToTime = formatter.parse(li.getTime_to());

                String fromtime = from_hours.format(myDateFromTime);
                String fromtime_ampm = time_am_pm.format(myDateFromTime);
                // Some locales print the marker as "p.m."; dropping the dots and upper-casing
                // turns it into "PM".
                fromtime_ampm = fromtime_ampm.replace(".", "").toUpperCase();

                String totime = to_hours.format(myDateToTime);
                String totime_ampm = time_am_pm.format(myDateToTime);
                totime_ampm = totime_ampm.replace(".", "").toUpperCase();

                holder.txt_fromtime_lunch.setText(fromtime);
                holder.txt_fromtime_ampm_lunch.setText(fromtime_ampm);
                holder.txt_totime_lunch.setText(totime);
                holder.txt_totime_ampm_lunch.setText(totime_ampm);
            } catch (ParseException e) {
                // On a bad date string the four break time views are left with whatever text they
                // had.
                Logger.log(e.toString());
            }

        } else {

            //show rl main
            holder.layout_lunchbreak.setVisibility(View.GONE);
            holder.rl_main.setVisibility(View.VISIBLE);
            holder.txt_divider.setVisibility(View.VISIBLE);


            holder.txt_location.setText(li.getLocation());

            // Capitalises only the first letter, e.g. "ongoing" becomes "Ongoing". An empty status
            // makes substring(0, 1) throw.
            String first = li.getStatus().substring(0, 1).toUpperCase();
            String rest = li.getStatus().substring(1);
            String res = first + rest;

            holder.txt_status.setText(res);

            //is_added
            if (li.getIs_added().equals("0")) {
                // "0" shows the "Add" look; any other value shows "Added".
                holder.img_add.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                holder.txt_add.setText("Add");
                holder.txt_add.setTextColor(ContextCompat.getColor(mContext, R.color.agendaNotAddedColor));
            } else {
                holder.img_add.setImageResource(R.drawable.icon_add_tick_selected);
                holder.txt_add.setText("Added");
                holder.txt_add.setTextColor(ContextCompat.getColor(mContext, R.color.agendaAddedColor));
            }

            /***********TIME ******************/
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // Same UTC parsing and local 12-hour output as in the break branch, written to the
            // regular item's time views.
            SimpleDateFormat from_hours = new SimpleDateFormat("hh:mm");
            SimpleDateFormat time_am_pm = new SimpleDateFormat("a");
            SimpleDateFormat to_hours = new SimpleDateFormat("hh:mm");


            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date myDateFromTime = formatter.parse(li.getTime_from());
                Date myDateToTime = formatter.parse(li.getTime_to());

                String fromtime = from_hours.format(myDateFromTime);
                String fromtime_ampm = time_am_pm.format(myDateFromTime);
                fromtime_ampm = fromtime_ampm.replace(".", "").toUpperCase();

                String totime = to_hours.format(myDateToTime);
                String totime_ampm = time_am_pm.format(myDateToTime);
                totime_ampm = totime_ampm.replace(".", "").toUpperCase();

                holder.txt_fromtime.setText(fromtime);
                holder.txt_fromtime_ampm.setText(fromtime_ampm);
                holder.txt_totime.setText(totime);
                holder.txt_totime_ampm.setText(totime_ampm);
            } catch (ParseException e) {
                // On a bad date string the regular time views keep their earlier text.
                Logger.log(e.toString());
            }
        }

        //starting details activity on click
        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the tag, not the captured item, so the value matches the view that was
                // tapped.
                String data = view.getTag(R.id.id1).toString();
                Intent i = new Intent(mContext, AgendaDetailsActivity.class);
                i.putExtra("data", data);
                mContext.startActivity(i);
            }
        });


        // The button's tags hold the current added state and id. The handlers below rewrite the
        // state tag and the item's flag after a toggle, so the next tap and a rebind both follow it.
        holder.img_add.setTag(R.id.id1, li.getIs_added());
        // The id identifies the agenda entry for the server request or the local store.
        holder.img_add.setTag(R.id.id2, li.getId());
        holder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State is read at tap time, so a toggle finished since the last bind is
                // respected.
                String is_added = view.getTag(R.id.id1).toString();
                String agendaId = view.getTag(R.id.id2).toString();

                // A state other than "0" or "1" makes the tap do nothing.
                if (is_added.equals("0")) {
                    //adding to agenda
                    if (CMethods.isNetworkAvailable(mContext)) {
                        //connected to the internet
                        AddToMyAgendaAsyncTask atmaAT = new AddToMyAgendaAsyncTask(mContext, holder.img_add, holder.txt_add);
                        // The holder's views go to the task, which changes them only after the
                        // server confirms.
                        atmaAT.execute(agendaId);
                    } else {
                        //not connected to the internet
                        spm.addToMyAgenda(agendaId);
                        // Offline additions are stored locally and the sync flag set to "1". Here
                        // only this bound item's flag changes, while the online path updates every
                        // item with the same id.
                        spm.setNeedToSync("1");

                        holder.img_add.setImageResource(R.drawable.icon_add_tick_selected);
                        holder.txt_add.setText("Added");
                        holder.txt_add.setTextColor(ContextCompat.getColor(mContext, R.color.agendaAddedColor));
                        holder.img_add.setTag(R.id.id1, "1");
                        li.setIs_added("1");
                    }
                } else if (is_added.equals("1")) {
                    //removing from agenda

                    if (CMethods.isNetworkAvailable(mContext)) {
                        //connected to the internet
                        RemoveFromMyAgendaAsyncTask rfmaAT = new RemoveFromMyAgendaAsyncTask(mContext, holder.img_add, holder.txt_add);
                        // Removal mirrors addition: the views change only when the server answers
                        // with status "1".
                        rfmaAT.execute(agendaId);

                    } else {
                        //not connected to the internet
                        spm.removeFromMyAgenda(agendaId);
                        // Records the offline removal and marks that a sync is still needed.
                        spm.setNeedToSync("1");

                        holder.img_add.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                        holder.txt_add.setText("Add");
                        holder.txt_add.setTextColor(ContextCompat.getColor(mContext, R.color.agendaNotAddedColor));
                        holder.img_add.setTag(R.id.id1, "0");
                        li.setIs_added("0");
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Break and regular entries both count; the list size is the row count.
        return mItems.size();
    }

    /**
     * Looks up the views of both the regular and the break layout once per holder, since
     * onBindViewHolder only toggles which layout is visible.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        //normal
        public TextView txt_title;



        public TextView txt_location, txt_status, txt_fromtime, txt_fromtime_ampm, txt_totime, txt_totime_ampm;

        //breakfast view
        public View layout_breakfast;

        //lunch / break view
        public View layout_lunchbreak;

        public RelativeLayout rl_main;
        public TextView txt_divider;

        //add agenda items
        public TextView txt_add;
        public ImageView img_add;

       //break related
        public TextView txt_breaktitle, txt_fromtime_lunch, txt_fromtime_ampm_lunch, txt_totime_lunch, txt_totime_ampm_lunch,txt_triangle;


        public ViewHolder(View v) {
            super(v);

            txt_title = (TextView) v.findViewById(R.id.txt_title);
            txt_location = (TextView) v.findViewById(R.id.txt_location);
            txt_status = (TextView) v.findViewById(R.id.txt_status);
            txt_fromtime = (TextView) v.findViewById(R.id.txt_fromtime);
            txt_fromtime_ampm = (TextView) v.findViewById(R.id.txt_fromtime_ampm);
            txt_totime = (TextView) v.findViewById(R.id.txt_totime);
            txt_totime_ampm = (TextView) v.findViewById(R.id.txt_totime_ampm);
            txt_add = (TextView) v.findViewById(R.id.txt_add);
            img_add = (ImageView) v.findViewById(R.id.img_add);

            //views that will be included in layout logic
            layout_breakfast = v.findViewById(R.id.layout_breakfast);
            // The visibility of these containers decides which layout an item shows.
            layout_lunchbreak = v.findViewById(R.id.layout_lunchbreak);
            //the whole main rl
            rl_main = (RelativeLayout) v.findViewById(R.id.rl_main);
            txt_divider = (TextView) v.findViewById(R.id.txt_divider);
            //for views included in lunch/break items
            txt_breaktitle = (TextView) v.findViewById(R.id.txt_breaktitle);
            txt_fromtime_lunch = (TextView) v.findViewById(R.id.txt_fromtime_lunch);
            txt_fromtime_ampm_lunch = (TextView) v.findViewById(R.id.txt_fromtime_ampm_lunch);
            txt_totime_lunch = (TextView) v.findViewById(R.id.txt_totime_lunch);
            txt_totime_ampm_lunch = (TextView) v.findViewById(R.id.txt_totime_ampm_lunch);
            // Looked up but not set by onBindViewHolder.
            txt_triangle = (TextView) v.findViewById(R.id.txt_triangle);
        }
    }

    /**
     * Shows a blocking loader, sends the removal request off the main thread, then applies the
     * result on the main thread.
     */
    class RemoveFromMyAgendaAsyncTask extends AsyncTask<String, String, String> {

        // Progress Dialog
        ProgressDialog pd;

        Context ctx;
        String response;
        String id;
        ImageView img_add;
        TextView txt_add;

        public RemoveFromMyAgendaAsyncTask(Context mContext, ImageView iM, TextView tA) {
            ctx = mContext;
            img_add = iM;
            txt_add = tA;
        }

        @Override
        protected void onPreExecute() {
            // The loader cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pd = CMethods.ShowAnimatedLoader(ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Stored so onPostExecute can find the matching list entries and the local store
            // entry.
            id = params[0];

            RequestRemoveMyAgenda request = new RequestRemoveMyAgenda(ctx);
            // The response is kept in a field; onPostExecute reads it instead of the return value.
            response = request.requestInit(params[0]);

            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

            // The loader is dismissed before any result handling, so every path that ends normally
            // closes it.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // An empty response leaves the button as it was and shows no message.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    if (jo.getString("status").equals("1")) {

                        img_add.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                        txt_add.setText("Add");
                        txt_add.setTextColor(ContextCompat.getColor(mContext, R.color.agendaNotAddedColor));
                        img_add.setTag(R.id.id1, "0");
                        // Each entry whose id matches is updated, so a rebind shows "Add" for all
                        // of them.
                        for (ListItemAgenda item : mItems) {
                            if (item.getId().equals(id)) item.setIs_added("0");
                        }

                        // Keeps the local agenda store in step with the server after a confirmed
                        // removal.
                        spm.removeFromMyAgenda(id);

                    } else {
                        // show the server's message
                        String msg = jo.getString("msg");
                        // Any status other than "1" shows the server's "msg" text and leaves the
                        // button unchanged.
                        CMethods.ShowToast(mContext, msg);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing "status" or "msg" key, is only printed, and the
                    // button keeps its state.
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Mirror of the removal task. It sends an add request and, on status "1", switches the button
     * to "Added", sets is_added to "1" on matching items and stores the id locally.
     */
    class AddToMyAgendaAsyncTask extends AsyncTask<String, String, String> {

        // Progress Dialog
        ProgressDialog pd;

        Context ctx;
        String id;
        String response;
        ImageView img_add;
        TextView txt_add;

        public AddToMyAgendaAsyncTask(Context mContext, ImageView iM, TextView tA) {
            ctx = mContext;
            img_add = iM;
            txt_add = tA;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancellable loader stays up until onPostExecute dismisses it.
            pd = CMethods.ShowAnimatedLoader(ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Kept for matching list entries and the local store once the server answers.
            id = params[0];

            RequestAddMyAgenda request = new RequestAddMyAgenda(ctx);
            response = request.requestInit(params[0]);

            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // An empty response leaves the button showing "Add" with no message.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    // Only status "1" counts as success; only then do the views, the tag and the
                    // list change.
                    if (jo.getString("status").equals("1")) {

                        img_add.setImageResource(R.drawable.icon_add_tick_selected);
                        txt_add.setText("Added");
                        txt_add.setTextColor(ContextCompat.getColor(mContext, R.color.agendaAddedColor));
                        img_add.setTag(R.id.id1, "1");
                        // Each list entry with this id becomes "1" so later binds show "Added".
                        for (ListItemAgenda item : mItems) {
                            if (item.getId().equals(id)) item.setIs_added("1");
                        }

                        // Adds the confirmed id to the local agenda store.
                        spm.addToMyAgenda(id);

                    } else {
                        // show the server's message
                        String msg = jo.getString("msg");
                        // Shows the server's reason when it refuses the addition.
                        CMethods.ShowToast(mContext, msg);
                    }
                } catch (JSONException e) {
                    // Bad JSON or missing keys are only printed; the UI stays as it was.
                    e.printStackTrace();
                }
            }

        }

    }

}
