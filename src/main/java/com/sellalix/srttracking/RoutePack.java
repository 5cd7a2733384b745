/*
 * Mutable holder for one route's data. Each field has a plain setter and getter, and nothing is
 * validated or derived, so fields that are never set keep Java defaults: ints read 0 and strings
 * read null.
 */
package com.sellalix.srttracking;

/**
 * Basic object that hold route information
 */
public class RoutePack
{
    private int routeId;
    
    private int routeNo;
    private int fromStationId;
    private int toStationId;
    
    private int typeId;
    
    private int line;
    
    // this is route details
    private String routeName;
    /**
     * Kept apart from routeName, and neither getter falls back to the other when one is null.
     */
    private String routeName2;
    
    // this is leaving and reaching station-time
    private String fromStation;
    private String toStation;
    /**
     * Times are stored as the strings given, with no parsing or checking, so any formatting or
     * comparison has to happen outside this class.
     */
    private String leaveTime;
    private String reachTime;
    
    private String type;
    private String remark;
    /**
     * This is the only field given an explicit start value; a new pack reports isFreeTrain() false
     * until setFreeTrain(true) is called.
     */
    private boolean freeTrain = false;
    
    // thai language specific type
    private String thType;
    
    /**
     * Since an unset distance and a distance set to zero both read 0, callers cannot tell them
     * apart.
     */
    private int distance;
    
    
    /**
     * Setters overwrite without checks and accept null strings and negative ints as given.
     */
    public void setRouteId(int id) {routeId = id;}
    public void setRouteNo(int routeNo) {this.routeNo = routeNo;}
    public void setFromStationId(int station) {fromStationId = station;}
    public void setToStationId(int station) {toStationId = station;}
    public void setTypeId(int type) {typeId = type;}
    public void setLine(int line) {this.line = line;}
    public void setRouteName(String name) {routeName = name;}
    public void setRouteName2(String name) {routeName2 = name;}
    public void setFromStation(String name) {fromStation = name;}
    public void setToStation(String name) {toStation = name;}
    public void setLeaveTime(String time) {leaveTime = time;}
    public void setReachTime(String time) {reachTime = time;}
    public void setType(String type) {this.type = type;}
    public void setRemark(String remark) {this.remark = remark;}
    public void setFreeTrain(boolean free) {freeTrain = free;}
    public void setThType(String type) {thType = type;}
    public void setDistance(int distance) {this.distance = distance;}
    
    public int getRouteId()
    {
        return routeId;
    }
    public int getRouteNo()
    {
        return routeNo;
    }
    public int getFromStationId()
    {
        return fromStationId;
    }
    public int getToStationId()
    {
        return toStationId;
    }
    public int getTypeId()
    {
        return typeId;
    }
    public int getLine()
    {
        return line;
    }
    public String getRouteName()
    {
        return routeName;
    }
    public String getRouteName2()
    {
        return routeName2;
    }
    public String getFromStation()
    {
        return fromStation;
    }
    public String getToStation()
    {
        return toStation;
    }
    public String getLeaveTime()
    {
        return leaveTime;
    }
    public String getReachTime()
    {
        return reachTime;
    }
    public String getType()
    {
        return type;
    }
    /**
     * Getters hand back the stored value as is, so a null set earlier comes back as null.
     */
    public String getRemark() {return remark;}
    public String getThType() {return thType;}
    public int getDistance() {return distance;}
    public boolean isFreeTrain() {return freeTrain;}
}
