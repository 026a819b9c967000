/*
 * Onboarding screen that pages through four welcome layouts with a dot indicator and Next/Skip
 * buttons. The page listener turns Next into Start and hides Skip on the last slide. Skip, or Next
 * from the last slide, marks first launch as done in preferences, opens LoginActivity and finishes
 * this screen. On each resume the activity is stored in the application singleton's mActivity
 * field.
 */
package com.aldazo.siteclues.mtrparts.views.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.AppIntroAdapter;
import com.aldazo.siteclues.mtrparts.utility.PrefKey;
import com.aldazo.siteclues.mtrparts.utility.PrefManager;

import me.relex.circleindicator.CircleIndicator;

public class AppIntroActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * The length of this array drives both the last-page check in the page listener and the bound
     * on Next.
     */
    int[] slideLayouts = {
            R.layout.welcome_slide1,
            R.layout.welcome_slide2,
            R.layout.welcome_slide3,
            R.layout.welcome_slide4
    };
    private Button btnSkip = null;
    private Button btnNext = null;
    private ViewPager viewPager = null;
    private AppIntroAdapter appIntroAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lay the content out behind the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        btnSkip = findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);

        viewPager = findViewById(R.id.vp_intro);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        CircleIndicator circleIndicator = findViewById(R.id.indicator);
        appIntroAdapter = new AppIntroAdapter(this, slideLayouts);
        viewPager.setAdapter(appIntroAdapter);
        circleIndicator.setViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().mActivity = AppIntroActivity.this;
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With four slides the last index is 3, so only selecting page 3 shows Start and hides
            // Skip; paging back restores Next and Skip.
            if (position == slideLayouts.length - 1) {
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                goToNextScreen();
                break;

            case R.id.btn_next:
                // Example: on slide index 2, next is 3 and the pager advances; on index 3, next is
                // 4, which is not below 4, so the intro ends.
                int next = viewPager.getCurrentItem() + 1;

                if (next < slideLayouts.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    goToNextScreen();
                }
                break;
        }
    }

    private void goToNextScreen() {

        PrefManager.getInstance(AppIntroActivity.this);
        // Storing false for IS_FIRST_TIME_LAUNCH records that the intro has been seen;
        // PrefManager.getInstance is called with this context just before the static putBoolean.
        PrefManager.putBoolean(PrefKey.IS_FIRST_TIME_LAUNCH, false);

        startActivity(new Intent(AppIntroActivity.this, LoginActivity.class));
        // Finishing removes the intro from the task, so Back from the login screen does not return
        // here.
        finish();
    }


}
