// Stand-in for a Flutter embedding type (outside code): the engine side that display metrics are sent to.
package t1;

public interface b_2 {
}
