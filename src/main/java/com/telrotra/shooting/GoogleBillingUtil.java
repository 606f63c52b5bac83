/*
 * Wraps the Play Billing client for a Unity game: it queries product details, launches purchases,
 * reports purchases still waiting to be handled, and consumes or acknowledges them, reporting
 * results to Unity through the static UnityCallBack as a MsgType ordinal, a response code and a
 * string. unityActivity must be set before the first getInstance call, because the constructor
 * builds the client from it. Query and purchase requests are wrapped in Runnables and passed to
 * executeServiceRequest, which runs each one at once when the client is ready, or else starts a
 * connection or queues it. Product details and purchase tokens are cached in maps keyed by sku and
 * by order id. purchase, the purchase listener and confirmPurchase read those caches back.
 */
package com.telrotra.shooting;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleBillingUtil {

    /**
     * Builds the billing client and hosts the purchase flow, so it must be set before getInstance
     * first runs.
     */
    public static Activity unityActivity;

    /**
     * Called without a null check everywhere, so it must be set before any request or callback
     * arrives.
     */
    public static UnityCallBack mUnityCallBack;

    public static MsgType curMsgType;

    /**
     * Created on the first getInstance call and reused after that. Later changes to unityActivity
     * don't rebuild the client.
     */
    private static GoogleBillingUtil instance;

    /**
     * Stays null if the builder throws in the constructor, since that exception is swallowed.
     * Synchronizing on a null client in executeServiceRequest then throws NullPointerException.
     */
    private BillingClient mBillingClient;

    //表是否已启用自动确认购买功能
    private static boolean isAutoAcknowledgePurchase = true;

    //标示是否已启用自动使用异步式消耗购买功能
    private static boolean isAutoConsumeAsync = true;

    /**
     * True while a startConnection call is pending, so later requests are queued instead of
     * opening a second connection. Both setup callbacks clear it.
     */
    private boolean isConnecting = false;

    /**
     * Holds requests that arrived while a connection was pending. It is drained one request at a
     * time, after each request that runs and after each setup callback.
     */
    Queue <Runnable> requestQueue = new LinkedList <>();

    /**
     * Maps sku id to sku type. It is filled when details are fetched, and the purchase listener
     * uses it to route each updated purchase.
     */
    private Map <String, String> skusTypeMap = new HashMap <>();

    /**
     * Maps order id to sku type for each PURCHASED purchase, so confirmPurchase can choose between
     * consume and acknowledge.
     */
    private Map <String, String> orderTypeMap = new HashMap <>();

    /**
     * Maps sku id to its fetched details. When a sku is already here, purchase skips the details
     * query.
     */
    private Map <String, SkuDetails> skuDetailsMap = new HashMap <>();

    /**
     * Maps order id to purchase token, which consumePurchase and acknowledgePurchase need.
     */
    private Map <String, String> purchaseTokenMap = new HashMap <>();

    /**
     * The only listener for purchase updates. Its msgType is set just before each
     * launchBillingFlow, so a result is tagged with the kind of purchase that was started last.
     */
    private OnPurchasesUpdatedListener mPurchasesUpdatedListener = new OnPurchasesUpdatedListener();

    /**
     * These match the BillingClient.SkuType strings, so handlePurchase can compare them with the
     * sku types passed around.
     */
    public static final String BILLING_TYPE_INAPP = "inapp";
    public static final String BILLING_TYPE_SUBS = "subs";

    // ISO 8601 period: years, months, weeks, days
    private static final String REGEX = "^P((\\d+)Y)?((\\d+)M)?((\\d+)W)?((\\d+)D)?";

    private GoogleBillingUtil() {
        try {
            // Pending purchases are enabled and every purchase update goes to
            // mPurchasesUpdatedListener. Any exception leaves mBillingClient null.
            mBillingClient = BillingClient.newBuilder(unityActivity).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build();
        }catch (Exception e){

        }
    }

    public static GoogleBillingUtil getInstance() {
        if (null == instance) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    /**
     * Works under the client lock in three cases. If the client is ready, the request runs and
     * then the next queued one runs recursively, so one ready call empties the whole queue at a
     * recursion depth equal to its length. If the client isn't ready and no connection is pending,
     * a connection is started that runs this request. If a connection is already pending, the
     * request is queued.
     */
    private void executeServiceRequest(Runnable runnable) {
        synchronized (mBillingClient) {
            if (runnable != null) {

                if (mBillingClient.isReady()) {
                    runnable.run();
                    if (requestQueue.size() > 0) {
                        executeServiceRequest(requestQueue.poll());
                    }
                } else if (!isConnecting) {
                    isConnecting = true;
                    startServiceConnection(runnable);
                } else {
                    if (!requestQueue.offer(runnable)) {
                        mUnityCallBack.OnMessage(MsgType.ENVIRONMENT_ERROR.ordinal(), -1, "requestQueue offer fail");
                    }
                }
            }
        }
    }

    /**
     * On successful setup, runs the request that triggered the connection. On failure, that
     * request is dropped and Unity gets ENVIRONMENT_ERROR.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    mUnityCallBack.OnMessage(MsgType.ENVIRONMENT_ERROR.ordinal(), -1, "onBillingSetupFinished fail");
                }

                // Cleared before draining the queue. If the flag were still set after a failed
                // setup, the polled request would only be queued again and never run.
                isConnecting = false;
                if (requestQueue.size() > 0) {
                    executeServiceRequest(requestQueue.poll());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The connection is restarted on the next request.
                mUnityCallBack.OnMessage(MsgType.ENVIRONMENT_ERROR.ordinal(), -1, "onBillingServiceDisconnected");
                // A later request will find the client not ready and start a new connection.
                isConnecting = false;
                if (requestQueue.size() > 0) {
                    executeServiceRequest(requestQueue.poll());
                }
            }
        });
    }


    /**
     * Reads the cached purchases of one sku type synchronously and passes a non-empty list to
     * handlePurchase, tagged as an unhandled consumable or subscription. An empty list or a failed
     * response sends nothing to Unity.
     */
    public void queryPurchases(final String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final Purchase.PurchasesResult result = mBillingClient.queryPurchases(skuType);

                if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List <Purchase> purchases = result.getPurchasesList();

                    if (purchases == null || purchases.isEmpty())
                        return;
                    MsgType msgType;
                    // Any type other than inapp is treated as a subscription.
                    if (skuType.equals(BillingClient.SkuType.INAPP))
                        msgType = MsgType.UNHANDLED_CONSUME;
                    else
                        msgType = MsgType.UNHANDLED_SUBSCRIPTION;
                    mUnityCallBack.OnMessage(10, -1, "msgType0 =" + msgType +",skuType =" + skuType);
                    handlePurchase(msgType, skuType, purchases);
                }
            }
        });
    }


    public void queryPurchaseHistoryAsync(final String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List <PurchaseHistoryRecord> lstPurchaseHistoryRecord) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && lstPurchaseHistoryRecord != null) {
                            String strlog = "";
                            for (PurchaseHistoryRecord purchase : lstPurchaseHistoryRecord) {
                                strlog = "ueryPurchaseHistory: id =" + purchase.getSku() + "\n";
                                strlog += ", OriginalJson =" + purchase.getOriginalJson() + "\n";
                                strlog += ", OriginalJson =" + purchase.getPurchaseToken() + "\n";
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Results go to an OnSkuDetailsResponseListener, which caches the details and sends Unity a
     * JSON map of sku to price.
     */
    public void querySkuDetailsAsync(final List <String> skuList, final String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);

                mBillingClient.querySkuDetailsAsync(params.build(), new OnSkuDetailsResponseListener(skuType));

            }
        });
    }

    /**
     * Launches the billing flow for one sku. If details are cached they are used directly.
     * Otherwise they are fetched and cached first, and the flow is launched from a second queued
     * request. In both paths the shared listener's msgType is set right before launch, so it tags
     * the purchase result.
     */
    public void purchase(final String skuId, final String skuType) {
        if (skuDetailsMap.containsKey(skuId)) {
            final SkuDetails skuDetails = skuDetailsMap.get(skuId);
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    MsgType msgType;
                    if (skuType.equals(BillingClient.SkuType.INAPP))
                        msgType = MsgType.PURCHASE_CONSUME;
                    else
                        msgType = MsgType.PURCHASE_SUBSCRIPTION;

                    mPurchasesUpdatedListener.msgType = msgType;

                    final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    mBillingClient.launchBillingFlow(unityActivity, flowParams);
                }
            });
        } else {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    List <String> skus = new ArrayList <>();
                    skus.add(skuId);
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();

                    mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List <SkuDetails> skuDetailsList) {
                            MsgType msgType;
                            if (skuType.equals(BillingClient.SkuType.INAPP))
                                msgType = MsgType.PURCHASE_CONSUME;
                            else
                                msgType = MsgType.PURCHASE_SUBSCRIPTION;

                            // An unknown sku returns an empty list, which is reported under the
                            // purchase msgType with code -1.
                            if (skuDetailsList.isEmpty()) {
                                mUnityCallBack.OnMessage(msgType.ordinal(), -1, "购买的商品不存在");
                            } else {
                                // Only the first entry is used, because one sku was requested.
                                final SkuDetails skuDetails = skuDetailsList.get(0);
                                // Caching the type here lets the purchase listener route the
                                // result through skusTypeMap.
                                skusTypeMap.put(skuDetails.getSku(), skuDetails.getType());
                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);

                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mPurchasesUpdatedListener.msgType = msgType;

                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                        mBillingClient.launchBillingFlow(unityActivity, flowParams);
                                    }
                                };
                                // The launch goes through executeServiceRequest, so it reconnects
                                // first if the client is no longer ready.
                                executeServiceRequest(runnable);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Converts an ISO 8601 period to seconds, counting a year as 365 days and a month as 30. For
     * example, "P1M2W" gives 30 + 14 = 44 days, and 44 × 86400 = 3801600 seconds. The ^ anchor
     * allows at most one match, so the loop body runs at most once. A string without a leading P
     * yields 0. A time part after T is not counted, so "P1DT12H" gives one day. The multiplication
     * happens in int before widening to long, so totals over 24855 days overflow.
     */
    public static long parseDuration(String duration){
        //定义正则表达式：
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(duration);

        int total_days = 0;
        while(m.find()){
            //y
            if( m.group(1) != null ){
                total_days += (Integer.valueOf(m.group(2)) * 365);
            }
            //m
            if( m.group(3) != null ){
                total_days += (Integer.valueOf(m.group(4)) * 30);
            }
            //w
            if( m.group(5) != null ){
                total_days += (Integer.valueOf(m.group(6)) * 7);
            }
            //d
            if( m.group(7) != null ){
                total_days += (Integer.valueOf(m.group(8)) * 1);
            }
        }
        return total_days * 3600 * 24;
    }

    /**
     * Handles a details query for one sku type. On success it caches the type and details of each
     * sku and sends Unity a JSON object of sku to formatted price, under QUERY_CONSUME or
     * QUERY_SUBSCRIPTION. Otherwise it sends the failing response code with "query fail".
     */
    private class OnSkuDetailsResponseListener implements SkuDetailsResponseListener {
        public MsgType msgType;
        public String skuType;

        public OnSkuDetailsResponseListener(String _skuType) {
            skuType = _skuType;
            if (skuType.equals(BillingClient.SkuType.INAPP))
                msgType = MsgType.QUERY_CONSUME;
            else
                msgType = MsgType.QUERY_SUBSCRIPTION;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List <SkuDetails> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                Map <String, String> skuPriceMap = new HashMap <>();
                for (int i = 0; i < list.size(); i++) {
                    SkuDetails skuDetails = list.get(i);
                    String goodId = skuDetails.getSku();
                    skuPriceMap.put(goodId, skuDetails.getPrice());

                    // Records the type the query asked for, not the type read from the details.
                    skusTypeMap.put(goodId, skuType);
                    skuDetailsMap.put(goodId, skuDetails);
                }

                // For example, two skus a and b give {"a":"$0.99","b":"$4.99"}. Key order follows
                // the HashMap.
                JSONObject jsonObject = new JSONObject(skuPriceMap);
                mUnityCallBack.OnMessage(msgType.ordinal(), BillingClient.BillingResponseCode.OK, jsonObject.toString());
            } else {
                mUnityCallBack.OnMessage(msgType.ordinal(), billingResult.getResponseCode(), "query fail");
            }
        }
    }

    // Consumes or acknowledges a locally cached purchase by its order id
    public void confirmPurchase(String orderId) {
        // Only order ids recorded by handlePurchase can be confirmed, and others just print a
        // message. The recorded type chooses consume for inapp and acknowledge for subs. Any other
        // type does nothing.
        if (purchaseTokenMap.containsKey(orderId)) {
            String purchaseToken = purchaseTokenMap.get(orderId);
            String skuType = orderTypeMap.get(orderId);
            if (skuType.equals(BillingClient.SkuType.INAPP))
                consumePurchase(purchaseToken);
            else if (skuType.equals(BillingClient.SkuType.SUBS))
                acknowledgePurchase(purchaseToken);
        } else {
            System.out.println("本地缓存不存在该orderId:" + orderId);
        }
    }

    /**
     * Consuming lets a consumable be bought again. Success is reported to Unity as CONSUME with
     * the token.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .setDeveloperPayload("")
                .build();
        mBillingClient.consumeAsync(consumeParams, new OnConsumeResponseListener());
    }

    /**
     * Subscriptions are acknowledged rather than consumed, and the result goes to
     * OnAcknowledgePurchaseResponseListener.
     */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .setDeveloperPayload("")
                        .build();
        mBillingClient.acknowledgePurchase(params, new OnAcknowledgePurchaseResponseListener());
    }

    /**
     * Processes a batch found by queryPurchases, recording only PURCHASED entries in the order
     * maps. Consumables are sent at once as a single JSON array. Subscriptions first need their
     * details, so a query for the distinct skus is queued and the array is sent from its callback.
     */
    public void handlePurchase(MsgType msgType, String skuType, List <Purchase> purchaseList) {
        mUnityCallBack.OnMessage(10, -1, "handlePurchase s");
        mUnityCallBack.OnMessage(10, -1, "msgType1 =" + msgType);
        if (BILLING_TYPE_INAPP.equals(skuType)) {
            JSONArray returnJsonArray = new JSONArray();
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    orderTypeMap.put(purchase.getOrderId(), skuType);
                    purchaseTokenMap.put(purchase.getOrderId(), purchase.getPurchaseToken());

                    // Each element is the raw JSON string, so Unity receives an array of strings,
                    // not of objects.
                    returnJsonArray.put(purchase.getOriginalJson());
                    mUnityCallBack.OnMessage(10, -1, "inapp ===");
                    mUnityCallBack.OnMessage(10, -1, "msgType2 =" + msgType);
                }
            }
            // Sent even when no entry is PURCHASED, in which case it is the empty array "[]".
            mUnityCallBack.OnMessage(msgType.ordinal(), BillingClient.BillingResponseCode.OK, returnJsonArray.toString());
        } else if (BILLING_TYPE_SUBS.equals(skuType)) {
            mUnityCallBack.OnMessage(10, -1,"sun here");
            final List<String> skuList = new ArrayList<>();
            for (Purchase purchase : purchaseList) {
                mUnityCallBack.OnMessage(10, -1, purchase.getSku() + "  =getPurchaseState=" + purchase.getPurchaseState());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    String skuId = purchase.getSku();
                    orderTypeMap.put(purchase.getOrderId(), skuType);

                    purchaseTokenMap.put(purchase.getOrderId(), purchase.getPurchaseToken());

                    // Deduplicates skus, so each sku is queried once even when it has several
                    // purchases.
                    if (!skuList.contains(skuId)) {
                        mUnityCallBack.OnMessage(10, -1, "skuList.add:"+skuId);
                        skuList.add(skuId);
                    }
                }
            }
            mUnityCallBack.OnMessage(10, -1,"sun size = "+skuList.size());
            // If no subscription is PURCHASED, no query runs and Unity gets no result message for
            // msgType.
            if(skuList.size() > 0){
                mUnityCallBack.OnMessage(10, -1,"sun here2");
                executeServiceRequest(new Runnable() {
                    @Override
                    public void run() {
                        mUnityCallBack.OnMessage(10, -1, "未处理的订阅查询");
                        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
                        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result, List <SkuDetails> skuDetailsList) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        SkuDetails skuDetails = skuDetailsList.get(i);
                                        String goodId = skuDetails.getSku();
                                        skusTypeMap.put(goodId, skuType);
                                        skuDetailsMap.put(goodId, skuDetails);
                                    }
                                    JSONArray returnJsonArray = new JSONArray();
                                    mUnityCallBack.OnMessage(10, -1, "未处理的订阅查询  here");
                                    for (Purchase purchase : purchaseList) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            SkuDetails skuDetails = skuDetailsMap.get(purchase.getSku());
                                            GoogleBillingUtil.parseDuration(skuDetails.getSubscriptionPeriod());

                                            mUnityCallBack.OnMessage(10, -1, "skuDetails.getFreeTrialPeriod =" + skuDetails.getFreeTrialPeriod());
                                            mUnityCallBack.OnMessage(10, -1, "skuDetails.getSubscriptionPeriod =" + skuDetails.getSubscriptionPeriod());
                                            mUnityCallBack.OnMessage(10, -1, "period =" + 180000L);

                                            // The expiry sent to Unity is the purchase time plus a
                                            // constant 180000 ms. For example, a purchase time of
                                            // 1000000 gives 1180000.
                                            long expires_date_ms = purchase.getPurchaseTime() + 180000L;
                                            String orderJson = purchase.getOriginalJson();

                                            JSONObject jsonObject = null;
                                            try {
                                                jsonObject = new JSONObject(orderJson);
                                                jsonObject.put("expires_date_ms", expires_date_ms);
                                                returnJsonArray.put(jsonObject);
                                            } catch (Exception e) {
                                                mUnityCallBack.OnMessage(10, -1, "JSONObject error:" + e.getMessage());
                                            }
                                        }
                                    }
                                    // Uses the msgType that was passed into handlePurchase, which
                                    // the callback captured.
                                    mUnityCallBack.OnMessage(msgType.ordinal(), BillingClient.BillingResponseCode.OK, returnJsonArray.toString());
                                    mUnityCallBack.OnMessage(10, -1, "未处理的订阅查询  ok");
                                } else {
                                    mUnityCallBack.OnMessage(msgType.ordinal(), result.getResponseCode(), "unhandled query fail");
                                }
                            }
                        });
                    }
                });
            }
        }
        mUnityCallBack.OnMessage(10, -1,"handlePurchase e");
    }

    /**
     * Handles one purchase from the purchase listener, ignoring any state other than PURCHASED
     * without sending a message. Consumables are sent as their original JSON. Subscriptions are
     * sent only when not yet acknowledged and when their details are cached, with expires_date_ms
     * added as in the batch path. A null skuType matches neither branch, so the purchase is
     * recorded but not reported.
     */
    public void handlePurchase(MsgType msgType, String skuType, Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            orderTypeMap.put(purchase.getOrderId(), skuType);

            purchaseTokenMap.put(purchase.getOrderId(), purchase.getPurchaseToken());

            if (BILLING_TYPE_INAPP.equals(skuType)) {
                mUnityCallBack.OnMessage(msgType.ordinal(), BillingClient.BillingResponseCode.OK, purchase.getOriginalJson());
            } else if (BILLING_TYPE_SUBS.equals(skuType) && !purchase.isAcknowledged()) {
                if (skuDetailsMap.containsKey(purchase.getSku())) {
                    SkuDetails skuDetails = skuDetailsMap.get(purchase.getSku());
                    GoogleBillingUtil.parseDuration(skuDetails.getSubscriptionPeriod());

                    long expires_date_ms = purchase.getPurchaseTime() + 180000L;
                    String orderJson = purchase.getOriginalJson();
                    try {
                        JSONObject jsonObject = new JSONObject(orderJson);
                        jsonObject.put("expires_date_ms", expires_date_ms);
                        mUnityCallBack.OnMessage(msgType.ordinal(), BillingClient.BillingResponseCode.OK, jsonObject.toString());
                    } catch (Exception e) {
                        System.out.println("can not get skuDetails e");
                    }
                } else
                    System.out.println("can not get skuDetails");
            }
        }
    }


    /**
     * Receives the result of every billing flow. Each purchase's type comes from skusTypeMap, so
     * it is known only for skus whose details were fetched in this session. Any non-OK result,
     * including a user cancel, is reported with code -1 and the debug message.
     */
    private class OnPurchasesUpdatedListener implements PurchasesUpdatedListener {

        public MsgType msgType;

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List <Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    String skuId = purchase.getSku();
                    String skuType = skusTypeMap.get(skuId);

                    handlePurchase(msgType, skuType, purchase);
                }
            } else {
                mUnityCallBack.OnMessage(msgType.ordinal(), -1, "purchase fail :" + billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Only successful consumes are reported. A failure sends nothing to Unity.
     */
    private class OnConsumeResponseListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mUnityCallBack.OnMessage(MsgType.CONSUME.ordinal(), BillingClient.BillingResponseCode.OK, purchaseToken);
            }
        }
    }

    private class OnAcknowledgePurchaseResponseListener implements AcknowledgePurchaseResponseListener {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    }

}
