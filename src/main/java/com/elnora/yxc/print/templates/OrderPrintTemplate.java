package com.elnora.yxc.print.templates;

import com.ckr.network.entity.OrderPrintVo;

public class OrderPrintTemplate {
    public enum PrintPaperSize {
        PAGE_SIZE_58, PAGE_SIZE_80
    }

    public OrderPrintTemplate(OrderPrintVo orderPrintVo, PrintPaperSize size) {
    }

    public byte[] getPrintBytes() {
        return new byte[0];
    }
}
