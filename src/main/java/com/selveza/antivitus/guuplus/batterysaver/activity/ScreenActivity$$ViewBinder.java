/*
 * Connects the ten layout views of ScreenActivity to its package-visible fields and detaches them
 * again. bind looks each id up in the source and casts it to the field's declared type; unbind,
 * when called, nulls the same fields so the activity no longer holds the views.
 * ButterKnife.bind(this) in ScreenActivity.onCreate reaches bind through this class.
 */
package com.selveza.antivitus.guuplus.batterysaver.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.batterysaver.view.SildingFinishLayout;
import com.selveza.antivitus.guuplus.view.ColorfulRingProgressView;

public class ScreenActivity$$ViewBinder<T extends ScreenActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each of the ten ids, findRequiredView fails with the quoted field description when the
   * layout lacks that id, so a view removed or renamed in screen_layout shows up here at bind time
   * instead of as a null field later. castView then casts to the field type, so the view class in
   * the layout must match that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_setting, "field 'mIvSetting'");
    target.mIvSetting = finder.castView(view, R.id.iv_setting, "field 'mIvSetting'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.tv_data, "field 'mTvData'");
    target.mTvData = finder.castView(view, R.id.tv_data, "field 'mTvData'");
    view = finder.findRequiredView(source, R.id.crpv_ram, "field 'mCrpvRam'");
    target.mCrpvRam = finder.castView(view, R.id.crpv_ram, "field 'mCrpvRam'");
    view = finder.findRequiredView(source, R.id.tv_ram, "field 'mTvRam'");
    target.mTvRam = finder.castView(view, R.id.tv_ram, "field 'mTvRam'");
    view = finder.findRequiredView(source, R.id.crpv_electricity, "field 'mCrpvElectricity'");
    target.mCrpvElectricity = finder.castView(view, R.id.crpv_electricity, "field 'mCrpvElectricity'");
    view = finder.findRequiredView(source, R.id.tv_electricity, "field 'mTvElectricity'");
    target.mTvElectricity = finder.castView(view, R.id.tv_electricity, "field 'mTvElectricity'");
    view = finder.findRequiredView(source, R.id.crpv_storage, "field 'mCrpvStorage'");
    target.mCrpvStorage = finder.castView(view, R.id.crpv_storage, "field 'mCrpvStorage'");
    view = finder.findRequiredView(source, R.id.tv_storge, "field 'mTvStorge'");
    target.mTvStorge = finder.castView(view, R.id.tv_storge, "field 'mTvStorge'");
    view = finder.findRequiredView(source, R.id.sildingFinishLayout, "field 'mSildingFinishLayout'");
    target.mSildingFinishLayout = finder.castView(view, R.id.sildingFinishLayout, "field 'mSildingFinishLayout'");
  }

  /**
   * Clears exactly the fields that bind sets, in the same order; any binding added to bind needs a
   * matching null here.
   */
  @Override public void unbind(T target) {
    target.mIvSetting = null;
    target.mTvTime = null;
    target.mTvData = null;
    target.mCrpvRam = null;
    target.mTvRam = null;
    target.mCrpvElectricity = null;
    target.mTvElectricity = null;
    target.mCrpvStorage = null;
    target.mTvStorge = null;
    target.mSildingFinishLayout = null;
  }
}
