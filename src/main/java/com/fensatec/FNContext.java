/*
 * Holds one process-wide instance that owns a background HandlerThread, a main-thread Handler, the
 * plugin list and an FNAnalysis, and keeps device identifiers and privacy flags in static fields.
 * Setup runs once in onLifecycleApplicationCreate: it stores the Application and stops early
 * outside the main process. In the main process it registers activity callbacks whose lifecycle
 * drives the annotated methods, fills device ids, looks up OAID on the background thread, loads
 * analysis providers and starts the online timer. Player and loading events are logged, then sent
 * to FNLifecycleBroadcast and mostly to analysis. destroyInstance unregisters the callbacks and
 * stops the thread.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ProcessUtil;
import com.fensatec.util.device_id.drm.DrmDevideId;
import com.fensatec.util.device_id.guid.GuidHelper;
import com.fensatec.util.device_id.oaid.OAIDHelper;

import deviceidservice.DeviceIdService;

import java.util.ArrayList;
import java.util.List;

public class FNContext implements LifecycleObserver {
    private static String Tag = "FNContext";
    /**
     * Written under the class lock but read without it in getInstance, so the field is volatile.
     */
    private static volatile FNContext smInstance;

    /**
     * Plain ArrayList with no locking; addPlugin keeps entries unique by equals.
     */
    private List<IFNPlugin> plugins = new ArrayList<>();
    private Handler uiThreadHandler;
    private HandlerThread bgWorkerThread;
    private Handler bgThreadHandler;
    private FNActivityLifecycleCallbacks activityLifecycleCallbacks;
    private FNAnalysis analysis;
    private Application application;
    /**
     * Device fields are shared static state; the OAID fields are written later on the background
     * thread, so early readers may still see null.
     */
    public static String IMEI = "";
    public static String MAC1 = "";
    public static String MAC2 = "";
    public static String UserAgent = "";
    public static String ANDROIDID = "";
    public static String DeviceName = "";
    public static String aaid;
    public static String vaid;
    public static String cnAdid;
    public static String oaid;
    public static String drmid;
    public static String guid;
    /**
     * Set true only when the FN_DEBUG meta-data is exactly the string "true".
     */
    public static boolean isDebug;
    public static boolean is_emulator;
    public static boolean isReadPrivacy;
    public static boolean isCheckPrivacy;
    public static boolean sdkCheckPrivacy;
    public static boolean isLoginCbHolded;
    public static String subChannelId = "";

    /**
     * Unregisters the activity callbacks, then quits the background thread once its queued work
     * is done. Calling it before onLifecycleApplicationCreate ran throws, since application is
     * still null.
     */
    public void destroy() {
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        bgWorkerThread.quitSafely();
    }

    /**
     * The thread must be started before getLooper, which supplies the looper for bgThreadHandler.
     * application is still null here.
     */
    private FNContext() {
        bgWorkerThread = new HandlerThread("FNAnalysisWorkerThread");
        bgWorkerThread.start();
        bgThreadHandler = new Handler(bgWorkerThread.getLooper());
        uiThreadHandler = new Handler(Looper.getMainLooper());
        bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(Tag, "FNContext background thread started");
            }
        });

        // FNAnalysis gets this context before any application is stored; providers are added only
        // in onLifecycleApplicationCreate, after the store.
        this.analysis = new FNAnalysis(this);
        Log.d(Tag, "FNContext Singleton instance created");
    }

    /**
     * True only when real-name checks are required and not yet done; for example, needRealName
     * true and isRealNamed false gives true.
     */
    public static boolean isNeedShowRealName(){
        return GameConf.needRealName && !GameConf.isRealNamed;
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * inner check stops two threads from both constructing it.
     */
    public static FNContext getInstance() {
        if (smInstance == null) {
            synchronized (FNContext.class) {
                if (smInstance == null) {
                    smInstance = new FNContext();
                }
            }
        }
        return smInstance;
    }

    /**
     * The next getInstance builds a new object with a fresh thread and isInitialized false, so
     * onLifecycleApplicationCreate must run again.
     */
    public static void destroyInstance() {
        if (smInstance != null) {
            smInstance.destroy();
            smInstance = null;
        }
    }

    public interface IPluginHandler {
        void handlePlugin(IFNPlugin plugin);
    }


    /**
     * Returns the live list, so changes made through it affect forEachPlugin and addPlugin.
     */
    public List<IFNPlugin> getPlugins() {
        return plugins;
    }

    /**
     * Index loop rereads size on each pass, so a plugin added by the handler is also visited and
     * no ConcurrentModificationException is raised.
     */
    public void forEachPlugin(IPluginHandler handler) {
        for (int i = 0; i < plugins.size(); i++) {
            handler.handlePlugin(plugins.get(i));
        }
    }

    public void addPlugin(IFNPlugin plugin) {
        if (!plugins.contains(plugin))
            plugins.add(plugin);
    }

    /**
     * Returns null until onLifecycleApplicationCreate has stored the Application.
     */
    public Context getApplicationContext() {
        return this.application;
    }

    public Handler getBgThreadHandler() {
        return this.bgThreadHandler;
    }

    public Handler getUiThreadHandler() {
        return this.uiThreadHandler;
    }

    /**
     * The main activity is held weakly, so this returns null before it exists or after it is
     * collected.
     */
    public Activity getGameActivity() {
        if (activityLifecycleCallbacks != null && activityLifecycleCallbacks.curMainActivity != null) {
            return activityLifecycleCallbacks.curMainActivity.get();
        }
        return null;
    }

    public FNAnalysis getAnalysis() {
        return this.analysis;
    }

    /**
     * Broadcast listeners are told first, then analysis.
     */
    public void onLoadingComplete(){
        Log.d(Tag, "onLoadingComplete");

        FNLifecycleBroadcast.getInstance().onLoadingComplete();
        this.analysis.onLoadingComplete();
    }

    public void onCreateRole(String roleName, int roleLevel, String serverId) {
        Log.d(Tag, "onCreateRole(" + roleName + ", " + roleLevel + ", " + serverId + ")");
        FNLifecycleBroadcast.getInstance().onCreateRole(roleName, roleLevel, serverId);
    }

    /**
     * initRole runs first because LoginType and FnUid are read from FNUserinfo just after. A null
     * roleInfo throws at the log line.
     */
    public void onLogin(FNRoleinfo roleInfo) {
        Log.d(Tag, "onLogin( + " + roleInfo.RoleId + ", " + roleInfo.ZoneId + ")");
        FNUserinfo.getInstance().initRole(roleInfo);
        FNLifecycleBroadcast.getInstance().onPlayerLogin("" + FNUserinfo.getInstance().LoginType,
                FNUserinfo.getInstance().FnUid, roleInfo.Level,
                roleInfo.ZoneId, roleInfo.RoleId,
                roleInfo.IsGs);
        // Analysis takes zone and role before level, unlike the broadcast call above, which puts
        // level first.
        this.analysis.onPlayerLogin("" + FNUserinfo.getInstance().LoginType,
                FNUserinfo.getInstance().FnUid, roleInfo.ZoneId, roleInfo.RoleId, roleInfo.Level, roleInfo.IsGs);
    }

    public void onPlayerRegister(String accountType, String accountId) {
        Log.d(Tag, "onPlayerRegister(" + accountType + ", " + accountId + ")");
        FNLifecycleBroadcast.getInstance().onPlayerRegister(accountType, accountId);
        this.analysis.onPlayerRegister(accountType, accountId);
    }

    /**
     * FNUserinfo is updated last, after the broadcast and analysis calls.
     */
    public void onPlayerLevelUp(int userLevel) {
        Log.d(Tag, "onPlayerLevelUp(" + userLevel + ")");
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(userLevel);
        this.analysis.onPlayerLevelUp(userLevel);
        FNUserinfo.getInstance().LevelUp(userLevel);
    }

    public void onPlayerLogout() {
        Log.d(Tag, "onPlayerLogout()");
        FNLifecycleBroadcast.getInstance().onPlayerLogout();
        this.analysis.onPlayerLogout();
    }

    /**
     * Only logs the current is_emulator value.
     */
    public void initEmulator(){
        Log.d(Tag, "initEmulator:"+is_emulator);
    }

    /**
     * isInitialized is set before any other step, so a later call does nothing, even when this
     * first call returned early.
     */
    void onLifecycleApplicationCreate(final Application application_) {
        if (!isInitialized) {
            Log.d(Tag, "FNContext onLifecycleApplicationCreate");
            synchronized (this) {
                if (!isInitialized) {
                    isInitialized = true;
                    Log.d("FNContext", "FNContext initialize");
                    this.application = application_;
                    // In a non-main process only application and isInitialized are set. No
                    // callbacks, providers, device ids or timer are set up there.
                    if (!ProcessUtil.isMain(application)) {
                        Log.d(Tag, "not_main_thread");
                        return;
                    }
                    // parseBoolean is true only for "true", ignoring case; a missing cache gives
                    // the default "false".
                    String isPrivacy = FNUtils.readFileFromLocal(FNUtils.LOCAL_CACHE_FILE_NAME, "false", getInstance().getApplicationContext());
                    //当前隐私协议开关状态
                    isReadPrivacy = Boolean.parseBoolean(isPrivacy);

                    activityLifecycleCallbacks = new FNActivityLifecycleCallbacks();
                    // Observing the callbacks' lifecycle is what triggers the @OnLifecycleEvent
                    // methods below.
                    activityLifecycleCallbacks.getLifecycle().addObserver(this);
                    this.application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

                    drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));

                    isDebug = "true".equals(FNUtils.getApplicationMetaData("FN_DEBUG"));
                    guid = GuidHelper.getPrefixedGuid(application);
                    // Device-id lookup runs on the background thread, so it does not block
                    // application start.
                    getBgThreadHandler().post(()->{
                        OAIDHelper oaidHelper = new OAIDHelper(new OAIDHelper.AppIdsUpdater() {
                            @Override
                            public void OnIdsAvalid(String ids) {
                                Log.d(Tag, "OnIdsAvalid");
                                // Each line is split on ":". For example " OAID : abc " would not
                                // match, because the key is compared untrimmed, while "OAID: abc"
                                // sets oaid to "abc".
                                for (String line : ids.split("\n")) {
                                    final String[] columnValues = line.split(":");
                                    if (columnValues.length >= 2) {
                                        Log.d(Tag, "FNContext oaid line:" + line + " ," + columnValues[0].trim() + "," + columnValues[1].trim());
                                        switch (columnValues[0]) {
                                            case "OAID":
                                                oaid = columnValues[1].trim();
                                                // A value made only of zeros and dashes, such as
                                                // "0000-0000", is treated as no OAID and stored as
                                                // an empty string.
                                                if (TextUtils.isEmpty(oaid.replaceAll("0", "").replaceAll("-", ""))) {
                                                    Log.d(Tag, "oaid is empty");
                                                    oaid = "";
                                                }
                                                break;
                                            case "VAID":
                                                vaid = columnValues[1].trim();
                                                break;
                                            case "AAID":
                                                aaid = columnValues[1].trim();
                                                break;
                                        }
                                    }
                                }
                                // Queued once the ids are parsed, so the account query can use
                                // them.
                                FNMissions.addQueryAccountInfoMission(null);
                            }

                        });
                        // Unless the lookup reports RESULT_DELAY, the query is queued here at
                        // once; with a delay it is left to OnIdsAvalid.
                        if (oaidHelper.getDeviceIds(application) != DeviceIdService.RESULT_DELAY) {
                            FNMissions.addQueryAccountInfoMission(null);
                        }
                    });
                    // Runs after application is set, so providers see a non-null context. The
                    // posted OAID work may not have finished yet.
                    this.analysis.addProviderFromFactory();
                    FNLifecycleBroadcast.getInstance().onLifecycleApplicationCreate();
                    // Passes 180000 ms, which is three minutes.
                    FNOnlineTimer.start(180000L);
                }
            }
        }
    }

    /**
     * Recomputes drmid when it is null or empty, so it works before or without
     * onLifecycleApplicationCreate.
     */
    public static String getDeviceId() {
        if (FNContext.drmid == null || "".equals(FNContext.drmid)) {
            FNContext.drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));
        }
        return FNContext.drmid;
    }

    public static boolean isEmulator() {
        return is_emulator;
    }


    /**
     * A new intent is broadcast as an activity create, the same as ON_CREATE.
     */
    public void onLifecycleLaunchActivityNewIntent(){
        Log.d(Tag, "onLifecycleLaunchActivityNewIntent");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
    }

    /**
     * Each annotated method forwards one lifecycle event of the observed callbacks to
     * FNLifecycleBroadcast.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onLifecycleLaunchActivityCreate() {
        Log.d(Tag, "onLifecycleLaunchActivityCreate");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onLifecycleLaunchActivityStart() {
        Log.d(Tag, "onLifecycleLaunchActivityStart");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onLifecycleLaunchActivityResume() {
        Log.d(Tag, "onLifecycleLaunchActivityResume");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onLifecycleLaunchActivityPause() {
        Log.d(Tag, "onLifecycleLaunchActivityPause");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onLifecycleLaunchActivityStop() {
        Log.d(Tag, "onLifecycleLaunchActivityStop");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityStop();
    }

    /**
     * Never reset on this object; only a new instance runs setup again.
     */
    private boolean isInitialized = false;

    /**
     * Returns an empty string on every call.
     */
    public String generateStandAloneGameUID(){
        return "";
    }
}
