package com.cmcm.osvideo.cmlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cmcm.osvideo.OSVideoActivity;

/**
 * Stand-in for the account sign-in service's login screen, which this project cannot have. It
 * takes a name and an e-mail and keeps them as the login.
 */
public class CmLoginActivity extends Activity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setHint("Name");
        layout.addView(nameEdit);
        emailEdit = new EditText(this);
        emailEdit.setHint("E-mail");
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailEdit);
        Button loginButton = new Button(this);
        loginButton.setText("Log in");
        loginButton.setOnClickListener(this);
        layout.addView(loginButton);
        setContentView(layout);
    }

    /**
     * Both fields are needed. A prompt (started for a result) gets RESULT_OK and the main screen,
     * if up, refreshes; the first-run login, which nothing waits for, opens the main screen.
     */
    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            emailEdit.requestFocus();
            return;
        }
        CmLoginControl.getInstance().logIn(name, email);
        OSVideoActivity main = OSVideoActivity.getInstance();
        if (main != null) {
            main.refreshOnLogin();
        } else if (getCallingActivity() == null) {
            startActivity(new Intent(this, OSVideoActivity.class));
        }
        setResult(RESULT_OK);
        finish();
    }
}
