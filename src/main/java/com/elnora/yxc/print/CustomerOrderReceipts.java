package com.elnora.yxc.print;

import com.ckr.network.entity.PrintSetting;
import java.util.List;

public class CustomerOrderReceipts {
    public List<OrderDetail> orderDetails;
    public List<PrintSetting> footer;

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public void setFooter(List<PrintSetting> footer) {
        this.footer = footer;
    }

    public static class OrderDetail {
    }
}
