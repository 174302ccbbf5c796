/*
 * Stand-in for the maker's istad.swing.Message: shows a message box over a component.
 */
package istad.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Message
{
  public static void msg(Component cmp, String strTitle, String strText)
  {
    JOptionPane.showMessageDialog(cmp, strText, strTitle, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void msg(Component cmp, String strTitle, Exception ex)
  {
    ex.printStackTrace();
    JOptionPane.showMessageDialog(cmp, String.valueOf(ex.getMessage()), strTitle, JOptionPane.ERROR_MESSAGE);
  }

  public static void msg(Component cmp, String strTitle)
  {
    msg(cmp, strTitle, strTitle);
  }
}
