/*
 * Repeats the ad status check every 1500 ms and stores itself in the fragment as adPollRunnable on
 * each run, so the listeners can remove or repost it.
 */
package com.dalveno.questsam;

class AdUnlockPollTask implements Runnable {
    final AdUnlockResponseListener listener;

    AdUnlockPollTask(AdUnlockResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.adPollRunnable = this;
        listener.fragment.checkAdUnlockStatus(listener.view);
        listener.fragment.adHandler.postDelayed(this, 1500);
    }
}
