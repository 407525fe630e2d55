/*
 * Downloads the video feed text on a worker thread, splits it into one string per line and hands
 * the array to the handler, or null when the text is empty.
 */
package com.melvatia.drumpadmachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class VideoFeedLoader implements Runnable {
    final SideMenuFragment owner;
    final Handler handler;

    VideoFeedLoader(SideMenuFragment owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        String feed = AppUtils.downloadText(PresetsManager.getVideoFeedUrl());
        Bundle output = new Bundle();

        if (feed.equals("")) {
            output.putStringArray("response", null);
        } else {
            // Splits on LF or CRLF, and String.split drops trailing empty strings, so "a;X" CRLF
            // "b;Y" LF gives two entries.
            output.putStringArray("response", feed.split("\\r?\\n"));
        }

        Message msg = Message.obtain();
        msg.setData(output);
        handler.sendMessage(msg);
    }
}
