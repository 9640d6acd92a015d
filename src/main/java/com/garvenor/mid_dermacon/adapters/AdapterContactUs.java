/*
 * Binds a caller-owned list of ListItemContactUs rows into the committee card layout. The adapter
 * keeps the list it is given rather than a copy, so the caller changes that list and then
 * notifies. Each bind fills the texts and loads the photo through PicassoImageHandler only when a
 * network is available. It also shades the row by position parity and sets a dial action on the
 * info icon.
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

/**
 * Lists the event's contacts with photo, name, profile and organisation, in the committee row
 * layout. Its icon dials the contact's number.
 */
public class AdapterContactUs extends RecyclerView.Adapter<AdapterContactUs.ViewHolder> {

    Context mContext;
    List<ListItemContactUs> mItems;

    public AdapterContactUs(Context ctx, List<ListItemContactUs> itms) {
        mContext = ctx;
        mItems = itms;
    }

    @Override
    public AdapterContactUs.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_committee, parent, false);
        return new AdapterContactUs.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // detail goes into the skill text view and subDetail into the organisation view.
        ListItemContactUs li = mItems.get(position);

        holder.txt_name.setText(li.getName());
        holder.txt_skill.setText(li.getDetail());
        holder.txt_organisation.setText(li.getSubDetail());

        // Offline, the placeholder resource is loaded in place of the url, so no download is tried
        // and a reused row does not keep the previous contact's photo.
        if (CMethods.isNetworkAvailable(mContext)) {
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(li.getImage())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(holder.img_speaker);
        } else {
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(holder.img_speaker);
        }

        // Rows alternate by position: 0, 2 and 4 take the even colour, 1, 3 and 5 the odd one.
        // Both branches set a colour because holders are reused.
        if (position % 2 == 0) {
            holder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
        } else {
            holder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);
        }

        // The number travels on the view's tag and the click reads it from there, so the dialler
        // gets the number of the row last bound to this holder. ACTION_DIAL only opens the dialler
        // with the number filled in; the user still places the call.
        holder.img_info.setTag(R.id.id1, li.getNumber());
        holder.img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + view.getTag(R.id.id1).toString()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_speaker, img_info;
        public TextView txt_name, txt_skill, txt_organisation;
        public RelativeLayout rl_main;

        public ViewHolder(View v) {
            super(v);
            img_speaker = (ImageView) v.findViewById(R.id.img_speaker);
            img_info = (ImageView) v.findViewById(R.id.img_info);
            txt_name = (TextView) v.findViewById(R.id.txt_name);
            txt_skill = (TextView) v.findViewById(R.id.txt_skill);
            txt_organisation = (TextView) v.findViewById(R.id.txt_organisation);
            rl_main = (RelativeLayout) v.findViewById(R.id.rl_main);
        }
    }
}
