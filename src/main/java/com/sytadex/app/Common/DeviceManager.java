/*
 * Wraps a barcode scanner service that is driven entirely through broadcasts, as a lazily built
 * singleton. The constructor registers a receiver for scan results on the Application context. The
 * receiver sends each decoded barcode to the React Native Callback set by setScanListener, as a
 * JSON string such as {"code":...}. Commands such as trigger, stop, the home key and status bar
 * switches and the clock go out under their own actions. Each configuration setter sends one
 * ACTION_BAR_SCANCFG broadcast carrying a single extra. getParm and getParmByKey turn the
 * ScanManager settings map into JSON. ApplicationUtil.init must have run before the first
 * getInstance.
 */
package com.sytadex.app.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.nlscan.android.scan.ScanManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    /**
     * Declared volatile so the unlocked read in getInstance sees a fully constructed instance from
     * any thread.
     */
    private static volatile DeviceManager uniqueInstance;
    final private String tag = "DeviceManager";

    /**
     * Decodes result broadcasts and forwards each barcode to scanListener; it is registered once,
     * in the constructor.
     */
    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the result action is handled; any other action is ignored.
            if ("nlscan.action.SCANNER_RESULT".equals(intent.getAction())) {
                String barcodeStr1 = intent.getStringExtra("SCAN_BARCODE1");
                String barcodeStr2 = intent.getStringExtra("SCAN_BARCODE2");
                byte[] bt1 = intent.getByteArrayExtra("scan_result_one_bytes");
                byte[] bt2 = intent.getByteArrayExtra("scan_result_two_bytes");
                String status = intent.getStringExtra("SCAN_STATE");

                try {
                    // Only a status of exactly "ok" is decoded; any other value, including a
                    // missing extra (null), just logs and sends nothing.
                    if ("ok".equals(status)) {
                        // The string extra only gates the slot; the text sent is rebuilt from the
                        // raw bytes with the GBK charset, so a slot with text but no bytes, or
                        // bytes but empty text, is skipped.
                        if (!TextUtils.isEmpty(barcodeStr1) && bt1 != null) {
                            String s1 = new String(bt1, "GBK");
                            // With no listener set, a successful scan is dropped without notice.
                            if (scanListener != null) {
                                JSONObject responseObj = new JSONObject();
                                // The listener receives a JSON string such as {"code":"12345"}.
                                responseObj.put("code", s1);
                                scanListener.invoke(responseObj.toString());
                            }
                        }
                        // The second slot is handled the same way; when both are filled the
                        // listener is called twice, first slot first.
                        if (!TextUtils.isEmpty(barcodeStr2) && bt2 != null) {
                            String s2 = new String(bt2, "GBK");
                            if (scanListener != null) {
                                JSONObject responseObj = new JSONObject();
                                responseObj.put("code", s2);
                                scanListener.invoke(responseObj.toString());
                            }
                        }

                    } else {
                        Log.d(tag, "scan error");
                    }
                } catch (Exception e) {
                    Log.d(tag, "broadcast error" + e.getMessage());
                }
            }
        }
    };

    /**
     * Static, so getParm can create it without a DeviceManager instance; both the constructor and
     * getParm assign it.
     */
    private static ScanManager mScanMgr;
    private Context mContext;
    /**
     * Holds one listener at a time; setScanListener replaces it, and null stops delivery.
     */
    private Callback scanListener;

    /**
     * Requires ApplicationUtil.init to have run, since getApp throws otherwise.
     */
    private DeviceManager() {
        mScanMgr = ScanManager.getInstance();
        mContext = ApplicationUtil.getApp();
        // Registered on the Application context, so results arrive whichever activity is showing.
        mContext.registerReceiver(mResultReceiver, new IntentFilter(
                "nlscan.action.SCANNER_RESULT"));
    }

    public static DeviceManager getInstance() {
        // Double-checked locking: the outer check keeps later calls lock-free, and the inner check
        // stops two threads that both saw null from building two instances and registering the
        // receiver twice.
        if (uniqueInstance == null) {
            synchronized (DeviceManager.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new DeviceManager();
                }
            }
        }
        return uniqueInstance;
    }

    public void setScanListener(Callback listener) {
        this.scanListener = listener;
    }

    /**
     * @return 获取sdk版本
     */
    private String getVersionSDK() {
        // Returns {"version":n} with the platform API level; on a JSON error it logs and returns
        // "{}".
        JSONObject json = new JSONObject();
        try {
            json.put("version", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            Log.e(tag, "getVersionSDK error" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * @return 获取型号
     */
    private static String getModel() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
        } catch (JSONException e) {
            Log.e("xk错误：", "getModel error" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * @return 获取屏幕宽度
     */
    private String getScreenWidth() {
        JSONObject json = new JSONObject();
        try {
            // Width in pixels from the Application's display metrics, for example {"width":1080};
            // a JSON error yields "{}".
            json.put("width", mContext.getResources().getDisplayMetrics().widthPixels);
        } catch (JSONException e) {
            Log.e(tag, "getScreenWidth error" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * @return 获取屏幕高度
     */
    public String getScreenHeight() {
        JSONObject json = new JSONObject();
        try {
            // Height is read the same way, for example {"height":1920}.
            json.put("height", mContext.getResources().getDisplayMetrics().heightPixels);
        } catch (JSONException e) {
            Log.e(tag, "getScreenHeight error" + e.getMessage());
        }
        return json.toString();
    }

    public void startScan() {
        // Sends the trigger action with no extras.
        Intent startScan = new Intent("nlscan.action.SCANNER_TRIG");
        mContext.sendBroadcast(startScan);
    }

    public void startScan(int timeOut) {
        Intent startScan = new Intent("nlscan.action.SCANNER_TRIG");
        // timeOut goes through unchanged as an int extra, alongside a fixed SCAN_TYPE of 1.
        startScan.putExtra("SCAN_TIMEOUT", timeOut);
        startScan.putExtra("SCAN_TYPE", 1);
        mContext.sendBroadcast(startScan);
    }

    public void stopScan() {
        Intent stopScan = new Intent("nlscan.action.STOP_SCAN");
        mContext.sendBroadcast(stopScan);
    }

    public void setBackHome(boolean isEnable) {
        // The home key and status bar switches each use their own action with a boolean ENABLE
        // extra.
        Intent stopScan = new Intent("nlscan.action.HOMEKEY_SWITCH_STATE");
        stopScan.putExtra("ENABLE", isEnable);
        mContext.sendBroadcast(stopScan);
    }

    public void setSwitchState(boolean isEnable) {
        Intent stopScan = new Intent("nlscan.action.STATUSBAR_SWITCH_STATE");
        stopScan.putExtra("ENABLE", isEnable);
        mContext.sendBroadcast(stopScan);
    }

    public void setTime(long time) {
        Intent stopScan = new Intent("nlscan.action.SET_TIME");
        // The time is sent as decimal text, so 1500L becomes "1500" rather than a long extra.
        stopScan.putExtra("TIME_MS", String.valueOf(time));
        mContext.sendBroadcast(stopScan);
    }

    /**
     * ivHead "EXTRA_SCAN_POWER";
     **/
    public void setScanPower(int scanPower) {
        // Each configuration setter from here on builds a fresh ACTION_BAR_SCANCFG intent with one
        // extra and broadcasts it at once. Changing several settings therefore takes several
        // broadcasts, and values are passed through without range checks.
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("EXTRA_SCAN_POWER", scanPower);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * ivHead "EXTRA_TRIG_MODE";
     **/
    public void setTrigMode(int TrigModel) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("EXTRA_TRIG_MODE", TrigModel);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * ivHead "EXTRA_SCAN_MODE";
     **/
    public void setScanMode(int ScanModel) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("EXTRA_SCAN_MODE", ScanModel);
        mContext.sendBroadcast(StopScanGif);
    }


    /**
     * ivHead "SEND_SCAN_FAIL_BROADCAST";
     *
     * @param FailModel : 启用后，扫描不成功时会发送广播nlscan.action.SCANNER_RESULT给应用
     */
    public void setFailBroadCast(int FailModel) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        // Unlike the other setters, this setting changes what the receiver sees: failed scans also
        // arrive as result broadcasts, and the "ok" check above keeps them from reaching the
        // listener.
        StopScanGif.putExtra("SEND_SCAN_FAIL_BROADCAST", FailModel);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * @param enable : 当失去焦点时按触发键，EditText会执行相应的EditorInfo.Action;
     *                  0：关闭扫描触发的软件EditorInfo.action；
     *                  1：启用扫描触发的软件EditorInfo.action
     *                  ivHead "EXTRA_OUTPUT_EDITOR_ACTION_ENABLE";
     **/
    public void setActionEnable(int enable) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("EXTRA_OUTPUT_EDITOR_ACTION_ENABLE", enable);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * @param autoEnter :
     *                  1：启用扫描完成后自动回车；
     *                  0：关闭扫描完成后自动回车。
     *                  ivHead "EXTRA_SCAN_AUTOENT";
     **/
    public void setScanAutoent(int autoEnter) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("EXTRA_SCAN_AUTOENT", autoEnter);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * @param sound :扫描声音提示是否启用；0：禁用；1：启用
     *                  ivHead "EXTRA_SCAN_NOTY_SND"; /
     **/
    public void setScanNotySnd(int sound) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("EXTRA_SCAN_NOTY_SND", sound);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * @param vibrate :扫描震动是否启用；0：禁用；1：启用
     *                  ivHead "EXTRA_SCAN_NOTY_VIB"; /
     **/
    public void setScanNotyVib(int vibrate) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("EXTRA_SCAN_NOTY_VIB", vibrate);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * @param led :扫描指示灯启用模式是否启用；0：禁用；1：启用
     *                  ivHead "EXTRA_SCAN_NOTY_LED"; /
     **/
    public void setScanNotyLed(int led) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("EXTRA_SCAN_NOTY_LED", led);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * @param timeOut : 设置扫描超时时间,超时后会终止扫描
     *                  ivHead "SCAN_TIMEOUT"; /
     **/
    public void setScanTimeOut(long timeOut) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        // The timeout is put as a long extra here, while startScan(int) puts the same key as an
        // int.
        StopScanGif.putExtra("SCAN_TIMEOUT", timeOut);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * @param interval : 设置扫描时间间隔，单位ms
     *                  ivHead "SCAN_INTERVAL"; /
     **/
    public void setScanInterval(int interval) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("SCAN_INTERVAL", interval);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置主扫描键触发模式
     **/
    public void setModeMain(int TrigModel) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("TRIGGER_MODE_MAIN", TrigModel);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置左侧扫描键触发模式
     **/
    public void setModeLeft(int TrigModel) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("TRIGGER_MODE_LEFT", TrigModel);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置右侧扫描键触发模式
     **/
    public void setModeRight(int TrigModel) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("TRIGGER_MODE_RIGHT", TrigModel);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置背面扫描键触发模式
     **/
    public void setModeBack(int TrigModel) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("TRIGGER_MODE_BLACK", TrigModel);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置不重复扫描的延时
     **/
    public void setNonTimeOut(long timeOut) {
        // The delay is sent as a long extra.
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("NON_REPEAT_TIMEOUT", timeOut);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置是否在扫描结果前增加前缀
     **/
    public void setScanPrefixEnable(int enable) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("SCAN_PREFIX_ENABLE", enable);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置是否在扫描结果后增加后缀
     **/
    public void setScanSuffixEnable(int enable) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("SCAN_SUFFIX_ENABLE", enable);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置扫描结果前缀的内容
     **/
    public void setScanPrefix(String prefix) {
        // Prefix and suffix text goes through as given, null included.
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("SCAN_PREFIX", prefix);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置扫描结果后缀的内容
     **/
    public void setScanSuffix(String suffix) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("SCAN_SUFFIX", suffix);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置扫描结果的编码
     **/
    public void setScanEnCode(int encoding) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("SCAN_ENCODE", encoding);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置主软键盘关闭后，是否允许按触发键或扫描键将主软键盘恢复
     **/
    public void setRecoverable(boolean recoverable) {
        // Sent as a boolean extra, unlike the int-valued 0/1 switches above.
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("OUTPUT_RECOVERABLE", recoverable);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置自定义广播
     **/
    public void setActionParm(String action) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        // The action and key-name setters pass their strings through unchanged; the receiver still
        // listens only for the result action registered in the constructor.
        StopScanGif.putExtra("BROADCAST_OUTPUT_ACTION", action);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置广播输出内容，即第一个条形码结果放到Intent中的哪个字段中
     **/
    public void setActionKeyResult1(String key) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1", key);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置广播输出内容，即第二个条形码结果放到Intent中的哪个字段中
     **/
    public void setActionKeyResult2(String key) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("BROADCAST_OUTPUT_EXTRA_KEY_RESULT_2", key);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置条形码类型在广播Intent中的字段名
     **/
    public void setBarcodeType(String key) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE", key);
        mContext.sendBroadcast(StopScanGif);
    }

    /**
     * 设置条形码类型名称在广播Intent中的字段名
     **/
    public void setBarcodeTypeName(String key) {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        StopScanGif.putExtra("BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE_NAME", key);
        mContext.sendBroadcast(StopScanGif);
    }

    public void restore() {
        Intent StopScanGif = new Intent("ACTION_BAR_SCANCFG");
        // A restore is one boolean flag on the configuration action.
        StopScanGif.putExtra("EXTRA_SCAN_SETTINGS_RESTORE", true);
        mContext.sendBroadcast(StopScanGif);
    }

    public static String getParm() {
        // Creating the manager here lets this static reader work before getInstance has ever been
        // called.
        if (mScanMgr == null) {
            mScanMgr = ScanManager.getInstance();
        }

        Map<String, String> map = mScanMgr.getScanSettings();
        JSONObject json = new JSONObject();
        // A null or empty settings map yields "{}".
        if (map == null || map.isEmpty()) return json.toString();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                // Each setting is copied as a string pair; if one put fails it is logged and the
                // rest are still added.
                json.put(key, value);
            } catch (JSONException e) {
                Log.d("xk错误：", "getParm error" + e.getMessage());
            }
        }
        return json.toString();
    }

    public String getParmByKey(String key) {
        // Relies on mScanMgr having been set by the constructor or by getParm.
        Map<String, String> map = mScanMgr.getScanSettings();
        JSONObject json = new JSONObject();
        if (map == null || map.isEmpty()) return json.toString();
        try {
            // org.json removes a key whose value is null, so asking for a key absent from the map
            // returns "{}" rather than a null field.
            json.put(key, map.get(key));
        } catch (JSONException e) {
            Log.e(tag, "getParmByKey error" + e.getMessage());
        }
        return json.toString();
    }
}
