/*
 * Shows exhibitor entries as cards in a RecyclerView: name, designation, stall number and an icon,
 * with backgrounds that alternate by position. Tapping a card opens ExhibitorsDetailsActivity. The
 * whole list item is passed as an extra, found again by the position stored in the card's tag.
 */
package com.garvenor.mid_dermacon.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.activities.ExhibitorsDetailsActivity;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;

import java.util.List;

public class AdapterExhibitors extends RecyclerView.Adapter<AdapterExhibitors.ViewHolder> {
    Context mContext;
    /**
     * Stored by reference. The click handler indexes into this same list when the card is tapped,
     * not when it is bound.
     */
    List<ListItemExhibitors> mItems;

    public AdapterExhibitors(Context ctx, List<ListItemExhibitors> Items){
        mContext = ctx;
        mItems = Items;
    }

    @Override
    public AdapterExhibitors.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_exhibitors, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        ListItemExhibitors nature = mItems.get(position);

        viewHolder.txt_name.setText(nature.getName());
        viewHolder.txt_skill.setText(nature.getDesignation());
        viewHolder.txt_stallnumber.setText(nature.getStall_no());

        // When offline, the placeholder resource is loaded instead of the icon URL, so a reused
        // card does not keep showing another exhibitor's image.
        if(CMethods.isNetworkAvailable(mContext)){
            PicassoImageHandler.getSharedInstance(mContext).load(nature.getIcon())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);
        }else{
            PicassoImageHandler.getSharedInstance(mContext).load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);
        }

        // Even positions (0, 2, ...) get listEvenItemBgColor and odd positions get
        // listOddItemBgColor.
        if(position % 2 == 0){
            viewHolder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
        }else{
            viewHolder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);
        }


        // The position is stored as an Integer and turned back into an int through its string
        // form. If the list changes between binding and the tap without a rebind, mItems.get can
        // return a different exhibitor or throw IndexOutOfBoundsException.
        viewHolder.rl_main.setTag(R.id.id1, position);
        viewHolder.rl_main.setTag(R.id.id2, nature.getDesignation());
        viewHolder.rl_main.setTag(R.id.id3, nature.getImage());
        viewHolder.rl_main.setTag(R.id.id4, nature.getEmail());
        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing toString of the boxed Integer gives back the bound position, for example
                // 3 becomes "3" and then 3.
                int pos = Integer.parseInt(v.getTag(R.id.id1).toString());

                Intent intent = new Intent(mContext, ExhibitorsDetailsActivity.class);
                // ListItemExhibitors is Serializable, so it travels as a Serializable extra.
                intent.putExtra("DataItem", mItems.get(pos));
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Caches the card's image, text and root layout views once per inflation.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_speaker;
        public TextView txt_name,txt_skill,txt_stallnumber;
        public RelativeLayout rl_main;

        public ViewHolder(View itemView) {
            super(itemView);

            img_speaker = (ImageView)itemView.findViewById(R.id.img_speaker);
            txt_name = (TextView)itemView.findViewById(R.id.txt_name);
            txt_skill = (TextView)itemView.findViewById(R.id.txt_skill);
            txt_stallnumber = (TextView)itemView.findViewById(R.id.txt_stallnumber);
            rl_main = (RelativeLayout)itemView.findViewById(R.id.rl_main);

        }
    }

}
