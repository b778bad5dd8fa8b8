/*
 * Builds shared Swing pieces that use one 5-pixel margin: leading-aligned flow layouts, empty
 * borders, icons loaded from the classpath "/icons/" folder, and a lookup of the nearest enclosing
 * container of a given class.
 */
package com.seldania.sanscreen.acquisition.simulation.util;

import java.awt.Container;
import java.awt.FlowLayout;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class UiUtils {
  public static final int DEFAULT_MARGIN = 5;

  public static FlowLayout createFlowLayout() {
    return new FlowLayout(FlowLayout.LEADING, DEFAULT_MARGIN, DEFAULT_MARGIN);
  }

  public static Border createEmptyBorder() {
    return BorderFactory.createEmptyBorder(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
  }

  /**
   * Returns null instead of failing when no resource has that name, so callers must check before
   * use.
   */
  public static Icon loadIcon(String name) {
    URL url = UiUtils.class.getResource("/icons/" + name);
    if (url == null) {
      return null;
    }

    return new ImageIcon(url);
  }

  /**
   * Starts the search at the component's parent, so the component itself is never returned even if
   * it matches; returns null when no ancestor is an instance of c.
   */
  public static <T> T getParent(JComponent comp, Class<T> c) {
    Container parent = comp.getParent();
    while (parent != null) {
      if (c.isInstance(parent)) {
        return c.cast(parent);
      }

      parent = parent.getParent();
    }

    return null;
  }
}
