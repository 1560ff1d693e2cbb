package callbacks;

/**
 * Receives the state changes of a source that opens, plays, stops, closes and delivers results.
 */
public abstract class BaseListener {

    public abstract void onClose();

    public abstract void onOpen();

    public abstract void onPlay();

    public abstract void onStop();

    public abstract void onResult(ResultEvent event);
}
