/*
 * Stand-in for the maker's istad.swing.LabeledFileSelectorField: a caption, a path field and a
 * browse button.
 */
package istad.swing;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class LabeledFileSelectorField extends LabeledField
{
  JButton cmdBrowse = new JButton("Browse ...");

  public LabeledFileSelectorField()
  {
    this(JFileChooser.FILES_ONLY);
  }

  public LabeledFileSelectorField(int nMode)
  {
    setColumns(25);
    add(cmdBrowse);
    cmdBrowse.addActionListener(e -> {
      JFileChooser jfc = new JFileChooser(getValue());
      jfc.setFileSelectionMode(nMode);
      if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        setValue(jfc.getSelectedFile().getAbsolutePath());
    });
  }
}
