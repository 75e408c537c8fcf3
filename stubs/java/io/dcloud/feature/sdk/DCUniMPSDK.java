// Stand-in for DCloud's uni-MP SDK, which no registry serves: it hosts the mini program (login,
// tasks, alarms, settings, album and replay pages). Called members only. It records the pages the
// app opens and the events the app sends, and lets the start and the tests send the app an event
// through the registered callback, as the mini program would.
package io.dcloud.feature.sdk;

import android.content.Context;

import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    /** The page of each openUniMP call, in order; "" is the mini program's home page. */
    public final List<String> openedPages = new CopyOnWriteArrayList<>();
    /** Each event the app sent to the mini program, as {event, data}. */
    public final List<String[]> sentEvents = new CopyOnWriteArrayList<>();
    private IOnUniMPEventCallBack eventCallBack;
    private boolean running;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    /** A new start of the SDK: what the earlier one recorded is dropped. */
    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        openedPages.clear();
        sentEvents.clear();
        running = false;
        callback.onInitFinished(true);
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public IUniMP openUniMP(Context context, String appId) {
        return openUniMP(context, appId, new UniMPOpenConfiguration());
    }

    public IUniMP openUniMP(Context context, String appId, UniMPOpenConfiguration config) {
        openedPages.add(config.redirectPath == null ? "" : config.redirectPath);
        running = true;
        return new IUniMP() {
            @Override
            public boolean sendUniMPEvent(String event, Object data) {
                sentEvents.add(new String[]{event, String.valueOf(data)});
                return running;
            }

            @Override
            public boolean closeUniMP() {
                running = false;
                return true;
            }
        };
    }

    /** Whether a mini program page is open (opened and not closed since). */
    public boolean isRunning() {
        return running;
    }

    /** The mini program sends the app an event, as its pages do. */
    public void sendEventToApp(String event, Object data) {
        eventCallBack.onUniMPEventReceive("__UNI__APPID", event, data, null);
    }
}
