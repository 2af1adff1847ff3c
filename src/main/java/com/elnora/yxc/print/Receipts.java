/*
 * JSON-bound receipt data shared by the sale and member receipts: store name, order number and
 * time, total, item lines and footer settings. Unknown properties are ignored here and in
 * OrderDetail. The details and footer lists stay null when absent from the JSON, which PrintHelper
 * checks before looping.
 */
package com.elnora.yxc.print;

import com.ckr.network.entity.PrintSetting;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 小票：门店、单号、时间、商品明细、合计，页脚来自打印设置
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipts {
    public String storeName;
    public String orderNo;
    public String orderTime;
    /**
     * Kept as text and printed exactly as received.
     */
    public String totalAmount;
    private List<OrderDetail> orderDetails;
    private List<PrintSetting> footer;

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public List<PrintSetting> getFooter() {
        return footer;
    }

    public void setFooter(List<PrintSetting> footer) {
        this.footer = footer;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderDetail {
        /**
         * All item fields are strings and are printed as received.
         */
        public String goodsName;
        public String quantity;
        public String price;
        public String amount;
    }
}
