/*
 * Binds a list of navigation items to rows inflated from itemcard_navigation, showing each icon,
 * label and cart badge. Taps on a row's main layout go to the listener given to the constructor,
 * as the position read back from a view tag. The list is kept by reference, not copied, so the
 * owner's later changes appear once the adapter is notified.
 */
package com.garvenor.mid_dermacon.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;

import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {
  List<ModelNavigation> mItems;
  Context mContext;
ItemClickListnerInterface itemClickListnerInterface;

  public  NavigationAdapter(Context ctx, List<ModelNavigation> mItems, ItemClickListnerInterface itemClickListnerInterface){
    mContext = ctx;
    this.mItems= mItems;
    this.itemClickListnerInterface = itemClickListnerInterface;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_navigation, viewGroup, false);
    ViewHolder viewHolder = new ViewHolder(v);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int i) {

    final ModelNavigation nature = mItems.get(i);
    viewHolder.nav_icon.setImageResource(nature.getIcon());
    viewHolder.nav_name.setText(nature.getName());

    // The index is stored at bind time so the click handler reports the position this row was last
    // bound to.
    viewHolder.rl_main.setTag(R.id.id1,i);
    viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final int pos = (int)v.getTag(R.id.id1);
        itemClickListnerInterface.onClick(pos);
      }
    });
    // Empty or "0" collapses the badge with GONE so it takes no space; "3" shows it with that
    // text.
    if(nature.getCart_count().equals("")||nature.getCart_count().equals("0")){
      viewHolder.nav_count_cart.setVisibility(View.GONE);
    } else {
      // Visibility is set in both branches because a recycled holder keeps its previous item's
      // state.
      viewHolder.nav_count_cart.setVisibility(View.VISIBLE);
      viewHolder.nav_count_cart.setText(nature.getCart_count());
    }
  }


  @Override
  public int getItemCount() {
    return mItems.size();
  }


  class ViewHolder extends RecyclerView.ViewHolder {
  public RelativeLayout rl_main;
  public ImageView nav_icon;
  public TextView nav_name;
  public TextView nav_count_cart;

    public ViewHolder(View itemView) {
      super(itemView);
      // Views are looked up once per holder so each bind avoids repeated findViewById calls.
      rl_main = itemView.findViewById(R.id.rl_main);
      nav_icon = itemView.findViewById(R.id.nav_icon);
      nav_name = itemView.findViewById(R.id.nav_name);
      nav_count_cart = itemView.findViewById(R.id.nav_count_cart);
    }
  }
}
