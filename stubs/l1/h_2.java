// Stand-in for the Flutter engine's platform-view touch message (outside code): a is the view id.
package l1;

public class h_2 {
    public int a;
}
