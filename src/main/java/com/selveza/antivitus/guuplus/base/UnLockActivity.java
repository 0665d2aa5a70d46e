package com.selveza.antivitus.guuplus.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that open without asking for the lock.
 */
public class UnLockActivity extends AppCompatActivity {
}
