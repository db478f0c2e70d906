/*
 * Declares an empty activity that inherits all of its behavior from BaseActivity.
 */
package com.bellatec.facehub.activity;

import com.bellatec.facehub.framework.BaseActivity;

public class ImageTestActivity extends BaseActivity {
}
