/*
 * Has no fields or methods; the type parameter D exists only in the type.
 */
package app.generic;

public class TypeHolder<D> {
	public TypeHolder() {
	}
}
