import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class jsframe extends Applet implements ActionListener {
	jshape shape;  	// main drawing area
	int frameSize;	// size of frame around main drawing area
	Color color;	// color of frame
	  
	// initialize shape so it can be drawn by this object
	// and get parameters from html file
	public void init() { 
		shape = new jshape(this); 		// create jshape
		jshape.AddJShapeActionListener(this);  // add listener for button clicks
		// With no layout manager the shape keeps the bounds set below instead of being resized.
		setLayout(null);			// turn off default layout manager
		add(shape);				// add the jshape as a child component
	
		// get parameters from html file
		String frame_size;
		frame_size = getParameter("framesize");
		if (frame_size != null) {
			frameSize = jshape.toInt(frame_size);
			// Negative sizes are clamped to 0; without the framesize parameter frameSize keeps its
			// default 0.
			if (frameSize < 0) frameSize = 0;
		}
		// if frameSize is too big no frame is used
		
		// place the jshape inside the frame
		int w = getBounds().width;
		int h = getBounds().height;
		// A frame wider than half the applet would give the shape a negative width or height, so
		// the frame is dropped entirely; e.g. w=100, frameSize=60 gives 120 > 100, so frameSize
		// becomes 0.
		if ((2*frameSize > w) || (2*frameSize > h)) frameSize = 0;
		shape.setBounds(frameSize,frameSize,w-2*frameSize,h-2*frameSize);
		
		// frame color
		color = Color.darkGray;
		String framecolor = getParameter("framecolor");
		if (framecolor != null) {
			color = jshape.get_color(framecolor);
			// An unrecognised color name falls back to dark gray.
			if (color == null) color = Color.darkGray;
		}	
		setBackground(color);
		// Runs after setBounds so the shape initialises with its final size.
		shape.init();
	}
	
	// we are ready to roll, start the shape
	public void start() {
		shape.start();
	}
	
	// draw the raised outer and sunken inner border lines of the frame
	public void paint(Graphics g) {
		int w = getSize().width;
		int h = getSize().height;
		g.setColor(Color.white);
		g.drawLine(0,0,w-1,0);
		g.drawLine(0,0,0,h-1);
		g.setColor(Color.black);
		g.drawLine(0,h-1,w-1,h-1);
		g.drawLine(w-1,0,w-1,h-1);
		g.setColor(Color.black);
		// Inner lines sit one pixel outside the shape's bounds, black on top and left and white on
		// bottom and right, so the inner edge looks sunken. With frameSize 0 they fall at -1 and
		// are clipped.
		g.drawLine(frameSize-1,frameSize-1,w-frameSize,frameSize-1);
		g.drawLine(frameSize-1,frameSize-1,frameSize-1,h-frameSize);
		g.setColor(Color.white);
		g.drawLine(w-frameSize,frameSize-1,w-frameSize,h-frameSize);
		g.drawLine(frameSize-1,h-frameSize,w-frameSize,h-frameSize);
	}
	
	// print the command of button presses
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof Button) {
			String cmd = e.getActionCommand();
			System.out.println("cmd:["+cmd+"]");
		}
	}

	// extern script interface
	public void javascript_PostExternalScript(String filename) {
		shape.javascript_PostExternalScript(filename);
	}
	public void javascript_PostScriptCommand(String cmd) {
		shape.javascript_PostScriptCommand(cmd);
	}
	public void javascript_PostMenuCommand(String cmd) {
		shape.javascript_PostMenuCommand(cmd);
	}
	public void javascript_PostButtonCommand(String cmd) {
		shape.javascript_PostButtonCommand(cmd);
	}
	public void javascript_NewProject(String ca) {
		shape.javascript_NewProject(ca);
	}
	public void javascript_SetAnswerString(String s) {
		shape.javascript_SetAnswerString(s);
	}
	public String javascript_GetAnswerString() {
		return shape.javascript_GetAnswerString();
	}
}
