/*
 * Message kinds sent to Unity as ordinals, so reordering the constants changes the numbers.
 */
package com.telrotra.shooting;

public enum MsgType {

    //订阅和未消耗掉的查询
    UNHANDLED_CONSUME,
    UNHANDLED_SUBSCRIPTION,
    //查询商品信息
    QUERY_CONSUME,
    QUERY_SUBSCRIPTION,
    //购买
    PURCHASE_CONSUME,
    PURCHASE_SUBSCRIPTION,
    //消耗掉
    CONSUME,
    //环境错误
    ENVIRONMENT_ERROR,
}
