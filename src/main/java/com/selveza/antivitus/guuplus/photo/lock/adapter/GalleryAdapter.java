/*
 * Binds a list of image paths into a RecyclerView grid for HomeFragment and tracks which positions
 * the user has selected. Outside selection mode, a tap opens ShowImageActivity through the
 * fragment with request code 111, passing the whole list and the tapped path. In selection mode, a
 * tap toggles a flag stored in selectedPositions, keyed by adapter position. Each bind restores
 * that flag, so recycled holders show the right checkbox. The removal methods edit the list only,
 * so the caller has to notify the RecyclerView.
 */
package com.selveza.antivitus.guuplus.photo.lock.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.photo.lock.activity.ShowImageActivity;
import com.selveza.antivitus.guuplus.photo.lock.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends RecyclerView.Adapter {

    private HomeFragment fragment;
    private boolean selectionMode;
    private List<String> items;
    private LayoutInflater inflater;
    /**
     * Maps position to selected flag. A deselected item keeps a false entry, so readers must check
     * the value, as getSelectedIds does, and not just the key.
     */
    private HashMap<Integer, Boolean> selectedPositions = new HashMap<>();

    public GalleryAdapter(HomeFragment fragment, List<String> items) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
        this.items = items;
    }

    // 1 for "ad" entries, 2 for "admob" entries, 0 for images
    @Override
    public int getItemViewType(int position) {
        String item = items.get(position);
        if (item.equals("ad"))
            return 1;
        else if (item.equals("admob"))
            return 2;
        else return 0;
    }

    /**
     * Swaps the list reference without notifying, and leaves any positions already stored in
     * selectedPositions as they are.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    /**
     * Removes the first entry equal to path and returns its former index, or -1 when the path is
     * absent.
     */
    public int removeItem(String path) {
        int removePosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(path)) {
                removePosition = i;
                break;
            }
        }
        if (removePosition != -1) {
            this.items.remove(removePosition);
            return removePosition;
        } else {
            return -1;
        }
    }

    /**
     * Removes each path in turn. The returned indexes are dropped, and paths that are not found
     * are skipped.
     */
    public void removeItems(List<String> paths) {
        for (String item : paths) {
            removeItem(item);
        }
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_gallery_normal, parent, false);
        return new GalleryHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GalleryHolder) holder, position);
    }

    public void bindItem(final GalleryHolder holder, final int position) {

        int viewType = getItemViewType(position);

        final String item = items.get(position);
        // The path is stored on the view, so the click handler reads the path from the latest
        // bind.
        holder.image.setTag(R.id.imagelock_childe_adapter_image_view_id, item);

        // Skips the memory cache and keeps both the source and the resized result on disk
        // (DiskCacheStrategy.ALL).
        Glide.with(fragment)
                .load(item)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionMode) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, ShowImageActivity.class);

                    Bundle b = new Bundle();
                    // The cast requires items to be an ArrayList at runtime; otherwise it throws
                    // ClassCastException.
                    b.putStringArrayList("entities", (ArrayList<String>) items);
                    b.putString("entity", (String) v.getTag(R.id.imagelock_childe_adapter_image_view_id));
                    intent.putExtras(b);
                    // Started from the fragment, so the delete or unlock result from
                    // ShowImageActivity reaches the fragment's onActivityResult with code 111.
                    fragment.startActivityForResult(intent, 111);
                } else {
                    // Toggles the view's selected state, mirrors it on the checkbox, and records
                    // it under the position captured at bind time.
                    boolean newSelected = !v.isSelected();
                    v.setSelected(newSelected);
                    if (newSelected) {
                        holder.checkbox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkbox.setVisibility(View.INVISIBLE);
                    }

                    selectedPositions.put(position, newSelected);
                }
            }
        });

        // A position with no map entry is shown as unselected. This reset is needed because
        // holders are reused for other positions.
        if (selectedPositions.containsKey(position)) {
            holder.image.setSelected(selectedPositions.get(position));
        } else {
            holder.image.setSelected(false);
        }
        if (holder.image.isSelected()) {
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collects the positions whose flag is true. HashMap iteration gives them in no particular
     * order.
     */
    public List<Integer> getSelectedIds() {
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : selectedPositions.entrySet()) {
            if (entry.getValue()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public void selectItem(String imagePath) {
        int position = items.indexOf(imagePath);
        selectedPositions.put(position, true);
    }

    /**
     * Returns the live map, so any change a caller makes alters this adapter's selection directly.
     */
    public HashMap<Integer, Boolean> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Sets true for every position whose entry is not exactly "ad". Existing false entries for
     * "ad" positions are left as they are.
     */
    public void selectAllExceptAd() {
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            if (!"ad".equals(item)) {
                selectedPositions.put(i, true);
            }
        }
    }

    /**
     * Only empties the map. On-screen checkboxes change when their holders are rebound.
     */
    public void clearSelection() {
        selectedPositions.clear();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    class GalleryHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView checkbox;

        public GalleryHolder(View v, int viewType) {
            super(v);

            image = (ImageView) v.findViewById(R.id.child_image);
            checkbox = (ImageView) v.findViewById(R.id.child_checkbox);
        }
    }

    public List<String> getItems() {
        return items;
    }
}
