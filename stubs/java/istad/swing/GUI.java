/*
 * Stand-in for the maker's istad.swing.GUI: finds the window around a component and places
 * windows.
 */
package istad.swing;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class GUI
{
  static Component up(Component cmp)
  {
    return cmp instanceof Window ? ((Window) cmp).getOwner() : cmp.getParent();
  }

  public static JDialog locateJDialog(Component cmp)
  {
    for (; cmp != null; cmp = up(cmp))
      if (cmp instanceof JDialog)
        return (JDialog) cmp;
    return null;
  }

  public static JFrame locateJFrame(Component cmp)
  {
    for (; cmp != null; cmp = up(cmp))
      if (cmp instanceof JFrame)
        return (JFrame) cmp;
    return null;
  }

  public static void centerWindowOnWindow(Component win, Component cmp)
  {
    if (win instanceof Window)
      ((Window) win).setLocationRelativeTo(cmp);
  }

  public static void centerWindowOnScreen(Window win)
  {
    win.setLocationRelativeTo(null);
  }
}
