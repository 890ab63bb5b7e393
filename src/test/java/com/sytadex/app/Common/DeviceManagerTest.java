/*
 * Robolectric tests of the DeviceManager singleton. Before each test the singleton is rebuilt
 * against that test's Application. Each test then does one of three things: it sends scanner
 * broadcasts and checks what the scan listener receives; it calls manager methods and reads the
 * broadcasts the shadow application recorded, in call order; or it fills the shared ScanManager
 * settings map and checks the JSON that is read back.
 */
package com.sytadex.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nlscan.android.scan.ScanManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private Application app;
    private DeviceManager manager;

    @Before
    public void makeManagerForThisApp() throws Exception {
        // the singleton outlives Robolectric's per-test Application; let it be made anew with this test's one
        Field instance = DeviceManager.class.getDeclaredField("uniqueInstance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; getInstance below then creates a
        // fresh instance.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        manager = DeviceManager.getInstance();
    }

    /**
     * Holds every intent sent through this Application in send order, so tests index it by call
     * order.
     */
    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void okScanResultsReachListenerAsCodes() throws Exception {
        List<Object> results = new ArrayList<>();
        // Only the first listener argument, the JSON string, is kept.
        manager.setScanListener(args -> results.add(args[0]));
        // Each barcode travels both as a string extra and as its GBK-encoded bytes.
        Intent scan = new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_STATE", "ok")
                .putExtra("SCAN_BARCODE1", "条码一")
                .putExtra("scan_result_one_bytes", "条码一".getBytes("GBK"))
                .putExtra("SCAN_BARCODE2", "条码二")
                .putExtra("scan_result_two_bytes", "条码二".getBytes("GBK"));
        app.sendBroadcast(scan);
        // Same extras with state fail; the expected results show this broadcast adds nothing.
        app.sendBroadcast(new Intent(scan).putExtra("SCAN_STATE", "fail"));
        // Receivers run on the main looper, which must be drained before results are read.
        shadowOf(Looper.getMainLooper()).idle();

        // One ok broadcast with two barcodes yields two listener calls in barcode order, each a
        // JSON object with the barcode under code.
        assertEquals(List.of("{\"code\":\"条码一\"}", "{\"code\":\"条码二\"}"), results);
    }

    @Test
    public void scanTriggerBroadcastsStartAndStop() {
        manager.startScan();
        manager.startScan(3000);
        manager.stopScan();

        assertEquals("nlscan.action.SCANNER_TRIG", sent().get(0).getAction());
        assertEquals("nlscan.action.SCANNER_TRIG", sent().get(1).getAction());
        // The timed start uses the same action as the plain one and adds the timeout, 3000 here,
        // as SCAN_TIMEOUT.
        assertEquals(3000, sent().get(1).getIntExtra("SCAN_TIMEOUT", 0));
        assertEquals("nlscan.action.STOP_SCAN", sent().get(2).getAction());
    }

    @Test
    public void deviceControlsBroadcastTheirState() {
        manager.setBackHome(true);
        manager.setSwitchState(false);
        manager.setTime(1234L);

        assertEquals("nlscan.action.HOMEKEY_SWITCH_STATE", sent().get(0).getAction());
        assertTrue(sent().get(0).getBooleanExtra("ENABLE", false));
        assertEquals("nlscan.action.STATUSBAR_SWITCH_STATE", sent().get(1).getAction());
        // The default here is true, so reading false proves the extra was really sent as false.
        assertEquals(false, sent().get(1).getBooleanExtra("ENABLE", true));
        assertEquals("nlscan.action.SET_TIME", sent().get(2).getAction());
        // The time goes out as a string extra, so 1234L arrives as "1234".
        assertEquals("1234", sent().get(2).getStringExtra("TIME_MS"));
    }

    @Test
    public void configurationSettersBroadcastTheirExtra() {
        manager.setScanPower(1);
        manager.setScanPrefix("P-");
        manager.setRecoverable(true);
        manager.restore();

        // All four configuration calls share one action and differ only in their extra.
        for (Intent intent : sent()) {
            assertEquals("ACTION_BAR_SCANCFG", intent.getAction());
        }
        assertEquals(1, sent().get(0).getIntExtra("EXTRA_SCAN_POWER", 0));
        assertEquals("P-", sent().get(1).getStringExtra("SCAN_PREFIX"));
        assertTrue(sent().get(2).getBooleanExtra("OUTPUT_RECOVERABLE", false));
        assertTrue(sent().get(3).getBooleanExtra("EXTRA_SCAN_SETTINGS_RESTORE", false));
    }

    @Test
    public void settingsReadAsJson() throws Exception {
        // This map is the live shared settings that DeviceManager reads. It outlives the test,
        // which is why it is cleared at the start and at the end.
        Map<String, String> settings = ScanManager.getInstance().getScanSettings();
        settings.clear();
        // With no settings, both the static full read and a lookup of a missing key give an empty
        // object.
        assertEquals("{}", DeviceManager.getParm());
        assertEquals("{}", manager.getParmByKey("SCAN_TIMEOUT"));

        settings.put("SCAN_TIMEOUT", "3000");
        settings.put("EXTRA_SCAN_POWER", "1");
        JSONObject all = new JSONObject(DeviceManager.getParm());
        assertEquals(2, all.length());
        assertEquals("1", all.getString("EXTRA_SCAN_POWER"));
        // A keyed read returns only that entry, and the value stays the string "3000".
        assertEquals("{\"SCAN_TIMEOUT\":\"3000\"}", manager.getParmByKey("SCAN_TIMEOUT"));
        settings.clear();
    }

    @Test
    public void screenHeightIsDisplayHeightInPixels() {
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // The height is the display metric in pixels, wrapped as a one-field JSON number.
        assertEquals("{\"height\":" + height + "}", manager.getScreenHeight());
    }
}
