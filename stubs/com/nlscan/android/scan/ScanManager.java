// Stand-in for the Newland device's SDK, which no registry here serves: one shared scanner holding its current settings.
package com.nlscan.android.scan;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    private static final ScanManager instance = new ScanManager();
    private final Map<String, String> settings = new HashMap<>();

    public static ScanManager getInstance() {
        return instance;
    }

    public Map<String, String> getScanSettings() {
        return settings;
    }
}
