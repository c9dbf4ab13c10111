/*
 * Asks the user to confirm logging out, and on confirmation starts the logout through the login
 * control. Cancel only dismisses. Logout dismisses at once and leaves the rest to the completion
 * callback, which refreshes the activity's follow tabs, notifies the listener and logs the action.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LogoutCallback;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.view.SingletonDialog;
import com.cmcm.videome.R;

public final class LogoutDialog extends SingletonDialog implements View.OnClickListener {
    /**
     * Cleared after its first notification, so the listener hears about a completed logout at most
     * once.
     */
    OnLogoutListener listener;

    public LogoutDialog(Context context, OnLogoutListener onLogoutListener) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.logout_layout);
        this.listener = onLogoutListener;

        TextView textView = (TextView) findViewById(R.id.logout_title);
        // Appends a question mark to whatever title text the layout supplies.
        textView.setText(textView.getText() + "?");
        findViewById(R.id.logout_cancel).setOnClickListener(this);
        findViewById(R.id.logout_logout).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.logout_cancel:
                dismiss();
                return;
            case R.id.logout_logout:
                CmLoginControl.getInstance().logOut(OSVideoActivity.getInstance(), new LogoutCallback() {
                    @Override
                    public final void onLogoutFinished() {
                        OSVideoActivity instance = OSVideoActivity.getInstance();
                        // The activity instance may be null by the time the callback runs, so the
                        // tab refresh is skipped then.
                        if (instance != null) {
                            instance.refreshFollowTabs();
                        }
                        if (listener != null) {
                            listener.onLogout();
                            listener = null;
                        }
                        UserLog.onClick(false, "videogb_setting_logoff", "action", "1");
                    }
                });
                // Dismissal does not wait for the callback, so the dialog may be gone before the
                // logout finishes.
                dismiss();
                return;
            default:
                return;
        }
    }
}
