package callbacks;

/**
 * A result delivered to a BaseListener, carrying its value.
 */
public class ResultEvent {
    private final Object value;

    public ResultEvent(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
