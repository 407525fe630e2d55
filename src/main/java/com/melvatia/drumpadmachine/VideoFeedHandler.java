/*
 * Turns the feed lines from VideoFeedLoader into the video list adapter on the thread that created
 * the handler and shows it through the fragment. Each line is split on ';' into a video id and a
 * title, kept at matching positions so a row's index finds its id.
 */
package com.melvatia.drumpadmachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.music.dashicrt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoFeedHandler extends Handler {
    final SideMenuFragment owner;

    VideoFeedHandler(SideMenuFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        ListItemAdapter adapter;
        Bundle bundle = message.getData();
        String[] videos = bundle.getStringArray("response");

        if (videos != null) { //null -> feed.is.empty
            List<Map<String, String>> data = new ArrayList<Map<String, String>>(videos.length);
            String[] ids = new String[videos.length];

            for (int i = 0; i < videos.length; i += 1) {
                // Example: "abc;Intro" gives id abc and title Intro; "abc" alone has no args[1],
                // so the app name becomes the title; fields after the second are ignored.
                String[] args = videos[i].split(";");
                Map<String, String> item = new HashMap<String, String>();

                ids[i] = args[0];
                try {
                    item.put("name", args[1]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    item.put("name", Features.getInstance().getResources().getString(R.string.app_name));
                }

                data.add(item);
            }
            adapter = new ListItemAdapter(Features.getInstance(), data, R.layout.video_feed_item,
                    new String[]{"name"}, new int[]{R.id.name}, (byte) 7);
            // Row i's id sits at ids[i]; SideMenuFragment passes the clicked position to
            // getVideoUrl.
            adapter.setVideoIds(ids);
        } else {
            // With a null feed, nothing is shown unless owner.isAdded() is true; then a single error row
            // is shown.
            if (!owner.isAdded()) {
                return;
            } else {
                adapter = owner.createMessageAdapter(owner.getString(R.string.can_not_load_video_feed));
            }
        }
        owner.showAdapter(adapter);
    }
}
