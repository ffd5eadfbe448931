/*
 * Gathers provider factories that modules register, then turns each into a provider on
 * addProviderFromFactory and registers it with FNContext as a plugin as well. FNLifecycleBroadcast
 * reads the resulting list through getProviders to fan out events. The report methods turn each
 * game event into a queued FNMissions HTTP request to "/event/report" with an "event" name and
 * flattened key/value parameters, with numbers and booleans sent as strings.
 */
package com.fensatec;

import android.content.Context;
import android.util.Log;

import com.fensatec.missions.FNMissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the modules' providers from the factories they registered, and reports the SDK's
 * analytics events to the SDK server as "/event/report" requests.
 */
public class FNAnalysis {
    private static final String Tag = "FNAnalysis";

    public interface IAnalysisFactory {
        IAnalysisProvider create(Context context);
    }

    private final FNContext fnContext;
    /**
     * Factories wait here until the next addProviderFromFactory; a factory added after that call
     * produces nothing until it is called again.
     */
    private final List<IAnalysisFactory> factories = new ArrayList<>();
    private final List<IAnalysisProvider> providers = new ArrayList<>();

    public FNAnalysis(FNContext fnContext) {
        this.fnContext = fnContext;
    }

    public void addAnalysisFactory(IAnalysisFactory factory) {
        factories.add(factory);
    }

    /**
     * Creates one provider from each factory registered so far; a factory is used once.
     */
    public void addProviderFromFactory() {
        for (IAnalysisFactory factory : factories) {
            // Each factory receives the application context, not an activity.
            IAnalysisProvider provider = factory.create(fnContext.getApplicationContext());
            Log.d(Tag, "provider added: " + provider.getClass().getSimpleName());
            providers.add(provider);
            fnContext.addPlugin(provider);
        }
        // Clearing makes each factory one-shot; without it, a second call would create and
        // register duplicate providers for the old factories.
        factories.clear();
    }

    public List<IAnalysisProvider> getProviders() {
        return providers;
    }

    public void onLoadingComplete() {
        report("loading_complete", new String[0]);
    }

    public void onPlayerLogin(String accountType, String accountId, int zoneId, int roleId, int level, boolean isGs) {
        // Numbers and the flag become strings through "" + value, so isGs true is sent as "true"
        // and level 5 as "5".
        report("role_login", new String[]{"account_type", accountType, "account_id", accountId,
                "zone_id", "" + zoneId, "role_id", "" + roleId, "level", "" + level, "is_gs", "" + isGs});
    }

    public void onPlayerRegister(String accountType, String accountId) {
        report("register", new String[]{"account_type", accountType, "account_id", accountId});
    }

    public void onPlayerLevelUp(int level) {
        report("level_up", new String[]{"level", "" + level});
    }

    public void onPlayerLogout() {
        report("logout", new String[0]);
    }

    public void onLogEvent(int eventId) {
        report("point", new String[]{"event_id", "" + eventId});
    }

    public void onReportOnlineTime(int seconds) {
        report("online_time", new String[]{"seconds", "" + seconds});
    }

    /**
     * keyValues holds alternating keys and values.
     */
    private void report(final String event, final String[] keyValues) {
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/event/report", 3) {
            @Override
            public void onPrepareParam(Map<String, String> params) {
                params.put("event", event);
                // Pairs are read as (0,1), (2,3) and so on; an odd-length array drops its last
                // unpaired key, a null value is sent as "", and a later duplicate key overwrites
                // an earlier one.
                for (int i = 0; i + 1 < keyValues.length; i += 2) {
                    params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
                }
            }
        });
    }
}
