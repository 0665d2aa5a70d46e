/*
 * Binds a list of ImageGroup entries to grid cells. Each cell shows the group's image, loaded by
 * Glide from its path, and a title built from its name and count. Cells are recycled through a
 * ViewHolder kept in the view's tag.
 */
package app.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selveza.antivirus.luckymention.R;

import java.util.List;

public class GroupGridAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    private List<ImageGroup> groups;
    private Activity activity;
    private GridView gridView;

    public GroupGridAdapter(Activity activity, List<ImageGroup> groups, GridView gridView) {
        this.activity = activity;
        this.groups = groups;
        this.gridView = gridView;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        // A null list produces an empty grid.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageGroup group = groups.get(position);
        String path = group.getPath();
        ViewHolder holder;
        // Only a new cell is inflated and has its child views looked up. A recycled cell reuses
        // the holder stored in its tag, so findViewById is not repeated on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_group_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.group_image);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For name Camera and count 12, the title reads "Camera (12)".
        holder.title.setText(String.format("%s (%s)", group.getName(), group.getCount()));
        // lock_white shows while the image loads and stays if loading fails. Glide.with(activity)
        // ties the request to the activity's lifecycle.
        Glide.with(activity)
                .load(path)
                .placeholder(R.drawable.lock_white)
                .error(R.drawable.lock_white)
                .into(holder.image);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView title;
    }

}
