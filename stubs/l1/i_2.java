// Stand-in for the Flutter engine's platform-view resize request (outside code): a is the view id.
package l1;

public class i_2 {
    public int a;
}
