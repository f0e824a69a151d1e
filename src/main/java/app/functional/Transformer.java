/*
 * Declares a one-argument function type that maps a P1 value to an R.
 */
package app.functional;

public interface Transformer<P1, R> { R invoke(P1 p1); }
