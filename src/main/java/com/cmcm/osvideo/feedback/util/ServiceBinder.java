/*
 * The binder LocalService returns from onBind; a bound client calls setCallback to have upload
 * results delivered to its FeedbackCallback.
 */
package com.cmcm.osvideo.feedback.util;

import android.os.Binder;

import com.cmcm.osvideo.feedback.activity.FeedbackCallback;

public final class ServiceBinder extends Binder {

    private LocalService service;

    public final void setCallback(FeedbackCallback feedbackListener) {
        this.service.feedbackListener = feedbackListener;
    }

    public ServiceBinder(LocalService service) {
        this.service = service;
    }
}
