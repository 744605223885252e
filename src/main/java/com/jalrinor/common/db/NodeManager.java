/*
 * Reads and writes Node and Favorite rows through the two ORMLite DAOs that are taken from
 * DBHelper once, at construction. The free and premium lists and both country searches all go
 * through selectNodes, which builds a single WHERE clause from its two arguments. Each method
 * catches SQLException itself, so a caller cannot tell a failed query from an empty one.
 * createNewNodeOrUpdate looks the node up by nodeId before writing, so that the DAO's id-based
 * createOrUpdate reaches the row already stored.
 */
package com.jalrinor.common.db;

import app.util.Logger;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Node and favourite queries over DBHelper's DAOs. Free nodes are those with premium "N"; the
 * premium list holds the rest. A database error is logged and reads as no result.
 */
public final class NodeManager {
    public static final String TAG = "NodeManager";
    private final Dao<Node, Integer> nodeDao;
    private final Dao<Favorite, Integer> favoriteDao;

    public NodeManager(DBHelper helper) {
        this.nodeDao = helper.nodeDao;
        this.favoriteDao = helper.favoriteDao;
    }

    /**
     * Matches on the nodeId column, not on the id key. queryForFirst returns the first matching
     * row, or null when no row matches.
     */
    public Node getNodeByNodeId(int nodeId) {
        try {
            return nodeDao.queryBuilder().where().eq("nodeId", new SelectArg(nodeId)).queryForFirst();
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
            return null;
        }
    }

    /**
     * Returns every row of both tiers, with no filter.
     */
    public List<Node> getAllNodes() {
        try {
            return nodeDao.queryForAll();
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
            return new ArrayList<>();
        }
    }

    /**
     * Same query as selectAllByCountryName, but without the country condition.
     */
    public List<Node> getNormalNodes() {
        return selectNodes(false, null);
    }

    public List<Node> getPremiumNodes() {
        return selectNodes(true, null);
    }

    /**
     * Free nodes whose country name contains the (lower-case) query.
     */
    public List<Node> selectAllByCountryName(String query) {
        return selectNodes(false, query);
    }

    /**
     * Premium nodes whose country name contains the (lower-case) query.
     */
    public List<Node> selectPremiumByCountryName(String query) {
        return selectNodes(true, query);
    }

    /**
     * With premium true, this keeps rows whose premium is anything but "N"; with false, only rows
     * equal to "N". A non-null countryQuery ANDs a LIKE on countryName onto that.
     */
    private List<Node> selectNodes(boolean premium, String countryQuery) {
        try {
            Where<Node, Integer> where = nodeDao.queryBuilder().where();
            if (premium) {
                where.ne("premium", new SelectArg("N"));
            } else {
                where.eq("premium", new SelectArg("N"));
            }
            // The query is wrapped as %query% so it can match anywhere in the name; for example,
            // "an" matches "Japan". An empty query gives %%, which passes every node of the tier
            // whose countryName is not null. SelectArg binds the pattern as a parameter, so quotes
            // cannot end the string, but % and _ typed into the query still act as wildcards.
            if (countryQuery != null) {
                where.and().like("countryName", new SelectArg("%" + countryQuery + "%"));
            }
            return where.query();
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
            return new ArrayList<>();
        }
    }

    /**
     * delete(Collection) removes rows by their id. A failure is only logged, so the caller does
     * not learn whether the rows were removed.
     */
    public void delAll(List<Node> nodes) {
        try {
            nodeDao.delete(nodes);
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
        }
    }

    /**
     * Stores the node, replacing the stored row with the same nodeId if there is one.
     */
    public void createNewNodeOrUpdate(Node node) {
        // Copying the stored row's id onto node makes createOrUpdate update that row instead of
        // inserting a second row with the same nodeId. When nothing is stored under that nodeId,
        // the node's own id decides between insert and update.
        Node stored = getNodeByNodeId(node.nodeId);
        if (stored != null) {
            node.id = stored.id;
        }
        try {
            nodeDao.createOrUpdate(node);
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
        }
    }

    /**
     * update writes by id and does no nodeId lookup, so node.id must already be the id of a stored
     * row for anything to change.
     */
    public void updateNode(Node node) {
        try {
            nodeDao.update(node);
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
        }
    }

    /**
     * Same lookup by the nodeId column as getNodeByNodeId, here over favorites.
     */
    public Favorite getFavoriteByNodeId(int nodeId) {
        try {
            return favoriteDao.queryBuilder().where().eq("nodeId", new SelectArg(nodeId)).queryForFirst();
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
            return null;
        }
    }

    /**
     * No nodeId lookup comes before this call, so the favorite's own id alone decides between
     * insert and update.
     */
    public void createOrUpdateFavorite(Favorite favorite) {
        try {
            favoriteDao.createOrUpdate(favorite);
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
        }
    }
}
