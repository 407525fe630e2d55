/*
 * Robolectric tests of the ads. Each test writes an ad config and reply bodies into a fresh local
 * TestServer, starts MainActivity through PadScreenTest, and waits for background loading with
 * PacksTest.waitUntil. It then checks the views, started intents, server hits and saved prefs.
 * Setup makes a new server for each test, and teardown stops it and clears the static AdEvents
 * listener, so one test's listener can't record another test's events. The helpers build network
 * entries, publish configs, check hits, search view trees and step the main looper's clock.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.appodeal.ads.AdEvents;
import com.appodeal.ads.AdManager;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.VideoActivity;
import com.appodeal.ads.open_rtb.Bid;
import com.appodeal.ads.open_rtb.BidContext;
import com.appodeal.ads.open_rtb.SeatBid;
import com.jirbo.adcolony.AdColony;
import com.music.dashicrt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads: the banner and interstitials in the app, the debug lists, AdColony videos and OpenRTB bids,
 * from generated config and markup on a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private TestServer server;
    private Context app;
    /**
     * Names of the AdEvents callbacks, in the order they came.
     */
    private final List<String> videoEvents = new ArrayList<String>();

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TestServer(app);
    }

    @After
    public void stop() {
        server.stop();
        // The listener is static, so it would outlive the test without this.
        AdEvents.listener = null;
    }

    /**
     * Builds an entry of name, package_name "<name>:1.0" and ecpm 1.5, plus key/value pairs taken
     * two at a time; an odd count of extras throws an ArrayIndexOutOfBoundsException. For example,
     * network("mraid", "width", "320") gives name mraid, package_name mraid:1.0, ecpm 1.5 and
     * width 320.
     */
    private static JSONObject network(String name, String... keyValues) throws JSONException {
        JSONObject network = new JSONObject().put("name", name).put("package_name", name + ":1.0").put("ecpm", "1.5");
        for (int i = 0; i < keyValues.length; i += 2) {
            network.put(keyValues[i], keyValues[i + 1]);
        }
        return network;
    }

    private void adConfig(String kind, JSONObject... networks) throws JSONException {
        // The config holds one ad kind and replaces any config served earlier in the test.
        JSONObject config = new JSONObject().put(kind, new JSONArray(java.util.Arrays.asList(networks)));
        server.files.put("/ads_config.json", config.toString().getBytes());
    }

    private void serve(String path, JSONObject body) {
        server.files.put(path, body.toString().getBytes());
    }

    private boolean requested(String path) {
        // Server threads add to requests while the test reads it, so reads lock on the list.
        synchronized (server.requests) {
            return server.requests.contains(path);
        }
    }

    private static String link(String url) {
        // The markup has one link, which the tests expect a click on the ad to open.
        return "<html><body><a href=\"" + url + "\">ad</a></body></html>";
    }

    /**
     * Depth-first search in child order, with the root itself checked first; returns null when
     * nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBannerOfTheFirstNetworkThatLoadsShowsAndTracksItsImpressionAndClick() throws Exception {
        // No body is served for smaato's path, so the banner comes from tapsense; the test also
        // checks that smaato was requested.
        adConfig("banner", network("smaato", "url", server.url("/no_smaato")),
                network("tapsense", "url", server.url("/tapsense")));
        serve("/tapsense", new JSONObject().put("html", link("http://example.com/landing"))
                .put("impression_url", server.url("/imp")).put("click_url", server.url("/click")));
        MainActivity activity = PadScreenTest.start().get();
        ViewGroup container = activity.findViewById(R.id.adsContainer);
        // Waits for both the attached banner and its impression hit, since they land at different
        // times.
        PacksTest.waitUntil(() -> container.getChildCount() == 1 && requested("/imp"));
        assertTrue(requested("/no_smaato"));
        MRAIDView banner = (MRAIDView) container.getChildAt(0);
        // The banner is 50 dp high, rounded to pixels at the screen density.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getLayoutParams().height);

        banner.performClick();
        PacksTest.waitUntil(() -> requested("/click"));
        // The click opens a view intent for the link in the banner's markup.
        assertEquals("http://example.com/landing", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsOffShowNoBanner() throws Exception {
        adConfig("banner", network("tapsense", "url", server.url("/tapsense")));
        serve("/tapsense", new JSONObject().put("html", link("http://example.com/")));
        // commit writes at once, so the flag is set before the activity starts.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("ads_disabled", true).commit();
        MainActivity activity = PadScreenTest.start().get();
        // The pause and idle give a banner time to load, so an empty container shows that none was
        // requested.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adsContainer)).getChildCount());
        assertFalse(requested("/tapsense"));

        // With ads re-enabled but ads_mode set to 3, the screen has no ads container at all, and
        // isAdsEnabled reports false.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("ads_disabled", false)
                .putInt("ads_mode", 3).commit();
        activity = PadScreenTest.start().get();
        assertNull(activity.findViewById(R.id.adsContainer));
        assertFalse(MainActivity.isAdsEnabled());
    }

    /** Opens the InterstitialActivity that from started, passing over the other screens it started. */
    private InterstitialActivity openInterstitial(Activity from) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] found = new Intent[1];
        PacksTest.waitUntil(() -> {
            // Started intents are read until the interstitial is found; the ones skipped are
            // consumed.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(from).getNextStartedActivity()) {
                if (InterstitialActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // Robolectric doesn't launch started activities, so the interstitial is built from the
        // captured intent.
        return Robolectric.buildActivity(InterstitialActivity.class, found[0]).setup().get();
    }

    @Test
    public void everySecondRequestShowsAnInterstitialFromTheFirstNetworkThatLoads() throws Exception {
        adConfig("interstitial", network("mytarget", "slot_id", "7"), network("openx", "url", server.url("/openx")));
        serve("/openx", new JSONObject().put("transaction", "t1").put("html", link("http://example.com/offer"))
                .put("impression_url", server.url("/ox_imp")).put("click_url", server.url("/ox_click"))
                .put("width", 320).put("height", 480));
        MainActivity activity = PadScreenTest.start().get();
        PacksTest.waitUntil(Appodeal::isInitialized);
        // The first request starts nothing; only the second shows an ad, and it is openx's even
        // though mytarget is listed first.
        activity.maybeShowInterstitial(false);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the queue as it is, so the later search still sees every intent.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        activity.maybeShowInterstitial(false);
        InterstitialActivity interstitial = openInterstitial(activity);
        PacksTest.waitUntil(() -> requested("/ox_imp"));
        MRAIDView ad = find(interstitial.getWindow().getDecorView(), MRAIDView.class);
        ad.performClick();
        PacksTest.waitUntil(() -> requested("/ox_click"));
        assertEquals("http://example.com/offer", shadowOf(interstitial).getNextStartedActivity().getDataString());
        assertEquals(1, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("interstitial_request_count", 0));
    }

    @Test
    public void aClickOnTheMraidInterstitialFollowsItsClickRequestAndCloses() throws Exception {
        // The mraid entry carries its markup inline, and its link points at /mraid_click, whose
        // JSON reply gives the landing link.
        adConfig("interstitial", network("mraid", "html", link(server.url("/mraid_click")), "width", "320", "height", "480"));
        serve("/mraid_click", new JSONObject().put("status", "ok").put("url", "http://example.com/landing"));
        MainActivity activity = PadScreenTest.start().get();
        PacksTest.waitUntil(Appodeal::isInitialized);
        // Opening the settings menu is what brings up the interstitial here.
        MenuTest.clickMenu(activity, MenuAction.SETTINGS);
        InterstitialActivity interstitial = openInterstitial(activity);
        find(interstitial.getWindow().getDecorView(), MRAIDView.class).performClick();
        PacksTest.waitUntil(interstitial::isFinishing);
        assertEquals("http://example.com/landing", shadowOf(interstitial).getNextStartedActivity().getDataString());
        // After the click the interstitial finishes and hides its layout.
        assertEquals(View.GONE, interstitial.layout.getVisibility());
    }

    @Test
    public void theDebugInterstitialListsTheNetworksAndLoadsThePickedOne() throws Exception {
        // The debug list shows the precache network before the interstitial ones: nexage, debug,
        // mraid, so row 2 is mraid.
        JSONObject config = new JSONObject()
                .put("precache", new JSONArray().put(network("nexage", "url", server.url("/no_nexage"), "offer", "true")))
                .put("interstitial", new JSONArray().put(network("debug"))
                        .put(network("mraid", "html", link("http://example.com/"), "width", "320", "height", "480")));
        server.files.put("/ads_config.json", config.toString().getBytes());
        MainActivity activity = PadScreenTest.start().get();
        PacksTest.waitUntil(Appodeal::isInitialized);
        PresetsManager.showInterstitial(activity, false);
        InterstitialActivity list = openInterstitial(activity);
        ListView networks = find(list.getWindow().getDecorView(), ListView.class);
        assertEquals(3, networks.getAdapter().getCount());
        TextView first = (TextView) networks.getAdapter().getView(0, null, networks);
        assertEquals("nexage", first.getText().toString());
        // A long press expands the row with the version from package_name, the ecpm, and the
        // precache and offer flags.
        networks.getOnItemLongClickListener().onItemLongClick(networks, first, 0, 0);
        assertEquals("nexage 1.0 ecpm 1.5 precache offer",
                ((TextView) networks.getAdapter().getView(0, null, networks)).getText().toString());

        networks.performItemClick(null, 2, 2);
        assertTrue(list.isFinishing());
        // The picked network becomes the first request of the interstitial manager.
        PacksTest.waitUntil(() -> InterstitialManager.requests.get(0).networkConfig.optString("name").equals("mraid"));
        InterstitialActivity shown = openInterstitial(activity);
        assertTrue(find(shown.getWindow().getDecorView(), MRAIDView.class) != null);
    }

    private void listenToVideos() {
        AdEvents.listener = new AdEvents.Listener() {
            @Override
            public void onLoaded(int id) {
                videoEvents.add("loaded");
            }

            @Override
            public void onFailedToLoad(int id) {
                videoEvents.add("failed");
            }

            @Override
            public void onShown(int id) {
                videoEvents.add("shown");
            }

            @Override
            public void onFinished(int id) {
                videoEvents.add("finished");
            }

            @Override
            public void onClosed(int id) {
                videoEvents.add("closed");
            }
        };
    }

    /**
     * Steps the main looper's clock one second at a time, with short real sleeps so background
     * threads can post between steps, then drains what is left.
     */
    private static void seconds(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adColonyPollsUntilItsVideoIsReadyThenReportsTheShow() throws Exception {
        adConfig("video", network("adcolony", "app_id", "app", "zone_id", "z1", "v4vc_zone_id", "z2"));
        MainActivity activity = PadScreenTest.start().get();
        PacksTest.waitUntil(Appodeal::isInitialized);
        listenToVideos();
        AdManager.show(activity, 0);
        // With the zone not yet available, three seconds pass with no events.
        seconds(3);
        assertTrue(videoEvents.isEmpty());
        // z1 is the zone_id in the config, so this makes the video ready.
        AdColony.notifyAvailability("z1", true);
        seconds(2);
        Intent host = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), host.getComponent().getClassName());
        // A shown video reports loaded, shown, finished and closed, in that order.
        assertEquals(java.util.Arrays.asList("loaded", "shown", "finished", "closed"), videoEvents);

        videoEvents.clear();
        AdColony.notifyAvailability("z1", false);
        AdManager.show(activity, 0);
        // With the zone unavailable, after 32 simulated seconds only a failure has been reported.
        seconds(32);
        assertEquals(java.util.Arrays.asList("failed"), videoEvents);
    }

    @Test
    public void theDebugVideoListLoadsThePickedNetwork() throws Exception {
        // debug_video is listed first, so the list has 2 rows and adcolony is row 1.
        adConfig("video", network("debug_video"), network("adcolony", "app_id", "app", "zone_id", "z3", "v4vc_zone_id", "z4"));
        MainActivity activity = PadScreenTest.start().get();
        PacksTest.waitUntil(Appodeal::isInitialized);
        listenToVideos();
        AdManager.show(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        VideoActivity list = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView networks = find(list.getWindow().getDecorView(), ListView.class);
        assertEquals(2, networks.getAdapter().getCount());
        assertEquals("adcolony", ((TextView) networks.getAdapter().getView(1, null, networks)).getText().toString());
        networks.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        // The picked adcolony entry uses zone z3, so that zone is the one made available.
        AdColony.notifyAvailability("z3", true);
        seconds(2);
        assertTrue(videoEvents.contains("loaded") && videoEvents.contains("shown"));
    }

    @Test
    public void appnexusShowsTheFirstBidOfItsOpenRtbAnswerAndASeatWithoutBidsFails() throws Exception {
        // Both entries are appnexus: the first answer's seat has no bid array, so the ad comes
        // from the second answer.
        adConfig("interstitial", network("appnexus", "url", server.url("/no_bids")), network("appnexus", "url", server.url("/rtb")));
        serve("/no_bids", new JSONObject().put("id", "r0").put("seatbid", new JSONArray().put(new JSONObject().put("seat", "s0"))));
        JSONObject seat = new JSONObject().put("seat", "s1").put("group", 1).put("bid", new JSONArray()
                .put(new JSONObject().put("id", "b1").put("impid", "i1").put("price", 1.25).put("adm", link("http://example.com/b1"))
                        .put("w", 320).put("h", 480))
                .put(new JSONObject().put("id", "b2").put("impid", "i2").put("price", 0.5)));
        serve("/rtb", new JSONObject().put("id", "r1").put("seatbid", new JSONArray().put(seat)));
        MainActivity activity = PadScreenTest.start().get();
        PacksTest.waitUntil(Appodeal::isInitialized);
        PresetsManager.showInterstitial(activity, false);
        InterstitialActivity interstitial = openInterstitial(activity);
        assertTrue(requested("/no_bids"));
        android.webkit.WebView page = find(interstitial.getWindow().getDecorView(), android.webkit.WebView.class);
        // The first bid's adm markup is loaded into the WebView as data.
        assertEquals(link("http://example.com/b1"), shadowOf(page).getLastLoadDataWithBaseURL().data);

        // Parsing the seat directly gives both bids; each carries the seat and request id, and a
        // bid without adm has null markup.
        List bids = new SeatBid(seat, "r1", new BidContext(0)).getBids();
        assertEquals(2, bids.size());
        assertEquals("s1", ((Bid) bids.get(1)).seat);
        assertEquals("r1", ((Bid) bids.get(1)).requestId);
        assertNull(((Bid) bids.get(1)).markup);
    }
}
