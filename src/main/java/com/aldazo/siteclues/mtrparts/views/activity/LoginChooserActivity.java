/*
 * Shows the same four welcome slides as the intro screen in a pager with a dot indicator; this
 * class attaches no buttons or page listener to it.
 */
package com.aldazo.siteclues.mtrparts.views.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.AppIntroAdapter;

import me.relex.circleindicator.CircleIndicator;

public class LoginChooserActivity extends AppCompatActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_chooser);

        ViewPager viewPager = findViewById(R.id.vp_intro);
        CircleIndicator circleIndicator = findViewById(R.id.indicator);

        // The array is local and rebuilt on each onCreate, and AppIntroAdapter receives it the
        // same way the intro screen passes its field.
        int[] slideLayouts = {
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4
        };

        AppIntroAdapter appIntroAdapter = new AppIntroAdapter(this, slideLayouts);
        viewPager.setAdapter(appIntroAdapter);
        circleIndicator.setViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }



}
