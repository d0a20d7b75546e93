// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (androidx recyclerview is not served):
// the vertical list layout; RecyclerView's stand-in stacks the rows itself.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
