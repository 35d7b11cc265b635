// Stand-in for the CWAC Wakeful library (not served by any registry): an IntentService whose work
// runs while a partial wake lock, taken when the work is sent, is held. Only the members the app
// calls are here.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    private static PowerManager.WakeLock lock;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    public static void sendWakefulWork(Context context, Class<?> service) {
        getLock(context).acquire();
        context.startService(new Intent(context, service));
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock wakeLock = getLock(this);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
