/*
 * Declares one compile-time int id constant and no other members.
 */
package app.ids.lifecycle;

public final class ViewTreeLifecycleIds {
    public static final int view_tree_lifecycle_owner = 2131296772;
}
