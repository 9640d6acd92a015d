/*
 * Shows one exhibitor's details from a ListItemExhibitors passed as the serializable "DataItem"
 * extra. onCreate fills the text fields and loads the banner with Picasso when a network is
 * available. It parses the products JSON string into a list shared with the inner
 * AdapterTopProducts. It also wires call, mail and website taps to system intents. The adapter is
 * attached before the list is filled, so the list must be followed by notifyDataSetChanged.
 */
package com.garvenor.mid_dermacon.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.adapters.ListItemExhibitors;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ExhibitorsDetailsActivity extends AppCompatActivity {

    TextView txt_toolbar_title, txt_desc, txt_contactus_name, txt_contactus_designation, txt_contactus_phone, txt_contactus_email, txt_contactus_website, txt_designation, txt_stallno, tvTopProductsHeading;
    ImageView img_back, icon_call, icon_mail, img_banner;
    ListItemExhibitors exiItem;
    List<String> list_top_products;
    RecyclerView recyclerview_topproducts;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors_details);

        // Every field below reads from this item, so the starting intent must carry a
        // ListItemExhibitors under "DataItem".
        exiItem = (ListItemExhibitors) getIntent().getSerializableExtra("DataItem");

        txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        txt_desc = (TextView) findViewById(R.id.txt_desc);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_banner = (ImageView) findViewById(R.id.img_banner);
        icon_call = (ImageView) findViewById(R.id.icon_call);
        icon_mail = (ImageView) findViewById(R.id.icon_mail);
        txt_contactus_name = (TextView) findViewById(R.id.txt_contactus_name);
        txt_contactus_designation = (TextView) findViewById(R.id.txt_contactus_designation);
        txt_contactus_phone = (TextView) findViewById(R.id.txt_contactus_phone);
        txt_contactus_email = (TextView) findViewById(R.id.txt_contactus_email);
        txt_contactus_website = (TextView) findViewById(R.id.txt_contactus_website);
        txt_designation = (TextView) findViewById(R.id.txt_designation);
        txt_stallno = (TextView) findViewById(R.id.txt_stallno);
        tvTopProductsHeading = (TextView) findViewById(R.id.tvTopProductsHeading);

        // A trailing comma is appended to the contact name, and the designation is set in its own
        // view.
        txt_contactus_name.setText(exiItem.getContact_person_name() + ",");
        txt_contactus_designation.setText(exiItem.getContact_person_designation());
        txt_contactus_phone.setText(exiItem.getMobile_no());
        txt_contactus_email.setText(exiItem.getEmail());
        txt_contactus_website.setText(exiItem.getWebsite());
        txt_designation.setText(exiItem.getDesignation());
        txt_stallno.setText(exiItem.getStall_no());

        // The adapter holds this same list object, so items added below appear once
        // notifyDataSetChanged runs.
        list_top_products = new ArrayList<String>();
        recyclerview_topproducts = (RecyclerView) findViewById(R.id.recyclerview_topproducts);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerview_topproducts.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterTopProducts(this, list_top_products);
        recyclerview_topproducts.setAdapter(mAdapter);
        // Keeps the product list from taking focus.
        recyclerview_topproducts.setFocusable(false);
        try {
            // getProducts must hold a JSON array string. Each element is turned into a string and
            // trimmed, so [" Gel ", 3] gives "Gel" and "3".
            JSONArray ja_top_products = new JSONArray(exiItem.getProducts());
            for (int i = 0; i < ja_top_products.length(); i++) {
                list_top_products.add(ja_top_products.get(i).toString().trim());
            }
            //exhibitor does not have any top products
            if(ja_top_products.length()==0)
            {
                tvTopProductsHeading.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.log(ex.toString());
        }

        txt_toolbar_title.setText(exiItem.getName());
        txt_desc.setText(exiItem.getProfile());

        // Offline, the placeholder drawable itself is loaded, so no remote fetch is attempted.
        if (CMethods.isNetworkAvailable(this)) {
            PicassoImageHandler.getSharedInstance(this).
                    load(exiItem.getImage()).
                    placeholder(R.drawable.img_placeholder_small).
                    into(img_banner);
        } else {
            PicassoImageHandler.getSharedInstance(this).
                    load(R.drawable.img_placeholder_small).
                    placeholder(R.drawable.img_placeholder_small).
                    into(img_banner);
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        icon_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + exiItem.getMobile_no()));
                startActivity(intent);

            }
        });
        icon_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A mailto URI with ACTION_SENDTO limits handlers to mail apps, and the chooser
                // lets the user pick one each time.
                Uri uri = Uri.parse("mailto:" + exiItem.getEmail())
                        .buildUpon()
                        .build();

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(Intent.createChooser(emailIntent, "Choose email"));

            }
        });

        txt_contactus_website.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The website text is parsed as given. If no app can view it, the
                // ActivityNotFoundException is caught and a toast is shown instead.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exiItem.getWebsite()));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    CMethods.ShowToast(ExhibitorsDetailsActivity.this, "No application found to open this link");
                }
            }
        });


        AnalyticsUtil.setScreenName(this, AnalyticsUtil.SCREEN_EXIHIBITORS_DETAILS);
    }


    /**
     * Binds each product string to a row card and alternates the row background by position.
     */
    public class AdapterTopProducts extends RecyclerView.Adapter<AdapterTopProducts.ViewHolder> {

        List<String> mItems;
        Context mContext;

        public AdapterTopProducts(Context ctx, List<String> mItems) {
            this.mContext = ctx;
            this.mItems = mItems;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the row to itself.
            View v = LayoutInflater.
                    from(viewGroup.getContext())
                    .inflate(R.layout.itemcard_topproduct, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            String nature = mItems.get(i);
            viewHolder.txt_product.setText(nature);


            // Even positions, starting at 0, get the even color, so rows 0 and 2 share one color
            // and rows 1 and 3 the other.
            if (i % 2 == 0) {
                viewHolder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
            } else {
                viewHolder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Looks up the row's text and container once, so each later bind reuses them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_product;
            public RelativeLayout rl_main;

            public ViewHolder(View itemView) {
                super(itemView);
                txt_product = (TextView) itemView.findViewById(R.id.txt_product);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            }
        }

    }


}
