package com.cmcm.osvideo.feedback.ui;

/**
 * The saved contact of the feedback form: the contact method's index and the contact text.
 * Nothing checks either field.
 */
public final class ContactInfo {
    /**
     * Zero and null until the form's saved contact is set.
     */
    public int index;
    public String contact;
}
