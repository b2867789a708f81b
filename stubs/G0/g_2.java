// Stand-in for a datatransport payload transformer and GMS API options (outside code, not rebuilt).
package G0;

public class g_2 {
}
