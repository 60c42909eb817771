// Stand-in for androidx's GridLayoutManager (an AAR on Google's Maven only): RecyclerView lays
// its items out in spanCount columns.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }
}
