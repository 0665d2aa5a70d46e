/*
 * Shows a grid of image paths with per-cell selection. Tapping an image toggles its selected state
 * and checkbox. That state is kept in a map from list position to flag, so recycled cells redraw
 * correctly. Callers read the selection with getSelectedPositions or getSelectedItems and change
 * it in bulk with selectAll and clearSelection. Entries equal to "ad" get their own view type and
 * are left out of selectAll.
 */
package app.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selveza.antivirus.luckymention.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	
	protected LayoutInflater inflater;
	
	private List<String> paths;
	private Activity activity;
	private GridView gridView;
	private boolean selectionEnabled;

	/**
	 * Keys are list positions, not paths, so an entry refers to whatever path sits at that index.
	 * A deselected cell keeps a false entry.
	 */
	private HashMap<Integer, Boolean> selectedItems = new HashMap<Integer, Boolean>();
	
	public ImageGridAdapter(Activity activity, List<String> paths, GridView gridView) {
		this.paths = paths;
		this.activity = activity;
		this.gridView = gridView;
		inflater = LayoutInflater.from(this.activity);
		selectionEnabled = true;
	}

	@Override
	public int getCount() {
		return paths != null ? paths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		String path = paths.get(position);
		// The literal path "ad" returns type 0; every other path returns type 1.
		if ("ad".equals(path)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String path = paths.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_child_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.child_image);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Stores the bound path on the image view under this id, so code holding only the view can
		// tell which path it shows.
		holder.image.setTag(R.id.imagelock_childe_adapter_image_view_id, path);
		// Images bypass Glide's memory cache and are kept in its disk cache, so a cell scrolling
		// back reloads its image from disk.
		Glide.with(activity)
				.load(path)
				.placeholder(R.drawable.lock_white)
				.error(R.drawable.lock_white)
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.image);
		final ViewHolder capturedHolder = holder;
		// A new listener is set on every bind, so a recycled cell toggles the position it now
		// shows rather than its earlier one.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectionEnabled is set true in the constructor and is not changed in this
				// class.
				if (selectionEnabled) {
					boolean isSelected = !v.isSelected();
					v.setSelected(isSelected);
					if (isSelected) {
						capturedHolder.checkBox.setVisibility(View.VISIBLE);
					} else {
						capturedHolder.checkBox.setVisibility(View.INVISIBLE);
					}
					selectedItems.put(position, isSelected);
				}
			}
		});
		// Runs on every bind because a recycled view still carries the selected flag and checkbox
		// of its previous position.
		holder.image.setSelected(selectedItems.containsKey(position) ? selectedItems.get(position) : false);
		if (selectedItems.containsKey(position) && selectedItems.get(position)) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * The order follows HashMap iteration, not position order.
	 */
	public List<Integer> getSelectedPositions() {
		List<Integer> positions = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : selectedItems.entrySet()) {
			if (entry.getValue()) {
				positions.add(entry.getKey());
			}
		}
		return positions;
	}

	/**
	 * Returns the live map itself, so a caller's changes alter this adapter's selection.
	 */
	public HashMap<Integer, Boolean> getSelectedItems() {
		return selectedItems;
	}
	
	/**
	 * Marks positions without redrawing. The caller must call notifyDataSetChanged before visible
	 * cells show the change; the same holds for clearSelection.
	 */
	public void selectAll() {
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			if (!"ad".equals(path)) {
				selectedItems.put(i, true);
			}
		}
	}
	
	public void clearSelection() {
		selectedItems.clear();
	}
	
	
    public static class ViewHolder {
    	public ImageView image;
    	public ImageView checkBox;
    }

}
