/*
 * Connects the five view fields of MD5ResultActivity to their layout views and clears them again.
 * bind looks up each id in the source and casts the view to the field's widget type. unbind nulls
 * the same five fields, so the activity must not use those views afterwards.
 */
package com.selveza.antivitus.guuplus.antivirus.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;

public class MD5ResultActivity$$ViewBinder<T extends MD5ResultActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent, and the quoted
        // field description is what its error message names.
        view = finder.findRequiredView(source, R.id.iv_icon, "field 'mIvIcon'");
        target.mIvIcon = (ImageView) finder.castView(view, R.id.iv_icon, "field 'mIvIcon'");
        view = finder.findRequiredView(source, R.id.lv, "field 'mLv'");
        target.mLv = (ListView) finder.castView(view, R.id.lv, "field 'mLv'");
        view = finder.findRequiredView(source, R.id.bt_uninstall, "field 'mBtUninstall'");
        target.mBtUninstall = (Button) finder.castView(view, R.id.bt_uninstall, "field 'mBtUninstall'");
        view = finder.findRequiredView(source, R.id.tv_safe, "field 'mTvSafe'");
        target.mTvSafe = (TextView) finder.castView(view, R.id.tv_safe, "field 'mTvSafe'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
        target.mTvName = (TextView) finder.castView(view, R.id.tv_name, "field 'mTvName'");
    }

    @Override public void unbind(T target) {
        target.mIvIcon = null;
        target.mLv = null;
        target.mBtUninstall = null;
        target.mTvSafe = null;
        target.mTvName = null;
    }
}
