/*
 * Shows agenda entries under sticky day headers. Each row is either a break, with its own compact
 * layout, or a session with location, status, times and an Add/Added toggle. Times are parsed from
 * the item as UTC and shown as 12-hour clock text in the device's default time zone. Tapping the
 * toggle either runs a server request in an AsyncTask or, when offline, changes local preferences
 * and flags them for sync. The fragment is then asked to reload, through loadData or loadOffline.
 * Items come from getItem of the MyAgendaStickyHeaderAdapter superclass, and the header id groups
 * rows by the item's number.
 */
package com.garvenor.mid_dermacon.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.activities.AgendaDetailsActivity;
import com.garvenor.mid_dermacon.activities.FragmentHome;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestAddMyAgenda;
import com.garvenor.mid_dermacon.http.RequestRemoveMyAgenda;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterHome extends MyAgendaStickyHeaderAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>{

    Context ctx;
    /**
     * Holds the local My Agenda entries and the sync flag. Both the offline branches and the
     * successful server responses update it.
     */
    SharedPreferenceManager spm;
    /**
     * Called back after any change to My Agenda so the list is rebuilt from fresh data.
     */
    FragmentHome fragement;

    public AdapterHome(Context ctx, FragmentHome fragment){
        this.ctx = ctx;
        this.fragement = fragment;
        spm = new SharedPreferenceManager(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; break and session content sit side by side and are
        // switched by visibility while binding.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_agenda, parent, false);
        ViewHolderItem viewHolder = new ViewHolderItem(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ListItemMyAgenda nature = getItem(position);
        final ViewHolderItem viewHolder = (ViewHolderItem)holder;

        viewHolder.txt_title.setText(nature.getTitle());

        // The data tag is set for every row. Break rows hide rl_main, so only session rows can be
        // tapped to open the details screen.
        viewHolder.rl_main.setTag(R.id.id1,nature.getData());

        // Only the exact string "1" marks a break. Any other value, including "0", is drawn as a
        // session.
        if(nature.getIs_break().equals("1")){
            viewHolder.layout_lunchbreak.setVisibility(View.VISIBLE);
            viewHolder.rl_main.setVisibility(View.GONE);

            viewHolder.txt_breaktitle.setText(nature.getTitle());
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat sdfFrom = new SimpleDateFormat("hh:mm");
                SimpleDateFormat sdfFromAMPM = new SimpleDateFormat("a");
                SimpleDateFormat sdfTo = new SimpleDateFormat("hh:mm");

                // Only the parser is set to UTC. The output formats use the default zone, so the
                // displayed time is shifted. A time part of 13:30:00 shows as 01:30 PM on a UTC
                // device and as 07:00 PM on a UTC+05:30 device.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDateFrom = sdf.parse(nature.getTime_from());
                Date myDateTo = sdf.parse(nature.getTime_to());
                String strFromTime = sdfFrom.format(myDateFrom);
                String strFromTimeAMPM = sdfFromAMPM.format(myDateFrom);
                String strToTime = sdfTo.format(myDateTo);
                String strToTimeAMPM = sdfFromAMPM.format(myDateTo);

                viewHolder.txt_fromtime_lunch.setText(strFromTime);
                viewHolder.txt_fromtime_ampm_lunch.setText(strFromTimeAMPM);
                viewHolder.txt_totime_lunch.setText(strToTime);
                viewHolder.txt_totime_ampm_lunch.setText(strToTimeAMPM);
            } catch (ParseException e) {
                Logger.log(e.toString());
            }

        }else{
            viewHolder.layout_lunchbreak.setVisibility(View.GONE);
            viewHolder.rl_main.setVisibility(View.VISIBLE);

            viewHolder.txt_location.setText(nature.getLocation());
            viewHolder.txt_status.setText(nature.getStatus());

            // "0" draws the unselected Add state; any other value draws the Added state.
            if(nature.getIs_added().equals("0")){
                viewHolder.img_add.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                viewHolder.txt_add.setText("Add");
                viewHolder.txt_add.setTextColor(Color.parseColor("#2182c2"));
            }else{
                viewHolder.img_add.setImageResource(R.drawable.icon_add_tick_selected);
                viewHolder.txt_add.setText("Added");
                viewHolder.txt_add.setTextColor(Color.parseColor("#50bcb5"));
            }

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat sdfFrom = new SimpleDateFormat("hh:mm");
                SimpleDateFormat sdfFromAMPM = new SimpleDateFormat("a");
                SimpleDateFormat sdfTo = new SimpleDateFormat("hh:mm");

                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDateFrom = sdf.parse(nature.getTime_from());
                Date myDateTo = sdf.parse(nature.getTime_to());
                String strFromTime = sdfFrom.format(myDateFrom);
                String strFromTimeAMPM = sdfFromAMPM.format(myDateFrom);
                String strToTime = sdfTo.format(myDateTo);
                String strToTimeAMPM = sdfFromAMPM.format(myDateTo);

                viewHolder.txt_fromtime.setText(strFromTime);
                viewHolder.txt_fromtime_ampm.setText(strFromTimeAMPM);
                viewHolder.txt_totime.setText(strToTime);
                viewHolder.txt_totime_ampm.setText(strToTimeAMPM);
            } catch (ParseException e) {
                Logger.log(e.toString());
            }


        }

        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = v.getTag(R.id.id1).toString();

                Intent intent = new Intent(ctx, AgendaDetailsActivity.class);
                intent.putExtra("data", data);
                ctx.startActivity(intent);
            }
        });

        // The current added flag and item id are stored on the icon for the shared click listener.
        // They reflect the value at bind time, not the local preferences.
        viewHolder.img_add.setTag(R.id.id1,nature.getIs_added());
        viewHolder.img_add.setTag(R.id.id2,nature.getId());
        viewHolder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isAdded = v.getTag(R.id.id1).toString();
                String id = v.getTag(R.id.id2).toString();

                // Only "0" and "1" trigger an action; any other flag value makes the tap do
                // nothing.
                if(isAdded.equals("0")){

                    if(CMethods.isNetworkAvailable(ctx)){
                        // The ImageView is handed to the task, but the state shown only changes
                        // when the fragment reloads after a successful response.
                        AddToMyAgendaAsyncTask _task = new AddToMyAgendaAsyncTask(ctx, viewHolder.img_add);
                        _task.execute(id);
                    }else{
                        // Offline: store locally and mark for a later sync
                        spm.addToMyAgenda(id);
                        spm.setNeedToSync("1");
                        // Reloads from local data so the row redraws with the new added state
                        // without a network call.
                        fragement.loadOffline();
                    }

                }else if(isAdded.equals("1")){

                    if(CMethods.isNetworkAvailable(ctx)){
                        RemoveFromMyAgendaAsyncTask _task = new RemoveFromMyAgendaAsyncTask(ctx, viewHolder.img_add);
                        _task.execute(id);
                    }else{
                        spm.removeFromMyAgenda(id);
                        // Same sync flag as the offline add; one pending flag covers both kinds of
                        // change.
                        spm.setNeedToSync("1");
                        fragement.loadOffline();
                    }

                }
            }
        });
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same number share one sticky header. For example, number "2" gives header
        // id 2. A non-numeric number throws NumberFormatException.
        return Integer.valueOf(getItem(position).getNumber());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_myagenda_sticky, parent, false);
        ViewHolderHeader viewHolder = new ViewHolderHeader(v);
        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderHeader viewHolder = (ViewHolderHeader)holder;
        // The header text is the date of the item at the position the sticky-header library passes
        // in.
        viewHolder.txt_day.setText(getItem(position).getDate());
    }

    /**
     * Adds one agenda entry on the server. A modal loader is shown first, the request runs in the
     * background, and the result is applied on the main thread. The entry is saved locally and the
     * list reloaded only after the server reports success.
     */
    class AddToMyAgendaAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response,id;
        Context _ctx;
        ImageView img_add;

        public AddToMyAgendaAsyncTask(Context c,ImageView _img_add) {
            super();
            _ctx = c;
            img_add = _img_add;
        }

        @Override
        protected void onPreExecute() {
            // setCancelable(false) blocks the screen until onPostExecute dismisses the loader.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id and the response are kept in fields because onPostExecute needs them and the
            // task returns null as its result.
            id = params[0];
            RequestAddMyAgenda _request = new RequestAddMyAgenda(_ctx);
            response = _request.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        protected void onPostExecute(String result) {

            if(pd.isShowing()){
                pd.dismiss();
            }

            // An empty response skips all handling, so nothing is saved and no message is shown.
            // The loader was already dismissed above.
            if(!response.equals("")){
                try {
                    JSONObject jo = new JSONObject(response);

                    // A status of "1" counts as success. Any other status shows the server's msg
                    // text as a toast.
                    if(jo.getString("status").equals("1")){
                        spm.addToMyAgenda(id);
                        fragement.loadData();
                        CMethods.ShowToast(_ctx, "Added to Myagenda");
                    }else{
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(_ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Mirrors the add task. It calls the remove request, and only a status of "1" removes the id
     * locally and reloads the fragment.
     */
    class RemoveFromMyAgendaAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response,id;
        Context _ctx;
        ImageView img_add;

        public RemoveFromMyAgendaAsyncTask(Context c,ImageView _img_add) {
            super();
            _ctx = c;
            img_add = _img_add;
        }

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            id = params[0];
            RequestRemoveMyAgenda _request = new RequestRemoveMyAgenda(_ctx);
            response = _request.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

            if(pd.isShowing()){
                pd.dismiss();
            }

            // An empty response leaves both the local agenda and the list unchanged.
            if(!response.equals("")){
                try {
                    JSONObject jo = new JSONObject(response);

                    if(jo.getString("status").equals("1")){
                        spm.removeFromMyAgenda(id);
                        fragement.loadData();
                        CMethods.ShowToast(_ctx, "Removed from Myagenda");
                    }
                    else{
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Holds the views of both the session layout and the break layout; onBindViewHolder shows one
     * and hides the other.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder{

        public TextView txt_title,txt_location,txt_status,txt_fromtime,txt_fromtime_ampm,txt_totime,txt_totime_ampm,txt_add,txt_divider
                ,txt_breaktitle,txt_fromtime_lunch,txt_fromtime_ampm_lunch,txt_totime_lunch,txt_totime_ampm_lunch,txt_triangle;
        public ImageView img_add;
        public View layout_breakfast,layout_lunchbreak;
        public RelativeLayout rl_main;

        public ViewHolderItem(View itemView) {
            super(itemView);

            txt_title = (TextView)itemView.findViewById(R.id.txt_title);
            txt_location = (TextView)itemView.findViewById(R.id.txt_location);
            txt_status = (TextView)itemView.findViewById(R.id.txt_status);

            txt_fromtime = (TextView)itemView.findViewById(R.id.txt_fromtime);
            txt_fromtime_ampm = (TextView)itemView.findViewById(R.id.txt_fromtime_ampm);
            txt_totime = (TextView)itemView.findViewById(R.id.txt_totime);
            txt_totime_ampm = (TextView)itemView.findViewById(R.id.txt_totime_ampm);
            txt_add = (TextView)itemView.findViewById(R.id.txt_add);

            img_add = (ImageView)itemView.findViewById(R.id.img_add);

            layout_breakfast = itemView.findViewById(R.id.layout_breakfast);
            layout_lunchbreak = itemView.findViewById(R.id.layout_lunchbreak);

            rl_main = (RelativeLayout)itemView.findViewById(R.id.rl_main);

            txt_divider = (TextView)itemView.findViewById(R.id.txt_divider);

            txt_breaktitle = (TextView)itemView.findViewById(R.id.txt_breaktitle);
            txt_fromtime_lunch = (TextView)itemView.findViewById(R.id.txt_fromtime_lunch);
            txt_fromtime_ampm_lunch = (TextView)itemView.findViewById(R.id.txt_fromtime_ampm_lunch);
            txt_totime_lunch = (TextView)itemView.findViewById(R.id.txt_totime_lunch);
            txt_totime_ampm_lunch = (TextView)itemView.findViewById(R.id.txt_totime_ampm_lunch);
            txt_triangle = (TextView)itemView.findViewById(R.id.txt_triangle);
        }

    }

    /**
     * Holds the single day label of a sticky header.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder{

        public TextView txt_day;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            txt_day = (TextView)itemView.findViewById(R.id.txt_day);
        }

    }
}
