/*
 * Holds the name, the free-text type, the server and the port shared by every proxy entry.
 */
package com.jalrinor.common.model;

/**
 * Fields every proxy has, under the same keys as its subclasses' fields.
 */
public class BaseProxy {

    public String name;
    public String type;
    public String server;
    public int port;
}
