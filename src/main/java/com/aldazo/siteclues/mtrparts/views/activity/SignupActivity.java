/*
 * Shows the sign-up form, marks itself as MyApplication's current activity on each resume, and
 * lets the login link open LoginActivity.
 */
package com.aldazo.siteclues.mtrparts.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etFirstName = null, etMobile = null, etEmail = null, etPassword = null, etConfirmPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signup);

        findViewById(R.id.txt_add_user_picture).setOnClickListener(this);

        etFirstName = findViewById(R.id.et_firstname);
        etMobile = findViewById(R.id.et_mobile);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);

        findViewById(R.id.btn_signup).setOnClickListener(this);

        findViewById(R.id.txt_login).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps MyApplication.mActivity on the visible screen, the same way the sales activity
        // does in its own onResume.
        MyApplication.getInstance().mActivity = this;
    }

    @Override
    public void onClick(View view) {

        // Only txt_login has a case here: it starts LoginActivity without finishing this one, so
        // Back returns to the form.
        switch (view.getId()) {
            case R.id.txt_login:
                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                break;
        }

    }
}
