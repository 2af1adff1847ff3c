/*
 * Receipt data for an ordinary sale order, adding the customer name shown in the buyer line.
 */
package com.elnora.yxc.print;

/**
 * 普通订单小票
 */
public class SaleOrderReceipts extends Receipts {
    public String customerName;
}
