// Stand-in for AndroidX's saved-state provider (AndroidX internals, not rebuilt).
package U;

public interface d_2 {
}
