/*
 * Connects each view field of a MainActivity to the view with the matching resource id, and clears
 * those fields again. bind handles 24 fields in a fixed order: findRequiredView looks up each id
 * in the source, and castView converts the result to the field's declared type. unbind sets the
 * same 24 fields to null so the activity stops holding the views. bind must run after the layout
 * containing these ids has been inflated, and every field it writes is one that unbind later
 * clears.
 */
package com.selveza.antivitus.guuplus.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;

/**
 * The type parameter lets one binder serve MainActivity and any subclass. It writes the target's
 * fields directly, so those fields must be visible within this package and cannot be private.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For an activity, ButterKnife.bind(this) passes the activity as both target and source, so the
   * lookups search its content view. Each pair of lines finds one view and then assigns it. If a
   * lookup fails, ButterKnife throws, the remaining fields stay unset and the fields already
   * assigned keep their views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the exception message, so a missing id can be
    // traced to the field that needed it.
    view = finder.findRequiredView(source, R.id.crpv_scan, "field 'mCrpvScan'");
    // castView converts the found view to the field's type without a compile-time check. If the
    // layout declares a different widget type under this id, the failure is reported with the same
    // id and description.
    target.mCrpvScan = finder.castView(view, R.id.crpv_scan, "field 'mCrpvScan'");
    view = finder.findRequiredView(source, R.id.iv_stay_big_round, "field 'mIvStayBigRound'");
    target.mIvStayBigRound = finder.castView(view, R.id.iv_stay_big_round, "field 'mIvStayBigRound'");
    view = finder.findRequiredView(source, R.id.iv_scan, "field 'mIvScan'");
    target.mIvScan = finder.castView(view, R.id.iv_scan, "field 'mIvScan'");
    view = finder.findRequiredView(source, R.id.iv_status_round, "field 'mIvStatusRound'");
    target.mIvStatusRound = finder.castView(view, R.id.iv_status_round, "field 'mIvStatusRound'");
    view = finder.findRequiredView(source, R.id.tv_status_content, "field 'mTvStatusContent'");
    target.mTvStatusContent = finder.castView(view, R.id.tv_status_content, "field 'mTvStatusContent'");
    view = finder.findRequiredView(source, R.id.iv_clean, "field 'mIvClean'");
    target.mIvClean = finder.castView(view, R.id.iv_clean, "field 'mIvClean'");
    view = finder.findRequiredView(source, R.id.tv_clean, "field 'mTvClean'");
    target.mTvClean = finder.castView(view, R.id.tv_clean, "field 'mTvClean'");
    view = finder.findRequiredView(source, R.id.rl_clean, "field 'mRlClean'");
    target.mRlClean = finder.castView(view, R.id.rl_clean, "field 'mRlClean'");
    view = finder.findRequiredView(source, R.id.iv_app_lock, "field 'mIvAppLock'");
    target.mIvAppLock = finder.castView(view, R.id.iv_app_lock, "field 'mIvAppLock'");
    view = finder.findRequiredView(source, R.id.tv_app_lock, "field 'mTvAppLock'");
    target.mTvAppLock = finder.castView(view, R.id.tv_app_lock, "field 'mTvAppLock'");
    view = finder.findRequiredView(source, R.id.rl_app_lock, "field 'mRlAppLock'");
    target.mRlAppLock = finder.castView(view, R.id.rl_app_lock, "field 'mRlAppLock'");
    view = finder.findRequiredView(source, R.id.iv_private_image, "field 'mIvPrivateImage'");
    target.mIvPrivateImage = finder.castView(view, R.id.iv_private_image, "field 'mIvPrivateImage'");
    view = finder.findRequiredView(source, R.id.tv_private_image, "field 'mTvPrivateImage'");
    target.mTvPrivateImage = finder.castView(view, R.id.tv_private_image, "field 'mTvPrivateImage'");
    view = finder.findRequiredView(source, R.id.rl_private_image, "field 'mRlPrivateImage'");
    target.mRlPrivateImage = finder.castView(view, R.id.rl_private_image, "field 'mRlPrivateImage'");
    view = finder.findRequiredView(source, R.id.iv_privacy_browsing, "field 'mIvPrivacyBrowsing'");
    target.mIvPrivacyBrowsing = finder.castView(view, R.id.iv_privacy_browsing, "field 'mIvPrivacyBrowsing'");
    view = finder.findRequiredView(source, R.id.tv_privacy_browsing, "field 'mTvPrivacyBrowsing'");
    target.mTvPrivacyBrowsing = finder.castView(view, R.id.tv_privacy_browsing, "field 'mTvPrivacyBrowsing'");
    view = finder.findRequiredView(source, R.id.rl_privacy_browsing, "field 'mRlPrivacyBrowsing'");
    target.mRlPrivacyBrowsing = finder.castView(view, R.id.rl_privacy_browsing, "field 'mRlPrivacyBrowsing'");
    view = finder.findRequiredView(source, R.id.iv_private_call, "field 'mIvPrivateCall'");
    target.mIvPrivateCall = finder.castView(view, R.id.iv_private_call, "field 'mIvPrivateCall'");
    view = finder.findRequiredView(source, R.id.tv_private_call, "field 'mTvPrivateCall'");
    target.mTvPrivateCall = finder.castView(view, R.id.tv_private_call, "field 'mTvPrivateCall'");
    view = finder.findRequiredView(source, R.id.rl_private_call, "field 'mRlPrivateCall'");
    target.mRlPrivateCall = finder.castView(view, R.id.rl_private_call, "field 'mRlPrivateCall'");
    view = finder.findRequiredView(source, R.id.iv_battery_management, "field 'mIvBatteryManagement'");
    target.mIvBatteryManagement = finder.castView(view, R.id.iv_battery_management, "field 'mIvBatteryManagement'");
    view = finder.findRequiredView(source, R.id.tv_battery_management, "field 'mTvBatteryManagement'");
    target.mTvBatteryManagement = finder.castView(view, R.id.tv_battery_management, "field 'mTvBatteryManagement'");
    view = finder.findRequiredView(source, R.id.rl_battery_management, "field 'mRlBatteryManagement'");
    target.mRlBatteryManagement = finder.castView(view, R.id.rl_battery_management, "field 'mRlBatteryManagement'");
    // mTvScanEndTime is the last binding, and onCreate writes its text immediately after binding.
    // If its id were missing from the layout, bind would throw before that write.
    view = finder.findRequiredView(source, R.id.tv_scan_end_time, "field 'mTvScanEndTime'");
    target.mTvScanEndTime = finder.castView(view, R.id.tv_scan_end_time, "field 'mTvScanEndTime'");
  }

  /**
   * unbind clears the same fields in the same order as bind and touches no views. Fields read
   * after this call are null, so any code running later must not use them.
   */
  @Override public void unbind(T target) {
    target.mCrpvScan = null;
    target.mIvStayBigRound = null;
    target.mIvScan = null;
    target.mIvStatusRound = null;
    target.mTvStatusContent = null;
    target.mIvClean = null;
    target.mTvClean = null;
    target.mRlClean = null;
    target.mIvAppLock = null;
    target.mTvAppLock = null;
    target.mRlAppLock = null;
    target.mIvPrivateImage = null;
    target.mTvPrivateImage = null;
    target.mRlPrivateImage = null;
    target.mIvPrivacyBrowsing = null;
    target.mTvPrivacyBrowsing = null;
    target.mRlPrivacyBrowsing = null;
    target.mIvPrivateCall = null;
    target.mTvPrivateCall = null;
    target.mRlPrivateCall = null;
    target.mIvBatteryManagement = null;
    target.mTvBatteryManagement = null;
    target.mRlBatteryManagement = null;
    target.mTvScanEndTime = null;
  }
}
