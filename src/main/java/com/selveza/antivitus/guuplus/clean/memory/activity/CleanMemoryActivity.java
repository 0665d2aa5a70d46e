/*
 * Runs a memory-boost screen. It shows the share of free RAM as a rising number and a wave level,
 * and lists running processes, gathered on a background thread and sorted largest first, so the
 * user can tick which ones to stop. onCreate binds views, sets up widgets, then either scans or,
 * if a stored finish flag is set, goes straight to the result panel. Checkbox clicks update each
 * ProcessInfo and recompute selectedSize. performClean turns that size into the new free
 * percentage, kills the ticked packages and then slides in the result panel with an optional
 * native ad.
 */
package com.selveza.antivitus.guuplus.clean.memory.activity;

import android.app.ActivityManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.clean.memory.entity.ProcessInfo;
import com.selveza.antivitus.guuplus.clean.memory.view.ProgressBarCircularIndeterminate;
import com.selveza.antivitus.guuplus.clean.memory.view.RiseNumberTextView;
import com.selveza.antivitus.guuplus.clean.memory.view.WaveView;
import com.smartads.Plugins;

import app.gallery.ProcessScanner;
import app.gallery.WaveAnimator;
import app.gallery.SharedPrefs;
import app.gallery.RateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CleanMemoryActivity extends UnLockActivity implements View.OnClickListener {

  private int memoryPercent;
  private long totalMemory;
  private long usedMemory;
  private long freeMemory;
  private WaveAnimator waveController;
  private ProcessAdapter processAdapter;
  private boolean cleaned = false;
  private List<ProcessInfo> processes;
  private boolean flashInstalled = false;
  /**
   * Total bytes of the processes killed by the last clean, kept in a public static so it can be
   * read without this instance.
   */
  public static long releasedMemory;
  /**
   * Bytes held by the currently ticked processes, recomputed by updateSelectedSize on each tick
   * change.
   */
  private long selectedSize;
  /**
   * Processes stopped by the last clean. Rebuilt on every killSelectedProcesses call and readable
   * without an instance.
   */
  public static List<ProcessInfo> killedProcesses;

  /**
   * Chooses which ProcessScanner method the scan thread calls. It is fixed once per class load
   * from the running SDK level.
   */
  private static boolean isLollipopOrLater;

  static {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      isLollipopOrLater = true;
    } else {
      isLollipopOrLater = false;
    }
  }

  @Bind(R.id.toolbar)
  Toolbar mToolbar;
  @Bind(R.id.app_bar_layout)
  AppBarLayout mAppBarLayout;
  @Bind(R.id.wv)
  WaveView mWv;
  @Bind(R.id.tv_memory)
  RiseNumberTextView mTvMemory;
  @Bind(R.id.tv_memory_message)
  TextView mTvMemoryMessage;
  @Bind(R.id.ll_clean)
  LinearLayout mLlClean;
  @Bind(R.id.lv_process)
  ListView mLvProcess;
  @Bind(R.id.process_pb_loading)
  ProgressBarCircularIndeterminate mProcessPbLoading;
  @Bind(R.id.rl_process_loading)
  RelativeLayout mRlProcessLoading;
  @Bind(R.id.fl_item_content)
  FrameLayout mFlItemContent;
  @Bind(R.id.tv_clean_up)
  TextView mTvCleanUp;
  @Bind(R.id.rl_clean)
  RelativeLayout mRlClean;
  @Bind(R.id.tv_ad_success)
  TextView mTvAdSuccess;
  @Bind(R.id.ll_second_in_rocket)
  LinearLayout mLlSecondInRocket;
  @Bind(R.id.rl_ad_top)
  RelativeLayout mRlAdTop;
  @Bind(R.id.ad_view_1)
  FrameLayout mAdView1;
  @Bind(R.id.tv_flash_install)
  TextView mTvFlashInstall;
  @Bind(R.id.ll_flash_ad)
  LinearLayout mLlFlashAd;
  @Bind(R.id.ll_ad)
  LinearLayout mLlAd;
  @Bind(R.id.sv_ad)
  RelativeLayout mSvAd;

  /**
   * ButterKnife.bind must run after setContentView, because it looks the views up in the inflated
   * layout. initViews must run before checkCleanState, because scanning uses waveController, which
   * is created there.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_clean_memory);
    ButterKnife.bind(this);
    initViews();
    checkCleanState();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (RateHelper.isAppInstalled(this, "com.jrmedia.cooldown.nicecool")) {
      mTvFlashInstall.setText("Open");
      flashInstalled = true;
    } else {
      mTvFlashInstall.setText("Install");
      flashInstalled = false;
    }
  }

  private void checkCleanState() {
    // While the stored flag reads true, the scan and process list are skipped and only the result
    // panel is shown, with a native ad when ads are enabled.
    if (SharedPrefs.getInstance(this).getBoolean("clean_memory_finish", false)) {
      mRlClean.setVisibility(View.GONE);
      mTvAdSuccess.setText(R.string.clean_memory_phone_boost_second_in);
      mSvAd.setVisibility(View.VISIBLE);
      if (AntiVirusApplication.adsEnabled){
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);

        View nativeAd = Plugins.adNative("MainActivity");
        mAdView1.addView(nativeAd, params);
      }
    } else {
      scanMemory();
    }
  }

  private void scanMemory() {
    usedMemory = RateHelper.getUsedMemory(this);
    totalMemory = RateHelper.getTotalMemory(this);
    freeMemory = totalMemory - usedMemory;
    // Integer percent of free memory, for example 1.5 GB free of 3 GB gives 1.5 × 100 / 3 = 50.
    memoryPercent = (int) (freeMemory * 100 / totalMemory);
    animateRise(mTvMemory, memoryPercent, 3500);
    // The button stays disabled until the scan thread has filled processes, so a clean cannot run
    // on an empty selection.
    mTvCleanUp.setEnabled(false);
    mTvMemoryMessage.setText(Formatter.formatFileSize(this, freeMemory) + "/" + Formatter.formatFileSize(this, totalMemory));
    // Process scanning runs off the UI thread. The list is assigned here and only read on the UI
    // thread after runOnUiThread posts back.
    new Thread() {
      @Override
      public void run() {
        if (isLollipopOrLater) {
          processes = ProcessScanner.getProcessesLollipop(CleanMemoryActivity.this);
        } else {
          processes = ProcessScanner.getProcessesPreLollipop(CleanMemoryActivity.this);
        }
        // The comparator returns -1 when the left entry holds more memory, so the biggest
        // consumers come first in the list.
        Collections.sort(processes, new Comparator<ProcessInfo>() {
          @Override
          public int compare(ProcessInfo lhs, ProcessInfo rhs) {
            int result = 0;
            if (lhs.getMemSize() - rhs.getMemSize() > 0) {
              result = -1;
            } else if (lhs.getMemSize() - rhs.getMemSize() < 0) {
              result = 1;
            }
            return result;
          }
        });
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The adapter is created only after processes is assigned, since getCount and getView
            // read that field directly.
            updateSelectedSize();
            animateWave(memoryPercent);
            mRlProcessLoading.setVisibility(View.GONE);
            mLvProcess.setEnabled(true);
            mTvCleanUp.setEnabled(true);
            processAdapter = new ProcessAdapter();
            mLvProcess.setAdapter(processAdapter);
            // When the scan finds nothing to clean, the result panel replaces the clean panel half
            // a second later, with no clean step.
            if (processes != null && processes.size() == 0) {
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  mRlClean.setVisibility(View.GONE);
                  mSvAd.setVisibility(View.VISIBLE);
                  showAdAnimation();
                }
              }, 500);
            }
          }
        });
      }
    }.start();
  }

  /**
   * The wave animates from its current level to percent / 100, so 50 becomes a level of 0.5 over
   * 1.5 seconds.
   */
  private void animateWave(float percent) {
    waveController.setStartLevel(waveController.getLevel());
    waveController.setTargetLevel(percent * 0.01f);
    waveController.setDuration(1500);
    waveController.start();
  }

  //刷新当前选中的进程大小
  public void updateSelectedSize() {
    selectedSize = 0;
    if (processes != null && processes.size() > 0) {
      for (ProcessInfo process : processes) {
        if (process.isChecked()) {
          selectedSize += process.getMemSize();
        }
      }
      // Integer division floors to whole mebibytes, for example 157,286,400 bytes / 1024 / 1024
      // gives "(150M)".
      mTvCleanUp.setText(getResources().getString(R.string.clean_memory_release_button) + " (" + selectedSize / 1024 / 1024 + "M)");
    } else {
      mTvCleanUp.setText(getResources().getString(R.string.clean_memory_release_button));
    }
  }

  /**
   * Sets the target value and duration before start, so the count runs to that number over the
   * given time.
   */
  public void animateRise(RiseNumberTextView tv, int number, long duration) {
    tv.setNumber(number);
    tv.setDuration(duration);
    tv.start();
  }

  private void initViews() {
    mToolbar.setTitle(R.string.clean_memory);
    setSupportActionBar(mToolbar);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setDisplayShowHomeEnabled(true);
    }
    mLlFlashAd.setOnClickListener(this);
    mTvFlashInstall.setOnClickListener(this);
    mTvCleanUp.setEnabled(false);
    mLvProcess.setLayoutAnimation(createEnterLayoutAnimation());
    mTvCleanUp.setOnClickListener(this);
    mWv.setWaveColor(Color.parseColor("#1affffff"), Color.parseColor("#0fffffff"));
    // The wave animator wraps the wave view and keeps its current level, which animateWave reads
    // as the next starting point.
    waveController = new WaveAnimator(mWv);
    mRlClean.setVisibility(View.VISIBLE);
    mSvAd.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_clean_up:
        onCleanClicked();
        break;
      case R.id.tv_flash_install:
      case R.id.ll_flash_ad:
        // An installed package is opened directly. Otherwise the store page is tried, and if
        // openMarket returns false the same listing is opened in a browser.
        if (flashInstalled) {
          RateHelper.openApp(this, "com.jrmedia.cooldown.nicecool");
        } else {
          if (!RateHelper.openMarket(this, "com.jrmedia.cooldown.nicecool", "Cooler Master")) {
            RateHelper.openMarketInBrowser(this, "com.jrmedia.cooldown.nicecool", "Cooler Master");
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean isOk = false;
    int id = item.getItemId();

    // Only the toolbar's up arrow is handled, by closing the screen. Any other item returns false.
    if (id == android.R.id.home) {
      finish();
      isOk = true;
    }

    return isOk;
  }

  /**
   * Holds one row's child views so a recycled row skips the findViewById lookups.
   */
  class ProcessViewHolder {
    ImageView iconView;
    TextView nameView;
    TextView sizeView;
    CheckBox checkBox;
  }

  public void onCleanClicked() {
    performClean();
  }

  public void performClean() {
    // The list and button are disabled first, so the selection cannot change while the clean
    // animations run.
    mLvProcess.setEnabled(false);
    mTvCleanUp.setEnabled(false);
    SharedPrefs.getInstance(CleanMemoryActivity.this).putBoolean("clean_memory_finish", true, 10);
    // Counts to the free share once the ticked apps' memory is released. The ad panel is shown only
    // when this number animation ends, through its end listener.
    animateRiseThenShowAd(mTvMemory, (int) ((freeMemory + selectedSize) * 100 / totalMemory), 1500);
    // Draining the wave to zero runs alongside the rising number, so the two animations move in
    // opposite directions.
    animateWave(0);
    // The exit animation is set before the data set is invalidated. The invalidation makes the
    // list lay its rows out again, which plays the newly set layout animation.
    mLvProcess.setLayoutAnimation(createExitLayoutAnimation());
    if (processAdapter != null) {
      processAdapter.notifyDataSetInvalidated();
    }
    // Processes are killed after the stored flag is written and the animations are started. The
    // killed list and releasedMemory hold what was ticked at this moment.
    killSelectedProcesses();
  }

  public void killSelectedProcesses() {
    cleaned = true;
    // killBackgroundProcesses is given each ticked entry's package name.
    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    killedProcesses = new ArrayList<>();
    if (processes != null) {
      for (ProcessInfo process : processes) {
        if (process.isChecked()) {
          activityManager.killBackgroundProcesses(process.getPackName());
          killedProcesses.add(process);
        }
      }
      // The sum is reset only when processes is non-null. Otherwise releasedMemory keeps its
      // previous value.
      releasedMemory = 0;
      for (ProcessInfo process : killedProcesses) {
        releasedMemory += process.getMemSize();
      }
    }
  }

  public void animateRiseThenShowAd(RiseNumberTextView tv, int number, long duration) {
    tv.setNumber(number);
    tv.setDuration(duration);
    tv.start();
    // The end listener is what brings in the result panel, so the panel appears only after the
    // number finishes counting.
    tv.setOnEnd(new RiseNumberTextView.OnEndListener() {
      @Override
      public void onEndFinish() {
        showAdAfterCleanAnimation();
      }
    });
  }

  private void showAdAfterCleanAnimation() {
    mSvAd.setVisibility(View.VISIBLE);
    // The panel fades in while sliding from one width to the right of its place, both over 500 ms.
    AnimationSet set = new AnimationSet(true);
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    alphaAnimation.setDuration(500);
    set.addAnimation(alphaAnimation);
    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    translateAnimation.setDuration(500);
    set.addAnimation(translateAnimation);
    set.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        mSvAd.setVisibility(View.VISIBLE);
        // The success text reports selectedSize, the ticked total at the time of the clean,
        // formatted as a file size.
        mTvAdSuccess.setText(String.format(getString(R.string.clean_memory_success_clean), Formatter.formatFileSize(CleanMemoryActivity.this, selectedSize)));
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The clean panel is hidden only once the slide-in has finished, so both panels are
        // visible during the transition.
        mRlClean.setVisibility(View.GONE);
        if (AntiVirusApplication.adsEnabled){
          FrameLayout.LayoutParams params =
                  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                          ViewGroup.LayoutParams.WRAP_CONTENT,
                          Gravity.CENTER);

          View nativeAd = Plugins.adNative("MainActivity");
          mAdView1.addView(nativeAd, params);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    mSvAd.startAnimation(set);
  }

  /**
   * Used for the empty-scan case. The panel fades in while rising from one height below its place,
   * with no success text and no ad added.
   */
  private void showAdAnimation() {
    AnimationSet set = new AnimationSet(true);
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    alphaAnimation.setDuration(500);
    set.addAnimation(alphaAnimation);
    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
    translateAnimation.setDuration(500);
    set.addAnimation(translateAnimation);
    mSvAd.startAnimation(set);
  }

  private LayoutAnimationController createEnterLayoutAnimation() {
    AnimationSet set = new AnimationSet(true);//true代表要使用相同的动画插值器
    //参照物；参照控件本身
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    alphaAnimation.setDuration(300);
    set.addAnimation(alphaAnimation);

    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
    translateAnimation.setDuration(500);
    set.addAnimation(translateAnimation);
    // Each row starts at half the set's 500 ms duration after the previous one, about 250 ms
    // apart, sliding in from the right.
    return new LayoutAnimationController(set, 0.5f);
  }

  private LayoutAnimationController createExitLayoutAnimation() {
    AnimationSet set = new AnimationSet(true);

    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
    alphaAnimation.setDuration(700);
    set.addAnimation(alphaAnimation);

    // Rows slide left by seven of their own widths over 2 s while fading out in 700 ms, so they
    // are invisible well before the slide ends.
    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -7.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    translateAnimation.setDuration(2000);
    set.addAnimation(translateAnimation);

    set.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    // A delay of 0.17 of the 2 s set spaces rows about 340 ms apart. Reverse order starts the exit
    // with the last row.
    LayoutAnimationController controller = new LayoutAnimationController(set, 0.17f);
    //setOrder 表示controller动画执行的顺序
    controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
    return controller;
  }

  class ProcessAdapter extends BaseAdapter {

    private ProcessAdapter() {
    }

    @Override
    public int getCount() {
      return processes.size();
    }

    @Override
    public Object getItem(int position) {
      return processes.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ProcessViewHolder holder;
      View view = null;

      // The item is read before the row is chosen, so a recycled view is always filled with this
      // position's data.
      final ProcessInfo info = processes.get(position);

      if (convertView != null) {
        view = convertView;
        holder = (ProcessViewHolder) view.getTag();
      } else {
        view = View.inflate(getApplicationContext(), R.layout.item_process_freeable, null);
        holder = new ProcessViewHolder();
        holder.iconView = ((ImageView) view.findViewById(R.id.iv_process_icon));
        holder.nameView = ((TextView) view.findViewById(R.id.tv_item_process_name));
        holder.sizeView = ((TextView) view.findViewById(R.id.tv_item_process_size));
        holder.checkBox = ((CheckBox) view.findViewById(R.id.cb_process));
        view.setTag(holder);
      }
      holder.iconView.setImageDrawable(info.getAppIcon());
      String appName = info.getAppName();
      // Names longer than 16 characters are cut to their first 16.
      if (appName.length() > 16) {
        appName = info.getAppName().substring(0, 16);
      }
      holder.nameView.setText(appName);
      holder.sizeView.setText("" + Formatter.formatFileSize(getApplicationContext(), info.getMemSize()));
      if (info.isChecked()) {
        holder.checkBox.setChecked(true);
      } else {
        holder.checkBox.setChecked(false);
      }
      // A fresh listener is attached on every bind, so a recycled checkbox acts on the ProcessInfo
      // now shown in its row and not on an earlier one.
      holder.checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The click flips both the box and the model from the model's state, then refreshes the
          // total shown on the button.
          if (info.isChecked()) {
            holder.checkBox.setChecked(false);
            info.setChecked(false);
            updateSelectedSize();
          } else {
            holder.checkBox.setChecked(true);
            info.setChecked(true);
            updateSelectedSize();
          }
        }
      });

      return view;
    }
  }
}
