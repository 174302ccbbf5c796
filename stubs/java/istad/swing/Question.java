/*
 * Stand-in for the maker's istad.swing.Question: asks a question in a modal box.
 */
package istad.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Question
{
  /** Returns the label of the button chosen, or null when the box is closed. */
  public static String question(Component cmp, String strTitle, String strText, String... strButtons)
  {
    int n = JOptionPane.showOptionDialog(cmp, strText, strTitle, JOptionPane.DEFAULT_OPTION,
      JOptionPane.QUESTION_MESSAGE, null, strButtons, strButtons[0]);
    return n < 0 ? null : strButtons[n];
  }

  /** With 6, a Yes/No question: 2 for Yes, 1 for No, 0 when closed. */
  public static int question(Component cmp, String strTitle, String strText, int nType)
  {
    String strRC = question(cmp, strTitle, strText, "Yes", "No");
    return strRC == null ? 0 : strRC.equals("Yes") ? 2 : 1;
  }
}
