/*
 * An abstract Activity that only declares the three setup hooks. It adds no lifecycle behavior, so
 * each subclass decides when and in what order they run.
 */
package com.zk.chameleon.ui.base;

import android.app.Activity;

/**
 * Base of the SDK's own activities. A subclass sets up its screen in initView, initVariable and
 * initListener, which it calls itself from onCreate (this class does not).
 */
public abstract class BaseActivity extends Activity {

    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();
}
