/*
 * Lists the speakers of a session in rows of alternating colour, each with a photo, name, skill,
 * topic and time. Tapping the info icon opens an email chooser addressed to the speaker. Tapping
 * the row opens SpeakersDetailsActivity with the speaker id and speaker data as extras. Both tap
 * handlers read their values from view tags set at bind time, so a recycled row acts on the
 * speaker it was last bound to.
 */
package com.garvenor.mid_dermacon.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.activities.SpeakersDetailsActivity;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;

import java.util.List;

public class AdapterSessionSpeaker extends RecyclerView.Adapter<AdapterSessionSpeaker.ViewHolder> {

    List<ListItemSessionSpeaker> mItems;
    Context mContext;

    public AdapterSessionSpeaker(Context ctx, List<ListItemSessionSpeaker> mItems ) {
        this.mContext = ctx;
        this.mItems = mItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_session_speaker, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterSessionSpeaker.ViewHolder viewHolder, int position) {
        ListItemSessionSpeaker nature =  mItems.get(position);
        viewHolder.txt_name.setText(nature.getName());
        viewHolder.txt_skill.setText(nature.getSkill());
        viewHolder.txt_topic.setText(nature.getTopic());
        viewHolder.txt_time.setText(nature.getTime());

        // With no network available, the remote photo is not requested at all. The small
        // placeholder drawable is loaded in its place instead.
        if(CMethods.isNetworkAvailable(mContext)) {
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(nature.getPic())
                    .placeholder(R.drawable.img_placeholder)
                    .into(viewHolder.img_speaker);
        }
        else {
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);
        }
        // Even positions (0, 2, 4 and so on) get the even colour and ring drawable, and odd
        // positions get the odd ones. Both branches set both views, so a recycled row never keeps
        // the colours of its old position.
        if(position % 2 == 0) {
            viewHolder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
            viewHolder.txt_rounded_ring.setBackgroundResource(R.drawable.even_bg);
        }
        else {
            viewHolder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);
            viewHolder.txt_rounded_ring.setBackgroundResource(R.drawable.odd_bg);
        }

        // The speaker's email is stored as a tag and read back when the icon is tapped.
        viewHolder.img_info.setTag(R.id.id1,nature.getEmail());
        viewHolder.img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email = view.getTag(R.id.id1).toString();
                // The email is prefixed with mailto:, so an email value x becomes the URI
                // mailto:x. With ACTION_SENDTO, the chooser offers apps that handle that scheme.
                Uri uri = Uri.parse("mailto:"+email).buildUpon().build();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                mContext.startActivity(Intent.createChooser(emailIntent, "Choose email"));
            }
        });

        // The speaker id and data are stored as tags and turned into strings on tap. The data
        // string is passed unchanged as the "data" extra for the details screen.
        viewHolder.rl_main.setTag(R.id.id1, nature.getSpeaker_id());
        viewHolder.rl_main.setTag(R.id.id2, nature.getSpeaker_data());
        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String id = view.getTag(R.id.id1).toString();
                String data = view.getTag(R.id.id2).toString();

                Intent intent = new Intent(mContext, SpeakersDetailsActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("data", data);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_name,txt_skill,txt_topic,txt_time,txt_rounded_ring;
        public ImageView img_speaker, img_info;
        public RelativeLayout rl_main;
        public ViewHolder(View itemView) {
            super(itemView);
            img_speaker = itemView.findViewById(R.id.img_speaker);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_skill = itemView.findViewById(R.id.txt_skill);
            txt_topic = itemView.findViewById(R.id.txt_topic);
            txt_time = itemView.findViewById(R.id.txt_time);
            img_info = itemView.findViewById(R.id.img_info);
            rl_main = itemView.findViewById(R.id.rl_main);
            txt_rounded_ring = itemView.findViewById(R.id.txt_rounded_ring);
        }
    }
}
