// Stand-in for the EaseUI kit's EaseBaseActivity (com.hyphenate.easeui.ui): the base of the kit's screens;
// back(View) is the title bar's back button (android:onClick).
package com.hyphenate.easeui.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class EaseBaseActivity extends AppCompatActivity {
    public void back(View view) {
        finish();
    }
}
