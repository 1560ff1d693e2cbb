package callback;

/**
 * The caller's side of the state changes ListenerBridge forwards; results arrive as their value.
 */
public interface StateCallback {

    void onClose();

    void onOpen();

    void onPlay();

    void onStop();

    void onResult(Object value);
}
