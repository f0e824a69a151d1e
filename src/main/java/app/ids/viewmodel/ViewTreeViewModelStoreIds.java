/*
 * Declares one compile-time int id constant and no other members.
 */
package app.ids.viewmodel;

public final class ViewTreeViewModelStoreIds {
    public static final int view_tree_view_model_store_owner = 2131296774;
}
