/*
 * Declares one generic method that maps an entity instance to an iterable of entities.
 */
package com.ge.predix.repository;

public interface ICustomRepositoryImpl<T> {
    Iterable<T> filter(T t);
}
