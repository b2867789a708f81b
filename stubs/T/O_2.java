// Stand-in for RecyclerView's view-bounds check (AndroidX internals, not rebuilt): a holds the flags,
// b..e the parent's and the child's bounds.
package T;

public class O_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;

    public boolean a() {
        return false;
    }
}
