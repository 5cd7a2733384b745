/*
 * Holds favourite routes and stations in two lists that are created on the first add, with indexed
 * access that matches child positions in the favourites list.
 */
package com.sellalix.srttracking;

import java.util.ArrayList;

/**
 * Favorite item container
 */

public class FavoritePack {
    /**
     * Both lists stay null until their first add, so the count, list and indexed getters need at
     * least one add beforehand.
     */
    private ArrayList<RoutePack> routes;
    private ArrayList<StationPack> stations;

    // get route & station count
    public int routeCount() {
        return routes.size();
    }

    public int stationCount() {
        return stations.size();
    }

    // add route & station
    public void addRoute(RoutePack routePack) {
        if (routes == null) {
            routes = new ArrayList<>();
        }
        routes.add(routePack);
    }

    public void addStation(StationPack stationPack) {
        if (stations == null) {
            stations = new ArrayList<>();
        }
        stations.add(stationPack);
    }

    // get entire list of route & station
    public ArrayList<RoutePack> getRoutes() {
        return routes;
    }

    public ArrayList<StationPack> getStations() {
        return stations;
    }

    // get selected route & station
    public RoutePack getRoute(int i) {
        // The index must be from 0 to routeCount() - 1; the same range rule applies to getStation
        // with stationCount().
        return routes.get(i);
    }

    public StationPack getStation(int i) {
        return stations.get(i);
    }
}
