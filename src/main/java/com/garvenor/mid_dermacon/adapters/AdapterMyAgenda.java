/*
 * Shows the user's saved agenda sessions in a RecyclerView with sticky day headers, where rows
 * whose number matches share one header that shows that row's date. Each row is either a compact
 * break strip or a full session card with location, status and start and end times. Times are
 * stored as UTC text and shown in the device's zone. Tapping a card opens its details. Tapping the
 * tick removes the session: online through a background request, offline by editing local
 * preferences and flagging a sync. Either way, on success the hosting fragment reloads its offline
 * list.
 */
package com.garvenor.mid_dermacon.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.garvenor.mid_dermacon.activities.FragmentMyAgenda;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestRemoveMyAgenda;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMyAgenda extends MyAgendaStickyHeaderAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    Context ctx;
    /**
     * Host fragment, asked to reload its list from local storage after any removal succeeds.
     */
    FragmentMyAgenda fragement;
    /**
     * Local store of the agenda, used for offline removal and the sync flag.
     */
    SharedPreferenceManager spm;

    public AdapterMyAgenda(Context ctx,
                           FragmentMyAgenda fragement
    ) {
        this.ctx = ctx;
        this.fragement = fragement;
        spm = new SharedPreferenceManager(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.itemcard_myagenda, viewGroup, false);
        ViewHolderItem viewHolder = new ViewHolderItem(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows come from the parent adapter's getItem, so this class keeps no list of its own.
        ListItemMyAgenda nature = getItem(position);
        final ViewHolderItem viewHolder = (ViewHolderItem) holder;
        viewHolder.txt_title.setText(nature.getTitle());
        viewHolder.rl_main.setTag(R.id.id1, nature.getData());
        // Only an is_break of exactly "1" picks the break strip. Both layouts have their
        // visibility set on every bind because holders are recycled, and a reused break row would
        // otherwise keep the card hidden.
        if (nature.getIs_break().equals("1")) {
            viewHolder.layout_lunchbreak.setVisibility(View.VISIBLE);
            viewHolder.rl_main.setVisibility(View.GONE);
            viewHolder.txt_breaktitle.setText(nature.getTitle());
            // The source pattern is set to UTC, but the output patterns keep the device zone. For
            // example, 14:30:00 UTC shows as 02:30 and PM on a device set to UTC, or 08:00 and PM
            // at UTC+5:30.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
            SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
            SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date myDateFromTime = null;
            Date myDateToTime = null;
            try {
                myDateFromTime = simpleDateFormat.parse(nature.getTime_from());
                myDateToTime = simpleDateFormat.parse(nature.getTime_to());
                String fromtime = requiredFormatFromTime.format(myDateFromTime);
                String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);
                // Some locales write the marker with dots, so "p.m." becomes "PM" here.
                fromtimeampm = fromtimeampm.replace(".", "").toUpperCase();
                String totime = requiredFormatToTime.format(myDateToTime);
                String totimeampm = requiredFormatAMPM.format(myDateToTime);
                totimeampm = totimeampm.replace(".", "").toUpperCase();
                viewHolder.txt_fromtime_lunch.setText(fromtime);
                viewHolder.txt_fromtime_ampm_lunch.setText(fromtimeampm);
                viewHolder.txt_totime_lunch.setText(totime);
                viewHolder.txt_totime_ampm_lunch.setText(totimeampm);
            } catch (ParseException e1) {
                // If parsing fails, the time views are left as they were.
                Logger.log(e1.toString());
            }


        } else {
            viewHolder.layout_lunchbreak.setVisibility(View.GONE);
            viewHolder.rl_main.setVisibility(View.VISIBLE);
            viewHolder.txt_location.setText(nature.getLocation());
            // Upper-cases only the first letter, so "confirmed" shows as "Confirmed". The status
            // must be non-empty, because substring(0, 1) needs at least one character.
            String upperString = nature.getStatus().substring(0, 1).toUpperCase() + nature.getStatus().substring(1);
            viewHolder.txt_status.setText(upperString);
            // Every card shows the selected tick and the "Added" label, whatever the row's
            // is_added value.
            viewHolder.img_add.setImageResource(R.drawable.icon_add_tick_selected);
            viewHolder.txt_add.setText("Added");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
            SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
            SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date myDateFromTime = null;
            Date myDateToTime = null;
            try {
                myDateFromTime = simpleDateFormat.parse(nature.getTime_from());
                myDateToTime = simpleDateFormat.parse(nature.getTime_to());
                String fromtime = requiredFormatFromTime.format(myDateFromTime);
                String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);
                fromtimeampm = fromtimeampm.replace(".", "").toUpperCase();
                String totime = requiredFormatToTime.format(myDateToTime);
                String totimeampm = requiredFormatAMPM.format(myDateToTime);
                totimeampm = totimeampm.replace(".", "").toUpperCase();
                viewHolder.txt_fromtime.setText(fromtime);
                viewHolder.txt_fromtime_ampm.setText(fromtimeampm);
                viewHolder.txt_totime.setText(totime);
                viewHolder.txt_totime_ampm.setText(totimeampm);
            } catch (ParseException e1) {
                Logger.log(e1.toString());
            }


        }
        // The listener reads the data from the view's tag at click time, not from the bound item.
        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = v.getTag(R.id.id1).toString();
                Intent intent = new Intent(ctx, AgendaDetailsActivity.class);
                intent.putExtra("data", data);
                ctx.startActivity(intent);
            }
        });
        // The id travels on the tag so the shared click handler knows which session to remove.
        viewHolder.img_add.setTag(R.id.id1, nature.getIs_added());
        viewHolder.img_add.setTag(R.id.id2, nature.getId());
        viewHolder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String is_added = v.getTag(R.id.id1).toString();
                String id = v.getTag(R.id.id2).toString();
                // With a network, the server must confirm the removal first. Without one, the row
                // is dropped locally at once and the sync flag is set to "1".
                if (CMethods.isNetworkAvailable(ctx)) {
                    RemoveFromMyAgendaAsyncTask _task = new RemoveFromMyAgendaAsyncTask(ctx, viewHolder.img_add);
                    _task.execute(id);
                } else {
                    spm.removeFromMyAgenda(id);
                    spm.setNeedToSync("1");
                    fragement.loadOffline();
                }
            }
        });
    }

    @Override
    public long getHeaderId(int position) {

        // Header grouping depends on getNumber, which must be a numeric string for
        // Integer.valueOf. Rows with equal numbers sit under one header.
        return Integer.valueOf(getItem(position).getNumber());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemcard_myagenda_sticky, parent, false);
        ViewHolderHeader viewHolder = new ViewHolderHeader(v);
        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
        // Shows the date of the row the library passes for this header.
        viewHolder.txt_day.setText(getItem(position).getDate());
    }

    /**
     * One holder covers both the session card views and the break strip views.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        public TextView txt_title, txt_location, txt_status, txt_fromtime, txt_fromtime_ampm, txt_totime, txt_totime_ampm, txt_add;
        public ImageView img_add;
        public View layout_breakfast, layout_lunchbreak;
        public RelativeLayout rl_main;
        public TextView txt_divider, txt_breaktitle, txt_fromtime_lunch, txt_fromtime_ampm_lunch, txt_totime_lunch, txt_totime_ampm_lunch, txt_triangle;

        public ViewHolderItem(View itemView) {
            super(itemView);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_location = (TextView) itemView.findViewById(R.id.txt_location);
            txt_status = (TextView) itemView.findViewById(R.id.txt_status);
            txt_fromtime = (TextView) itemView.findViewById(R.id.txt_fromtime);
            txt_fromtime_ampm = (TextView) itemView.findViewById(R.id.txt_fromtime_ampm);
            txt_totime = (TextView) itemView.findViewById(R.id.txt_totime);
            txt_totime_ampm = (TextView) itemView.findViewById(R.id.txt_totime_ampm);
            txt_add = (TextView) itemView.findViewById(R.id.txt_add);
            img_add = (ImageView) itemView.findViewById(R.id.img_add);
            layout_breakfast = itemView.findViewById(R.id.layout_breakfast);
            layout_lunchbreak = itemView.findViewById(R.id.layout_lunchbreak);
            rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            txt_divider = (TextView) itemView.findViewById(R.id.txt_divider);
            txt_breaktitle = (TextView) itemView.findViewById(R.id.txt_breaktitle);
            txt_fromtime_lunch = (TextView) itemView.findViewById(R.id.txt_fromtime_lunch);
            txt_fromtime_ampm_lunch = (TextView) itemView.findViewById(R.id.txt_fromtime_ampm_lunch);
            txt_totime_lunch = (TextView) itemView.findViewById(R.id.txt_totime_lunch);
            txt_totime_ampm_lunch = (TextView) itemView.findViewById(R.id.txt_totime_ampm_lunch);
            txt_triangle = (TextView) itemView.findViewById(R.id.txt_triangle);
        }
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView txt_day;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            txt_day = (TextView) itemView.findViewById(R.id.txt_day);
        }
    }

    /**
     * Runs the removal request off the UI thread behind a blocking loader. It then updates local
     * state only when the server reports success.
     */
    class RemoveFromMyAgendaAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response;
        Context _ctx;
        ImageView img_add;
        String id;

        public RemoveFromMyAgendaAsyncTask(Context _ctx, ImageView img_add) {
            this._ctx = _ctx;
            this.img_add = img_add;
        }

        @Override
        protected void onPreExecute() {
            // Because the loader cannot be cancelled, the user stays on the list until the request
            // returns.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);

            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id and the response are kept in fields because onPostExecute reads them from
            // there, not from its parameter.
            id = params[0];
            RequestRemoveMyAgenda _request = new RequestRemoveMyAgenda(_ctx);
            response = _request.requestInit(params[0]);
            // Returns null, so the result passed to onPostExecute is always null.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty response only dismisses the loader.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    // A status of "1" removes the id locally and reloads. Any other status shows
                    // the server's "msg" text.
                    if (jo.getString("status").equals("1")) {
                        spm.removeFromMyAgenda(id);
                        fragement.loadOffline();
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks these keys, ends up here and is
                    // shown as a toast.
                    CMethods.ShowToast(ctx, e.toString());
                }
            }
        }
    }
}
