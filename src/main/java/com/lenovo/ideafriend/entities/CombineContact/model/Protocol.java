package com.lenovo.ideafriend.entities.CombineContact.model;

/**
 * Entity to byte
 */
public interface Protocol {
  /**
   * Entity to byte
   */
  public abstract byte[] toBytes();
}
