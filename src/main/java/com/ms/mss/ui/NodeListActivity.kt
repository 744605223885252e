package com.ms.mss.ui

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.mss.app.MSSApplication
import com.ms.mss.commons.base.BaseActivity
import com.ms.mss.commons.event.Message
import com.jalrinor.common.db.Node
import com.jalrinor.hcilpsvpn.R
import app.core.ActivityTracker
import app.core2.AppState
import app.session.LoginInfoStore
import app.ui.home.AdHelper
import app.ui.home.fetchNodeList
import app.ui.home.openPricing
import app.bypass.ui.NodeListAdapter
import app.bypass.ui.ViewPagerAdapter
import app.speedtest.AnalyticsLogger
import app.speedtest.DensityUtils
import app.speedtest.KeyboardUtils
import app.util.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class NodeListActivity : BaseActivity() {

    private lateinit var normalView: View
    private lateinit var premiumView: View
    private var reconnDialog: AlertDialog? = null

    private var selectedType = "Free"
    private var searchActive = false


    /**
     * Initializes data and sets up event listeners, UI elements, and other
     * necessary components.
     */
    override fun initData() {
        @Suppress("DEPRECATION")
        reconnDialog = AlertDialog.Builder(this).apply {
            setTitle(R.string.reconn_title)
            setMessage(R.string.reconn_msg)
            // The dialog cannot be dismissed by back or an outside tap, so the user must choose
            // retry or cancel.
            setCancelable(false)
            // Retry fetches the node list again. The result arrives later as a Message event
            // handled in onEvent.
            setPositiveButton(R.string.reconn_fixed) { _, _ ->
                fetchNodeList(this@NodeListActivity, reconnDialog)
            }
            setNegativeButton(R.string.reconn_cancel, ReconnCancelListener)
        }.create()
        AnalyticsLogger.logApiPv("/nodelist")
        // EventBus throws if the same subscriber registers twice, so registration is guarded. It
        // is paired with unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        findViewById<Toolbar>(R.id.tbMainChildBar).setNavigationIcon(R.drawable.vector_backup_white)
        findViewById<Toolbar>(R.id.tbMainChildBar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).setText(R.string.select_conn_title)

        @Suppress("DEPRECATION") val deviceLanguage =
            resources.configuration.locale.language + "_" + resources.configuration.locale.country
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The query is trimmed, so input made only of spaces counts as blank and resets
                // the lists.
                filterNodes(findViewById<EditText>(R.id.et_search).text.toString().trim())
                KeyboardUtils.hideKeyboard(this, findViewById<EditText>(R.id.et_search))
            }
            // Returning false lets the default editor action handling run as well.
            false
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Only a field that becomes empty or blank is handled here, which restores the full
            // lists. A non-blank query is applied only on the keyboard search action.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrBlank()) {
                    filterNodes(s?.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        val typeList = resources?.getStringArray(R.array.nodelist_type)?.asList()
        findViewById<TabLayout>(R.id.tlNodeType).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // Both pages are inflated before adjustArrowMargins and the banner call, since those look
        // up views inside these pages.
        normalView = LayoutInflater.from(this).inflate(R.layout.view_normal_nodelist, null)
        premiumView = LayoutInflater.from(this).inflate(R.layout.view_premium_nodelist, null)
        adjustArrowMargins()
        AdHelper.showBanner(
            activity,
            "ca-app-pub-0000000000000000/0000000000",
            normalView.findViewById<RelativeLayout>(R.id.ic_promote)
        )
        // Page order matters: index 0 is the free list and index 1 is premium, and getTabAt(1)
        // relies on this.
        val viewList = mutableListOf<View>().apply {
            add(normalView)
            add(premiumView)
        }
        val viewPagerAdapter = ViewPagerAdapter(viewList, typeList)
        findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter

        val normalListLayout = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        normalView.findViewById<RecyclerView>(R.id.rvNodeList).layoutManager = normalListLayout

        with(normalView.findViewById<SwipeRefreshLayout>(R.id.srlNodeRefresh)) {
            // The free list shows its spinner as soon as the screen opens.
            isRefreshing = true
            setOnRefreshListener(FreeRefreshListener(normalView, this@NodeListActivity,normalListLayout))
        }
        premiumView.findViewById<RecyclerView>(R.id.premiumRecycle).layoutManager =
            LinearLayoutManager(premiumView.context)
        with(premiumView.findViewById<SwipeRefreshLayout>(R.id.premiumRefresh)) {
            isRefreshing = false
            setOnRefreshListener(
                PremiumRefreshListener(
                    premiumView,
                    this@NodeListActivity
                )
            )
        }
        setupAdapters()
        findViewById<TabLayout>(R.id.tlNodeType).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // While a search is active, switching tabs keeps the filtered lists and only stops
                // both spinners.
                if (searchActive) {
                    premiumView.findViewById<SwipeRefreshLayout>(R.id.premiumRefresh)
                        ?.isRefreshing = false
                    normalView.findViewById<SwipeRefreshLayout>(R.id.srlNodeRefresh)
                        ?.isRefreshing = false
                    return
                }
                tab?.let {
                    selectedType = tab.text.toString()
                    // Tabs made from the pager carry no tag, so the tab's text tells the free tab;
                    // any other tab takes the premium branch.
                    val isFree = (selectedType == "Free")
                    if (isFree) {
                        val normalAdapter =
                            normalView.findViewById<RecyclerView>(R.id.rvNodeList).adapter as? NodeListAdapter
                                ?: return
                        normalAdapter.updateNodes(
                            AppState.getNodeManager().getNormalNodes(),
                            selectedType
                        )
                    } else {
                        val premiumAdapter =
                            premiumView.findViewById<RecyclerView>(R.id.premiumRecycle).adapter as? NodeListAdapter
                                ?: return
                        premiumAdapter.updateNodes(AppState.getNodeManager().getPremiumNodes(), selectedType)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // Class "1" opens on the second page, which is premium because viewList adds the free page
        // first. The promo banner is hidden for these users. The tab listener is registered above,
        // so select() also reloads the premium adapter with that tab's text.
        if (LoginInfoStore.instance.userInfo.classType == "1") {
            findViewById<TabLayout>(R.id.tlNodeType).getTabAt(1)?.select()
            normalView.findViewById<RelativeLayout>(R.id.ic_promote).setVisibility(View.GONE)
        } else {
            normalView.findViewById<RelativeLayout>(R.id.ic_promote)
                .setVisibility(View.VISIBLE)
        }

    }

    /**
     * Returns the resource ID of the layout for the current activity.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_list
    }

    /**
     * Sets up the node list adapters for both normal and premium user interfaces.
     * If a search is active, only stops the refresh indicators.
     *
     * Existing adapters get the full node lists again; missing adapters are created
     * with listeners for node selection.
     */
    private fun setupAdapters() {
        if (searchActive) {
            premiumView.findViewById<SwipeRefreshLayout>(R.id.premiumRefresh)?.isRefreshing =
                false
            normalView.findViewById<SwipeRefreshLayout>(R.id.srlNodeRefresh)?.isRefreshing =
                false
            return
        }
            // An existing adapter only gets fresh data. A new adapter, with its click listener, is
            // created only on the first call.
            if (premiumView.findViewById<RecyclerView>(R.id.premiumRecycle).adapter != null) {
                val premiumAdapter =
                    premiumView.findViewById<RecyclerView>(R.id.premiumRecycle).adapter as? NodeListAdapter
                premiumAdapter?.updateNodes(
                    AppState.getNodeManager().getPremiumNodes(),
                    getString(R.string.payment)
                )
            } else {
                val premiumNodeList = AppState.getNodeManager().getPremiumNodes()
                val premiumAdapter = NodeListAdapter(this@NodeListActivity, premiumNodeList)
                premiumAdapter.setOnNodeClickListener(object :
                    NodeListAdapter.OnNodeClickListener {
                    override fun onNodeClick(itemPosition: Int, node: Node) {
                        // classType is parsed with toInt(), which throws NumberFormatException if
                        // it is not a decimal integer. A user may pick a premium node only when
                        // that number is at least the node's level.
                        if (LoginInfoStore.instance.userInfo.classType.toInt() >= node.level) {
                            // This must run before setNodeId below. Once the id is stored the
                            // comparison is always equal, so the ready flag would never be set.
                            if (AppState.getNodeId() != node.nodeId) {
                                AppState.setReady(true)
                            }
                            // The change is logged only for a different node, so this check also
                            // has to come before setNodeId.
                            if (node.nodeId != AppState.getNodeId()) {
                                AnalyticsLogger.logChangeNode(
                                    node.nodeId.toString(),
                                    node.name
                                )
                            }
                            // The id and name are persisted before finish(), so the choice is
                            // stored even though the screen closes right after.
                            AppState.getPreferenceStore().putInt(
                                "NI",
                                node.nodeId
                            )
                            AppState.getPreferenceStore().putString(
                                "NN",
                                node.name
                            )
                            AppState.setNodeId(node.nodeId)
                            AppState.setNodeName(node.name)
                            finish()
                        } else {
                            // If the user's class is below the node level, the current node stays
                            // as it is and the pricing screen opens instead.
                            openPricing(this@NodeListActivity)
                        }

                    }
                })
                premiumView.findViewById<RecyclerView>(R.id.premiumRecycle).adapter =
                    premiumAdapter
            }
        // The premium spinner is stopped once its list holds the current nodes.
        premiumView.findViewById<SwipeRefreshLayout>(R.id.premiumRefresh)?.isRefreshing = false
        if (normalView.findViewById<RecyclerView>(R.id.rvNodeList).adapter != null) {
            val normalAdapter =
                normalView.findViewById<RecyclerView>(R.id.rvNodeList).adapter as? NodeListAdapter
            normalAdapter?.updateNodes(
                AppState.getNodeManager().getNormalNodes(),
                getString(R.string.free)
            )
        } else {
            // Free nodes have no level check. Any click switches to the node and closes the
            // screen.
            val normalNodeList = AppState.getNodeManager().getNormalNodes()
            val normalAdapter = NodeListAdapter(this@NodeListActivity, normalNodeList)
            normalAdapter.setOnNodeClickListener(object :
                NodeListAdapter.OnNodeClickListener {
                override fun onNodeClick(itemPosition: Int, node: Node) {
                    if (AppState.getNodeId() != node.nodeId) {
                        AppState.setReady(true)
                    }
                    if (node.nodeId != AppState.getNodeId()) {
                        AnalyticsLogger.logChangeNode(
                            node.nodeId.toString(),
                            node.name
                        )
                    }
                    AppState.getPreferenceStore().putInt("NI", node.nodeId)
                    AppState.getPreferenceStore().putString("NN", node.name)
                    AppState.setNodeId(node.nodeId)
                    AppState.setNodeName(node.name)
                    finish()
                }
            })
            normalView.findViewById<RecyclerView>(R.id.rvNodeList).adapter = normalAdapter
        }
        normalView.findViewById<SwipeRefreshLayout>(R.id.srlNodeRefresh)?.isRefreshing = false
        }

    /**
     * Filters the nodes based on the provided search query.
     *
     * If the query is null or blank, sets `searchActive` to false and
     * resets the UI by setting up the adapters again.
     *
     * If the query is not blank, filters the nodes based on the country name
     * for both normal and premium node lists, updates the corresponding adapters,
     * and sets `searchActive` to true.
     *
     * @param query The search string used to filter the nodes.
     */
    private fun filterNodes(query: String?) {
        // A null or blank query clears search mode first, so that setupAdapters does not bail out
        // early.
        if (query.isNullOrBlank()) {
            searchActive = false
            setupAdapters()
        } else {
            // The query is lowercased with the default locale before it is matched against country
            // names.
            val defaultNodeList =
                AppState.getNodeManager()
                    .selectAllByCountryName(query.lowercase(Locale.getDefault()))
            val defaultPremiumNodeList =
                AppState.getNodeManager()
                    .selectPremiumByCountryName(query.lowercase(Locale.getDefault()))
            Logger.d("----   ${defaultPremiumNodeList.size}")
            val normalAdapter =
                normalView.findViewById<RecyclerView>(R.id.rvNodeList).adapter as? NodeListAdapter
            normalAdapter?.updateNodes(defaultNodeList, getString(R.string.free))
            val premiumAdapter =
                premiumView.findViewById<RecyclerView>(R.id.premiumRecycle).adapter as? NodeListAdapter
            premiumAdapter?.updateNodes(defaultPremiumNodeList, getString(R.string.payment))
            // searchActive is set only after both adapters show the filtered lists. From then on,
            // setupAdapters, tab switches and node_success events leave those results in place.
            searchActive = true
        }
    }

    /**
     * Adjusts the start margin of the left arrow and the end margin of the right arrow
     * based on the screen width.
     *
     * The left arrow's start margin is set to a quarter of the screen width minus 15dp,
     * and the right arrow's end margin is set to the same value.
     */
    private fun adjustArrowMargins() {
        val screenWidth = DensityUtils.getScreenWidth(this)
        var layoutParams =
            normalView.findViewById<ImageView>(R.id.iv_left_arrow).layoutParams as ViewGroup.MarginLayoutParams
        // The margin is a quarter of the screen width minus 15dp, using integer division. For
        // example, with a 1080 px screen at density 3, 1080 / 4 = 270 and 15dp = 45 px, giving a
        // margin of 225 px.
        layoutParams.marginStart = (screenWidth / 4) - DensityUtils.dpToPx(this, 15f)
        normalView.findViewById<ImageView>(R.id.iv_left_arrow).layoutParams = layoutParams

        layoutParams =
            premiumView.findViewById<ImageView>(R.id.iv_right_arrow).layoutParams as ViewGroup.MarginLayoutParams
        // The right arrow on the premium page gets the same value as its end margin, so the two
        // arrows mirror each other.
        layoutParams.marginEnd = (screenWidth / 4) - DensityUtils.dpToPx(this, 15f)
        premiumView.findViewById<ImageView>(R.id.iv_right_arrow).layoutParams = layoutParams
    }

    /**
     * Lifecycle method called when the activity is about to be destroyed.
     * It ensures that the parent class's onDestroy method is called.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Handles the message event when a message is received.
     * Re-enables the node list views, updates the list adapters if the message is
     * the success indication, and stops the refresh indicators for both node list views.
     *
     * @param message The message event received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: Message) {
        // Every Message re-enables both lists and stops both spinners. Only the exact,
        // case-sensitive text "node_success" also reloads the lists.
        normalView.findViewById<RecyclerView>(R.id.rvNodeList).isEnabled = true
        premiumView.findViewById<RecyclerView>(R.id.premiumRecycle).isEnabled = true
        if (message.message.equals("node_success", ignoreCase = false)) {
            setupAdapters()
        }
        normalView.findViewById<SwipeRefreshLayout>(R.id.srlNodeRefresh)?.isRefreshing = false
        premiumView.findViewById<SwipeRefreshLayout>(R.id.premiumRefresh)?.isRefreshing = false
    }

    /**
     * Called when the activity is stopped.
     * Calls the parent class's onStop method and hides the keyboard.
     */
    override fun onStop() {
        super.onStop()
        // The keyboard is hidden here so it does not stay open after the user leaves this screen.
        KeyboardUtils.hideKeyboard(this, findViewById<EditText>(R.id.et_search))
    }

    /**
    * A listener for refreshing the free node list.
    *
    * This listener fetches the node list again when the user
    * initiates a refresh action.
     */
    class FreeRefreshListener(
        private val view: View,
        private val activity: NodeListActivity,
        linearLayoutManager: LinearLayoutManager
    ) : SwipeRefreshLayout.OnRefreshListener {
        /**
         * Called when the user initiates a refresh action.
         */
        override fun onRefresh() {
            view.findViewById<RecyclerView>(R.id.rvNodeList).isEnabled = false
            fetchNodeList(activity, activity.reconnDialog)
        }
    }

    /**
     * A listener for refreshing the premium node list.
     * This listener fetches the node list again when the user
     * initiates a refresh action.
     */
    class PremiumRefreshListener(

        private val view: View,
        private val activity: NodeListActivity
    ) : SwipeRefreshLayout.OnRefreshListener {
        /**
         * Called when the user initiates a refresh action.
         */
        override fun onRefresh() {
            view.findViewById<RecyclerView>(R.id.premiumRecycle).isEnabled = false
            fetchNodeList(activity, activity.reconnDialog)
        }
    }
    /**
     * A listener for handling cancellation of the reconnection dialog.
     * This listener finishes all activities in the stack when the user clicks the cancel button.
     */
    object ReconnCancelListener : DialogInterface.OnClickListener {
        /**
         * Handles click events on the dialog.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Cancel finishes every activity in the app's stack, not just this screen.
            ActivityTracker.getInstance().finishAll(MSSApplication.getInstance())
        }
    }
}
