/*
 * Holds one changed action setting as a key with its old and new values; it is serializable and
 * toString prints each part on its own line.
 */
package com.seldania.sanscreen.task.sessions;

import java.io.Serializable;

/**
 *  Update Param for the changes on actions
 */
public class UpdateParam implements Serializable
{
  private static final long serialVersionUID = 1L;
  public String key;
  public String oldValue;
  public String newValue;


  /**
   * Arguments come as key, new value, old value, which is not the order the fields are declared
   * in.
   */
  public UpdateParam(String key, String newValue, String oldValue)
  {
    this.key = key;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }

  @Override
  public String toString()
  {
    return     "\nkey:" + key+
               "\noldValue:" + oldValue+
               "\nnewValue:" + newValue;
  }
}
