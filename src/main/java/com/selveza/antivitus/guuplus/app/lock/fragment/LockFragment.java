/*
 * Base class for the lock input fragments; applyTheme is an empty hook that subclasses override.
 */
package com.selveza.antivitus.guuplus.app.lock.fragment;

import android.support.v4.app.Fragment;

public class LockFragment extends Fragment {

    public void applyTheme() {
    }
}
