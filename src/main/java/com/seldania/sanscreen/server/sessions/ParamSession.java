/*
 * Remote EJB contract for reading and writing named parameters as strings, ints, longs, booleans,
 * floats and doubles. It also covers info values, the full key-to-value map, a demo flag and a
 * reload. The setters and the strict getters declare ServerInterfaceException, while the get
 * overloads that take a default declare no checked exception.
 */
package com.seldania.sanscreen.server.sessions;

import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface ParamSession {
  public static final String JNDI_NAME =
      "java:global/compose/ParamSessionEJB!com.seldania.sanscreen.server.sessions.ParamSession";

  public void setInfo(String param, String value) throws ServerInterfaceException;
  public String getInfo(String param) throws ServerInterfaceException;

  /**
   * Sets a parameter to the given value.
   * 
   */
  public void set(String key, String value) throws ServerInterfaceException;
  public void set(String key, int value) throws ServerInterfaceException;
  public void set(String key, long value) throws ServerInterfaceException;
  public void set(String key, boolean value) throws ServerInterfaceException;
  
  /**
   * public client special case 
   */
  public String get(final String param, final String defaultVal);
  /**
   * The overload is chosen by the static type of the default: get("x", 5) picks the int form and
   * get("x", 5L) the long form. get("x", null) can only match the String form, because primitives
   * cannot be null.
   */
  public boolean get(final String param, final boolean defaultVal);
  public int get(final String param, final int defaultValue);
  public long get(final String param, final long defaultValue);

  public String getString(String key) throws ServerInterfaceException;
  public int getInt(String param) throws ServerInterfaceException;
  public boolean getBoolean(String param) throws ServerInterfaceException;
  public float get(final String param, final float defaultValue);
  public double get(final String param, final double defaultValue);
  public java.util.Map<String, String> getKeyToValue() throws ServerInterfaceException;
  public boolean isDemo() throws ServerInterfaceException;
  public void reload();
}
