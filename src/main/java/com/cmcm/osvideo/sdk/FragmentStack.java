/*
 * Keeps fragments in a deque used as a last-in, first-out stack: push appends at the tail, and
 * pollLast removes the newest fragment or returns null when the deque is empty.
 */
package com.cmcm.osvideo.sdk;

import android.support.v4.app.Fragment;

import java.util.ArrayDeque;

final class FragmentStack {
    ArrayDeque<Fragment> fragments;

    FragmentStack() {
        this.fragments = new ArrayDeque<>();
    }

    static Fragment pollLast(FragmentStack stack) {
        return stack.fragments.pollLast();
    }

    // Null fragments are ignored.
    static void push(FragmentStack stack, Fragment fragment) {
        if (fragment != null) {
            stack.fragments.add(fragment);
        }
    }
}
