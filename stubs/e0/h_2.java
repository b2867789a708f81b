// Stand-in for an AndroidX marker interface (AndroidX internals, not rebuilt).
package e0;

public interface h_2 {
}
