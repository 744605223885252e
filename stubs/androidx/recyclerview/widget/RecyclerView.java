// Stands in for androidx.recyclerview.widget.RecyclerView (androidx.recyclerview): a LinearLayout holding one row per adapter item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are created and bound for every item of the adapter, in the layout manager's direction.
 * Without a layout manager (set in code, or named in full by the XML attribute app:layoutManager) no row
 * is shown.
 */
public class RecyclerView extends LinearLayout {
    public static final int NO_POSITION = -1;

    private Adapter<?> adapter;
    private LinearLayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("layoutManager".equals(attrs.getAttributeName(i))) {
                String name = attrs.getAttributeValue(i);
                try {
                    setLayoutManager((LinearLayoutManager) Class.forName(name).getConstructor(Context.class).newInstance(context));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not instantiate the LayoutManager: " + name, e);
                }
            }
        }
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        setOrientation(layoutManager.getOrientation());
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        for (ViewHolder holder : holders) {
            holder.owner = null;
        }
        holders.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = createHolder(position);
            holders.add(holder);
            addView(holder.itemView);
            bind(holder, position);
        }
    }

    private ViewHolder createHolder(int position) {
        int viewType = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(this, viewType);
        holder.viewType = viewType;
        holder.owner = this;
        return holder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bind(ViewHolder holder, int position) {
        ((Adapter) adapter).onBindViewHolder(holder, position);
    }

    void moveRow(int fromPosition, int toPosition) {
        if (holders.isEmpty()) {
            return;
        }
        ViewHolder holder = holders.remove(fromPosition);
        holders.add(toPosition, holder);
        removeViewAt(fromPosition);
        addView(holder.itemView, toPosition);
    }

    /** Rebinds the row, or replaces it when the item's view type has changed. */
    void changeRow(int position) {
        if (holders.isEmpty()) {
            return;
        }
        ViewHolder holder = holders.get(position);
        if (holder.viewType != adapter.getItemViewType(position)) {
            holder.owner = null;
            holder = createHolder(position);
            holders.set(position, holder);
            removeViewAt(position);
            addView(holder.itemView, position);
        }
        bind(holder, position);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            if (recyclerView != null) {
                recyclerView.moveRow(fromPosition, toPosition);
            }
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.changeRow(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;
        RecyclerView owner;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The holder's row index in its RecyclerView, or NO_POSITION once it is no longer shown. */
        public final int getAdapterPosition() {
            return owner == null ? NO_POSITION : owner.holders.indexOf(this);
        }
    }
}
