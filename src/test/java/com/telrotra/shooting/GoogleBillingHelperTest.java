package com.telrotra.shooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogue of the billing stand-in holds coins_100 and coins_500 (inapp) and vip_monthly (subs). */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingHelperTest {

    private final UnityHost.Messages messages = new UnityHost.Messages();

    @Before
    public void startGame() throws Exception {
        UnityHost.start();
        GoogleBillingHelper.Init(messages);
    }

    @After
    public void unpay() {
        BillingClient.setPaid(false);
    }

    private void assertLast(MsgType type, int code) {
        // last() gives null when nothing was received, so a missing message fails here with a
        // NullPointerException rather than an assertion message.
        assertEquals(type, messages.last().type);
        assertEquals(code, messages.last().code);
    }

    @Test
    public void queryAnswersThePricesOfTheAskedTypeOnly() throws Exception {
        GoogleBillingHelper.Query("[\"coins_100\", \"vip_monthly\", \"no_such_id\"]");
        assertLast(MsgType.QUERY_CONSUME, 0);
        JSONObject prices = new JSONObject(messages.last().text);
        assertEquals(1, prices.length());
        assertEquals("$0.99", prices.getString("coins_100"));

        GoogleBillingHelper.Query("[\"vip_monthly\"]", "subs");
        assertLast(MsgType.QUERY_SUBSCRIPTION, 0);
        assertEquals("$4.99", new JSONObject(messages.last().text).getString("vip_monthly"));
    }

    @Test
    public void badJsonIsReportedOnlyByTheInAppQuery() {
        GoogleBillingHelper.Query("not json", "subs");
        // Messages keeps no type 10 debug lines, so this shows only that no other message was sent
        // for bad JSON.
        assertTrue(messages.received.isEmpty());

        GoogleBillingHelper.Query("not json");
        assertLast(MsgType.ENVIRONMENT_ERROR, -1);
        assertTrue(messages.last().text.startsWith("JSONArray:"));
    }

    @Test
    public void unpaidPurchaseFailsAndLeavesNothingOwned() {
        GoogleBillingHelper.Query("[\"coins_100\"]");
        GoogleBillingHelper.Purchase("coins_100", "inapp");
        assertLast(MsgType.PURCHASE_CONSUME, -1);
        assertEquals("purchase fail :no payment was made", messages.last().text);

        messages.received.clear();
        GoogleBillingHelper.CheckUnhandledPurchase("inapp");
        assertTrue(messages.received.isEmpty());
    }

    @Test
    public void purchaseOfAnIdTheStoreLacksIsRefused() {
        BillingClient.setPaid(true);
        GoogleBillingHelper.Purchase("no_such_id", "inapp");
        assertLast(MsgType.PURCHASE_CONSUME, -1);
        assertEquals("购买的商品不存在", messages.last().text);
    }

    @Test
    public void paidInAppPurchaseIsListedUntilConsumed() throws Exception {
        BillingClient.setPaid(true);
        GoogleBillingHelper.Query("[\"coins_100\"]");
        GoogleBillingHelper.Purchase("coins_100", "inapp");
        assertLast(MsgType.PURCHASE_CONSUME, 0);
        JSONObject purchase = new JSONObject(messages.last().text);
        assertEquals("coins_100", purchase.getString("productId"));
        String orderId = purchase.getString("orderId");

        GoogleBillingHelper.CheckUnhandledPurchase("inapp");
        assertLast(MsgType.UNHANDLED_CONSUME, 0);
        assertTrue(messages.last().text.contains(orderId));

        GoogleBillingHelper.ConsumePurchase(orderId);
        assertLast(MsgType.CONSUME, 0);
        assertEquals(purchase.getString("purchaseToken"), messages.last().text);

        messages.received.clear();
        GoogleBillingHelper.CheckUnhandledPurchase("inapp");
        assertTrue(messages.received.isEmpty());
    }

    @Test
    public void purchaseOfAnIdNotQueriedBeforeQueriesItFirst() throws Exception {
        BillingClient.setPaid(true);
        GoogleBillingHelper.Purchase("coins_500", "inapp");
        assertLast(MsgType.PURCHASE_CONSUME, 0);
        JSONObject purchase = new JSONObject(messages.last().text);
        assertEquals("coins_500", purchase.getString("productId"));

        GoogleBillingHelper.ConsumePurchase(purchase.getString("orderId"));
        assertLast(MsgType.CONSUME, 0);
    }

    @Test
    public void subscriptionExpiresAfterTheCodesPeriodAndIsAcknowledged() throws Exception {
        BillingClient.setPaid(true);
        GoogleBillingHelper.Purchase("vip_monthly", "subs");
        assertLast(MsgType.PURCHASE_SUBSCRIPTION, 0);
        JSONObject purchase = new JSONObject(messages.last().text);
        // expires_date_ms is expected exactly 180000 ms, three minutes, after purchaseTime.
        assertEquals(purchase.getLong("purchaseTime") + 180000L, purchase.getLong("expires_date_ms"));
        String orderId = purchase.getString("orderId");

        GoogleBillingHelper.ConsumePurchase(orderId);
        GoogleBillingHelper.CheckUnhandledPurchase("subs");
        assertLast(MsgType.UNHANDLED_SUBSCRIPTION, 0);
        JSONArray owned = new JSONArray(messages.last().text);
        boolean listed = false;
        for (int i = 0; i < owned.length(); i++) {
            JSONObject entry = owned.getJSONObject(i);
            assertTrue(entry.has("expires_date_ms"));
            if (entry.getString("orderId").equals(orderId)) {
                listed = true;
                assertTrue(entry.getBoolean("acknowledged"));
            }
        }
        assertTrue(listed);

        // Asserts nothing: the subs history query only has to finish without throwing.
        GoogleBillingUtil.getInstance().queryPurchaseHistoryAsync("subs");
    }

    @Test
    public void unknownOrderIdSendsNothing() {
        GoogleBillingHelper.ConsumePurchase("GPA.unknown");
        assertTrue(messages.received.isEmpty());
    }

    @Test
    public void parseDurationCountsEveryDigit() {
        // A year counts 365 days, a month 30 and a week 7: 365 + 60 + 21 + 4 = 450 days of 86400
        // seconds; P12W checks a two-digit count.
        assertEquals((365 + 60 + 21 + 4) * 86400L, GoogleBillingUtil.parseDuration("P1Y2M3W4D"));
        assertEquals(84 * 86400L, GoogleBillingUtil.parseDuration("P12W"));
        assertEquals(30 * 86400L, GoogleBillingUtil.parseDuration("P1M"));
    }
}
