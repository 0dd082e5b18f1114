package cn.obrinex.kznk.entity;

/**
 * The entity class.
 */
public abstract class Entity {

}
