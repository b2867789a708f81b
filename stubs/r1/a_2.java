// Stand-in for a Flutter plugin's error type (outside code): the failure handed to a result callback.
package r1;

public class a_2 extends RuntimeException {
}
