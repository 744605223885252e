// Stands in for androidx.recyclerview.widget.LinearLayoutManager (androidx.recyclerview): the direction RecyclerView stacks its rows in.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Unlike androidx, any value is kept without a check, and a RecyclerView reads it only in
     * setLayoutManager.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
