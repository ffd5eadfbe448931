package com.fensatec.util.device_id.oaid;

import android.content.Context;

import deviceidservice.DeviceIdService;

/**
 * Asks the device's identifier service for its advertising ids and hands them to the updater as
 * "KEY:value" lines (OAID, VAID, AAID).
 */
public class OAIDHelper {
    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    private final AppIdsUpdater appIdsUpdater;

    public OAIDHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    /**
     * Returns the service's code: DeviceIdService.RESULT_DELAY means the ids come later through the
     * updater.
     */
    public int getDeviceIds(Context context) {
        return DeviceIdService.requestIds(context, (oaid, vaid, aaid) ->
                appIdsUpdater.OnIdsAvalid("OAID:" + oaid + "\nVAID:" + vaid + "\nAAID:" + aaid));
    }
}
