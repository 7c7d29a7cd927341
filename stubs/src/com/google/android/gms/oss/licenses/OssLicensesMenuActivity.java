package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for play services' open-source licences screen: lists the libraries the app ships with
 * their licences.
 */
public class OssLicensesMenuActivity extends Activity {
    /**
     * This list is fixed and shown as one text, unlike play services, which lists the licences its
     * plugin generates.
     */
    public static final String[][] LIBRARIES = {
            {"AndroidX (appcompat, fragment, preference, core, window)", "Apache License 2.0"},
            {"OkHttp and Okio", "Apache License 2.0"},
            {"MessagePack for Java (msgpack-core)", "Apache License 2.0"},
            {"Kotlin standard library", "Apache License 2.0"},
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        for (String[] library : LIBRARIES) {
            text.append(library[0]).append("\n    ").append(library[1]).append("\n\n");
        }
        text.append("Apache License 2.0: https://www.apache.org/licenses/LICENSE-2.0");
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
