/*
 * A single Robolectric test that runs the plug-in's calls in sequence, so the results can be read
 * on the console. Each billing call goes through call(), which notes how many messages the
 * recorder held and prints a marker when the call added none. Init hands over the recorder before
 * any billing call, so every reply is printed and counted. The storage calls at the end make a
 * save, read, delete and read-again round trip.
 */
package com.telrotra.shooting;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Unity's part, launching MainActivity from the manifest and then calling the
 * plug-in as the game's scripts would. It prints each call, each OnMessage as "type code message"
 * and each returned value, and asserts nothing. The billing stand-in answers unpaid here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private final UnityHost.Messages messages = new UnityHost.Messages();

    private void call(String script, Runnable call) {
        System.out.println("> " + script);
        int before = messages.received.size();
        call.run();
        // Messages keeps no type 10 debug lines, so a call that printed only debug lines still
        // shows "(no message)".
        if (messages.received.size() == before) {
            System.out.println("  (no message)");
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = UnityHost.start();
        System.out.println("started: " + activity.getTitle() + ", GetActivity() = " + MainActivity.GetActivity());

        GoogleBillingHelper.Init(messages);
        call("Query([coins_100, vip_monthly, no_such_id])", () -> GoogleBillingHelper.Query("[\"coins_100\", \"vip_monthly\", \"no_such_id\"]"));
        call("Query([vip_monthly, no_such_id], subs)", () -> GoogleBillingHelper.Query("[\"vip_monthly\", \"no_such_id\"]", "subs"));
        call("Query(not json)", () -> GoogleBillingHelper.Query("not json"));
        call("Purchase(coins_100, inapp)", () -> GoogleBillingHelper.Purchase("coins_100", "inapp"));
        call("Purchase(no_such_id, inapp)", () -> GoogleBillingHelper.Purchase("no_such_id", "inapp"));
        call("CheckUnhandledPurchase(inapp)", () -> GoogleBillingHelper.CheckUnhandledPurchase("inapp"));
        call("ConsumePurchase(GPA.00000001)", () -> GoogleBillingHelper.ConsumePurchase("GPA.00000001"));
        call("queryPurchaseHistoryAsync(inapp)", () -> GoogleBillingUtil.getInstance().queryPurchaseHistoryAsync("inapp"));
        // Prints 38880000, which is 450 days of 86400 seconds, as GoogleBillingHelperTest asserts.
        System.out.println("parseDuration(P1Y2M3W4D) = " + GoogleBillingUtil.parseDuration("P1Y2M3W4D"));

        System.out.println("savePassword = " + AesKeyStoreHelper.savePassword("s3cret", "account", "player"));
        System.out.println("getPassword = " + AesKeyStoreHelper.getPassword("account", "player"));
        System.out.println("deletePassword = " + AesKeyStoreHelper.deletePassword("account", "player"));
        System.out.println("getPassword after delete = \"" + AesKeyStoreHelper.getPassword("account", "player") + "\"");

        System.out.println("saveData = " + SharedPreferencesHelper.saveData("level", 7, "game"));
        System.out.println("getData = " + SharedPreferencesHelper.getData("level", 0, "game"));
    }
}
