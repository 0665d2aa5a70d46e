/*
 * Supplies one zoomable PhotoView page per image path to the viewer pager. instantiateItem
 * inflates the page, starts a Glide load into it, attaches it to the container and returns the
 * layout itself as the page key. That is why isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.selveza.antivitus.guuplus.photo.lock.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selveza.antivirus.luckymention.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class VPImageAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<String> items;

    private Map<String, String> entityCache = new HashMap<>();
    
    public VPImageAdapter(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Reads the list size on every call. The list must not change without a call to
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_vp_activity_big_pic, container, false);

        PhotoView photoView = (PhotoView) layout.findViewById(R.id.pv_item_vp_activity_big_pic);

        // Keeps only the decoded, resized result on disk (DiskCacheStrategy.RESULT) and skips the
        // memory cache. A failed load shows the lock drawable.
        Glide
                .with(activity)
                .load(items.get(position))
                .error(R.drawable.lock_white)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(photoView);

        container.removeView(layout);
        container.addView(layout);
        
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
