package com.selrozo.fm.doctor.ui.activity;

import android.app.Activity;

/**
 * Base of the family-doctor module's screens.
 */
public class BaseActivity extends Activity {
}
