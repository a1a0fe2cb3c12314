/*
 * Maps each subscribed command object to the Messengers that want it and rebuilds the derived
 * polling lists after every change. updateList inverts that map into keys and their consuming
 * commands, sets keys starting with "g" aside, and sorts the rest into high- and low-priority
 * queues, wrapping header-bound keys in ATSH switches. getNextOBDResponse picks from those queues
 * with round-robin counters and a 3000 ms timer. The class has no locking of its own.
 */
package com.selletra.pro.scheduler.active.storage;

import android.os.Messenger;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.external.ExternalVirtualCommand;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.SupportFuelEconomy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SubscribersCollection {

    private final HashMap<IDynamicBaseCMD,Set<Messenger>> map = new HashMap<>();

    private final List<String> primaryCmd = new ArrayList<>();

    private final List<String> heightPriorityCmd = new ArrayList<>();

    private final List<String> lowPriorityCmd = new ArrayList<>();

    /**
     * Key to the subscribed commands whose getCmdList holds it; ActiveStorage uses it to find
     * parsers for a response.
     */
    private final Map<String,Set<IDynamicBaseCMD>> primaryMap = new HashMap<>();

    /**
     * For an ExternalVirtualCommand with header "7E0", its keys map to "ATSH7E0".
     */
    private final Map<String,String> headersCmdMap = new HashMap<>();

    private static final List<String> heightPrioritySet = Arrays.asList(
                        "0114","0115","0116","0117","0118","0119","011A","011B",
                        "0124","0125","0126","0127","0128","0129","012A","012B",
                        "0134","0135","0136","0137","0138","0139","013A","013B");

    /**
     * Keys starting with "g", such as "gps"; they are never polled here, only checked for the GPS
     * listener.
     */
    private final List<String> othercmd = new ArrayList<>();

    /**
     * Starts at 0, so the first pick goes to the low-priority queue whenever it has entries.
     */
    private long lastUpdatedTimeLowPriority = 0;

    private static final long lowPriorityUpdateTime = 3000;

    private int heightPriorityCmdCounter = 0;
    private int lowPriorityCmdCounter = 0;

    private boolean usePrioritySet = false;

    /**
     * Messenger sets are HashSets, so binding the same messenger to a command twice stores it
     * once.
     */
    public void put(IDynamicBaseCMD cmd,Messenger sendTo){
        if(map.containsKey(cmd)){
            Set<Messenger> sendToSet = map.get(cmd);
            sendToSet.add(sendTo);
            map.put(cmd,sendToSet);
        }else {
            Set<Messenger> sendToSet = new HashSet<>();
            sendToSet.add(sendTo);
            map.put(cmd,sendToSet);
        }
        updateList();
    }

    private void updateList(){
        primaryMap.clear();
        boolean isHaveEconomy = false;
        // Priority scheduling holds only while every subscribed command is a SupportFuelEconomy;
        // any other command turns it off.
        usePrioritySet = true;
        for (IDynamicBaseCMD item: map.keySet()){
            if(item instanceof SupportFuelEconomy) isHaveEconomy |= ((SupportFuelEconomy)item).isStore();
            else usePrioritySet = false;

            for(String i: item.getCmdList()){
                if(primaryMap.containsKey(i)){
                    Set<IDynamicBaseCMD> sendToSet = primaryMap.get(i);
                    sendToSet.add(item);
                    primaryMap.put(i,sendToSet);
                }else {
                    Set<IDynamicBaseCMD> sendToSet = new HashSet<>();
                    sendToSet.add(item);
                    primaryMap.put(i,sendToSet);
                }
                if (item instanceof ExternalVirtualCommand) {
                    if(((ExternalVirtualCommand) item).getHeader().contains("7E")){
                        headersCmdMap.put(i, "ATSH"+((ExternalVirtualCommand) item).getHeader());
                    }

                }
            }

        }
        // Fuel-economy data is cleared unless some SupportFuelEconomy command reports isStore.
        if (!isHaveEconomy) SupportFuelEconomy.clearData(null);

        othercmd.clear();
        primaryCmd.clear();
        for (String i: primaryMap.keySet()){
            if(i.startsWith("g")) othercmd.add(i);
            else primaryCmd.add(i);
        }

        heightPriorityCmd.clear();
        lowPriorityCmd.clear();
        for(String cmd: primaryCmd){
            if (heightPrioritySet.contains(cmd)) sendGlobalMessage();
            // A key goes to the high list only under usePrioritySet; otherwise a header from
            // ConnectionContext or headersCmdMap wraps it, e.g. header ATSH7E0 for key X gives
            // ATSH7E0, X, ATSH7DF, restoring ATSH7DF after each such command.
            if (usePrioritySet && heightPrioritySet.contains(cmd)) { heightPriorityCmd.add(cmd);
            } else if (ConnectionContext.getConnectionContext().getEconomyHeader(cmd) != null) { lowPriorityCmd.add(ConnectionContext.getConnectionContext().getEconomyHeader(cmd)); lowPriorityCmd.add(cmd); lowPriorityCmd.add("ATSH7DF"); }
            else if (headersCmdMap.containsKey(cmd)) { lowPriorityCmd.add(headersCmdMap.get(cmd)); lowPriorityCmd.add(cmd); lowPriorityCmd.add("ATSH7DF");
            } else lowPriorityCmd.add(cmd);
        }

    }

    private boolean checkOnlyEconomiserData(){
        return false;
    }

    private void sendGlobalMessage(){
    }

    public List<String> getList() {
        return primaryCmd;
    }

    /**
     * Returns null when no primary key exists, even if "g" keys remain.
     */
    OBDResponse getNextOBDResponse() {
        if(primaryCmd.isEmpty()) return null;
        // High-priority commands run on every call while the last low-priority poll is under 3000
        // ms old; after that one low-priority entry (or a whole header triplet) goes out and resets
        // the timer, so with both lists filled a low-priority command runs about every 3 s.
        if(!heightPriorityCmd.isEmpty() && !isHeaderPending() && (lowPriorityCmd.isEmpty() || lastUpdatedTimeLowPriority+ lowPriorityUpdateTime >=System.currentTimeMillis())){
            return getNextOBDResponseByHeightPriorityCmd();
        }else {
            return getNextOBDResponseByLowPriorityCmd();
        }
    }

    /**
     * True while a header triplet is half sent, so its command and the ATSH7DF reset go out before
     * any high-priority command. For [ATSH7E0, X, ATSH7DF], counters 1 and 2 are pending; 0 and 3
     * are not.
     */
    private boolean isHeaderPending(){
        int c = lowPriorityCmdCounter;
        return c > 0 && c < lowPriorityCmd.size()
                && ("ATSH7DF".equals(lowPriorityCmd.get(c))
                || (c + 1 < lowPriorityCmd.size() && "ATSH7DF".equals(lowPriorityCmd.get(c + 1))));
    }

    private  OBDResponse getNextOBDResponseByLowPriorityCmd(){
        // Every low-priority pick, header entries included, restarts the 3000 ms window.
        lastUpdatedTimeLowPriority = System.currentTimeMillis();
        OBDResponse result = new OBDResponse();
        // Counters survive updateList, so a shrunken list wraps the index back to 0.
        if(lowPriorityCmdCounter >lowPriorityCmd.size()-1) lowPriorityCmdCounter =0;
        result.setCmd(lowPriorityCmd.get(lowPriorityCmdCounter));
        lowPriorityCmdCounter++;
        return result;
    }

    private  OBDResponse getNextOBDResponseByHeightPriorityCmd(){
        OBDResponse result = new OBDResponse();
        if(heightPriorityCmdCounter >heightPriorityCmd.size()-1) heightPriorityCmdCounter =0;
        result.setCmd(heightPriorityCmd.get(heightPriorityCmdCounter));
        heightPriorityCmdCounter++;
        return result;
    }

    List<String> getOtherList() {
        return othercmd;
    }

    /**
     * A null listCMD matches every command; emptied commands are collected first and removed after
     * the loop, since removing from the map while iterating its keySet would throw
     * ConcurrentModificationException.
     */
    public void remove(Messenger sendTo, List<String> listCMD){
        HashSet<IDynamicBaseCMD> keyToRemove = new HashSet<>();
        for(IDynamicBaseCMD cmd:map.keySet()){
            Set<Messenger> messengers = map.get(cmd);
            if(listCMD==null||listCMD.contains(cmd.getId())) {
                messengers.remove(sendTo);
                if(messengers.size()==0) keyToRemove.add(cmd);
            }
        }
        for(IDynamicBaseCMD key:keyToRemove){
            map.remove(key);
        }
        updateList();
    }

    public void remove(IDynamicBaseCMD key){
        map.remove(key);
        updateList();
    }

    Set<Messenger> getSet(IDynamicBaseCMD key){
        // Unknown commands give a fresh empty set rather than null.
        return map.get(key)==null?new HashSet<>():map.get(key);
    }

    Set<IDynamicBaseCMD> getCmdParsers(String cmd){
        // Unlike getSet, may return null, which ActiveStorage checks.
        return  primaryMap.get(cmd);
    }

}
