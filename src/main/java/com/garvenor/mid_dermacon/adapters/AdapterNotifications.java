/*
 * Lists notifications, tinting read and unread rows differently, and routes a tapped one to its
 * target. Each row's id, element id, type and read flag travel on view tags, and the click handler
 * reads them from there. An unread tap starts a background request to mark it read. On success the
 * row takes the read colour and the main activity is asked to refresh notifications. Quiz, poll
 * and web-URL types call methods on MainActivity, so the context must be that activity.
 */
package com.garvenor.mid_dermacon.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.activities.AgendaDetailsActivity;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.NewsDescriptionActivity;
import com.garvenor.mid_dermacon.http.RequestNotificationReadUnread;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterNotifications extends RecyclerView.Adapter<AdapterNotifications.ViewHolder> {
    private Context context;
    private List<ListItemNotifications> mItems;
    /**
     * Kept so that the type strings can be compared on each click without fetching resources
     * again.
     */
    private Resources res;
    public AdapterNotifications(Context context, List<ListItemNotifications> mItems) {
        this.mItems = mItems;
        this.context = context;
        res = context.getResources();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.item_notification, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(v);
		return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final ListItemNotifications nature = mItems.get(i);
        viewHolder.tvNotification.setText(nature.getNotification());
        // Only an isRead of "1" counts as read, and that colour is the same one the async task
        // applies after marking.
        if (nature.getIsRead().equals("1")){
            viewHolder.rlNotification.setBackgroundResource(R.color.listOddItemBgColor);
        } else {
            viewHolder.rlNotification.setBackgroundResource(R.color.listEvenItemBgColor);
        }

        viewHolder.tvTime.setText(nature.getTime());

        viewHolder.rlNotification.setTag(R.id.id1,nature.getId());
        viewHolder.rlNotification.setTag(R.id.id2,nature.getElementId());
        viewHolder.rlNotification.setTag(R.id.id3,nature.getType());
        viewHolder.rlNotification.setTag(R.id.id4,nature.getIsRead());
        viewHolder.rlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String notificationid = v.getTag(R.id.id1).toString();
                String elementid = v.getTag(R.id.id2).toString();
                String type = v.getTag(R.id.id3).toString();
                String isread = v.getTag(R.id.id4).toString();
                // The read request runs alongside the navigation, so the new screen opens without
                // waiting for it.
                if (isread.equals("0")){NotificationReadAsync _task = new NotificationReadAsync(viewHolder.rlNotification,notificationid); _task.execute(); }
                // Types are matched against string resources in order, and a type matching none of
                // them does nothing beyond the read request.
                if (type.equals(res.getString(R.string.type_news))){
                    Intent intent = new Intent(context, NewsDescriptionActivity.class);
                    intent.putExtra("from", context.getResources().getString(R.string.from_push_notification));
                    intent.putExtra("elementid", elementid);
                    intent.putExtra("notificationid", notificationid);
                    intent.putExtra("isread", isread);
                    context.startActivity(intent);
                }
                else if (type.equals(res.getString(R.string.type_quiz))){
                    ((MainActivity) context).navQuiz();
                }
                else if (type.equals(res.getString(R.string.type_poll))){
                    ((MainActivity) context).navPolls();
                }
                else if (type.equals(res.getString(R.string.type_weburl))){
                    ((MainActivity) context).openNotificationWeb_Url(elementid);
                }
                else if (type.equals(res.getString(R.string.type_agenda))){
                    // Agenda opens with the element and notification ids and a push-notification
                    // marker, but unlike news it is not given the read flag.
                    Intent intent = new Intent(context, AgendaDetailsActivity.class);
                    intent.putExtra("from", context.getResources().getString(R.string.from_push_notification));
                    intent.putExtra("elementid", elementid);
                    intent.putExtra("notificationid", notificationid);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
		// init the item view's
		private TextView tvNotification, tvTime;
        private RelativeLayout rlNotification;

		public ViewHolder(View itemView) {
			super(itemView);
			// get the reference of item view's
			tvNotification = (TextView) itemView.findViewById(R.id.tvNotification);
			tvTime = (TextView) itemView.findViewById(R.id.tvNotificationTime);
            rlNotification = (RelativeLayout) itemView.findViewById(R.id.rlNotification);
		}
	}
    /**
     * Marks one notification read on the server off the UI thread, then updates the tapped row in
     * place.
     */
    class NotificationReadAsync extends AsyncTask<Void,Void,String> {
        String notificationid;
        private RelativeLayout rlNotification;
        NotificationReadAsync(RelativeLayout rlNotification,String notificationid){this.rlNotification= rlNotification; this.notificationid = notificationid;}
        @Override
        protected String doInBackground(Void... arg) {
            // The returned text is passed straight to onPostExecute for parsing.
            String response = new RequestNotificationReadUnread(context).requestInit(notificationid);
            return response;
        }
        @Override
        protected void onPostExecute(String response) {
            try {
                JSONObject jo = new JSONObject(response);
                // Only a status of "1" recolours the row and triggers the refresh, while other
                // statuses are ignored.
                if (jo.getString("status").equals("1")) {
                    rlNotification.setBackgroundResource(R.color.listOddItemBgColor);
                    ((MainActivity) context).callNotificationAsync();
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the row keeps its unread colour.
                e.printStackTrace();
            }
        }
    }
}
