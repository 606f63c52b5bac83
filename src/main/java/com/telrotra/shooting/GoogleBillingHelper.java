/*
 * Static entry points for Unity that forward to the GoogleBillingUtil singleton. Init must run
 * first, because it stores the callback and the current activity in GoogleBillingUtil's static
 * fields. Both Query overloads turn a JSON array of product IDs into a list before the
 * asynchronous lookup.
 */
package com.telrotra.shooting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GoogleBillingHelper {

	public static void Init(UnityCallBack callback) {
		GoogleBillingUtil.mUnityCallBack = callback;

		GoogleBillingUtil.unityActivity = MainActivity.GetActivity();
	}

	/**
	 * For input ["gem_10","gem_50"], the list becomes [gem_10, gem_50] and is queried as type
	 * "inapp". A parse error is reported through the callback, while a failure reading an element
	 * returns with no report.
	 */
	public static void Query(String productIds) {
		JSONArray jsonArray = null;

		try {
			jsonArray = new JSONArray(productIds);
		} catch (Exception e) {
			GoogleBillingUtil.mUnityCallBack.OnMessage(MsgType.ENVIRONMENT_ERROR.ordinal(), -1, "JSONArray:"+e.getMessage());
			return ;
		}


		List<String> skuList = null;

		try {
			skuList = new ArrayList<String>();

			for(int i=0;i<jsonArray.length();i++) {
				skuList.add(jsonArray.getString(i));
			}

		} catch (Exception e) {
			return ;
		}


		GoogleBillingUtil.getInstance().querySkuDetailsAsync(skuList, "inapp");
	}

	/**
	 * Works like the overload above but uses the caller's product type, and sends both kinds of
	 * error only to standard output.
	 */
	public static void Query(String productIds, String SKU_TYPE) {
		JSONArray jsonArray = null;

		try {
			jsonArray = new JSONArray(productIds);
		} catch (Exception e) {
			System.out.println("JSONArray:"+e.getMessage());
			return ;
		}


		List<String> skuList = null;

		try {
			skuList = new ArrayList<String>();

			for(int i=0;i<jsonArray.length();i++) {
				skuList.add(jsonArray.getString(i));
			}

		} catch (Exception e) {
			System.out.println("jsonArray.getString:"+e.getMessage());
			return ;
		}


		GoogleBillingUtil.getInstance().querySkuDetailsAsync(skuList, SKU_TYPE);
	}

	public static void Purchase(String skuId, String SKU_TYPE) {
		GoogleBillingUtil.getInstance().purchase(skuId, SKU_TYPE);
	}

	/**
	 * Hands the product type to queryPurchases; any results come back through GoogleBillingUtil,
	 * not as a return value.
	 */
	public static void CheckUnhandledPurchase(String SKU_TYPE) {
		GoogleBillingUtil.getInstance().queryPurchases(SKU_TYPE);
	}

	public static void ConsumePurchase(String orderId) {
		GoogleBillingUtil.getInstance().confirmPurchase(orderId);
	}
}
