package com.sellalix.srttracking;

/**
 * Holds the status of one tracked train. TrackingFragment fills it through the setters while
 * parsing a row, and TrackingAdapter reads it when drawing that row. It keeps no rules of its own:
 * each setter stores its value unchanged, and fields that are never set keep 0, null or false.
 */
public class TrackingPack {

    /**
     * id is the routes row id, no is the train number, allStop is the route's highest sorting
     * value, lastStop is the last station's sorting or -1 when that station is not among the
     * stops, delay is in minutes, and percentage is the progress from 0 at the origin.
     */
    private int id, no, type, line, allStop, lastStop, delay, percentage;
    /**
     * reachTime and leaveTime hold the site's time text or "-" when the stop has no such time.
     */
    private String name, lastStation, reachTime, leaveTime;
    /**
     * All four flags start false. The fragment sets only those that apply, so a track can be
     * cancelled and at its destination at once.
     */
    private boolean atDestination = false, atOrigin = false, pass = false, cancelled = false;

    /**
     * Every field starts at its default until the parser sets it, so a track added early in the
     * lookup chain keeps 0, null and false in the rest.
     */
    public TrackingPack(){}

    public void setId(int id){
        this.id = id;
    }

    public void setNo(int no){
        this.no = no;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setLine(int line){
        this.line = line;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setLastStation(String lastStation){
        this.lastStation = lastStation;
    }

    public void setReachTime(String reachTime){
        this.reachTime = reachTime;
    }

    public void setLeaveTime(String leaveTime){
        this.leaveTime = leaveTime;
    }

    public void setDelay(int delay){
        this.delay = delay;
    }

    public void setAllStop(int allStop){
        this.allStop = allStop;
    }

    public void setLastStop(int lastStop){
        this.lastStop = lastStop;
    }

    /**
     * The parser passes 0, 100 or a floor of the elapsed-time share.
     */
    public void setPercentage(int pc){
        this.percentage = pc;
    }

    public void setStatusAtDestination(boolean status){
        this.atDestination = status;
    }

    public void setStatusAtOrigin(boolean status){
        this.atOrigin = status;
    }

    /**
     * Stored in the field pass, which isThrough returns.
     */
    public void setStatusThrough(boolean status){
        this.pass = status;
    }

    public void setStatusAsCancel(boolean status){
        this.cancelled = status;
    }

    public int getId(){
        return this.id;
    }

    public int getNo(){
        return this.no;
    }

    public int getType(){
        return this.type;
    }

    public int getLine(){
        return this.line;
    }

    public String getName(){
        return this.name;
    }

    public String getLastStation(){
        return this.lastStation;
    }

    public String getReachTime(){
        return this.reachTime;
    }

    public String getLeaveTime(){
        return this.leaveTime;
    }

    public int getDelay(){
        return this.delay;
    }

    public int getAllStop(){
        return this.allStop;
    }

    public int getLastStop(){
        return this.lastStop;
    }

    public int getPercentage(){
        return this.percentage;
    }

    public boolean isAtDestination(){
        return this.atDestination;
    }

    public boolean isAtOrigin(){
        return this.atOrigin;
    }

    public boolean isThrough(){
        return this.pass;
    }

    public boolean isCancelled(){
        return this.cancelled;
    }
}
