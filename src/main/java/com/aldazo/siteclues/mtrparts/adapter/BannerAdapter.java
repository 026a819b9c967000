/*
 * Feeds a ViewPager with one page per banner. Each page is inflated from a layout, tagged with its
 * banner, and shows either a bundled drawable or an image that Glide loads from the banner's URL.
 * instantiateItem adds each page to the container and returns the page view itself as the pager's
 * key object, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.aldazo.siteclues.mtrparts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.model.Banners;

import java.util.List;

public final class BannerAdapter extends PagerAdapter {

    List<Banners> bannersList = null;
    Context mContext = null;
    LayoutInflater inflater;

    public BannerAdapter(final Context context, final List<Banners> bannersList) {
        this.mContext = context;
        this.bannersList = bannersList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public final int getCount() {
        // A null list gives zero pages rather than throwing.
        return bannersList != null ? bannersList.size() : 0;
    }

    @NonNull
    @Override
    public final Object instantiateItem(final @NonNull ViewGroup container, final int position) {
        final Banners banner = bannersList.get(position);
        final View itemView = inflater.inflate(R.layout.viewpager_indicator_single_item, container, false);
        itemView.setTag(banner);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getTag();
            }
        });
        final ImageView imageView = itemView.findViewById(R.id.img_pager_item);
        // The tag is stored under the image view's own id as key, so it does not replace the
        // untagged slot set on the page.
        imageView.setTag(imageView.getId(), banner);

        // With no URL, banner.id is used as a drawable resource id, so local banners must carry a
        // valid resource id there.
        if((banner.url == null)||(banner.url.isEmpty())) {
            imageView.setImageResource(banner.id);
        }
        else {
            // The same placeholder shows while loading and on failure, so a broken URL never
            // leaves the slot blank.
            Glide.with(mContext)
                    .load(banner.url)
                    .placeholder(R.drawable.ic_empty_placeholder)
                    .error(R.drawable.ic_empty_placeholder)
                    .into(imageView);
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public final boolean isViewFromObject(final @NonNull View view, final @NonNull Object object) {
        // The page root must be a LinearLayout, or this cast throws a ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public final void destroyItem(final @NonNull ViewGroup container, final int position, final @NonNull Object object) {
        container.removeView((LinearLayout) object);
    }
}
