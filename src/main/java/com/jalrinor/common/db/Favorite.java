/*
 * Persisted favorite row mapped by ORMLite: a database-generated id, a nodeId that stays -1 until
 * set, and a userOrder starting at 1; DBHelper creates its table and reads it through favoriteDao.
 */
package com.jalrinor.common.db;

import com.j256.ormlite.field.DatabaseField;

public final class Favorite {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public int nodeId = -1;
    @DatabaseField
    public long userOrder = 1;

    public final int getId() {
        return this.id;
    }

    public final int getNodeId() {
        return this.nodeId;
    }

    public final long getUserOrder() {
        return this.userOrder;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public final void setUserOrder(long userOrder) {
        this.userOrder = userOrder;
    }
}
