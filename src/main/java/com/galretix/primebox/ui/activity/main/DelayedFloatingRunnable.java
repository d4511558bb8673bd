/*
 * Posted by FloatingIconRunnable with a 500 ms delay; adds the floating icon to the owner
 * activity's layout.
 */
package com.galretix.primebox.ui.activity.main;

class DelayedFloatingRunnable implements Runnable {
    final FloatingIconRunnable owner;

    DelayedFloatingRunnable(FloatingIconRunnable owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.activity.addFloatingView(owner.layout);
    }
}
