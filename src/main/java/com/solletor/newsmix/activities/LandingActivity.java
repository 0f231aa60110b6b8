/*
 * Shows the landing layout and gives its heading, phone number and go text views the Open Sans
 * regular typeface from FontUtils.
 */
package com.solletor.newsmix.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solletor.newsmix.R;
import com.solletor.newsmix.utils.FontUtils;

public class LandingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // Each lookup is cast to TextView, so the layout must hold text views under these ids.
        TextView header = (TextView) findViewById(R.id.heading);
        header.setTypeface(FontUtils.getOpenSansRegular(this));
        TextView phoneNum = (TextView) findViewById(R.id.ph_num);
        phoneNum.setTypeface(FontUtils.getOpenSansRegular(this));

        TextView go = (TextView) findViewById(R.id.go);
        go.setTypeface(FontUtils.getOpenSansRegular(this));
    }
}
