// Stand-in for the Flutter embedding's key-event reply (outside code, not rebuilt).
package b1;

public class r_2 {
    public r_2(int kind, Object target) {
    }
}
