/*
 * Handles the node-list reply. On ret 1, it saves an MD5 of the returned data to prefs, and
 * fetchNodeList sends that value with the next request. A background task then replaces the stored
 * nodes with the parsed list, picks a node if none is chosen, and posts node_success or node_fail
 * on EventBus. The optional dialog is shown only on failure paths, and only while the node id is
 * -1.
 */
package app.ui.home

import app.core2.AppState
import app.crypto.Md5Util
import app.network.subscriber.ApiSubscriber
import app.speedtest.NodeParser
import app.util.Logger
import com.google.gson.Gson
import com.ms.mss.app.MSSApplication
import com.ms.mss.commons.event.Message
import com.ms.mss.network.model.NodeListResponse
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync

/**
 * key and params go straight to ApiSubscriber. The dialog is kept so the failure paths can show
 * it.
 */
class NodeListObserver(
    val dialog: androidx.appcompat.app.AlertDialog?,
    key: String?,
    params: MutableMap<String, Any>?
) : ApiSubscriber<NodeListResponse>(key, params) {

    override fun onNext(t: NodeListResponse?) {
        super.onNext(t)
        // A null reply is treated as a failure.
        if (t == null) {
            if (AppState.getNodeId() == -1) {
                dialog?.show()
            }
            EventBus.getDefault().post(Message("node_fail"))
            return
        }
        // ret 1 carries a new list to store. ret 2 leaves the stored nodes untouched and only
        // makes sure a node is chosen. Any other ret is reported as an error.
        when (t.ret) {
            1 -> {
                run {
                    // The hash is taken over the Gson JSON of t.data, so the saved value changes
                    // whenever the serialized list changes.
                    MSSApplication.getInstance().prefs.putString("md5_node_list_info", Md5Util.md5Upper(Gson().toJson(t.data).toByteArray()))
                    Logger.debug("MainActivity :[ updataList :" + t.data + " ]")
                    // doAsync takes the exception handler first and the work second. If parsing or
                    // storing throws, node_fail is posted, and the dialog is shown when no node is
                    // chosen.
                    doAsync({ e ->
                        run {
                            if (AppState.getNodeId() == -1) {
                                dialog?.show()
                            }
                            EventBus.getDefault().post(Message("node_fail"))
                            e.printStackTrace()
                        }
                    }, {
                        run {
                            val nodes = NodeParser.parseNodes(t.data)
                            // Every stored node is deleted before the parsed ones are written, so
                            // the store then holds only nodes from this reply.
                            AppState.nodeManager.delAll(AppState.nodeManager.getAllNodes())
                            nodes.forEach { AppState.nodeManager.createNewNodeOrUpdate(it) }
                            // A node is chosen when the id is -1 or the current name is "unknown".
                            if (AppState.getNodeId() == -1 || AppState.getNodeName() == "unknown") {
                                selectBestNode()
                            }
                            // The id is read after selectBestNode has run, so a freshly chosen
                            // node is the one checked.
                            val curNode = AppState.nodeManager.getNodeByNodeId(AppState.getNodeId())
                            // Success is posted only when the current node exists and its name has
                            // at least three "|"-separated parts. Otherwise node_fail is posted.
                            if (curNode == null || curNode.name.split("|").size <= 2) {
                                EventBus.getDefault().post(Message("node_fail"))
                            } else {
                                EventBus.getDefault().post(Message("node_success"))
                            }
                        }
                    })
                }
            }
            2 -> {
                if (AppState.getNodeId() == -1 || AppState.getNodeName() == "unknown") {
                    selectBestNode()
                }
                EventBus.getDefault().post(Message("node_fail"))
            }
            else -> {
                // The dialog appears only when no node is chosen and the store is empty.
                // Otherwise, a node is picked anew from the stored ones, replacing any current
                // choice, and success is posted even though ret signalled an error.
                if (AppState.getNodeId() == -1 && AppState.nodeManager.getAllNodes().isEmpty()) {
                    dialog?.show()
                    EventBus.getDefault().post(Message("node_fail"))
                } else {
                    selectBestNode()
                    EventBus.getDefault().post(Message("node_success"))
                }
                reportInnerError(t.ret, t.msg)
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        e.printStackTrace()
        if (AppState.getNodeId() == -1) {
            dialog?.show()
        }
        EventBus.getDefault().post(Message("node_fail"))
    }
}
