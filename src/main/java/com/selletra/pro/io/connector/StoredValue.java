package com.selletra.pro.io.connector;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;

/**
 * Process-wide command-to-answer table; the instance is created lazily without locking.
 */
public class StoredValue {
    private static StoredValue storedValue;
    /**
     * volatile covers only the field reference; the map itself is not synchronized between writer
     * and reader threads.
     */
    volatile HashMap<String, String> values = new HashMap<>();
    private boolean isInit = false;

    private StoredValue() {

    }

    public static StoredValue getInstance() {
        if (storedValue == null) {
            storedValue = new StoredValue();
        }
        return storedValue;
    }

    public void clearValues() {
        values.clear();
    }

    public boolean isInit() {
        return isInit;
    }

    public void init(){
        isInit = true;
    }

    public void putValue(String cmd, String value) {
        values.put(cmd,value);
    }

    /**
     * Waits for a missing key up to 20 times, 500 ms apart, about 10 s in all, then returns null.
     * An interrupt does not stop the wait early.
     */
    public String getValue(String cmd) {
        int count = 0;
        String res = null;
        while (count<20 && res == null) {


            count++;
            if(values.containsKey(cmd)) {
                res = values.get(cmd);
            }else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return res;
    }
}
