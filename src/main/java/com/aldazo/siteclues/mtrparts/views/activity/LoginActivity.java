package com.aldazo.siteclues.mtrparts.views.activity;

import android.os.Bundle;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.views.fragment.LoginFragment;

/**
 * Hosts the login screen, and the sign-up screen that it opens.
 */
public class LoginActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            setFragment(LoginFragment.class, false, false, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network layer finds the progress overlay through the activity now showing.
        MyApplication.getInstance().mActivity = LoginActivity.this;
    }

    /**
     * Goes to the window title, and to the action bar when there is one.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle((CharSequence) title);
    }
}
