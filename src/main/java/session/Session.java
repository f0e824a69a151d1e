package session;

/**
 * The session the web client starts with: the id kept from before and its size.
 */
public class Session {
    /**
     * Both fields are final and set only by the constructor.
     */
    private final String id;
    private final int size;

    public Session(String id, int size) {
        this.id = id;
        this.size = size;
    }
}
