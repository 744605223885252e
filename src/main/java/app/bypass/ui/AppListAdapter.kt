/*
 * Shows a list of apps as rows with an icon, name, package name and a switch, and lets the user
 * toggle each app in one of two package-name sets. The adapter-level mode picks the set: 2 edits
 * selectedPackages, 1 edits excludedPackages, and 0 shows no rows. Both sets are copies of the
 * constructor arguments, so clicks change only the adapter's sets, which callers read back through
 * the public fields. A click updates the set, moves the row within apps so that checked apps stay
 * at the front, and notifies RecyclerView of the move and the changed rows.
 */
package app.bypass.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.vpn.core.ViewIds
import app.model.AppInfo
import com.ms.mss.commons.base.SettingBaseActivity
import com.jalrinor.hcilpsvpn.R
import org.jetbrains.anko.textColor

class AppListAdapter(
        private val currentActivity: SettingBaseActivity,
        val apps: ArrayList<AppInfo>,
        selectedPackages: Set<String>?,
        excludedPackages: Set<String>?,
        mode: Int
) : RecyclerView.Adapter<AppListAdapter.BaseViewHolder>() {

    private var context: SettingBaseActivity = currentActivity
    /**
     * Package names toggled while mode is 2; a click adds or removes the row's package.
     */
    val selectedPackages: HashSet<String>
    /**
     * Package names toggled while mode is 1, kept apart from selectedPackages so each mode has its
     * own choices.
     */
    val excludedPackages: HashSet<String>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = inflater.inflate(R.layout.item_recycler_bypass_list, parent, false)
        return AppViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Mode 0 hides every row; any other mode lists all apps.
        return if (mode == 0) 0 else apps.size
    }

    override fun getItemViewType(position: Int): Int {
        // There is one view type, so every holder created is an AppViewHolder.
        return 1
    }

    var mode: Int = mode
        set(value) {
            field = value
            // A full refresh is needed because the row count and the set each switch reflects both
            // depend on mode.
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is AppViewHolder) {
            val app = apps[position]
            holder.bind(app, position)
        }
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class AppViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var app: AppInfo? = null
        private val iconView: AppCompatImageView
        private val nameView: AppCompatTextView
        private val packageNameView: AppCompatTextView
        val checkBoxView: Switch
        /**
         * Only modes 1 and 2 fill the row; for other modes the views keep what they last showed.
         * this.app is set before the switch is read because isSelected and isExcluded look up
         * this.app.
         */
        fun bind(app: AppInfo, position: Int) {
            if (mode == 2) {
                this.app = app
                iconView.setImageDrawable(app.appIcon)
                checkBoxView.isChecked = isSelected
                packageNameView.text = app.packageName
                nameView.text = app.appName
                nameView.textColor = Color.BLACK
            }
            if (mode == 1) {
                this.app = app
                iconView.setImageDrawable(app.appIcon)
                checkBoxView.isChecked = isExcluded
                packageNameView.text = app.packageName
                nameView.text = app.appName
                nameView.textColor = Color.BLACK
            }
            // Checked apps are kept at the front of apps. Checking moves the row to index 0.
            // Unchecking removes the package from the set first, so the listed apps still in the set
            // (it may hold apps not listed) count up to the index just past the remaining checked
            // rows. E.g. with 3 selected, unchecking one leaves 2, and the row moves to index 2.
            itemView.setOnClickListener {
                // These hold the index the clicked row moved to; only the one for the current mode
                // is non-null.
                var insertPositionSelected: Int?
                var insertPositionExcluded: Int?
                insertPositionSelected = if (mode == 2) {
                    if (isSelected) {
                        selectedPackages.remove(app.packageName)
                        checkBoxView.isChecked = false
                        val i = apps.count { it.packageName in selectedPackages }
                        // The old position is read before notifyItemMoved, and removeAt runs
                        // before add, so index i refers to the list after removal.
                        apps.add(i, apps.removeAt(adapterPosition))
                        notifyItemMoved(adapterPosition, i)
                        i
                    } else {
                        selectedPackages.add(app.packageName)
                        checkBoxView.isChecked = true
                        apps.add(0, apps.removeAt(adapterPosition))
                        notifyItemMoved(adapterPosition, 0)
                        0
                    }
                } else {
                    null
                }
                insertPositionExcluded = if (mode == 1) {
                    if (isExcluded) {
                        excludedPackages.remove(app.packageName)
                        checkBoxView.isChecked = false
                        // This mirrors the mode-2 branch, counting against excludedPackages
                        // instead.
                        val i = apps.count { it.packageName in excludedPackages }
                        apps.add(i, apps.removeAt(adapterPosition))
                        notifyItemMoved(adapterPosition, i)
                        i
                    } else {
                        excludedPackages.add(app.packageName)
                        checkBoxView.isChecked = true
                        apps.add(0, apps.removeAt(adapterPosition))
                        notifyItemMoved(adapterPosition, 0)
                        0
                    }
                } else {
                    null
                }
                // Rows are rebound so that the switch states drawn at the clicked position and at
                // the landing index match the sets.
                notifyItemChanged(adapterPosition)
                if (insertPositionSelected != null) {
                    notifyItemChanged(insertPositionSelected)
                }
                if (insertPositionExcluded != null) {
                    notifyItemChanged(insertPositionExcluded)
                }
            }
        }

        private val isSelected: Boolean
            /**
             * This throws if it is read before bind has set app.
             */
            private get() = selectedPackages.contains(app!!.packageName)

        private val isExcluded: Boolean
            private get() = excludedPackages.contains(app!!.packageName)

        init {
            // Each lookup uses ids from ViewIds, and !! throws at holder creation if the row
            // layout lacks one.
            iconView = itemView.findViewById<AppCompatImageView>(ViewIds.icon)!!
            nameView = itemView.findViewById<AppCompatTextView>(ViewIds.name)!!
            packageNameView = itemView.findViewById<AppCompatTextView>(ViewIds.package_name)!!
            checkBoxView = itemView.findViewById<Switch>(ViewIds.check_box)!!
        }
    }

    init {
        // A null argument becomes an empty set; otherwise the set is copied so toggles never touch
        // the caller's set.
        this.selectedPackages = if (selectedPackages == null) HashSet() else HashSet(selectedPackages)
        this.excludedPackages = if (excludedPackages == null) HashSet() else HashSet(excludedPackages)
    }
}
