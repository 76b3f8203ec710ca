/*
 * Bare activity that only shows the crop library's done and cancel layout, with no handlers.
 */
package com.rennonix.reactnative.baselib;

import android.app.Activity;
import android.os.Bundle;

public class TextActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop__layout_done_cancel);

    }
}
