/*
 * Asks the user for several text answers in one modal dialog. The constructor builds a
 * right-aligned label and field for each entry of labels, centers the dialog and shows it, which
 * blocks until the dialog is disposed. Pressing OK passes each field's text to
 * jshape.JShapeKeyString under the key at the same index. Closing the window instead passes an
 * empty string for every key, so keys needs at least as many entries as labels.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class MultiAnswerBoxDialog extends Dialog implements ActionListener, WindowListener {

    TextField tf[];
    String keys[];
    int count;

    public MultiAnswerBoxDialog (Frame parent, String message,
	final String keys[], String[] labels) {
	super(parent, message, true); // make it modal.

	addWindowListener(this);

	//Set the visual style of the dialog.
	setLayout(new BorderLayout());
	this.keys = keys;
	int nlabels = labels.length;
	count = nlabels;
	tf = new TextField[nlabels];
	Container labelPane = new Panel();
	// One grid row per label keeps the fields stacked in the same order as keys.
	labelPane.setLayout(new GridLayout(nlabels,1));
	//add rows of textfields.
	for (int i = 0; i < nlabels; i++) {
	    Container p = new Panel();
	    p.setLayout(new FlowLayout(FlowLayout.RIGHT));
	    p.add(new Label(labels[i], Label.RIGHT));
	    tf[i] = new TextField(16);

	    p.add(tf[i]);
	    labelPane.add(p);
	}
	add("Center", labelPane);

	//add the OK button
	Container ok = new Panel();
	ok.setLayout(new FlowLayout());
	Button ok_button = new Button("OK");
	ok_button.addActionListener(this);
	ok.add(ok_button);

	add("South", ok);

	//layout and show the dialog.
	pack();
	Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
	// Centers on the screen, clamped at zero when the dialog is larger: a 300-pixel-wide dialog on
	// a 1024-pixel screen gets x = 362.
	int x = (sz.width - getBounds().width)/2;
	if (x < 0)
	    x = 0;
	int y = (sz.height - getBounds().height)/2;
	if (y < 0)
	    y = 0;
	setLocation(x, y);
	show();
    }

    public void actionPerformed(ActionEvent e) {
	if (tf != null) {
	    for (int i = 0; i < tf.length; i++)
		jshape.JShapeKeyString.put(keys[i], tf[i].getText());
	}
	dispose();
    }

    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {
	if (tf != null) {
	    for (int i = 0; i < count; i++)
		jshape.JShapeKeyString.put(keys[i], "");
	}
	dispose();
    }
}
