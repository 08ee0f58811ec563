package com.anasolute.adnetwork.allapps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ad network's list of a developer's apps: a plain screen naming the developer.
 */
public class AllAppsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Apps by " + getIntent().getStringExtra("DEVELOPER_NAME"));
        setContentView(text);
    }
}
