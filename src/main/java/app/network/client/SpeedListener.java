/*
 * Receives each traffic sample as transmit and receive rates, both 0 for the first sample after a
 * reset.
 */
package app.network.client;

public interface SpeedListener {
    void onSpeedChanged(double txSpeed, double rxSpeed);
}
