/*
 * Stand-in for the maker's istad.swing.LabeledField: a caption beside a text field.
 */
package istad.swing;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretListener;

public class LabeledField extends JPanel
{
  JLabel lblCaption = new JLabel();
  JTextField tf = new JTextField();

  public LabeledField()
  {
    super(new FlowLayout(FlowLayout.LEFT, 5, 0));
    add(lblCaption);
    add(tf);
  }

  public void setCaption(String str) { lblCaption.setText(str); }

  public void setColumns(int n) { tf.setColumns(n); }

  public void setValue(String str) { tf.setText(str); }

  public String getValue() { return tf.getText(); }

  public void setEnabled(boolean b)
  {
    super.setEnabled(b);
    tf.setEnabled(b);
  }

  public void addCaretListener(CaretListener l) { tf.addCaretListener(l); }
}
