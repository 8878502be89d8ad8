/*
 * Canvas shown as a small pop-up over the map, holding either one line of text sized to its font
 * (mode 0) or content painted by the external link (mode 1). Both ShowPopupLabel variants place it
 * relative to the map canvas and clip it to the map window. HidePopupLabel shrinks it to nothing.
 * paint draws the content, then a bevelled frame.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

//==============================
class PopupLabel extends Canvas {
//==============================

public boolean showflag = true;

PopupLabel() {

	setBackground(Color.lightGray);
}

//----------------------------
public int external_paint(String command, String input_str, Graphics g) {
//----------------------------
    if (jshape.external_link != null) {
        // dispatch takes only strings, so the Graphics reaches the handler through the shared
        // jshape.PaintGraphics field, which must be set first.
        jshape.PaintGraphics = g;
        return jshape.external_link.dispatch(command, input_str);
    } else {
        // With no external link, a mode 1 label paints only its frame.
        return 0;
    }
}

//----------------------------
public int popup_label_mode = 0;
public String popup_label_str = "";
public Font popup_label_font = null;
public Color popup_label_color = null;

/**
 * Baseline offset for paint; it keeps its default of 10 until the text variant of ShowPopupLabel
 * measures the font.
 */
public int font_ascent = 10;

//----------------------------
public void ShowPopupLabel (int x, int y, String str) {
//----------------------------
    int w,h;

    popup_label_mode = 0;
    popup_label_str = str;

    // A temporary Graphics is used only to measure the text with the label's font, and it is
    // disposed before layout.
    Graphics g = getGraphics();
    if (popup_label_font != null) {
        g.setFont(popup_label_font);
    }
    FontMetrics fm = g.getFontMetrics(g.getFont());
    font_ascent = fm.getAscent();

    // The 4 extra pixels of height and 8 of width give the margin that paint relies on: text
    // starts at x=4 with its baseline at ascent+2.
    h = fm.getHeight() + 4;
    w = fm.stringWidth(popup_label_str) + 8;
    g.dispose();

    // x and y are map coordinates; adding the panel and map canvas offsets gives the position in
    // the shared parent.
    int x0 = jshape.panel3.getLocation().x + jshape.map_canvas.getLocation().x;
    int y0 = jshape.panel3.getLocation().y + jshape.map_canvas.getLocation().y;

    // The size shrinks so the label stops at the map window edge; for example, x=390 with w=30 in
    // a 400-wide window gives w=10.
    if (x + w > jshape.GetMapWindowWidth()) {
        w = jshape.GetMapWindowWidth() - x;
    }
    if (y + h > jshape.GetMapWindowHeight()) {
        h = jshape.GetMapWindowHeight() - y;
    }

    setBounds(x0+x,y0+y,w,h); 
    setVisible(true);
    showflag = true;
}

//----------------------------
public void ShowPopupLabel (int x, int y, int w, int h) {
//----------------------------
	
	popup_label_mode = 1;

    int x0 = jshape.panel3.getLocation().x + jshape.map_canvas.getLocation().x;
    int y0 = jshape.panel3.getLocation().y + jshape.map_canvas.getLocation().y;

    if (x + w > jshape.GetMapWindowWidth()) {
        w = jshape.GetMapWindowWidth() - x;
    }
    if (y + h > jshape.GetMapWindowHeight()) {
        h = jshape.GetMapWindowHeight() - y;
    }

    setBounds(x0+x,y0+y,w,h); 
    setVisible(true);
    showflag = true;
}

//----------------------------
public void HidePopupLabel () {
//----------------------------
    if (!showflag) {
        return;
    } else {
        setVisible(false);
        // Zero bounds also make draw_frame skip drawing if a paint still arrives.
        setBounds(0,0,0,0);
        showflag = false;
    }
}

//----------------------------
public void draw_frame (Graphics g) {
//----------------------------
	int x0,y0,x1,y1;
	Color tempcolor;

	// Without this guard, x1 or y1 would be -1 on an empty canvas.
	if (getSize().width==0 || getSize().height==0) return;
	
    tempcolor = g.getColor();

	x0 = 0; y0 = 0; x1 = getSize().width-1; y1 = getSize().height-1;

	// Light top and left edges with dark bottom and right edges give a raised look. The caller's
	// colour is restored afterwards.
	g.setColor(Color.white);
	g.drawLine(x0,y0,x1,0);
	g.drawLine(x0,y0,       0,y1);
	g.setColor(Color.darkGray);
	g.drawLine(x1,y0,x1,y1);
	g.drawLine(x0,y1,x1,y1);

	g.setColor(tempcolor);

}

//----------------------------
public void paint (Graphics g) {
//----------------------------
    if (popup_label_font != null) {
        g.setFont(popup_label_font);
    }

    if (popup_label_color != null) {
        g.setColor(popup_label_color);
    } else {
        g.setColor(Color.black);
    }

    // Mode 0 is set only by the text variant of ShowPopupLabel; mode 1 is set by the sized
    // variant.
    if (popup_label_mode == 0) {
	    g.drawString(popup_label_str, 4, font_ascent + 2);
    } else {
		external_paint("PopupLabelPaint","",g);
	}

    draw_frame(g);
    
}

//------------------------------
}
//==============================
