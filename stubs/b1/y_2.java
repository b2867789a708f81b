// Stand-in for the Flutter embedding's key-event responder (outside code, not rebuilt).
package b1;

import android.view.KeyEvent;

public interface y_2 {
    void k(KeyEvent keyEvent, G0.B_2 callback);
}
