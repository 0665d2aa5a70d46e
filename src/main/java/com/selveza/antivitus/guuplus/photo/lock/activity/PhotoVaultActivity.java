package com.selveza.antivitus.guuplus.photo.lock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.base.LockActivity;
import com.selveza.antivitus.guuplus.photo.lock.adapter.ViewPagerAdapter;
import com.selveza.antivitus.guuplus.photo.lock.fragment.HomeFragment;
import com.selveza.antivitus.guuplus.photo.lock.fragment.RecentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo vault: a "vault" tab with the hidden photos (HomeFragment) and a "recent" tab with last
 * week's photos to hide (RecentFragment). Opened with "from" = "from_new_photo" (the new-photo
 * bubble) it starts on the recent tab.
 */
public class PhotoVaultActivity extends LockActivity {

    private HomeFragment homeFragment;
    private RecentFragment recentFragment;

    /**
     * Message 1: photos were moved into the vault, so the vault grid reloads. Message 2: photos
     * left the vault or the gallery changed, so the recent grid reloads.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && homeFragment.isAdded()) {
                homeFragment.reloadImages();
            } else if (msg.what == 2 && recentFragment.isAdded()) {
                recentFragment.reload();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_vault);
        setTitle(R.string.imagelock_vault_title);

        // After a re-creation the pager shows the fragments restored by the fragment manager, so
        // the handler must reach those rather than new instances.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof RecentFragment) {
                recentFragment = (RecentFragment) fragment;
            }
        }
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putInt("flag", 0);
            homeFragment.setArguments(args);
        }
        if (recentFragment == null) {
            recentFragment = new RecentFragment();
        }
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(recentFragment);
        String[] titles = {getString(R.string.imagelock_tab_vault), getString(R.string.imagelock_tab_recent)};

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        if (savedInstanceState == null && "from_new_photo".equals(getIntent().getStringExtra("from"))) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding and restoring photos here changes the media store; no new-photo bubble while the
        // vault is in front.
        AntiVirusApplication.ignoreMediaChanges = true;
    }

    @Override
    protected void onPause() {
        AntiVirusApplication.ignoreMediaChanges = false;
        super.onPause();
    }
}
