/*
 * Drives MainActivity's coin counter, the coins store and purchase handling under Robolectric, and
 * checks what the screen and the "prefs" shared preferences show after each step. Each test starts
 * an activity and then triggers work: a click, a local broadcast, a billing response intent or a
 * PurchaseCallback failure. It then drains the main looper with idle() so that posted callbacks
 * have run before the assertions. Wallet data arrives as a "got_user_data" local broadcast
 * carrying JSON. Purchases that could not be saved are kept as a JSON array under
 * "unsaved_purchases". Static state such as MainActivity's coin count and currentPreset is read
 * directly and compared with values captured earlier in the same test.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.dashicrt.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coins, the store and purchases, through the sign-in, wallet and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    /**
     * Runs the tasks due on the main looper, so UI updates that were posted rather than applied at
     * once are visible to the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The coins label shows either a number from the wallet or the log-in text, so tests compare
     * it with both.
     */
    private static String coinsText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.coinsCount)).getText().toString();
    }

    /**
     * Casts the most recent dialog to AlertDialog, so a test may call this only right after an
     * action that shows an AlertDialog.
     */
    private static String latestMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Signed out, every lookup ends on the log-in label, and without a network a click shows a
     * dialog instead of starting a lookup.
     */
    @Test
    public void signedOutTheIndicatorSpinsThenAsksToLogIn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View indicator = activity.findViewById(R.id.coinsIndicator);
        ImageView icon = activity.findViewById(R.id.imageViewCoins);
        // Right after setup the indicator is shown while the first lookup is still pending.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Draining the looper delivers the signed-out result: the icon hides and the label asks to
        // log in.
        idle();
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(activity.getString(R.string.log_in), coinsText(activity));

        // A click starts a new lookup, so the icon comes back with the loading drawable until the
        // looper is drained again.
        indicator.performClick();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.wallet_loading_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        idle();
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(activity.getString(R.string.log_in), coinsText(activity));

        // With no active network the click ends in the check-connection dialog.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        indicator.performClick();
        assertEquals(activity.getString(R.string.check_connection), latestMessage());
    }

    @Test
    public void theStoreBuysThroughBillingWhichAnswersUnpaid() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        // The count is captured before the store is used so the end can show that an unpaid answer
        // leaves it unchanged.
        int coins = MainActivity.getCoinCount();
        MenuTest.clickMenu(activity, MenuAction.GET_COINS);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store is an InnerScreenActivity built from the intent the menu started, so it opens
        // with the same extras.
        InnerScreenActivity screen = Robolectric.buildActivity(InnerScreenActivity.class, store).setup().get();
        idle();
        // Row 0 is the 100-coins pack and row 3 is remove-ads.
        assertEquals(activity.getString(R.string.coins_pack, 100), MenuTest.rowText(screen, 0));
        assertEquals(activity.getString(R.string.remove_ads), MenuTest.rowText(screen, 3));

        // Tapping the pack goes to billing, which answers with the cannot-process message, and no
        // coins are added.
        MenuTest.clickRow(screen, 0);
        assertEquals(activity.getString(R.string.cannot_process_purchase), latestMessage());
        assertEquals(coins, MainActivity.getCoinCount());
    }

    @Test
    public void aPricedPackWithoutCoinsStaysLocked() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        // A pack priced at 50 coins, returned as if it had been picked from the packs list.
        JSONObject pack = new JSONObject().put("id", "71").put("name", "Gold").put("price", 50);
        MenuTest.clickMenu(activity, MenuAction.OPEN_PRESET);
        ShadowActivity.IntentForResult packs = shadowOf(activity).getNextStartedActivityForResult();
        // Drops the plain started activity that opening the packs list also queues, so the next
        // for-result lookup sees the store.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(packs.intent, Activity.RESULT_OK,
                new Intent().putExtra("presetId", "71").putExtra("presetDescr", pack.toString()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the buy dialog leads to the coins store (type 5), since the signed-out user
        // has no coins.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ShadowActivity.IntentForResult coins = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, coins.intent.getByteExtra("type", (byte) 0));
        // Returning OK from the store without a wallet change keeps the built-in preset, leaves
        // pack 71 unbought and keeps the log-in label.
        shadowOf(activity).receiveResult(coins.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(PresetsManager.BUILT_IN_ID, MainActivity.currentPreset.getId());
        assertFalse(PresetsManager.isPurchased(activity, 71));
        assertEquals(activity.getString(R.string.log_in), coinsText(activity));
    }

    /**
     * Delivers wallet JSON the way the activity listens for it: a local broadcast whose "data"
     * extra holds the JSON, followed by a looper drain so the receiver has run.
     */
    private static void walletReply(Context context, String json) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("got_user_data").putExtra("data", json));
        idle();
    }

    @Test
    public void aWalletReplySetsCoinsOwnedPacksAndAds() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        // presetIds as an array: 120 coins, packs 11 and 12 owned, and ads stay on because
        // is_ads_removed is absent.
        walletReply(activity, "{\"current_coins\":120,\"presetIds\":[\"11\",\"12\"]}");
        assertEquals("120", coinsText(activity));
        assertTrue(PresetsManager.isPurchased(activity, 12));
        assertTrue(MainActivity.isAdsEnabled());

        // presetIds may also be an object whose values are ids. The owned set is replaced (12 is
        // gone), and is_ads_removed "1" turns ads off and removes the ads container.
        walletReply(activity, "{\"current_coins\":80,\"presetIds\":{\"b\":\"14\",\"a\":\"13\"},\"is_ads_removed\":\"1\"}");
        assertEquals("80", coinsText(activity));
        assertTrue(PresetsManager.isPurchased(activity, 13));
        assertFalse(PresetsManager.isPurchased(activity, 12));
        assertFalse(MainActivity.isAdsEnabled());
        assertNull(activity.findViewById(R.id.adsContainer));

        // Unparsable JSON changes nothing: the coins stay at 80 and pack 14 from the previous
        // reply stays owned.
        walletReply(activity, "{\"current_coins\":\"lots\"");
        assertEquals("80", coinsText(activity));
        assertTrue(PresetsManager.isPurchased(activity, 14));
    }

    @Test
    public void anUnsavedPurchaseIsKeptAndSentAgainLater() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // A failure with code 500 shows the will-sync-later message and appends the purchase data
        // and signature to unsaved_purchases.
        new PurchaseCallback(activity.getApplication(), activity, "{\"productId\":\"p\"}", "sig").onFailure(500);
        assertEquals(activity.getString(R.string.error_during_request_will_sync_later), latestMessage());
        JSONArray kept = new JSONArray(prefs.getString("unsaved_purchases", "[]"));
        assertEquals(1, kept.length());
        assertEquals("sig", kept.getJSONObject(0).getString("dataSignature"));

        idle();
        // Flushing and then syncing keep the stored array exactly as it was, so the entry waits
        // for a later attempt.
        CoinWallet.flushPurchases(true, activity);
        CoinWallet.syncPurchases(false, activity);
        idle();
        assertEquals(kept.toString(), prefs.getString("unsaved_purchases", null));

        // A failure with code 1001 does not append, so the array still holds the single earlier
        // entry.
        new PurchaseCallback(activity.getApplication(), activity, "{}", "big").onFailure(1001);
        assertEquals(1, new JSONArray(prefs.getString("unsaved_purchases", "[]")).length());
    }

    @Test
    public void aBillingAnswerOfTheRightPurchaseIsSentToTheWallet() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        PurchaseHelper.billingService = com.inapp.billing.service.BillingService.asInterface(null);
        // The payload is the one AppUtils computes for the remove-ads product id, so the response
        // matches what the app expects.
        String data = new JSONObject().put("productId", "drumpadmachine.removeads").put("purchaseToken", "t")
                .put("developerPayload", AppUtils.getDeveloperPayload("drumpadmachine.removeads")).toString();
        PurchaseHelper.handlePurchaseResponse(new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "s"), activity);
        // Part of the handling finishes after the first drain, so the test sleeps briefly and
        // drains again.
        idle();
        Thread.sleep(50);
        idle();
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Remove-ads is applied locally at once, and the purchase is also queued in
        // unsaved_purchases.
        assertTrue(prefs.getBoolean("ads_disabled", false));
        assertEquals(1, new JSONArray(prefs.getString("unsaved_purchases", "[]")).length());

        // The same data with a different developerPayload is refused with the security-error
        // toast.
        String forged = new JSONObject(data).put("developerPayload", "other").toString();
        PurchaseHelper.handlePurchaseResponse(new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", forged).putExtra("INAPP_DATA_SIGNATURE", "s"), activity);
        assertEquals(activity.getString(R.string.security_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
