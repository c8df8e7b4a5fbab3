/*
 * Tests the InApp billing wrapper against the store records that BillingClient's static helpers
 * set up: the catalogue and the owned purchases. InApp is driven through its static native entry
 * points, or directly through its onPurchasesUpdated callback, reached by reflection. Each test
 * compares the engine's "TrickyBlocks" log lines and what the store still owns. A fresh game is
 * started before every test.
 */
package com.quaneno.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.quaneno.age.AgeHelper;
import com.quaneno.trickyblocks.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** In-app purchases through the InApp that the game builds, against the billing stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class InAppTest {

    @Before
    public void startGame() {
        Game.start();
    }

    private static void catalogue(String sku, String price, long micros, String title) throws Exception {
        // Builds the SkuDetails JSON with the currency fixed at USD and the description "About " +
        // title, matching the fields of the expected nativeUpdated lines.
        BillingClient.addToCatalogue(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\",\"title\":\"" + title
                + "\",\"description\":\"About " + title + "\"}"));
    }

    private static Purchase purchase(String sku, String orderId, boolean acknowledged) throws Exception {
        // The purchase token is "token-" + sku so that owned() can find it later; purchaseState is
        // 1.
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"token-" + sku
                + "\",\"purchaseState\":1,\"acknowledged\":" + acknowledged + "}", "signature");
    }

    /** The store's own record of the purchase with this token, or null. */
    private static Purchase owned(String token) {
        // Asks a fresh client for the owned in-app purchases and matches them by token; returns
        // null once the purchase is consumed or if it never existed.
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        for (Purchase purchase : store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            if (purchase.getPurchaseToken().equals(token)) return purchase;
        }
        return null;
    }

    private static InApp inApp() throws Exception {
        // Reads the private static mInstance so that tests can call onPurchasesUpdated directly.
        Field instance = InApp.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        return (InApp) instance.get(null);
    }

    private static List<String> engine() {
        return Game.log("TrickyBlocks");
    }

    private static void addAndStart(String... skus) {
        // The SKUs are registered before nativeStart, which uses them.
        for (String sku : skus) InApp.nativeAddSku(sku);
        InApp.nativeStart();
    }

    @Test
    public void startHandsTheCatalogueAndOwnedPurchasesToTheEngine() throws Exception {
        catalogue("coins_100", "$0.99", 990000, "Coins");
        catalogue("no_ads", "$2.99", 2990000, "No ads");
        catalogue("vip", "$4.99", 4990000, "VIP");
        Purchase noAds = purchase("no_ads", "GPA.1", false);
        Purchase vip = purchase("vip", "GPA.2", true);
        BillingClient.addOwnedPurchase(noAds);
        BillingClient.addOwnedPurchase(vip);
        // The engine stores the order id of what it has granted under the SKU; vip was never granted.
        AgeHelper.setStringForKey("no_ads", "GPA.1");

        // not_in_store has no catalogue entry and produces no line. The last flag is true only for
        // no_ads, which is both owned and granted. vip is owned but not granted, so it is finished
        // as a new purchase. no_ads was unacknowledged and is acknowledged during start.
        addAndStart("coins_100", "no_ads", "vip", "not_in_store");

        assertEquals(Arrays.asList(
                "InApp.nativeUpdated(coins_100, $0.99, 990000, USD, Coins, About Coins, false)",
                "InApp.nativeUpdated(no_ads, $2.99, 2990000, USD, No ads, About No ads, true)",
                "InApp.nativeUpdated(vip, $4.99, 4990000, USD, VIP, About VIP, false)",
                "InApp.nativePurchaseFinished(vip, GPA.2, " + vip.getOriginalJson() + ")"), engine());
        assertTrue(owned("token-no_ads").isAcknowledged());
    }

    @Test
    public void buyingAnUnknownSkuFails() {
        // ghost was never added or started, so the purchase fails with its own SKU and the flag
        // false.
        InApp.nativeBuySku("ghost", "user-1");
        assertEquals(Collections.singletonList("InApp.nativePurchaseFailed(ghost, false)"), engine());
    }

    @Test
    public void buyingAKnownSkuGetsTheStoresUnpaidAnswer() throws Exception {
        catalogue("gems_50", "$1.99", 1990000, "Gems");
        addAndStart("gems_50");
        InApp.nativeBuySku("gems_50", "user-1");
        // Idling the looper delivers the store's answer to the purchase.
        shadowOf(Looper.getMainLooper()).idle();

        // The failure names no SKU ("unknown") and carries the flag true, and the store records no
        // purchase.
        assertEquals("InApp.nativePurchaseFailed(unknown, true)", engine().get(engine().size() - 1));
        assertNull(owned("token-gems_50"));
    }

    @Test
    public void aDeliveredPurchaseFinishesAndIsAcknowledged() throws Exception {
        Purchase crown = purchase("crown", "GPA.9", false);
        BillingClient.addOwnedPurchase(crown);
        // An OK update that carries the purchase finishes it for the engine and acknowledges it in
        // the store.
        inApp().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(crown));

        assertEquals(Collections.singletonList("InApp.nativePurchaseFinished(crown, GPA.9, " + crown.getOriginalJson() + ")"), engine());
        assertTrue(owned("token-crown").isAcknowledged());
    }

    @Test
    public void failedUpdatesTellWhetherTheUserCancelled() throws Exception {
        // USER_CANCELED with a purchase reports that purchase's SKU with true. Code 6 with a null
        // list reports "unknown" with false.
        inApp().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""),
                Collections.singletonList(purchase("hat", "GPA.5", false)));
        inApp().onPurchasesUpdated(new BillingResult(6, "error"), null);

        assertEquals(Arrays.asList("InApp.nativePurchaseFailed(hat, true)", "InApp.nativePurchaseFailed(unknown, false)"), engine());
    }

    @Test
    public void consumingTellsTheEngineAndTakesThePurchaseFromTheStore() throws Exception {
        catalogue("potion", "$0.49", 490000, "Potion");
        BillingClient.addOwnedPurchase(purchase("potion", "GPA.7", true));
        AgeHelper.setStringForKey("potion", "GPA.7");
        addAndStart("potion");

        // Consuming sends nativeConsumeFinished to the engine and removes the purchase from the
        // store, so owned() returns null.
        InApp.nativeConsumeSku("potion");

        assertEquals("InApp.nativeConsumeFinished(potion)", engine().get(engine().size() - 1));
        assertNull(owned("token-potion"));
    }
}
