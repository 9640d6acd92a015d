/*
 * Binds a list of speaker entries to cards in a RecyclerView. Each card shows the name, skill and
 * location, a picture, and alternating even/odd background colours. Values the click handlers need
 * are stored as view tags during binding and read back when the view is tapped. The info icon
 * opens an email chooser, and a tap on the card opens SpeakersDetailsActivity with the speaker's
 * id and data as extras.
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

public class AdapterEventSpeaker extends RecyclerView.Adapter<AdapterEventSpeaker.ViewHolder> {

    Context mContext;
    /**
     * Kept as passed in, not copied; getItemCount and onBindViewHolder read it directly, so
     * changes to the caller's list show up after the adapter is notified.
     */
    List<ListItemEventSpeaker> mItems;

    public AdapterEventSpeaker(Context ctx, List<ListItemEventSpeaker> Items){
        mContext = ctx;
        mItems = Items;
    }

    @Override
    public AdapterEventSpeaker.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_event_speaker, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        ListItemEventSpeaker nature = mItems.get(position);

        viewHolder.txt_name.setText(nature.getName());
        viewHolder.txt_skill.setText(nature.getSkill());
        viewHolder.txt_location.setText(nature.getLocation());

        // Checked on every bind. When offline, the placeholder drawable is loaded into the
        // ImageView, which replaces any picture a recycled holder still showed for an earlier
        // speaker.
        if(CMethods.isNetworkAvailable(mContext)){
            PicassoImageHandler.getSharedInstance(mContext).load(nature.getPic())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);
        }else{
            PicassoImageHandler.getSharedInstance(mContext).load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);
        }

        // Parity of the adapter position picks the colours: position 0 gets the even background
        // and ring, position 1 the odd ones, position 2 even again.
        if(position % 2 == 0){
            viewHolder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
            viewHolder.txt_rounded_ring.setBackgroundResource(R.drawable.even_bg);
        }else{
            viewHolder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);
            viewHolder.txt_rounded_ring.setBackgroundResource(R.drawable.odd_bg);
        }

        viewHolder.img_info.setImageAlpha(255);
        // Tags keyed by resource ids carry this row's values into the shared listener. Rebinding a
        // recycled holder overwrites them, so a tap always reads the item that was bound last.
        viewHolder.img_info.setTag(R.id.id1, nature.getMobile_no());
        viewHolder.img_info.setTag(R.id.id2, nature.getEmail());
        viewHolder.img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileno = v.getTag(R.id.id1).toString();
                String email = v.getTag(R.id.id2).toString();

                // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
                // addresses.
                Uri uri = Uri.parse("mailto:" + email).buildUpon().build();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

                mContext.startActivity(Intent.createChooser(emailIntent, "Choose email"));
            }
        });

        // The listener calls toString on these tags, so an item whose id or speaker data is null
        // makes the tap throw a NullPointerException.
        viewHolder.rl_main.setTag(R.id.id1, nature.getId());
        viewHolder.rl_main.setTag(R.id.id2, nature.getSpeaker_data());

        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = v.getTag(R.id.id1).toString();
                String data = v.getTag(R.id.id2).toString();
                Intent intent = new Intent(mContext, SpeakersDetailsActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("data",data);
                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up each child view once per inflated card, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_speaker,img_info;
        public TextView txt_name,txt_skill,txt_location,txt_rounded_ring;
        public RelativeLayout rl_main;

        public ViewHolder(View itemView) {
            super(itemView);

            img_speaker = (ImageView)itemView.findViewById(R.id.img_speaker);
            img_info = (ImageView)itemView.findViewById(R.id.img_info);
            txt_name = (TextView)itemView.findViewById(R.id.txt_name);
            txt_skill = (TextView)itemView.findViewById(R.id.txt_skill);
            txt_location = (TextView)itemView.findViewById(R.id.txt_location);
            rl_main = (RelativeLayout)itemView.findViewById(R.id.rl_main);
            txt_rounded_ring = (TextView)itemView.findViewById(R.id.txt_rounded_ring);
        }
    }


}
