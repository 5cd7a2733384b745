/*
 * A plain value holder for one station: its id plus its English and Thai names. Filled by
 * StationSearchFragment and read by StationSearchAdapter for display and filtering.
 */
package com.sellalix.srttracking;

public class StationPack {
    int stationId;
    String stationNameEn;
    String stationNameTh;

    public StationPack() {
        super();
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public void setStationNameEn(String stationNameEn) {
        this.stationNameEn = stationNameEn;
    }

    public void setStationNameTh(String stationNameTh) {
        this.stationNameTh = stationNameTh;
    }

    public int getStationId() {
        return stationId;
    }

    public String getStationNameEn() {
        return stationNameEn;
    }

    public String getStationNameTh() {
        return stationNameTh;
    }
}
