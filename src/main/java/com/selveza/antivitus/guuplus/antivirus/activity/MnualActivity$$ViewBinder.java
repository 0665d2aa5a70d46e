/*
 * Wires the views of MnualActivity's layout into its fields: bind looks up each of ten ids in the
 * source through ButterKnife's Finder and casts the view to the field's declared type, and unbind
 * clears the same ten fields. ButterKnife.bind on the activity drives this, so the fields hold
 * views only after binding has run.
 */
package com.selveza.antivitus.guuplus.antivirus.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;

public class MnualActivity$$ViewBinder<T extends com.selveza.antivitus.guuplus.antivirus.activity.MnualActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup is required, so a layout missing any of these ids makes binding fail. The
     * quoted field text names the field in ButterKnife's error report. Each field is assigned
     * independently, so the order of the pairs does not matter.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_file, "field 'mTvFile'");
        target.mTvFile = finder.castView(view, R.id.tv_file, "field 'mTvFile'");
        view = finder.findRequiredView(source, R.id.tv_state, "field 'mTvState'");
        target.mTvState = finder.castView(view, R.id.tv_state, "field 'mTvState'");
        view = finder.findRequiredView(source, R.id.tv_tip, "field 'mTvTip'");
        target.mTvTip = finder.castView(view, R.id.tv_tip, "field 'mTvTip'");
        view = finder.findRequiredView(source, R.id.lv, "field 'mLv'");
        target.mLv = finder.castView(view, R.id.lv, "field 'mLv'");
        view = finder.findRequiredView(source, R.id.tv_safe, "field 'mTvSafe'");
        target.mTvSafe = finder.castView(view, R.id.tv_safe, "field 'mTvSafe'");
        view = finder.findRequiredView(source, R.id.bt_cancel, "field 'mBtCancel'");
        target.mBtCancel = finder.castView(view, R.id.bt_cancel, "field 'mBtCancel'");
        view = finder.findRequiredView(source, R.id.bt_delete, "field 'mBtDelete'");
        target.mBtDelete = finder.castView(view, R.id.bt_delete, "field 'mBtDelete'");
        view = finder.findRequiredView(source, R.id.fl_bottom, "field 'mFlBottom'");
        target.mFlBottom = finder.castView(view, R.id.fl_bottom, "field 'mFlBottom'");
        view = finder.findRequiredView(source, R.id.npb, "field 'mNpb'");
        target.mNpb = finder.castView(view, R.id.npb, "field 'mNpb'");
        view = finder.findRequiredView(source, R.id.pbci, "field 'mPbci'");
        target.mPbci = finder.castView(view, R.id.pbci, "field 'mPbci'");
      }

  /**
   * Sets every field that bind assigned back to null, so the target stops holding references to
   * its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTvFile = null;
    target.mTvState = null;
    target.mTvTip = null;
    target.mLv = null;
    target.mTvSafe = null;
    target.mBtCancel = null;
    target.mBtDelete = null;
    target.mFlBottom = null;
    target.mNpb = null;
    target.mPbci = null;
  }
}
