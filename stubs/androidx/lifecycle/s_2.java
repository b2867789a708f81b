// Stand-in for AndroidX's lifecycle owner (AndroidX internals, not rebuilt): e() is its lifecycle,
// whose state c tells by a() whether it is past creation.
package androidx.lifecycle;

public interface s_2 {
    Lifecycle e();

    class Lifecycle {
        public State c = new State();
    }

    class State {
        public boolean a() {
            return false;
        }
    }
}
