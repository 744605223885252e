/*
 * Names the stages of a connection, reported one by one through ConnectRequest.onStep.
 */
package app.config;

/**
 * The steps of a connection attempt in the order VpnStarter runs them.
 */
public enum ConnectStep {
    PrepareCheck, GetUserConfig, CheckNetConnecting, StartVPN
}
