package com.cmcm.osvideo.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampaignTrackingReceiverTest {

    private SharedPreferences referrer(String referrer) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.putExtra("referrer", referrer);
        new CampaignTrackingReceiver().onReceive(context, intent);
        return context.getSharedPreferences("channel", 0);
    }

    @Test
    public void numericUtmSourceBecomesTheChannel() {
        SharedPreferences prefs = referrer("utm_medium=x%26utm_source%3D2301");
        assertEquals("2301", prefs.getString("channel", null));
        assertEquals("utm_medium=x&utm_source=2301", prefs.getString("channel2", null));
    }
}
