// Stand-in for the Flutter engine's platform-view resize callback (outside code, not rebuilt).
package B;

public interface c_2 {
}
