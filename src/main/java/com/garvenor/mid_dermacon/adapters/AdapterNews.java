/*
 * Binds news items to cards that show the title, synopsis, author, image and a localised posting
 * time, with row colours alternating. The remote image is requested only when a network is
 * available, and a small placeholder is loaded otherwise. Video items show an extra icon. Tapping
 * a card opens the description screen and passes the item itself.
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
import com.garvenor.mid_dermacon.activities.NewsDescriptionActivity;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AdapterNews extends RecyclerView.Adapter<AdapterNews.ViewHolder> {
    private Context context;
    /**
     * Items are read straight from this list, so the count and every bind follow the caller's list
     * as it is.
     */
    private List<ListItemNews> mItems;

    public AdapterNews(Context context, List<ListItemNews> mItems) {
        this.mItems = mItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.itemcard_news, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final ListItemNews nature = mItems.get(i);
        viewHolder.tvTitle.setText(nature.getTitle());
        viewHolder.tvSubTitle.setText(nature.getSynopsis());
        viewHolder.tvBy.setText(nature.getPostedBy());

        // The network check runs on each bind, so rows bound offline show the placeholder until
        // they are bound again.
        if (CMethods.isNetworkAvailable(context)) {
            PicassoImageHandler.getSharedInstance(context).load(nature.getImage())
                    .placeholder(R.drawable.img_placeholder)
                    .into(viewHolder.ivImage);
        } else {
            PicassoImageHandler.getSharedInstance(context).load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder)
                    .into(viewHolder.ivImage);
        }

        // Even row
        if (i % 2 == 0) {
            viewHolder.rlItemCardNews.setBackgroundResource(R.color.listEvenItemBgColor);
        }
		// Odd row
        else {
            viewHolder.rlItemCardNews.setBackgroundResource(R.color.listOddItemBgColor);
        }
        // Only a type of exactly "video" shows the icon, and it is hidden otherwise so recycled
        // rows don't keep it.
        if (nature.getType().equals("video")) {
            viewHolder.ivVideoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVideoIcon.setVisibility(View.GONE);
        }


        // Dashes become slashes so that a day-month-year schedule date with dashes matches the
        // slash pattern below.
        String date = nature.getScheduleDate().replace('-', '/');
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date testDate = null;
        try {
            // On a failed parse, testDate stays null and the fallback below is used.
            testDate = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The formatter uses the device zone, so the UTC time is shown locally. Its slashes are
        // turned into spaces, giving day, short month name, year, then 12-hour time with AM or PM.
        // If parsing fails, the raw schedule date is shown unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy hh:mm a");
        String newFormat = testDate != null ? formatter.format(testDate).replace('/', ' ') : nature.getScheduleDate();

        viewHolder.tvDate.setText(newFormat);
        viewHolder.rlItemCardNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewsDescriptionActivity.class);
                // The position captured at bind time picks the item, which goes into the intent as
                // an extra object together with a marker naming the news list as its source.
                intent.putExtra("newsItem", mItems.get(i));
                intent.putExtra("from", context.getResources().getString(R.string.from_news));
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // init the item view's
		private TextView tvTitle, tvSubTitle, tvDate, tvBy;
        private ImageView ivImage, ivVideoIcon;
        private RelativeLayout rlItemCardNews;

        public ViewHolder(View itemView) {
            super(itemView);
            // get the reference of item view's
            tvTitle = (TextView) itemView.findViewById(R.id.tvNewsTitle);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tvNewsSubTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvNewsPostedOn);
            tvBy = (TextView) itemView.findViewById(R.id.tvNewsPostedBy);
            ivImage = (ImageView) itemView.findViewById(R.id.ivNews);
            ivVideoIcon = (ImageView) itemView.findViewById(R.id.ivVideoIcon);
            rlItemCardNews = (RelativeLayout) itemView.findViewById(R.id.rlItemCardNews);

        }
    }
}
