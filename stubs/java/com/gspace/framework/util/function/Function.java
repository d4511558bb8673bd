// Replacement for the maker's utility library: a one-method callback taking a value and returning a result.
package com.gspace.framework.util.function;

public interface Function<T, R> {
    R apply(T t);
}
