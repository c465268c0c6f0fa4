package common.repository;

/**
 * Common superclass of the records that the repositories hand to the views.
 */
public abstract class Entity {

}
