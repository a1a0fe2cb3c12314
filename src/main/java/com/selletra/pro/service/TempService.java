package com.selletra.pro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service cannot be bound: onBind always throws.
 */
public class TempService extends Service {
    public TempService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
