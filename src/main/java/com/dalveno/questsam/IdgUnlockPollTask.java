/*
 * Repeats the idg status check every 1500 ms and stores itself as idgPollRunnable on each run, so
 * listeners can remove or repost it.
 */
package com.dalveno.questsam;

class IdgUnlockPollTask implements Runnable {
    final IdgUnlockResponseListener listener;

    IdgUnlockPollTask(IdgUnlockResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.idgPollRunnable = this;
        listener.fragment.checkIdgUnlockStatus(listener.view);
        listener.fragment.idgHandler.postDelayed(this, 1500);
    }
}
