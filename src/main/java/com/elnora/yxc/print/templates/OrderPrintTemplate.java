/*
 * Turns an OrderPrintVo into ESC/POS bytes. getPrintBytes resets the buffer, emits the initialize
 * command, an optional title, the top lines and a dashed rule, then each table with its header,
 * rows and another rule, then the bottom lines and a final paper feed. Widths are measured in GBK
 * bytes, so a Chinese character takes two columns and an ASCII character one, matching the
 * half-width character counts of the paper sizes. The same instance can be rendered again, since
 * the buffer is reset on each call.
 */
package com.elnora.yxc.print.templates;

import com.ckr.network.entity.OrderPrintVo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

/**
 * 订单小票的 ESC/POS 指令（GBK 编码）：标题居中放大，表格按纸宽排列，首列放不下时单独占一行
 */
public class OrderPrintTemplate {
    private static final Charset GBK = Charset.forName("GBK");
    private final OrderPrintVo mOrder;
    private final int mWidth;
    /**
     * Reused across calls; getPrintBytes returns a copy of its content.
     */
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

    /**
     * 纸宽，以每行可打印的半角字符数计
     */
    public enum PrintPaperSize {
        /**
         * Characters per line: 32 for 58 mm paper, 48 for 80 mm.
         */
        PAGE_SIZE_58(32), PAGE_SIZE_80(48);

        private final int chars;

        PrintPaperSize(int chars) {
            this.chars = chars;
        }
    }

    public OrderPrintTemplate(OrderPrintVo order, PrintPaperSize paperSize) {
        mOrder = order;
        mWidth = paperSize.chars;
    }

    public byte[] getPrintBytes() {
        mBytes.reset();
        command(0x1B, 0x40);
        if (mOrder.title != null) {
            // Switches to centered, enlarged text for the title only; the command after it
            // restores left alignment and normal size so later lines are unaffected.
            command(0x1B, 0x61, 1, 0x1D, 0x21, 0x11);
            line(mOrder.title);
            command(0x1B, 0x61, 0, 0x1D, 0x21, 0);
        }
        lines(mOrder.topList);
        // A rule of dashes exactly one line wide, for example 32 dashes on 58 mm paper.
        line(spaces(mWidth).replace(' ', '-'));
        for (OrderPrintVo.TableType table : orEmpty(mOrder.getMiddleList())) {
            int[] widths = columnWidths(table);
            row(table.columns, widths);
            for (List<String> row : orEmpty(table.rows)) {
                row(row, widths);
            }
            line(spaces(mWidth).replace(' ', '-'));
        }
        lines(mOrder.bottomList);
        // Feeds four lines after the last text.
        command(0x1B, 0x64, 4);
        return mBytes.toByteArray();
    }

    /**
     * 除首列外各列取最宽内容加一个空格，首列用剩下的宽度
     */
    private int[] columnWidths(OrderPrintVo.TableType table) {
        // The header row sets the column count, and each data row is read at the same indexes.
        int[] widths = new int[table.columns.size()];
        widths[0] = mWidth;
        for (int i = 1; i < widths.length; i++) {
            // Example on 58 mm with header 商品 数量 单价 金额: each header is 4 GBK bytes, so a column
            // starts at 5; an amount like 128.00 (6 bytes) widens its column to 7, and if no other
            // cell is wider than its header the first column gets 32 - 5 - 5 - 7 = 15.
            widths[i] = width(table.columns.get(i)) + 1;
            for (List<String> row : orEmpty(table.rows)) {
                widths[i] = Math.max(widths[i], width(row.get(i)) + 1);
            }
            // The first column can drop to zero or below when the other columns are wide; row()
            // then gives every first cell its own line.
            widths[0] -= widths[i];
        }
        return widths;
    }

    private void row(List<String> cells, int[] widths) {
        String first = cells.get(0) == null ? "" : cells.get(0);
        // A first cell too wide for its column, say a 20-byte name against width 15, is printed
        // alone on one line, and the row continues with an empty first column so the other columns
        // stay aligned.
        if (width(first) > widths[0]) {
            line(first);
            first = "";
        }
        StringBuilder text = new StringBuilder(first).append(spaces(widths[0] - width(first)));
        for (int i = 1; i < widths.length; i++) {
            String cell = cells.get(i) == null ? "" : cells.get(i);
            // Columns after the first are right-aligned, with padding before the text, and the
            // extra 1 from columnWidths leaves at least one space between columns.
            text.append(spaces(widths[i] - width(cell))).append(cell);
        }
        line(text.toString());
    }

    private void lines(List<String> lines) {
        for (String line : orEmpty(lines)) {
            line(line);
        }
    }

    private void line(String text) {
        byte[] bytes = text.getBytes(GBK);
        mBytes.write(bytes, 0, bytes.length);
        mBytes.write('\n');
    }

    private void command(int... bytes) {
        for (int b : bytes) {
            mBytes.write(b);
        }
    }

    private static int width(String text) {
        return text == null ? 0 : text.getBytes(GBK).length;
    }

    private static String spaces(int count) {
        // Negative counts give an empty string instead of throwing.
        return new String(new char[Math.max(0, count)]).replace('\0', ' ');
    }

    private static <T> List<T> orEmpty(List<T> list) {
        // Lets null lists in the order print nothing instead of throwing.
        return list == null ? Collections.<T>emptyList() : list;
    }
}
