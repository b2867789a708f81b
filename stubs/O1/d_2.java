// Stand-in for the Kotlin stdlib's match-result group list (library internals): the groups of the
// owner's Matcher, an unmatched group as "".
package O1;

import app.billing.bridge.PluginDispatcher;
import java.util.AbstractList;
import java.util.regex.Matcher;

public class d_2 extends AbstractList<String> {
    private final PluginDispatcher owner;

    public d_2(PluginDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public String get(int index) {
        String group = ((Matcher) owner.target).group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return ((Matcher) owner.target).groupCount() + 1;
    }
}
