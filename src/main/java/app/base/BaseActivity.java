/*
 * Declares an abstract BaseParent subclass that adds no members of its own.
 */
package app.base;

public abstract class BaseActivity extends BaseParent {
}
