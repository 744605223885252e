/*
 * Turns server node list entries into Node records, substituting defaults for empty type, method
 * and protocol. The remark is split on "|" into a location, a middle part and a category letter,
 * which together build the display countryName. The node level also sets the premium flag.
 */
package app.speedtest

import android.text.TextUtils
import app.util.StringUtils
import app.util.Logger
import com.ms.mss.network.model.NodeListResponse
import com.jalrinor.common.db.Node

object NodeParser {
    fun parseNodes(result: List<NodeListResponse.DataBean>): List<Node> {
        Logger.debug("Parser find all node")
        val nodes = ArrayList<Node>()
        for (bean in result) {
            val node = Node()
            node.nodeId = bean.node_id
            node.host = bean.server
            node.remotePort = bean.serverPort.toInt()
            // An empty node type defaults to "ssr".
            node.type = if (TextUtils.isEmpty(bean.nodeType)) "ssr" else bean.nodeType

            if (!TextUtils.isEmpty(bean.method)) {
                node.method = bean.method
            } else {
                node.method = ""
            }

            node.methodLevel = bean.methodLevel

            if (!TextUtils.isEmpty(bean.protocol)) {
                node.protocol = bean.protocol
            } else {
                node.protocol = ""
            }

            // The string overload of split treats "|" literally rather than as a regex.
            val parts = bean.remark.split("|").toTypedArray()
            var category = "Normal"

            // Remarks with fewer than three parts get category "N", which falls through to
            // "Normal".
            val cate = if (parts.size > 2) {
                // Spaces are removed so that a part such as " V" still matches a letter below.
                parts[2].replace(" ", "")
            } else {
                "N"
            }

            // Letters other than D, V and G keep "Normal".
            when (cate) {
                "D" -> category = "Download"
                "V" -> category = "Video"
                "G" -> category = "Game"
            }

            var location: String
            // Level 2 keeps the first part verbatim; other levels strip spaces, then normalize and
            // lowercase it.
            if (bean.nodeLevel == 2) {
                location = parts[0]
            } else {
                parts[0] = parts[0].replace(" ", "")
                parts[0] = StringUtils.normalize(parts[0])
                parts[0] = parts[0].toLowerCase()
                location = parts[0]
            }
            node.name = bean.remark
            // For example, a level 2 remark "US East|1|V" gives "US East -1- Video"; a missing
            // middle part becomes an empty string.
            node.countryName =  location + " -" +  parts.getOrElse(1) { "" } + "- " + category
            node.level = bean.nodeLevel
            // Levels outside -1 to 2 leave premium at its Node default.
            when (bean.nodeLevel) {
                -1 -> node.premium = "OR"
                0 -> node.premium = "N"
                1 -> node.premium = "Y"
                2 -> node.premium = "N"
            }
            nodes.add(node)
        }
        Logger.debug("Parser find all node end")
        return nodes
    }
}
