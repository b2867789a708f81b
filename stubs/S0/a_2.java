// Stand-in for GMS's connection-failed callback (outside code, not rebuilt).
package S0;

public interface a_2 {
    void a(E0.c_2 result);
}
