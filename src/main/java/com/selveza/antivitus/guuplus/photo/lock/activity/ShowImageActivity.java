/*
 * Shows a swipeable full-screen pager of image paths taken from the launching intent, and sends a
 * delete or unlock choice back to the caller. onCreate sets up the toolbar and then calls
 * bindViews, loadData and setupListeners in that order. loadData needs the pager, and the
 * listeners read the list that loadData fills. The field currentEntity holds the path of the page
 * on screen. Each dialog returns that path as the "data" extra, with "action" set to "delete" or
 * "unlock", and then finishes.
 */
package com.selveza.antivitus.guuplus.photo.lock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.LockActivity;
import com.selveza.antivitus.guuplus.photo.lock.adapter.VPImageAdapter;
import com.selveza.antivitus.guuplus.photo.lock.view.MyViewPager;

import java.util.Iterator;
import java.util.List;

public class ShowImageActivity extends LockActivity {

    private MyViewPager viewPager;
    private VPImageAdapter pagerAdapter;

    /**
     * Paths shown by the pager, read from the "entities" extra with the "ad" and "admob" entries
     * removed. Pager positions index into this list.
     */
    private List<String> entities;
    /**
     * Path of the page on screen. It starts as the "entity" extra and is replaced each time a page
     * is selected.
     */
    private String currentEntity;
    private int selectedIndex;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.imagelock_image_view);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        bindViews();
        loadData();
        setupListeners();
    }

    private void setupListeners() {
        // This listener is added after loadData has already called setCurrentItem, so the first
        // page is not reported here. Until the user swipes, currentEntity keeps the value read
        // from the extras.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Update current entity
                currentEntity = entities.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Setup delete button listener
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.DialogStyle);
                builder.setTitle(R.string.imagelock_delete)
                        .setMessage(R.string.imagelock_delete_alert);

                builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No operation on cancel
                    }
                });
                builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is checked again on confirm. Only a non-empty path produces a
                        // result; otherwise the dialog closes and the activity stays open.
                        if (currentEntity != null && !currentEntity.isEmpty()) {
                            Intent in = new Intent();
                            in.putExtra("data", currentEntity);
                            in.putExtra("action", "delete");
                            // No file is changed here. The caller gets RESULT_OK with the path and
                            // the "delete" action, and the activity finishes.
                            setResult(RESULT_OK, in);
                            finish();
                        }
                    }
                });
                builder.show();
            }
        });

        // Setup unlock button listener
        findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns before any dialog is built when no path is known. Delete, by contrast,
                // shows its dialog and checks only on confirm.
                if (currentEntity == null || currentEntity.isEmpty()) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.DialogStyle);
                builder.setTitle(R.string.imagelock_move_out)
                        .setMessage(R.string.imagelock_move_out_one);

                builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No operation on cancel
                    }
                });
                builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentEntity != null && !currentEntity.isEmpty()) {
                            Intent in = new Intent();
                            in.putExtra("data", currentEntity);
                            // Same result shape as delete; the two differ only in the "action"
                            // extra.
                            in.putExtra("action", "unlock");
                            setResult(RESULT_OK, in);
                            finish();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    private void loadData() {
        // Requires the launch bundle to be present and to hold "entities". If either is missing,
        // the calls below throw.
        extras = getIntent().getExtras();
        entities = extras.getStringArrayList("entities");
        // Removes "ad" and "admob" entries through the iterator, which avoids
        // ConcurrentModificationException, so the pager holds only image paths. Example: [a, ad,
        // b] becomes [a, b].
        Iterator<String> i = entities.iterator();
        while (i.hasNext()) {
            String entity = i.next();
            if (entity.equals("ad") || entity.equals("admob")) {
                i.remove();
            }
        }
        currentEntity = extras.getString("entity");
        selectedIndex = findEntityIndex();
        pagerAdapter = new VPImageAdapter(this, entities);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedIndex);
        // Keeps two pages on each side of the current one built, so neighbouring images are
        // already loaded when the user swipes to them.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Returns the first position whose path equals currentEntity, or 0 when none matches. It runs
     * after filtering, so the index matches pager positions: [a, ad, b] with entity b gives 1, not
     * 2.
     */
    private int findEntityIndex() {
        for (int i = 0; i < entities.size(); i++) {
            if (currentEntity.equals(entities.get(i))) {
                return i;
            }
        }
        return 0;
    }

    private void bindViews() {
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
    }

    /**
     * Up navigation finishes without setResult, so the caller sees RESULT_CANCELED. Returning true
     * reports every item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
