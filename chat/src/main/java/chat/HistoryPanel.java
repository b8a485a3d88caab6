/*
 * Lists the messages of the current room, each with its time and in its speaker's colour, and lets
 * the user pause at one of them or resume. The dates vector runs parallel to the list's rows: a
 * row's tag is the index of its date. clear and addMessage are synchronized so that a row and its
 * date are added or removed together.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
  * The messages said in the current room, each with its time in the
  * speaker's colour.  Pausing at a message shows the room as it was then.
  */

public class HistoryPanel extends Panel implements ActionListener {
  private ChatApplet applet;
  XList list;
  Button pauseButton, resumeButton;
  /**
   * Row i's tag is i and dates.elementAt(i) holds its date, so this vector must be cleared
   * whenever the list is.
   */
  private Vector dates;

  public HistoryPanel(ChatApplet applet) {
    this.applet = applet;
    dates = new Vector();
    list = new XList(2);
    list.setHeaders(new String[] {"Time", "Message"});
    list.setColumnWidths(new int[] {80, 180});
    list.setAlignments(new int[] {XList.ALIGN_LEFT, XList.ALIGN_WRAP});
    Panel buttons = new Panel();
    buttons.add(pauseButton = new Button("Pause at message"));
    buttons.add(resumeButton = new Button("Resume"));
    pauseButton.addActionListener(this);
    resumeButton.addActionListener(this);
    setLayout(new BorderLayout());
    add(list, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
  }

  public synchronized void clear() {
    list.clear();
    dates.removeAllElements();
  }

  public synchronized void addMessage(Date date, String message, Color color) {
    dates.addElement(date);
    // The tag is the index of the date just added, so the third message gets tag 2.
    list.addRow(new String[] {DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date), message},
        dates.size() - 1, color);
  }

  public void actionPerformed(ActionEvent e) {
    // Pauses one millisecond after the selected message's time, so a message stamped t pauses at
    // t+1.
    if (e.getSource() == resumeButton)
      applet.resume();
    else if (list.getSelectedIndex() < list.getRowCount())
      applet.pauseAt(new Date(((Date) dates.elementAt(list.getRowTag(list.getSelectedIndex()))).getTime() + 1));
  }
}
