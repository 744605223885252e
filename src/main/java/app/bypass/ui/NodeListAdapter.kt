/*
 * Shows nodes in a RecyclerView: one empty row when there are no nodes, or else title rows, an
 * optional row for the node currently chosen in AppState, and one row per node. Each node row
 * shows a name built from the node's "|"-separated name, a flag image, a lock, favorite or blank
 * action icon, and a ping result. Ping is measured in the background by checkReachability. It
 * saves reachability through AppState.nodeManager and updates the row on the UI thread only if the
 * row still belongs to that node. Taps go to an OnNodeClickListener, and updateNodes replaces the
 * data and filter and redraws every row.
 */
package app.bypass.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core2.AppState
import app.session.LoginInfoStore
import app.speedtest.NetUtils
import app.util.Logger
import app.util.StringUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.jalrinor.common.db.Favorite
import com.jalrinor.common.db.Node
import com.jalrinor.hcilpsvpn.R
import java.util.concurrent.Future
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Node adapter
 *
 */
class NodeListAdapter() : RecyclerView.Adapter<NodeListAdapter.NodeViewHolder>() {

    /**
     * Set only by the secondary constructor; onCreateViewHolder dereferences it with !!, so the
     * adapter must be built through that constructor.
     */
    private var inflater: LayoutInflater? = null
    /**
     * When null, row taps do nothing.
     */
    private var listener: OnNodeClickListener? = null
    // node list
    private var nodes: List<Node>? = null
    /**
     * Picks how node rows draw the flag and action icon, either "PREMIUM" or "Free"; any other
     * value leaves both as they were last bound.
     */
    private var filter: String = "Free"
    /**
     * Looked up once at construction from the node id stored in AppState, and updateNodes does not
     * refresh it. When non-null it adds three rows at the top of the list.
     */
    private var currentNode: Node? = null
    private var pingFuture: Future<Unit>? = null

    constructor(context: Context, nodes: List<Node>?) : this() {
        this.inflater = LayoutInflater.from(context)
        this.nodes = nodes
        currentNode = AppState.nodeManager.getNodeByNodeId(AppState.getNodeId())
    }

    fun setOnNodeClickListener(listener: OnNodeClickListener?) {
        this.listener = listener
    }

    // 计算ping
    fun checkReachability(holder: NodeViewHolder?, node: Node?) {
        if (node != null) {
            doAsync({ ex -> ex.printStackTrace() }) {
                // A negative result counts as failure; zero or more is the time shown in
                // milliseconds.
                val connectTime = NetUtils.measureBestPing(node.host, node.remotePort)
                if (connectTime < 0) {
                    // Reachability is saved on the node itself whether or not the row still shows
                    // it.
                    node.reachable = false
                    AppState.nodeManager.updateNode(node)
                    Logger.discard("----  failure $connectTime")
                    // On failure the ping text stays empty, so the next binding of this row to the
                    // same node measures again.
                    uiThread {

                        // A row rebound to another node meanwhile keeps that node's state.
                        if (holder?.pingView?.tag != node.nodeId) return@uiThread
                        holder?.timeoutBg?.visibility = View.VISIBLE
                        holder?.timeoutView?.visibility = View.VISIBLE

                        holder?.reachIcon?.visibility = View.VISIBLE
                        holder?.reachIcon?.setImageResource(R.mipmap.ic_node_unreachable)

                        holder?.pingView?.text = ""
                    }
                } else {
                    node.reachable = true
                    AppState.nodeManager.updateNode(node)
                    Logger.discard("${node.name}----  success $connectTime")

                    uiThread {
                        if (holder?.pingView?.tag != node.nodeId) return@uiThread
                        holder?.timeoutBg?.visibility = View.GONE
                        holder?.timeoutView?.visibility = View.GONE

                        holder?.reachIcon?.visibility = View.VISIBLE
                        holder?.reachIcon?.setImageResource(R.mipmap.ic_node_reachable)

                        holder?.pingView?.text = "${connectTime}ms"
                    }
                }
            }
        }
    }

    /**
     * A null or empty list gives 1, the empty row. With 5 nodes and a current node the count is
     * title, current node, title, then 5 nodes = 8; without a current node it is a title plus 5 =
     * 6.
     */
    override fun getItemCount(): Int {
        if (nodes.isNullOrEmpty()) {
            return 1
        }
        return if (currentNode != null) {
            nodes!!.size + 3
        } else {
            nodes!!.size + 1
        }
    }

    /**
     * Type 0 is the empty row, 3 a title and 1 a node row. With a current node, positions 0 and 2
     * are titles and 1 is the current node row; without one, only position 0 is a title.
     */
    override fun getItemViewType(position: Int): Int {
        if (nodes.isNullOrEmpty()) {
            return 0
        }

        if (position == 0) {
            return 3
        }

        if (currentNode != null && position == 2) {
            return 3
        }
        return 1
    }

    /**
     * currentNode is kept, so the row count still includes its three rows.
     */
    fun updateNodes(nodes: List<Node>?, filter: String) {
        this.nodes = nodes
        this.filter = filter
        this.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onBindViewHolder(holder: NodeViewHolder, position: Int) {

            if (holder.type == 0) {
                if (pingFuture != null) {
                    if (!pingFuture!!.isCancelled) {
                        pingFuture!!.cancel(true)
                    }
                }
            }

            // With a current node, position 0 gets the recent location label and position 2 the
            // node selection title; without one, position 0 gets the selection title.
            if (holder.type == 3) {
                if (currentNode != null) {
                    if (position == 0) {
                        holder.nameView?.setText(R.string.recent_localtion)
                    }
                    if (position == 2) {
                        holder.nameView?.setText(R.string.select_node)
                    }
                } else {
                    holder.nameView?.setText(R.string.select_node)
                }
            }

            if (holder.type == 1) {
                // Maps the adapter position to an index into nodes: without a current node,
                // position 1 is index 0; with one, position 3 is index 0.
                var nodeRealPosition = position-1
                if (currentNode != null) {
                    nodeRealPosition = position-3
                    if (position == 1) {
                        // current node row

                        val detail = currentNode!!.name!!.split("|")
                        // The name is split on "|": part 0 is the region, part 1 an optional label
                        // and part 2 an optional type code. For "Japan | Tokyo | G" the region is
                        // "Japan", the label " Tokyo " and the code "G", so the text becomes the
                        // normalized region followed by " - Tokyo - Game".
                        val region = detail[0].replace(" ", "")
                        val normalRegion = StringUtils.normalize(region)
                        val serverType = if (detail.size > 2) {
                            val type = detail[2].replace(" ", "")
                            when (type) {
                                "G" -> {
                                    "Game"
                                }

                                "V" -> {
                                    "Video"
                                }

                                "D" -> {
                                    "Download"
                                }

                                else -> {
                                    "Normal"
                                }
                            }
                        } else {
                            "Normal"
                        }
                        val nodeLevel = currentNode!!.level
                        holder.nameView!!.text = "$normalRegion -${detail.getOrElse(1) { "" }}- $serverType"

                        if ("N" == currentNode?.premium) {
                            // A current node marked "N" gets the shared Free flag; any other uses
                            // its region, with spaces removed and upper-cased, as the image name,
                            // for example "JAPAN".
                            holder.countryFlag!!.setImageURI("https://flags.example/flag/Free.png")
                        } else {
                            holder.countryFlag!!.setImageURI("https://flags.example/flag/${detail[0].replace(" ", "").toUpperCase()}.png")
                        }
                        val userClass = LoginInfoStore.instance.userInfo.classType
                        // The user's class is stored as a string and compared numerically with the
                        // node level; only a higher-level node marked "Y" shows a lock.
                        if (Integer.parseInt(userClass) < nodeLevel) {
                            // 节点等级 大于 用户等级 ， 判断是否是 premium 节点
                            if (currentNode?.premium == "Y") {
                                holder.actionIcon?.setImageResource(R.mipmap.ic_lock)
                            } else {
                                holder.actionIcon?.setImageResource(R.color.transparent)
                            }
                        } else {
                            holder.actionIcon?.setImageResource(R.color.transparent)
                        }

                        // timeout icon part
                        holder.pingView?.text = ""
                        // Clearing the tag makes a later binding of this holder to a list row see
                        // a mismatch, so that binding resets the ping views and measures again.
                        holder.pingView?.tag = null
                        holder.timeoutView?.visibility = View.GONE
                        holder.timeoutBg?.visibility = View.GONE
                        holder.reachIcon?.visibility = View.GONE


                        // Passes the adapter position (1), not an index into nodes.
                        holder.itemView.setOnClickListener {
                            listener?.onNodeClick(position, currentNode!!)
                        }

                        // Stops here so the list-row code below, which would index nodes at
                        // position - 3, does not run for the current node row.
                        return
                    }
                }

                // Same name parsing as the current node row, applied to the list node at
                // nodeRealPosition.
                val detail = nodes!!.get(nodeRealPosition).name!!.split("|")
                val region = detail[0].replace(" ", "")
                val normalRegion = StringUtils.normalize(region)
                val serverType = if (detail.size > 2) {
                    val type = detail[2].replace(" ", "")
                    when (type) {
                        "G" -> {
                            "Game"
                        }

                        "V" -> {
                            "Video"
                        }

                        "D" -> {
                            "Download"
                        }

                        else -> {
                            "Normal"
                        }
                    }
                } else {
                    "Normal"
                }

                val nodeLevel = nodes!!.get(nodeRealPosition).level
                // set node name, flag, favorite icon and ping
                holder.nameView!!.text = "$normalRegion -${detail.getOrElse(1) { "" }}- $serverType"

                // Only an unlocked PREMIUM row sets a listener below; none is kept from an
                // earlier binding of this row.
                holder.actionIcon?.setOnClickListener(null)
                when (filter) {
                    "PREMIUM" -> {
                        // Under PREMIUM, a user whose class reaches the node level gets a favorite
                        // toggle; for anyone else the icon is a lock on nodes marked "Y" and blank
                        // on the rest.
                        holder.countryFlag!!.setImageURI("https://flags.example/flag/${detail[0].replace(" ", "").toUpperCase()}.png")
                        if (Integer.parseInt(LoginInfoStore.instance.userInfo.classType) >= nodeLevel) {
                            if (nodes?.get(nodeRealPosition) == null) {
                                return
                            }

                            val favorite =
                                AppState.nodeManager.getFavoriteByNodeId(nodes!!.get(nodeRealPosition).nodeId)
                            // A userOrder of 0 marks a favorite and shows ic_like. A node with no
                            // stored favorite counts as 1 and shows ic_unlike.
                            if ((favorite?.userOrder ?: 1L) == 0L) {
                                holder.actionIcon?.setImageResource(R.mipmap.ic_like)
                            } else {
                                holder.actionIcon?.setImageResource(R.mipmap.ic_unlike)
                            }
                            holder.actionIcon?.setOnClickListener {
                                // Reads the favorite again at tap time instead of reusing the
                                // bind-time value, so repeated taps toggle from the stored state.
                                // When none is stored, a new one is made for this nodeId.
                                var favorite =
                                    AppState.nodeManager.getFavoriteByNodeId(nodes!!.get(nodeRealPosition).nodeId)
                                        ?: Favorite()
                                favorite.nodeId = nodes!!.get(nodeRealPosition).nodeId
                                // Flips 0 to 1 and anything else to 0, saves the result, and swaps
                                // the icon to match.
                                if ((favorite.userOrder) == 0L) {
                                    favorite.userOrder = 1
                                    AppState.nodeManager.createOrUpdateFavorite(favorite)
                                    holder.actionIcon?.setImageResource(R.mipmap.ic_unlike)
                                } else {
                                    favorite.userOrder = 0
                                    AppState.nodeManager.createOrUpdateFavorite(favorite)
                                    holder.actionIcon?.setImageResource(R.mipmap.ic_like)
                                }
                            }

                        } else {
                            if (nodes?.get(nodeRealPosition)?.premium == "Y") {
                                holder.actionIcon?.setImageResource(R.mipmap.ic_lock)
                            } else {
                                holder.actionIcon?.setImageResource(R.color.transparent)
                            }
                        }
                    }

                    "Free" -> {
                        // Free rows use the shared Free flag and no action icon, whatever the
                        // user's class.
                        holder.countryFlag!!.setImageURI("https://flags.example/flag/Free.png")
                        holder.actionIcon?.setImageResource(R.color.transparent)
                    }
                }

                // Ping is measured only while the row shows no result, so a row rebound to the same
                // node that already shows a value is not measured again. A row rebound to another
                // node drops the earlier node's result first.
                if (holder.pingView?.tag != nodes?.get(nodeRealPosition)?.nodeId) {
                    holder.pingView?.text = ""
                    holder.pingView?.tag = nodes?.get(nodeRealPosition)?.nodeId
                    holder.timeoutView?.visibility = View.GONE
                    holder.timeoutBg?.visibility = View.GONE
                    holder.reachIcon?.visibility = View.GONE
                }
                // Covers both a row whose text was just cleared above and one whose last
                // measurement failed and left the text empty.
                if (holder.pingView?.text?.toString()?.isBlank() == true) {
                    checkReachability(holder, nodes?.get(nodeRealPosition))
                }

                // Unlike the current node row, this passes the index into nodes, not the adapter
                // position.
                holder.itemView.setOnClickListener {
                    listener?.onNodeClick(nodeRealPosition, nodes!!.get(nodeRealPosition))
                }
            }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NodeViewHolder {
        // Type 0 inflates the empty view, 3 the title, and any other type the node row layout.
        if (viewType == 0) {
            val view = inflater!!.inflate(R.layout.item_null_view, parent, false)
            return NodeViewHolder(view , viewType)
        }

        if (viewType == 3) {
            val view = inflater!!.inflate(R.layout.item_node_listtitle, parent, false)
            return NodeViewHolder(view , viewType)
        }

        val view = inflater!!.inflate(R.layout.item_local_view, parent, false)
        return NodeViewHolder(view , viewType)
    }

    /**
     * Looks up child views once per holder: every node view for type 1, only the title text for
     * type 3, and none for other types, which leave all view fields null.
     */
    class NodeViewHolder(view: View, type: Int) : RecyclerView.ViewHolder(view) {

        internal var nameView: TextView? = null
        internal var countryFlag: SimpleDraweeView? = null
        internal var actionIcon: ImageView? = null
        internal var reachIcon: ImageView? = null
        internal var timeoutBg: ImageView? = null
        internal var pingView: TextView? = null
        internal var timeoutView: TextView? = null
        internal var type: Int? = null

        init {
            if(type == 1) {
                nameView = itemView.findViewById(R.id.tvLocalName)
                countryFlag = itemView.findViewById(R.id.ivLocalCountry)
                actionIcon = itemView.findViewById(R.id.ivNodeItemOper)
                reachIcon = itemView.findViewById(R.id.reach_status)
                timeoutBg = itemView.findViewById(R.id.iv_timeout_bg)
                pingView = itemView.findViewById(R.id.tv_ping)
                timeoutView = itemView.findViewById(R.id.tv_timeout)
            } else if (type == 3) {
                nameView = itemView.findViewById(R.id.tvNodeTitle)
            }

            // Stored only for types 1 and 3; for other view types it stays null.
            if (type == 1 || type == 3) {
                this.type = type
            }
        }
    }

    // Node click listener
    interface OnNodeClickListener {
        /**
         * position is the adapter position for the current node row and an index into the node
         * list for the other node rows.
         */
        fun onNodeClick(position: Int, node: Node)
    }
}
