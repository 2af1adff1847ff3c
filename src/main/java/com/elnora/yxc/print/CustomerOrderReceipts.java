/*
 * Receipt data for a member order, adding the member's name and phone shown in the buyer line.
 */
package com.elnora.yxc.print;

/**
 * 会员订单小票
 */
public class CustomerOrderReceipts extends Receipts {
    public String memberName;
    public String memberPhone;
}
