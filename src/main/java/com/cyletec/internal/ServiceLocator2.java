/*
 * Hands out the shared sensing and record stores, each through one abstract getter. It also offers
 * default aliases that name those same stores by what they keep. Implementations supply only the
 * abstract getters, and every alias forwards to one of them.
 */
package com.cyletec.internal;

public interface ServiceLocator2 {
    CountSource getTickSource();

    RecordStore getContextStore();

    SensingDataStore getSensingDataStore();

    RecordDao getRecordDao();

    SensingDao getSensingDao();

    SensingRecordDao getSensingRecordDao();

    SensingDao5 getSensingDao5();

    SensingSampleDao2 getSensingSampleDao2();

    SensingEventDao getSensingEventDao();

    SensingDao2 getSensingDao2();

    SensingSampleDao getSensingSampleDao();

    SensingDao3 getSensingDao3();

    SensingDao4 getSensingDao4();

    SensingItemDao getSensingItemDao();

    CompletableTask getCompletableTask();

    SavedPlaceDao getPlaceRepository();

    /*
     * The monitors and repositories name the same stores by what they keep; each of these hands
     * out the getter above.
     */

    default SensingDao getMonitorStatusStore() {
        return getSensingDao();
    }

    default SensingDataStore getBeaconRangingStore() {
        return getSensingDataStore();
    }

    default SensingSampleDao getSensorStateStore() {
        return getSensingSampleDao();
    }

    /**
     * Both the region store and the sensing store resolve to getCompletableTask, so they return
     * the same object whenever that getter does.
     */
    default CompletableTask getRegionStore() {
        return getCompletableTask();
    }

    default SensingRecordDao getLocationStore() {
        return getSensingRecordDao();
    }

    default SensingDao5 getDeviceInfoStore() {
        return getSensingDao5();
    }

    default SensingDao4 getActivityStore() {
        return getSensingDao4();
    }

    default SensingDao3 getDeviceStateStore() {
        return getSensingDao3();
    }

    default SensingEventDao getPressureStore() {
        return getSensingEventDao();
    }

    default SensingSampleDao2 getGeofenceStore() {
        return getSensingSampleDao2();
    }

    /**
     * Step counts map to the record DAO rather than to one of the sensing DAOs.
     */
    default RecordDao getStepCountStore() {
        return getRecordDao();
    }

    default SensingItemDao getSampleStore() {
        return getSensingItemDao();
    }

    default CompletableTask getSensingStore() {
        return getCompletableTask();
    }

    default SensingDao2 getSyncStore() {
        return getSensingDao2();
    }

}
