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
        // Unlike androidx, a null manager is not accepted here, because getOrientation is called
        // on it at once.
        this.layoutManager = layoutManager;
        setOrientation(layoutManager.getOrientation());
        rebuild();
    }

    /**
     * Unlike androidx, which recycles holders and lays rows out on the next layout pass, every
     * call here drops all holders and at once creates and binds a new one per item, so older
     * holders report NO_POSITION.
     */
    void rebuild() {
        removeAllViews();
        holders.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holders.add(holder);
            addView(holder.itemView);
            bind(holder, position);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bind(ViewHolder holder, int position) {
        ((Adapter) adapter).onBindViewHolder(holder, position);
    }

    void moveRow(int fromPosition, int toPosition) {
        ViewHolder holder = holders.remove(fromPosition);
        holders.add(toPosition, holder);
        removeViewAt(fromPosition);
        addView(holder.itemView, toPosition);
    }

    void changeRow(int position) {
        // Binds at once rather than on the next layout pass, as androidx does.
        bind(holders.get(position), position);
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

        /** Called from a shown row, so the adapter is attached. */
        public final void notifyItemMoved(int fromPosition, int toPosition) {
            recyclerView.moveRow(fromPosition, toPosition);
        }

        public final void notifyItemChanged(int position) {
            recyclerView.changeRow(position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The holder's row index in its RecyclerView, or NO_POSITION once it is no longer shown. */
        public final int getAdapterPosition() {
            ViewGroup parent = (ViewGroup) itemView.getParent();
            return parent == null ? NO_POSITION : parent.indexOfChild(itemView);
        }
    }
}
