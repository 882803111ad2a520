/*
 * Common contract for the builders here: build() turns the collected settings into the finished
 * object of type T.
 */
package com.pb.spectrum.component.api.persistence.index.search;

public interface Builder<T> {
    T build();
}
