/*
 * These Robolectric tests cover receipt printing over Bluetooth through the HybridPlugin bridge of
 * a WebActivity. Robolectric's shadow adapter, a shadow device and its shadow socket act as the
 * printer. setUp starts the backend, stores a login, opens the page, grants BLUETOOTH_CONNECT and
 * clears the static PrintEquipmentSetActivity.mBluetoothDeviceVo, where the chosen printer is
 * kept. One test walks the path from having no printer to choosing one. The other sets a printer
 * directly and uses printed() to read back what each print call sent, comparing text.
 */
package com.elnora.yxc;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnora.yxc.print.BluePrintConnectActivity;
import com.elnora.yxc.print.PrintEquipmentSetActivity;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;

import static com.elnora.yxc.TestHelper.bridge;
import static com.elnora.yxc.TestHelper.click;
import static com.elnora.yxc.TestHelper.loginAs;
import static com.elnora.yxc.TestHelper.openPage;
import static com.elnora.yxc.TestHelper.started;
import static com.elnora.yxc.TestHelper.string;
import static com.elnora.yxc.TestHelper.toast;
import static com.elnora.yxc.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printing receipts over Bluetooth, with Robolectric's adapter, bonded device and socket as the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    /**
     * One order line of the JSON the print calls take. It has no braces because it is spliced into
     * larger objects.
     */
    private static final String ITEMS = "\"orderDetails\":[{\"goodsName\":\"东北大米 10kg\",\"quantity\":2,\"price\":\"59.00\",\"amount\":\"118.00\"}]";
    private WebActivity web;
    private HybridPlugin bridge;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // The login below is a real request to the backend, so the backend must be running first.
        TestHelper.backend();
        loginAs("zhangsan", "123456");
        web = openPage(WebActivity.class, "https://suite.corp-app.example/client/pages/order/index");
        bridge = bridge(web);
        // Robolectric's default adapter; the tests toggle its enabled state to choose between the
        // tips dialog and actual printing.
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
    }

    /**
     * What the printer received for one print, as GBK text; the shadow's one socket is then renewed.
     */
    private String printed() throws Exception {
        // Printing runs off the main thread and sets bridge.socket once it connects, so nothing
        // can be read before that.
        waitFor(() -> bridge.socket != null);
        InputStream sink = shadowOf(bridge.socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // closed is sampled before draining, so bytes written just before the socket closed are
        // still collected in the same pass. The wait ends only when the socket is closed and at
        // least one byte arrived.
        waitFor(() -> {
            boolean closed = !bridge.socket.isConnected();
            try {
                while (sink.available() > 0) {
                    received.write(sink.read());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return closed && received.size() > 0;
        });
        // Clearing the field makes the next printed() wait for the next print's socket rather than
        // reading this closed one.
        bridge.socket = null;
        ShadowBluetoothDevice.reset();
        // The prints are decoded as GBK so that the Chinese text in the assertions can be matched.
        return received.toString("GBK");
    }

    @Test
    public void withoutPrinterTheTipsLeadToChoosingOne() {
        // With Bluetooth off, printSaleOrder still returns true but shows the attention dialog
        // instead of printing. Its positive button starts BluePrintConnectActivity.
        shadowOf(adapter).setEnabled(false);
        assertTrue(bridge.printSaleOrder("{" + ITEMS + "}"));
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.print_attention_text), shadowOf(tips).getMessage().toString());
        click(tips.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent connect = started(web);
        assertEquals(BluePrintConnectActivity.class.getName(), connect.getComponent().getClassName());
        // openBluetoothSetting leads to that same connect screen.
        bridge.openBluetoothSetting();
        assertEquals(connect.getComponent(), started(web).getComponent());
        shadowOf(adapter).setEnabled(true);
        // Once the adapter is enabled, bluetoothPrint returns true and the latest dialog is no
        // longer the earlier tips dialog.
        assertTrue(bridge.bluetoothPrint("{" + ITEMS + "}"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != tips);

        shadowOf(adapter).setEnabled(false);
        // The connect screen, opened with Bluetooth off, asks for it to be enabled through an
        // activity-for-result request.
        BluePrintConnectActivity connecting = Robolectric.buildActivity(BluePrintConnectActivity.class, connect).setup().get();
        ShadowActivity.IntentForResult enable = shadowOf(connecting).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        // A RESULT_OK answer makes it start PrintEquipmentSetActivity, which lists the bonded
        // devices set just below.
        shadowOf(connecting).receiveResult(enable.intent, BluePrintConnectActivity.RESULT_OK, null);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("小票打印机");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        PrintEquipmentSetActivity choose = Robolectric.buildActivity(PrintEquipmentSetActivity.class, started(connecting)).setup().get();
        // The device list is the first child of the content root.
        ListView devices = (ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, devices.getCount());
        // Tapping row 0 stores that device in the static mBluetoothDeviceVo and closes the
        // chooser.
        devices.performItemClick(null, 0, 0);
        assertEquals("00:11:22:33:44:55", PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void ticketsReachThePrinter() throws Exception {
        shadowOf(adapter).setEnabled(true);
        // Setting the static chosen printer directly skips the connect and choose screens.
        PrintEquipmentSetActivity.mBluetoothDeviceVo = new PrintEquipmentSetActivity.BluetoothDeviceVo(
                ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        bridge.printSaleOrder("{\"storeName\":\"云采便利店\",\"orderNo\":\"S001\",\"customerName\":\"王五\"," + ITEMS + "}");
        String sale = printed();
        // The sale print holds each input field plus a fixed closing line of its own.
        for (String text : new String[]{"云采便利店", "S001", "王五", "东北大米 10kg", "118.00", "感谢惠顾，欢迎再次光临"}) {
            assertTrue(text, sale.contains(text));
        }
        bridge.bluetoothPrint("{\"memberName\":\"赵六\"," + ITEMS + "}");
        String member = printed();
        // The member print carries the member name, the items and a fixed service-phone line that
        // is not in the input.
        assertTrue(member.contains("赵六") && member.contains("东北大米 10kg") && member.contains("客服电话 400-800-8000"));

        String order = "\"title\":\"出库单\",\"middleList\":[{\"columns\":[\"商品\",\"数量\"],\"rows\":[[\"东北大米 10kg\",\"2\"]]}]}";
        bridge.printTicket("{\"pageSize\":\"PAGE_SIZE_80\"," + order);
        String wide = printed();
        bridge.printTicket("{\"pageSize\":\"PAGE_SIZE_58\"," + order);
        String narrow = printed();
        // This builds a run of 33 dashes. The PAGE_SIZE_80 ticket contains one, but the
        // PAGE_SIZE_58 ticket does not, showing that pageSize changes the width of its rule lines.
        String dashes = new String(new char[33]).replace('\0', '-');
        assertTrue(wide.contains("出库单") && wide.contains("东北大米 10kg") && wide.contains(dashes));
        assertTrue(narrow.contains("东北大米 10kg") && !narrow.contains(dashes));
        // Unparsable input makes printTicket return false and toast the generic parameter-error
        // string.
        assertFalse(bridge.printTicket("not json"));
        assertEquals(string(R.string.common_exception_error_params), toast());
    }
}
