// Stand-in for AndroidX's recreator (AndroidX internals, not rebuilt): a holds the names of the
// classes to recreate.
package U;

import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    public final Set<String> a = new LinkedHashSet<>();

    public a_2(Object registry) {
    }
}
