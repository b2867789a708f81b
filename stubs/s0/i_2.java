// Stand-in for a datatransport transport context (outside code, not rebuilt).
package s0;

public class i_2 {
}
