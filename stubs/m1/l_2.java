// Stand-in for the Flutter engine's standard method codec (outside code, not rebuilt). Calls pass
// through the stand-in messenger as objects, so the codec only names itself.
package m1;

public final class l_2 {
    public static final l_2 a_3 = new l_2();
}
