// Stand-in for the Flutter engine's platform-view creation request (outside code): b is the view type.
package l0;

public class g_2 {
    public String b;
}
