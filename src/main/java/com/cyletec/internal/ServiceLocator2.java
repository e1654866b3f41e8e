package com.cyletec.internal;

/**
 * Access point for the stores and DAOs; each getter hands out one dependency.
 */
public interface ServiceLocator2 {
    CountSource getCountSource();

    RecordStore getRecordStore();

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

    SavedPlaceDao getSavedPlaceDao();

}
