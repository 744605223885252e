package com.jalrinor.common.model;

/**
 * Fields every proxy has, under the same keys as its subclasses' fields.
 */
public class BaseProxy {

    public String name;
    public String type;
    public String server;
    public int port;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
