/*
 * Runs frame-rate controller updates on the main thread. Messages posted from any thread are
 * handled on the main looper. The controller is held only weakly, so the handler does not keep it
 * alive.
 */
package com.zenredex.ignition;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class MainThreadHandler extends Handler {
    private final WeakReference controllerRef;

    MainThreadHandler(FpsController controller) {
        super(Looper.getMainLooper());
        controllerRef = new WeakReference(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        FpsController controller = (FpsController)controllerRef.get();
        // If the controller has been garbage-collected, the message is dropped.
        if (controller != null) {
            switch (msg.what) {
                // For what 1, obj must be a Boolean; for what 2, it must be a String. Any other
                // value is ignored.
                case 1:
                    controller.updateVisibility((Boolean)msg.obj);
                    break;
                case 2:
                    controller.showText((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
