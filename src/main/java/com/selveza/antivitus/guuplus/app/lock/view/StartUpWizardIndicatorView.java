/*
 * A LinearLayout that inflates a row of step indicators into itself and tints the background of
 * each direct TextView child. Children up to and including the current step get the selected
 * colour, and later ones get the unselected colour. The initial step and both colours come from
 * styled attributes, with resource colours as defaults. setCurrentStep stores a new step and runs
 * the tinting again.
 */
package com.selveza.antivitus.guuplus.app.lock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;

import java.util.ArrayList;

public class StartUpWizardIndicatorView extends LinearLayout {
    private int currentStep;
    private int selectedColor;
    private int unselectedColor;

    public StartUpWizardIndicatorView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public StartUpWizardIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public StartUpWizardIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StartUpWizardIndicator,
            defStyleAttr, 0);

        // Values are read by position in the StartUpWizardIndicator styleable: 0 is the step, 1
        // the selected colour and 2 the unselected colour. The default step of 0 lights only the
        // first indicator.
        currentStep = a.getInteger(0, 0);
        selectedColor = a.getColor(1, this.getResources().getColor(R.color.colorPrimaryDark));
        unselectedColor = a.getColor(2, this.getResources().getColor(R.color.applock_startupWizardUnselectGray));
        // The TypedArray is recycled only after its last read.
        a.recycle();

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this view, which applyStepColors
        // scans, so inflation must come before tinting.
        li.inflate(R.layout.startup_wizard_step_indicator_layout, this, true);

        applyStepColors();
    }

    private void applyStepColors() {
        ArrayList<TextView> lstStepIndicator = new ArrayList<>();

        // Only direct children are checked, so a TextView nested inside another group is not
        // counted as a step.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);

            if (child instanceof TextView) {
                lstStepIndicator.add((TextView) child);
            }
        }

        // An out-of-range step leaves every background as it was. With four TextViews, a step of 4
        // or -1 changes nothing.
        if (currentStep >= 0 && currentStep < lstStepIndicator.size()) {
            for (int i = 0; i < lstStepIndicator.size(); i++) {
                TextView step = lstStepIndicator.get(i);

                // With four TextViews and currentStep 1, indices 0 and 1 take selectedColor and
                // indices 2 and 3 take unselectedColor.
                int color = i <= currentStep ? selectedColor : unselectedColor;
                Drawable bg = step.getBackground();
                // SRC_ATOP keeps the drawable's shape and alpha but recolours it. Each TextView
                // needs a background, because getBackground's result is used directly.
                bg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                step.setBackground(bg);
            }
        }
    }

    public void setCurrentStep(int step) {
        // No range check is done here. An out-of-range value is stored and returned by
        // getCurrentStep, but the previous tint stays.
        this.currentStep = step;
        applyStepColors();
    }

    public int getCurrentStep() {
        return this.currentStep;
    }
}
