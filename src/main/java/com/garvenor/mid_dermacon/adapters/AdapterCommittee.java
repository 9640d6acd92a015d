/*
 * Binds committee members to cards showing name, skill, organisation, a photo and an email button.
 * When the network is available the photo loads from the member's URL through the shared
 * PicassoImageHandler instance. Offline, only the placeholder drawable is loaded. Rows alternate
 * between two background colours by position parity, e.g. position 0 is even and position 3 is
 * odd. Tapping the info icon opens an email chooser addressed to that member.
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
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;

import java.util.List;

public class AdapterCommittee extends RecyclerView.Adapter<AdapterCommittee.ViewHolder> {

    Context mContext;
    /**
     * Read by position on each bind; the adapter never changes it.
     */
    List<ListItemCommittee> mItems;

    public AdapterCommittee(Context ctx, List<ListItemCommittee> itms) {
        mContext = ctx;
        mItems = itms;
    }

    @Override
    public AdapterCommittee.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_committee, parent, false);
        AdapterCommittee.ViewHolder vh = new AdapterCommittee.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item at this position supplies every value shown in the card.
        ListItemCommittee li = mItems.get(position);

        holder.txt_name.setText(li.getName());
        holder.txt_skill.setText(li.getSkill());
        holder.txt_organisation.setText(li.getOrganisation());

        //Loading image
        if (CMethods.isNetworkAvailable(mContext)) {
            //Load from web
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(li.getPic())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(holder.img_speaker);
        } else {
            //Load placeholder from resource
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(holder.img_speaker);
        }

        // for differing alternate rows
        if (position % 2 == 0) {
            //this is even
            holder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
        } else {
            //this is odd
            holder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);
        }

        //for email
        holder.img_info.setImageAlpha(255);
        // Alpha is reset to fully opaque on each bind. The email goes in the tag so the listener
        // reads the address of the member bound last to this holder.
        holder.img_info.setTag(R.id.id2, li.getEmail());
        holder.img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty email still builds a bare "mailto:" address.
                String email = view.getTag(R.id.id2).toString();

                Uri uri = Uri.parse("mailto:" + email)
                        .buildUpon()
                        .build();

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                // A chooser is always shown, titled "Choose email", rather than opening a default
                // app.
                mContext.startActivity(Intent.createChooser(emailIntent, "Choose email"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // One card per member in the list.
        return mItems.size();
    }

    /**
     * Looks up the card's views once so each bind only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_speaker;
        public ImageView img_info;
        public TextView txt_name, txt_skill;
        public RelativeLayout rl_main;
        public TextView txt_organisation;

        public ViewHolder(View v) {
            super(v);

            img_speaker = (ImageView) v.findViewById(R.id.img_speaker);
            img_info = (ImageView) v.findViewById(R.id.img_info);
            txt_name = (TextView) v.findViewById(R.id.txt_name);
            txt_skill = (TextView) v.findViewById(R.id.txt_skill);
            rl_main = (RelativeLayout) v.findViewById(R.id.rl_main);
            txt_organisation = (TextView) v.findViewById(R.id.txt_organisation);
        }
    }
}
