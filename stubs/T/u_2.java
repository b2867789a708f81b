// Stand-in for RecyclerView's orientation helper (AndroidX internals, not rebuilt): a is the
// orientation, b the layout manager it measures.
package T;

import android.view.View;

public class u_2 {
    public int a;
    public LayoutManager b;

    public static class LayoutManager {
        public int f;
        public int g;

        public int r() {
            return 0;
        }

        public int s() {
            return 0;
        }

        public int t() {
            return 0;
        }

        public int u() {
            return 0;
        }

        public View o(int index) {
            return null;
        }
    }
}
