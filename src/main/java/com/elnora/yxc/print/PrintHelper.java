/*
 * Builds a 58 mm receipt from order data and writes it to a printer stream. The two public methods
 * differ only in the buyer line, customer name for sale orders and member name plus phone for
 * member orders; both go through print(), which lays the receipt out as an OrderPrintVo, renders
 * it with OrderPrintTemplate, then writes and flushes the bytes. On a write failure the listener
 * is told first, then an UncheckedIOException goes to the caller.
 */
package com.elnora.yxc.print;

import com.ckr.network.entity.OrderPrintVo;
import com.ckr.network.entity.PrintSetting;
import com.elnora.yxc.print.templates.OrderPrintTemplate;
import com.elnora.yxc.web.interaction.HybridPlugin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 58 mm 小票打印，写入打印机的输出流；写入失败时通知 listener，并抛出异常使打印以失败结束
 */
public class PrintHelper {

    public static void printSaleOrderTicket58(SaleOrderReceipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
        // A null name prints as the text null, since it is joined by string concatenation.
        print(receipts, "客户：" + receipts.customerName, out, listener);
    }

    public static void printCustomerOrderTicket58(CustomerOrderReceipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
        print(receipts, "会员：" + receipts.memberName + " " + receipts.memberPhone, out, listener);
    }

    private static void print(Receipts receipts, String buyer, OutputStream out, HybridPlugin.OnPrintListener listener) {
        OrderPrintVo ticket = new OrderPrintVo();
        ticket.title = receipts.storeName;
        // Header lines print in this order: order number, time, then the buyer line.
        ticket.topList = Arrays.asList("单号：" + receipts.orderNo, "时间：" + receipts.orderTime, buyer);
        OrderPrintVo.TableType table = new OrderPrintVo.TableType();
        table.columns = Arrays.asList("商品", "数量", "单价", "金额");
        table.rows = new ArrayList<>();
        if (receipts.getOrderDetails() != null) {
            for (Receipts.OrderDetail detail : receipts.getOrderDetails()) {
                // Cells follow the column order product, quantity, unit price, amount; values are
                // printed as given, with no number formatting.
                table.rows.add(Arrays.asList(detail.goodsName, detail.quantity, detail.price, detail.amount));
            }
        }
        ticket.middleList = Collections.singletonList(table);
        // Copied into an ArrayList because footer lines are appended below, and the singleton list
        // itself cannot grow.
        ticket.bottomList = new ArrayList<>(Collections.singletonList("合计：" + receipts.totalAmount));
        if (receipts.getFooter() != null) {
            for (PrintSetting setting : receipts.getFooter()) {
                // Disabled settings are skipped, so the footer shows only enabled values, in their
                // list order.
                if (setting.enable) {
                    ticket.bottomList.add(setting.value);
                }
            }
        }
        try {
            out.write(new OrderPrintTemplate(ticket, OrderPrintTemplate.PrintPaperSize.PAGE_SIZE_58).getPrintBytes());
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onPrintError();
            // Rethrown unchecked so the call ends in failure without callers having to declare
            // IOException.
            throw new UncheckedIOException(e);
        }
    }
}
