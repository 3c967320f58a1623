/*
 * Hands a bound service's binder across threads once: the connect callback puts the binder into a
 * one-slot queue, and a single getBinder call takes it, blocking until it arrives. The retrieved
 * flag makes a second getBinder throw instead of waiting on the emptied queue.
 */
package app.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * getBinder waits for the connected service's binder and hands it over once.
 */
public class AdIdConnection implements ServiceConnection {
    public boolean retrieved = false;
    public final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.queue.put(service);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public IBinder getBinder() throws InterruptedException {
        if (this.retrieved) throw new IllegalStateException();
        this.retrieved = true;
        return this.queue.take();
    }
}
