/*
 * Forwards the open, close, play, stop and result callbacks it receives from BaseListener to an
 * optional callback.StateCallback, and does nothing when no listener was given.
 */
package callbacks;

public final class ListenerBridge extends BaseListener {

    private final callback.StateCallback listener;

    public ListenerBridge(callback.StateCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public final void onOpen() {
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public final void onPlay() {
        if (listener != null) {
            listener.onPlay();
        }
    }

    @Override
    public final void onStop() {
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Only the event's value reaches the listener, not the ResultEvent itself; the event is read
     * only when a listener is set.
     */
    @Override
    public final void onResult(ResultEvent event) {
        if (listener != null) {
            listener.onResult(event.getValue());
        }
    }
}
