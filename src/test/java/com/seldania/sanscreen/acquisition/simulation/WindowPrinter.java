/*
 * Starts a tool's main by reflection inside this JVM and polls until a window shows. It then walks
 * each showing window's component tree depth first on the event dispatch thread, building one line
 * per recognised component. The collected text is printed at once, and the JVM ends with code 0
 * whether or not any window appeared.
 */
package com.seldania.sanscreen.acquisition.simulation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * Runs a window tool's main (args: class, then its arguments), waits until its window shows, and
 * prints the window's title and the texts, list items and tabs it shows; then exits.
 */
public class WindowPrinter {

    public static void main(String[] args) throws Exception {
        Method main = Class.forName(args[0]).getMethod("main", String[].class);
        // The cast passes the argument array as main's single parameter instead of spreading it as
        // varargs; the null target fits a static main.
        main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        // Polls up to 200 times at 100 ms, about 20 s in all. If no window shows by then, it goes
        // on and prints no window lines.
        for (int i = 0; i < 200 && !shown(); i++) {
            Thread.sleep(100);
        }
        // Waits a fixed 2 s more before reading the windows.
        Thread.sleep(2000);
        StringBuilder out = new StringBuilder();
        // The components are read on the event dispatch thread; invokeAndWait returns only once
        // the text is built.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    // Only frames and dialogs have a title here; other windows print an empty one.
                    out.append("window: ").append(window instanceof Frame ? ((Frame) window).getTitle()
                            : window instanceof Dialog ? ((Dialog) window).getTitle() : "").append('\n');
                    print(window, out);
                }
            }
        });
        System.out.print(out);
        // Exits explicitly, since the tool's open windows would otherwise keep the JVM running.
        System.exit(0);
    }

    private static boolean shown() {
        return Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing);
    }

    /**
     * A component of a listed kind is still walked into afterwards, so, for example, the contents
     * of a tabbed pane print after its tab titles. A null label text or selection prints as null.
     */
    private static void print(Component component, StringBuilder out) {
        if (component instanceof JLabel) {
            out.append("label: ").append(((JLabel) component).getText()).append('\n');
        } else if (component instanceof AbstractButton && !((AbstractButton) component).getText().isEmpty()) {
            out.append("button: ").append(((AbstractButton) component).getText()).append('\n');
        } else if (component instanceof JList) {
            ListModel<?> model = ((JList<?>) component).getModel();
            for (int i = 0; i < model.getSize(); i++) {
                out.append("item: ").append(model.getElementAt(i)).append('\n');
            }
        } else if (component instanceof JComboBox) {
            out.append("selected: ").append(((JComboBox<?>) component).getSelectedItem()).append('\n');
        } else if (component instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) component;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                out.append("tab: ").append(tabs.getTitleAt(i)).append('\n');
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                print(child, out);
            }
        }
    }
}
