/*
 * Callbacks for a dropped connection or a change of network type.
 */
package app.network;

public interface NetworkListener {
    void onNetworkDisconnected();
    void onNetworkChanged(String type);
}
