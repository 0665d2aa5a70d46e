/*
 * Shows recent image paths in a RecyclerView grid for RecentFragment, where a tap only toggles
 * selection. The constructor sets selectionMode to true, and nothing in this class changes it.
 * Selection is kept in selectedPositions, keyed by adapter position, and restored on each bind.
 * getSelectedIds, selectAllExceptAd and clearSelection read and write that map. removeItem and
 * removeItems edit the list without notifying the RecyclerView.
 */
package com.selveza.antivitus.guuplus.photo.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.photo.lock.fragment.RecentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentAdapter extends RecyclerView.Adapter {

    private RecentFragment fragment;
    private boolean selectionMode;
    private List<String> items;
    protected LayoutInflater inflater;
    /**
     * Maps position to selected flag. Deselected items keep a false entry, which is why
     * getSelectedIds checks the values.
     */
    private HashMap<Integer, Boolean> selectedPositions = new HashMap<>();

    public RecentAdapter(RecentFragment fragment, List<String> items) {
        this.fragment = fragment;
        this.items = items;
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
        this.selectionMode = true;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    /**
     * Returns the field itself, so the caller and this adapter share one map.
     */
    public HashMap<Integer, Boolean> getSelectionMap() {
        return selectedPositions;
    }

    /**
     * Marks every position whose entry is not exactly "ad" as selected.
     */
    public void selectAllExceptAd() {
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            if (!"ad".equals(item)) {
                selectedPositions.put(i, true);
            }
        }
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    public List<Integer> getSelectedIds() {
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : selectedPositions.entrySet()) {
            if (entry.getValue()) {
                result.add(entry.getKey());
            }
        }
        return result;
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
     * Removes each path in turn, ignoring the returned indexes and skipping paths that are not
     * found.
     */
    public void removeItems(List<String> paths) {
        for (String item : paths) {
            removeItem(item);
        }
    }

    /**
     * getItemViewType is not overridden, so every entry uses this one layout and holder.
     */
    public RecentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.grid_child_item, parent, false);
        return new RecentHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecentHolder) holder, position);
    }

    public void bindItem(final RecentHolder holder, final int position) {
        final String item = items.get(position);

        // Stores the bound path on the view, so the view always carries the path of its latest
        // bind.
        holder.image.setTag(R.id.imagelock_childe_adapter_image_view_id, item);

        // Shows the lock drawable while loading and when loading fails. Skips the memory cache and
        // keeps both the source and the result on disk.
        Glide.with(fragment)
                .load(item)
                .placeholder(R.drawable.lock_white)
                .error(R.drawable.lock_white)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always true here, so every tap toggles selection and records it under the
                // position captured at bind time.
                if (selectionMode) {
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

        // Restores the stored flag, or clears the selection when the position has no entry. This
        // is needed because holders are reused.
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
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

    public List<String> getItems() {
        return items;
    }

    class RecentHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView checkbox;

        public RecentHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.child_image);
            checkbox = (ImageView) v.findViewById(R.id.child_checkbox);
        }
    }
}
