package model;

/**
 * One key with its value.
 */
public class KeyValue {
    /**
     * Protected, so subclasses can fill both fields; both are null until set.
     */
    protected String key;
    protected String value;
}
