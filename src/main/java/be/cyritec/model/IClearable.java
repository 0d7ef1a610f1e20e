/*
 * Lets a caller empty a model without knowing its concrete type.
 */
package be.cyritec.model;

public interface IClearable {

    void clear();
}
