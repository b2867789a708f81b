// Stand-in for the Flutter embedding's key-character converter (outside code): a(codePoint) gives its character.
package b1;

public class w {
    public Character a(int codePoint) {
        return (char) codePoint;
    }
}
