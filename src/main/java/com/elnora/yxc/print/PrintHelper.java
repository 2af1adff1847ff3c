package com.elnora.yxc.print;

import com.elnora.yxc.web.interaction.HybridPlugin;
import java.io.OutputStream;

public class PrintHelper {
    public static void printSaleOrderTicket58(SaleOrderReceipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
    }

    public static void printCustomerOrderTicket58(CustomerOrderReceipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
    }
}
