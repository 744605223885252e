/*
 * Chooses the node to connect through and starts the node-list request. A chosen node's id and
 * name are written both to the preference store, under NI and NN, and to AppState.
 */
package app.ui.home

import android.content.Context
import app.core2.AppState
import app.network.client.ApiClient
import app.session.LoginInfoStore
import com.ms.mss.app.MSSApplication
import com.jalrinor.common.db.Node

fun selectBestNode() {
    // classType "1" draws from the premium nodes. If that list is empty, or the user has any other
    // class, the normal nodes are used instead.
    var nodeList: List<Node> = if (LoginInfoStore.instance.userInfo.classType == "1") {
        AppState.nodeManager.getPremiumNodes()
    } else AppState.nodeManager.getNormalNodes()
    if (nodeList.isEmpty())
        nodeList = AppState.nodeManager.getNormalNodes()

    // Pick a random node from the list.
    val nodeIndex = nodeList.indices.random()

    AppState.getPreferenceStore().putInt("NI", nodeList[nodeIndex].nodeId)
    AppState.getPreferenceStore().putString("NN", nodeList[nodeIndex].name)
    AppState.setNodeId(nodeList[nodeIndex].nodeId)
    AppState.setNodeName(nodeList[nodeIndex].name)
}

/**
 * Sends the MD5 that NodeListObserver saved under md5_node_list_info, or an empty string when none
 * has been saved yet.
 */
fun fetchNodeList(context: Context, dialog: androidx.appcompat.app.AlertDialog?) {
    val observer = NodeListObserver(dialog, "node", null)
    ApiClient.getInstance().getNodeList(observer, MSSApplication.getInstance().prefs.getString("md5_node_list_info", ""))
}
