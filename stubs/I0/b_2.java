// Stand-in for a GMS API descriptor (outside code, not rebuilt).
package I0;

public class b_2 {
}
