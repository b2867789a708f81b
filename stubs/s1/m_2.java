// Stand-in for a kotlinx.coroutines flow operator's collector (library internals, not rebuilt).
package s1;

public class m_2 implements S1.e<Object> {
    public m_2(H.p_2 action, S1.e<Object> downstream) {
    }
}
