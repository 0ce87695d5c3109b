/*
 * Holds the process-wide list of network listeners and fans out type-change and disconnect events
 * to them. register first drops a listener of the same class, so registering through it keeps one
 * entry per class, and the newer instance goes to the end of the list. Each notification walks a
 * snapshot of the list and skips null entries.
 */
package app.network;

import java.util.ArrayList;
import java.util.List;

public class NetworkListenerRegistry {
    public List<NetworkListener> listeners;

    public static volatile NetworkListenerRegistry instance;

    public static NetworkListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (NetworkListenerRegistry.class) {
                if (instance == null) {
                    instance = new NetworkListenerRegistry();
                }
            }
        }
        return instance;
    }

    public NetworkListenerRegistry() {
        listeners = new ArrayList<>();
    }

    /**
     * 移除与给定监听者同一类的已注册监听者
     */
    public void unregister(NetworkListener listener) {
        // Matching is by class name, not identity, so any instance of the same class removes the
        // registered one; only the first match is removed.
        if (listener == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            NetworkListener localListener = listeners.get(i);
            if (localListener != null && localListener.getClass().getName().equals(listener.getClass().getName())) {
                listeners.remove(localListener);
                break;
            }
        }
    }

    public void register(NetworkListener listener) {
        unregister(listener);
        listeners.add(listener);
    }

    public void notifyTypeChanged(String type) {
        // A copy is walked, so listeners added or removed during a notification change only the
        // next pass.
        List<NetworkListener> current = new ArrayList<>(listeners);
        int count = current.size();
        for (int index = 0; index < count; index++) {
            NetworkListener localListener = current.get(index);
            if (localListener != null) {
                localListener.onNetworkChanged(type);
            }
        }
    }

    public void notifyDisconnected() {
        // Walks a snapshot, as notifyTypeChanged does, so listeners may register or unregister
        // from inside onNetworkDisconnected.
        List<NetworkListener> current = new ArrayList<>(listeners);
        int count = current.size();
        for (int index = 0; index < count; index++) {
            NetworkListener localListener = current.get(index);
            if (localListener != null) {
                localListener.onNetworkDisconnected();
            }
        }
    }

}
