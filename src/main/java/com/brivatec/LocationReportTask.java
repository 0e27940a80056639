package com.brivatec;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * Run every ten minutes; while autoRefresh is on it keeps the device's location for the ad
 * request and reports it to the server.
 */
class LocationReportTask extends TimerTask {
    final AdManager3 owner;

    LocationReportTask(AdManager3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdManager2 state = AdManager3.getState(owner);
        if (!state.autoRefresh) {
            return;
        }
        HashMap<String, String> location = AdManager3.getLocationHelper(owner).getLocation();
        state.locationInfo = location;
        AdRequestBuilder requester = AdManager3.getRequester(owner);
        AdManager3.handleMapCallback(owner, requester.getLongLat(location));
        AdManager3.handleMapCallback(owner, requester.getLocation(location));
    }
}
