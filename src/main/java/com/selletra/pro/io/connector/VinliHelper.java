/*
 * Holds a process-wide map from command strings to reply text, written by the connector's stream
 * and trouble-code handlers and read by its listener thread, along with the Device and VinliApp
 * passed to the setters. getValue polls the map until a reply appears, so a reader waits on the
 * writer instead of failing at once.
 */
package com.selletra.pro.io.connector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import li.vin.net.Device;
import li.vin.net.VinliApp;

public class VinliHelper {

    private static volatile VinliHelper instance;

    /**
     * ConcurrentHashMap lets the handler and listener threads read and write without extra
     * locking; it rejects null keys and values.
     */
    private Map<String, String> values;
    Device device;
    private VinliApp vinliApp;
    int defaultCounter = 15;
    int tcCounter = 150;
    int defaultSleep = 20;
    int tcSleep = 200;

    private VinliHelper() {
        values = new ConcurrentHashMap<>();
    }

    public static synchronized VinliHelper getInstance() {
        if(instance == null) {
            instance = new VinliHelper();
        }
        return instance;
    }

    public void putValue(String command, String value) {
        values.put(command, value);
    }

    public void clearValues() {
        values.clear();
    }

    /**
     * Waits until the command has a value or the budget is used up. A command that never gets a
     * value returns "NO DATA" rather than null. An interrupt during sleep ends the waiting and
     * stays set.
     */
    public String getValue(String command) {
        int counter = defaultCounter;
        int sleep = defaultSleep;
        // Trouble codes get a longer budget of 150 × 200 ms, about 30 s, against 15 × 20 ms, about
        // 300 ms, for other commands.
        if("03".equals(command)){
            counter = tcCounter;
            sleep = tcSleep;
        }
        while(!values.containsKey(command)||values.get(command)==null){
            if(counter>0){
                --counter;
            } else {
                break;
            }
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        String result= values.get(command);
        if(result==null){
            result = "NO DATA";
        }
        return result;
    }

    public void clearTroubleCodes() {
        values.remove("03");
        values.remove("07");
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(final Device device) {
        this.device = device;
    }

    public void setVinliApp(final VinliApp vinliApp) {
        this.vinliApp = vinliApp;
    }
    public VinliApp getVinliApp() {
        return vinliApp;
    }
}
