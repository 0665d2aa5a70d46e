/*
 * Shows the per-engine scan results for one installed app and lets the user uninstall it. onCreate
 * reads an MD5Entity from the launching intent and shows the app's icon and label. It then
 * flattens the response's scans map into ScanItem rows and either lists them through ScanAdapter
 * or, when there are none, shows the safe notice. The uninstall button opens the system delete
 * screen with request code 101. onActivityResult turns that outcome into RESULT_OK or
 * RESULT_CANCELED for the caller, depending on whether the package is still installed.
 */
package com.selveza.antivitus.guuplus.antivirus.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.antivirus.entity.MD5Entity;
import com.selveza.antivitus.guuplus.antivirus.entity.Scans;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

import app.gallery.RateHelper;
import app.gallery.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MD5ResultActivity extends UnLockActivity {
    @Bind(R.id.iv_icon)
    ImageView mIvIcon;
    @Bind(R.id.lv)
    ListView mLv;
    @Bind(R.id.bt_uninstall)
    Button mBtUninstall;
    @Bind(R.id.tv_safe)
    TextView mTvSafe;
    @Bind(R.id.tv_name)
    TextView mTvName;

    private MD5Entity entity = null;
    private ScanAdapter scanAdapter;
    private HashMap<String, Scans> scanResults;
    /**
     * Starts empty and is filled once in onCreate; the adapter is given this same list, not a
     * copy.
     */
    private List<ScanItem> items = new ArrayList<ScanItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5_result);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();

        entity = intent.getParcelableExtra("entity");

        // Without an entity or a response there is nothing to show, so the caller gets
        // RESULT_CANCELED and the activity closes before any view is filled.
        if (entity == null || entity.getResponse() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mIvIcon.setImageDrawable(entity.getApplicationInfo().loadIcon(getPackageManager()));
        mTvName.setText(getPackageManager().getApplicationLabel(entity.getApplicationInfo()));

        scanResults = entity.getResponse().getScans();

        // Rows follow the HashMap's key order, which is not sorted. Each engine name becomes one
        // row carrying only that engine's result string.
        for (String key : scanResults.keySet()) {
            ScanItem scanItem = new ScanItem();
            scanItem.name = key;
            scanItem.result = scanResults.get(key).getResult();
            items.add(scanItem);
        }

        // An empty scans map hides the list and shows the safe text instead; for example, zero
        // keys gives zero items, so no adapter is ever set.
        if (items == null || items.size() == 0) {
            mLv.setVisibility(View.GONE);
            mTvSafe.setVisibility(View.VISIBLE);
        } else {
            mLv.setVisibility(View.VISIBLE);
            mTvSafe.setVisibility(View.GONE);
            scanAdapter = new ScanAdapter(this, items);
            mLv.setAdapter(scanAdapter);
        }

        mBtUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance(MD5ResultActivity.this).sendEvent("APK详细界面", "点击", "卸载");
                Intent intent = new Intent();
                // The package: URI tells ACTION_DELETE which app to remove; the request code 101
                // is matched again in onActivityResult.
                Uri packageURI = Uri.parse("package:" + entity.getApplicationInfo().packageName);
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(packageURI);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the action bar's up arrow is handled, and it closes the screen; every other item
        // returns false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode:" + requestCode);
        System.out.println("resultCode:" + resultCode);

        // Code 101 comes from the uninstall button. The delete screen's own resultCode is only
        // printed. The outcome is decided by checking whether the package is still installed, and
        // the activity finishes with the matching result in both cases.
        if (requestCode == 101) {
            //通过卸载apk进去的
            if (RateHelper.isAppInstalled(this, entity.getApplicationInfo().packageName)) {
                System.out.println("删除失败------>");
                setResult(RESULT_CANCELED);
                finish();
            } else {
                System.out.println("删除成功------>");
                setResult(RESULT_OK);
                finish();
            }

        }

    }

    /**
     * Adapts the items list to rows of item_md5_result, one row per engine, using the position as
     * the row id.
     */
    public class ScanAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<ScanItem> entries;

        public ScanAdapter(Context context, List<ScanItem> entries) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        public ScanItem getEntry(int position) {
            return entries.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when there is no recycled view. The ViewHolder kept in the
            // tag holds both TextViews, so a reused row skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_md5_result, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            final ScanItem entry = getEntry(position);

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            bindView(entry, holder);

            return convertView;
        }

        public class ViewHolder {
            private TextView nameView;
            private TextView resultView;

            public ViewHolder(View view) {

                nameView = (TextView) view.findViewById(R.id.tv_name);
                resultView = (TextView) view.findViewById(R.id.tv_result);

            }
        }

        private void bindView(ScanItem scanItem, ViewHolder holder) {

            // Concatenating with an empty string turns a null name or result into the text "null"
            // rather than failing.
            holder.nameView.setText("" + scanItem.name);
            holder.resultView.setText("" + scanItem.result);

            // Only the exact lowercase string safe is drawn in black. Anything else, including a
            // null result, is drawn in red; for example, a result of Trojan.Gen shows in red.
            if ("safe".equals(scanItem.result)) {
                holder.resultView.setTextColor(getResources().getColor(R.color.text_black));
            } else {
                holder.resultView.setTextColor(getResources().getColor(R.color.red));
            }
        }

    }


    /**
     * Row model holding the engine name, taken from the scans map key, and that engine's result
     * string.
     */
    class ScanItem {
        String name;
        String result;
    }

}
