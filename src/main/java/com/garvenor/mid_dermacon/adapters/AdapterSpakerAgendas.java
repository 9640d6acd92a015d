/*
 * Lists one speaker's agenda entries as cards showing session title, location, topic and time. The
 * background colour alternates by position. The cards have no click handling.
 */
package com.garvenor.mid_dermacon.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;

import java.util.List;

public class AdapterSpakerAgendas extends RecyclerView.Adapter<AdapterSpakerAgendas.ViewHolder> {

    List<ListItemSpeakerAgenda> mItems;
    Context mContext;

    public AdapterSpakerAgendas(Context ctx, List<ListItemSpeakerAgenda> mItems ) {
        this.mContext = ctx;
        this.mItems = mItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_speaker_agenda, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterSpakerAgendas.ViewHolder viewHolder, int position) {
        ListItemSpeakerAgenda nature =  mItems.get(position);
        // The title gets a "Session: " prefix, so a title T shows as "Session: T". The value from
        // getTime is shown in the date view.
        viewHolder.txt_title.setText("Session: "+nature.getTitle());
        viewHolder.txt_location.setText(nature.getLocation());
        viewHolder.txt_topic.setText(nature.getTopic());
        viewHolder.txt_date.setText(nature.getTime());

        // Even positions get the even colour and odd positions the odd one. Both branches set the
        // background, so a recycled card always takes the colour of its new position.
        if(position % 2 == 0)
            viewHolder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
        else
            viewHolder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title,txt_location,txt_topic,txt_date;
        public RelativeLayout rl_main;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_location = itemView.findViewById(R.id.txt_location);
            txt_topic = itemView.findViewById(R.id.txt_topic);
            txt_date = itemView.findViewById(R.id.txt_date);
            rl_main = itemView.findViewById(R.id.rl_main);
        }
    }
}
