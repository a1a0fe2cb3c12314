package com.selletra.pro.io.connector;

import java.util.HashMap;

/**
 * Process-wide command-to-answer table; the instance is created lazily under the class lock.
 */
public class StoredValue {
    private static StoredValue storedValue;
    /**
     * volatile covers only the field reference; access to the map itself is guarded by the
     * instance lock.
     */
    volatile HashMap<String, String> values = new HashMap<>();
    private boolean isInit = false;

    private StoredValue() {

    }

    public static synchronized StoredValue getInstance() {
        if (storedValue == null) {
            storedValue = new StoredValue();
        }
        return storedValue;
    }

    public synchronized void clearValues() {
        values.clear();
    }

    public boolean isInit() {
        return isInit;
    }

    public void init(){
        isInit = true;
    }

    public synchronized void putValue(String cmd, String value) {
        values.put(cmd,value);
    }

    /**
     * Waits for a missing key up to 20 times, 500 ms apart, about 10 s in all, then returns null.
     * An interrupt stops the wait early, restores the interrupt flag and returns null.
     */
    public String getValue(String cmd) {
        int count = 0;
        String res = null;
        while (count<20 && res == null) {


            count++;
            boolean has;
            synchronized (this) {
                has = values.containsKey(cmd);
                res = values.get(cmd);
            }
            if(!has) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return res;
    }
}
