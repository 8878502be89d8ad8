/*
 * Draws the layer legend of the jshape map and turns clicks on it into layer commands. paint walks
 * legend.theme_vector and stacks one HGAP-tall block per theme, plus one TGAP-tall row per
 * thematic entry while that theme's thematic list is open, drawing each through draw_legend and
 * draw_thematic. Before each of those calls paint sets the fields gc, symbol_size, foreground,
 * background and selected_flag, so the two methods only work when called from paint. mousePressed
 * recomputes the same block layout to find which checkbox, triangle, load button or row was hit.
 * It then changes the Theme or calls into jshape and repaints.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class LegendCanvas extends Canvas implements MouseListener
{
  /**
   * Legend width in pixels; also the preferred width and the length of the selection band and
   * separator lines.
   */
  public static int WGAP = 256;
  /**
   * Height of one theme row; the offsets in draw_legend (checkbox at 32..45, button at 28..50) fit
   * inside it.
   */
  public static int HGAP = 64;
  /**
   * Extra height added per thematic entry while a theme's thematic list is open.
   */
  public static int TGAP = 32;
  /**
   * Set on the first paint so that init_canvas runs exactly once.
   */
  boolean initialized;
  Legend legend;
  /**
   * Drawing offset set by set_orig; mousePressed subtracts it so its hit tests use legend-relative
   * coordinates.
   */
  int origin_x, origin_y;
  /**
   * Graphics of the current paint call; draw_legend and draw_thematic draw into it, so it only
   * holds a usable value during paint.
   */
  Graphics gc;
  /**
   * Per-theme drawing state copied from the current Theme in paint; draw_thematic uses these as
   * defaults that ThematicInfo entries may override.
   */
  int symbol_size;
  Color foreground;
  Color background;
  /**
   * True while the selected theme is drawn; it picks a white rather than light gray frame for
   * image point symbols.
   */
  boolean selected_flag=false;
  /**
   * Title for which LayerChangeScript was last posted; because it starts empty, the first paint
   * with a titled selected theme posts the script.
   */
  String last_title="";

  /**
   * Height comes from jshape.legend_size, not from the number of rows.
   */
  public Dimension getPreferredSize(){
    return new Dimension(WGAP,jshape.legend_size);
  }

  public LegendCanvas()
  {
    initialized = false;
    origin_x = 0;
    origin_y = 0;
    addMouseListener(this);
  }

  /**
   * Every repaint of this canvas, including those from set_orig and the mouse handlers, is dropped
   * while jshape.EnableDisplayFlag is false.
   */
  public void repaint()
  {
    if (jshape.EnableDisplayFlag) {
      super.repaint();
    }
  }

  public void init_canvas()
  {
    legend = jshape.legend;
  }

  private void ShowStatus(String s)
  {
    jshape.ShowStatus(s);
  }

  public void set_orig(int x, int y)
  {
    origin_x = x;
    origin_y = y;
    repaint();
    return;
  }

  /**
   * Draws a two-pixel border, a dark gray outer edge and a white inner edge, and then restores the
   * caller's color.
   */
  public void draw_frame(Graphics gc)
  {
    int w = getSize().width;
    int h = getSize().height;
    if (w == 0 || h == 0)
      return; //nothing to draw on an empty canvas
    Color oc = gc.getColor();
    gc.setColor(Color.darkGray);
    gc.drawLine(0, 0, w - 1, 0);
    gc.drawLine(0, 0, 0, h - 1);
    gc.drawLine(w - 1, 0, w - 1, h - 1);
    gc.drawLine(0, h - 1, w - 1, h - 1);
    gc.setColor(Color.white);
    gc.drawLine(1, 1, w - 2, 1);
    gc.drawLine(1, 1, 1, h - 2);
    gc.drawLine(w - 2, 1, w - 2, h - 2);
    gc.drawLine(1, h - 2, w - 2, h - 2);
    gc.setColor(oc);
  }

  /**
   * Draws one theme block at (ox, oy): an enable checkbox, the title, a triangle for thematic
   * themes, a load button for themes with dlflag, and a sample symbol whose form depends on
   * shape_type. For a delay-loaded theme it stops after the checkbox and title.
   */
  public void draw_legend(int ox, int oy, Theme theme)
  {
    gc.setColor(Color.black);
    gc.fillRect(ox + 12, oy + 32, 13, 13);
    gc.setColor(Color.white);
    gc.fillRect(ox + 14, oy + 34, 9, 9);
    gc.setColor(theme.label_color);
    // The thematic title replaces the plain title only while the thematic list is open and the
    // thematic title is non-empty.
    if (theme.thematic && theme.thematic_enable && theme.thematic_title.length() > 0)
      gc.drawString(theme.thematic_title, ox + 12, oy + 18);
    else
      gc.drawString(theme.title, ox + 12, oy + 18);

    // Enabled layers get a cross drawn inside the checkbox.
    if (theme.enable) {
      gc.setColor(Color.black);
      gc.drawLine(ox + 14, oy + 34, ox + 23, oy + 43);
      gc.drawLine(ox + 22, oy + 34, ox + 13, oy + 43);
    }

    if (theme.delayload == true)
      return;

    // The triangle points down while the thematic list is open and right while it is closed;
    // mousePressed tests a slightly larger triangle.
    if (theme.thematic == true) {
      Polygon poly = new Polygon();
      if (theme.thematic_enable) {
        poly.addPoint(ox + 31, oy + 32);
        poly.addPoint(ox + 43, oy + 32);
        poly.addPoint(ox + 37, oy + 38);
      }
      else {
        poly.addPoint(ox + 31, oy + 32);
        poly.addPoint(ox + 31, oy + 44);
        poly.addPoint(ox + 37, oy + 38);
      }
      gc.setColor(Color.black);
      gc.fillPolygon(poly);
    }

    if (theme.dlflag != 0) {
      gc.setColor(Color.lightGray);
      gc.fillRect(ox + 85, oy + 28, 48, 22);
      gc.draw3DRect(ox + 85, oy + 28, 48, 22, true);
      gc.draw3DRect(ox + 86, oy + 29, 46, 20, true);
      // Button text is black when ThresholdOK accepts the current screen extent and white
      // otherwise; mousePressed ignores clicks in the same case.
      if (jshape.ThresholdOK(theme, jshape.GetScreenExtent()))
        gc.setColor(Color.black);
      else
        gc.setColor(Color.white);
      gc.drawString(Language.ButtonLoadText, ox + 90, oy + 46);
    }

    // Symbol center x; it moves from 56 to 64 for thematic themes so the symbol clears the
    // triangle, which ends at x 43.
    int divide = 56;
    if (theme.thematic)
      divide += 8; //moving right in thematic mode

    switch (theme.shape_type) {
      case 1: //point shape
        if (theme.pio == 0) { //standard point
          gc.setColor(foreground);
          // Circles under 16 px are centered on (divide, oy+40); larger sizes are capped at a 16
          // px circle with the same center.
          if (symbol_size < 16)
            gc.fillOval(ox + divide - symbol_size / 2, oy + 40 - symbol_size / 2, symbol_size, symbol_size);
          else
            gc.fillOval(ox + divide - 8, oy + 32, 16, 16);
        }
        else { //image point
          // PIOVector is indexed from 0 while theme.pio counts from 1, with 0 meaning a plain
          // circle.
          PointImageObject pio = (PointImageObject) jshape.PIOVector.elementAt(theme.pio - 1);
          if (selected_flag == true)
            pio.SetLC(Color.white);
          else
            pio.SetLC(Color.lightGray);
          Image image = pio.ProcessImage(foreground, false);
          // SetLC(null) follows the single ProcessImage call so the frame color does not stay set
          // on the shared PointImageObject.
          pio.SetLC(null); //reset the frame color
          if (image != null) {
            int bs = pio.GetBS();
            // Scales by symbol_size / GetBS(), then caps each side at 20 px while keeping the
            // aspect ratio. Example: a 32x16 image with size 10 and bs 8 gives 40x20, then width
            // 20 and height 20*20/40 = 10. Each side is kept at least 1 px.
            int image_w = image.getWidth(null) * symbol_size / bs;
            int image_h = image.getHeight(null) * symbol_size / bs;
            if (image_w > 20) {
              image_h = image_h * 20 / image_w;
              image_w = 20;
            }
            if (image_h > 20) {
              image_w = image_w * 20 / image_h;
              image_h = 20;
            }
            if (image_w < 1)
              image_w = 1;
            if (image_h < 1)
              image_h = 1;
            gc.drawImage(image, ox + divide - image_w / 2, oy + 38 - image_h / 2, image_w, image_h, null);
          }
        }
        break;
      case 3: //arc shape
        gc.setColor(foreground);
        // Draws min(symbol_size, 6) parallel diagonals one pixel apart, so the line stops
        // thickening beyond 6.
        for (int i = 0; i < symbol_size; i++)
          if (i <= 5)
            gc.drawLine(ox + divide + 8, oy + 48 + i, ox + divide - 8, oy + 32 + i);
        break;
      case 5: //polygon shape
        //Hatch display
        int hti = jshape.GetTrueHatchIndex(theme.hatch);
        if (hti == 0) {
          if (background == jshape.TransparentColor)
            gc.setColor(Color.white);
          else
            gc.setColor(background);
          gc.fillRect(ox + divide - 8, oy + 32, 16, 16); //hatch
        }
        else {
          Hatch hatch = (Hatch) jshape.DefaultHatchVector.elementAt(hti - 1);
          Image image = hatch.image;
          // Hatches up to DefaultHatchCount are rebuilt into a fresh 16x16 image, a background
          // fill and then the pattern tinted with the foreground through PointImageObject; higher
          // indexes draw hatch.image as it is.
          if (hti <= jshape.DefaultHatchCount) { //make import and custom hatch having same look
            Image image2 = createImage(16, 16);
            Graphics g2 = image2.getGraphics();
            if (background == jshape.TransparentColor)
              g2.setColor(Color.white);
            else
              g2.setColor(background);
            g2.fillRect(0, 0, 16, 16);
            PointImageObject pio = new PointImageObject(hatch.image, Color.white, Color.black, 20);
            Color fc2 = foreground;
            if (foreground == jshape.TransparentColor) //draw hatch on white background
              fc2 = Color.white;
            g2.drawImage(pio.ProcessImage(fc2, false), 0, 0, null);
            g2.dispose();
            image = image2;
          }
          gc.drawImage(image, ox + divide - 8, oy + 32, 16, 16, null);
        }
        //Frame display
        if (foreground != jshape.TransparentColor) {
          gc.setColor(foreground);
          // A frame of up to 6 nested squares, each inset one more pixel, drawn only for a
          // non-transparent foreground.
          for (int i = 0; i < symbol_size; i++)
            if (i <= 5)
              gc.drawRect(ox + divide - 8 + i, oy + 32 + i, 16 - 2 * i, 16 - 2 * i);
        }
        break;
      case 99: //image map layer
        gc.setColor(Color.red);
        gc.drawString("[map]", ox + divide - 20, oy + 42);
        break;
      default:
        break;
    }
  }

  /**
   * Draws entry index of the theme's thematic list in a TGAP-tall row, using the same symbol forms
   * as draw_legend centered near (ox+20, oy+12), with the entry's description at ox+34. A non-null
   * entry background (white when transparent), a non-null foreground and a positive size override
   * the theme's values.
   */
  public void draw_thematic(int ox, int oy, Theme theme, int index)
  {
    ThematicInfo ti = (ThematicInfo) theme.thematic_info_vector.elementAt(index);
    Color bc = background;
    if (ti.background != null) {
      if (ti.background == jshape.TransparentColor)
        bc = Color.white;
      else
        bc = ti.background;
    }
    Color fc = foreground;
    if (ti.foreground != null)
      fc = ti.foreground;
    int slevel = symbol_size;
    if (ti.size > 0)
      slevel = ti.size;

    switch (theme.shape_type) {
      case 1: //point shape
        if (ti.pio == 0) {
          gc.setColor(fc);
          if (slevel < 16)
            gc.fillOval(ox + 20 - slevel / 2, oy + 12 - slevel / 2, slevel, slevel);
          else
            gc.fillOval(ox + 12, oy + 4, 16, 16);
        }
        else { //image point
          PointImageObject pio = (PointImageObject) jshape.PIOVector.elementAt(ti.pio - 1);
          if (selected_flag == true)
            pio.SetLC(Color.white);
          else
            pio.SetLC(Color.lightGray);
          Image image = pio.ProcessImage(fc, false);
          pio.SetLC(null); //reset the frame color
          if (image != null) {
            int bs = pio.GetBS();
            // Same scaling and 20 px cap as in draw_legend, but using the entry's size.
            int image_w = image.getWidth(null) * slevel / bs;
            int image_h = image.getHeight(null) * slevel / bs;
            if (image_w > 20) {
              image_h = image_h * 20 / image_w;
              image_w = 20;
            }
            if (image_h > 20) {
              image_w = image_w * 20 / image_h;
              image_h = 20;
            }
            if (image_w < 1)
              image_w = 1;
            if (image_h < 1)
              image_h = 1;
            gc.drawImage(image, ox + 20 - image_w / 2, oy + 10 - image_h / 2, image_w, image_h, null);
          }
        }
        gc.setColor(Color.black);
        gc.drawString(ti.description, ox + 34, oy + 17);
        break;
      case 3: //arc shape
        gc.setColor(fc);
        for (int i = 0; i < slevel; i++)
          if (i <= 5)
            gc.drawLine(ox + 12, oy + 4 + i, ox + 27, oy + 19 + i);
        gc.setColor(Color.black);
        gc.drawString(ti.description, ox + 34, oy + 16);
        break;
      case 5: //polygon shape
        //Hatch display
        int hti = jshape.GetTrueHatchIndex(ti.hatch);
        if (hti == 0) {
          if (bc == jshape.TransparentColor)
            gc.setColor(Color.white); //hatch
          else
            gc.setColor(bc); //hatch
          gc.fillRect(ox + 12, oy + 4, 16, 16); //hatch
        }
        else {
          Hatch hatch = (Hatch) jshape.DefaultHatchVector.elementAt(hti - 1);
          Image image = hatch.image;
          if (hti <= jshape.DefaultHatchCount) { //make import and custom hatch having same look
            Image image2 = createImage(16, 16);
            Graphics g2 = image2.getGraphics();
            if (bc == jshape.TransparentColor)
              g2.setColor(Color.white);
            else
              g2.setColor(bc);
            g2.fillRect(0, 0, 16, 16);
            PointImageObject pio = new PointImageObject(hatch.image, Color.white, Color.black, 20);
            Color fc2 = fc;
            if (fc == jshape.TransparentColor) //draw hatch on white background
              fc2 = Color.white;
            g2.drawImage(pio.ProcessImage(fc2, false), 0, 0, null);
            g2.dispose();
            image = image2;
          }
          gc.drawImage(image, ox + 12, oy + 4, 16, 16, null);
        }
        //Frame display
        gc.setColor(fc);
        for (int i = 0; i < slevel; i++)
          if (i <= 5) {
            if (fc != jshape.TransparentColor)
              gc.drawRect(ox + 12 + i, oy + 4 + i, 16 - 2 * i, 16 - 2 * i);
          }
        gc.setColor(Color.black);
        gc.drawString(ti.description, ox + 34, oy + 16);
        break;
      default:
        break;
    }
  }

  /**
   * Skips drawing while the display is disabled, draws only the frame until the legend is loaded,
   * and only validates until jshape.StartPaintFlag is set.
   */
  public void paint(Graphics gc)
  {
    if (!initialized) {
      initialized = true;
      // init_canvas fetches legend from jshape, so legend stays null until this first paint.
      init_canvas();
    }

    if (!jshape.EnableDisplayFlag) {
      //skip painting while display is disabled
      return;
    }

    jshape.console.requestFocus();

    int count;
    if (legend.load_flag == false) {
      draw_frame(gc);
      return;
    }

    if (!jshape.StartPaintFlag) {
      this.validate();
      return;
    }

    count = jshape.GetLayerCount();
    if (count > 0) {
      gc.setColor(Color.white);
      int gap = 0;
      // Sums the heights of the blocks above the selected theme to find its band. Example: a plain
      // theme, then one with 3 open thematic entries, with selected index 2, gives gap 64 + 64 +
      // 3*32 = 224.
      for (int i = 0; i < legend.selected_theme; i++) {
        Theme th = (Theme) legend.theme_vector.elementAt(i);
        gap += HGAP;
        if (th.thematic_enable == true)
          gap += TGAP * th.thematic_info_vector.size();
      }
      int tgap = HGAP;
      Theme sel_theme = (Theme) legend.theme_vector.elementAt(legend.selected_theme);
      // Posts LayerChangeScript once per change of the selected title, passing the title in
      // jshape.JShapeAnswerString; two themes with equal titles count as no change.
      if (jshape.LayerChangeScript != null && last_title.equals(sel_theme.title) == false) { //change script
        last_title = sel_theme.title;
        jshape.JShapeAnswerString = last_title;
        jshape.PostMenuCommand(jshape.LayerChangeScript);
      }

      if (sel_theme.thematic_enable == true) {
        tgap += TGAP * sel_theme.thematic_info_vector.size();
      }
      // A white band marks the selected theme, including any open thematic rows; it is drawn
      // before the rows so they appear on top of it.
      gc.fillRect(origin_x, origin_y + gap, WGAP, tgap);
      this.gc = gc;
      int ypos = 0;
      for (int l = 0; l < count; l++) {
        if (l == legend.selected_theme)
          selected_flag = true;
        else
          selected_flag = false;
        Theme theme = (Theme) legend.theme_vector.elementAt(l);
        // Copies theme values into the fields read by draw_legend and draw_thematic.
        symbol_size = theme.symbol_size;
        foreground = theme.foreground;
        background = theme.background;
        draw_legend(origin_x, origin_y + ypos, theme);
        ypos += HGAP;
        if (theme.thematic_enable == true) {
          for (int i = 0; i < theme.thematic_info_vector.size(); i++) {
            draw_thematic(origin_x, origin_y + ypos, theme, i);
            ypos += TGAP;
          }
        }
        // The separator at the bottom of each theme block is a white line followed by a dark gray
        // line, just above ypos.
        gc.setColor(Color.white);
        gc.drawLine(origin_x, origin_y + ypos - 2, origin_x + WGAP, origin_y + ypos - 2);
        gc.setColor(Color.darkGray);
        gc.drawLine(origin_x, origin_y + ypos - 1, origin_x + WGAP, origin_y + ypos - 1);

      }
    }
    // The frame is drawn last so that it stays above the rows.
    draw_frame(gc);
  }

  public void mouseClicked(MouseEvent e){

  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Runs three hit-test passes over the layout paint uses, in priority order: checkbox and
   * thematic triangle, then load button, then row selection. The first hit acts and returns, so a
   * click on a control never changes the selection.
   */
  public void mousePressed(MouseEvent e)
  {
    int x = e.getX();
    int y = e.getY();
    x -= origin_x;
    y -= origin_y;
    int count = jshape.GetLayerCount();
    int yline = 0;
    for (int i = 0; i < count; i++) {
      Theme theme = (Theme) legend.theme_vector.elementAt(i);
      // Checkbox square, x 12..25 by y yline+32..45.
      if (x >= 12 && x <= 25 && y >= yline + 32 && y <= yline + 45) {
        //toggle enable
        if (theme.enable == true)
          theme.enable = false;
        else {
          // Enabling a delay-loaded theme first posts DelayLoad with the 1-based layer index;
          // disabling only clears the flag.
          if (theme.delayload == true) { //delayed loading of the layer
            StringBuffer sb = new StringBuffer("DelayLoad=");
            sb.append(i + 1);
            jshape.PostScriptCommand(sb.toString());
          }
          theme.enable = true;
        }
        repaint();
        jshape.map_canvas.repaint();
        return;
      }
      else if (x >= 31 && x <= 43 && y >= yline + 32 && y <= yline + 44 && theme.thematic == true) {
        // The triangle hit area is one pixel larger on each side than the drawn one; clicks inside
        // the bounding box but outside the triangle fall through to the later passes.
        Polygon poly = new Polygon();
        if (theme.thematic_enable) {
          poly.addPoint(30, yline + 31);
          poly.addPoint(44, yline + 31);
          poly.addPoint(37, yline + 39);
          if (poly.contains(x, y)) {
            theme.thematic_enable = false;
            repaint();
            // The map is repainted only for enabled themes.
            if (theme.enable == true)
              jshape.map_canvas.repaint();
            return;
          }
        }
        else {
          poly.addPoint(30, yline + 31);
          poly.addPoint(30, yline + 45);
          poly.addPoint(38, yline + 38);
          if (poly.contains(x, y)) {
            theme.thematic_enable = true;
            repaint();
            if (theme.enable == true)
              jshape.map_canvas.repaint();
            return;
          }
        }
      }
      yline += HGAP;
      if (theme.thematic_enable == true)
        yline += TGAP * theme.thematic_info_vector.size();
    }

    yline = 0;
    for (int i = 0; i < count; i++) {
      Theme theme = (Theme) legend.theme_vector.elementAt(i);
      // Load button area, x 85..133 by y yline+28..50, tested only for themes with dlflag set.
      if (x >= 85 && x <= 133 && y >= yline + 28 && y <= yline + 50 && theme.dlflag != 0) {
        //dynamic loading button
        if (jshape.ThresholdOK(theme, jshape.GetScreenExtent()) == false)
          return;
        // Draws the pressed button directly through getGraphics, because LoadDynamicLayer runs
        // before this handler returns and a scheduled repaint could not show it earlier.
        Graphics gc = getGraphics();
        gc.setColor(Color.lightGray);
        gc.fillRect(origin_x + 85, origin_y + yline + 28, 48, 22);
        gc.draw3DRect(origin_x + 85, origin_y + yline + 28, 48, 22, false);
        gc.draw3DRect(origin_x + 86, origin_y + yline + 29, 46, 20, false);
        gc.setColor(Color.red);
        gc.drawString(Language.ButtonSaveText, origin_x + 90, origin_y + yline + 46);
        draw_frame(gc);
        gc.dispose();
        StringBuffer sb = new StringBuffer("Loading [");
        sb.append(jshape.GetLayerTitle(i + 1));
        sb.append("] ...\n");
        ShowStatus(sb.toString());
        // Layer numbers passed to jshape are 1-based; rc 0 means success, and any other value is
        // shown in the status line.
        int rc = jshape.LoadDynamicLayer(i + 1, jshape.GetScreenExtent());
        if (rc == 0) {
          sb = new StringBuffer("Success to load [");
          sb.append(jshape.GetLayerTitle(i + 1));
          sb.append("]\n");
          ShowStatus(sb.toString());
        }
        else {
          sb = new StringBuffer("Fail to load [");
          sb.append(jshape.GetLayerTitle(i + 1));
          sb.append("], rc=");
          sb.append(rc);
          sb.append("\n");
          ShowStatus(sb.toString());
        }

        repaint();
        jshape.map_canvas.repaint();
        return;
      }
      yline += HGAP;
      if (theme.thematic_enable == true)
        yline += TGAP * theme.thematic_info_vector.size();
    }

    yline = 0;
    // Selects the first theme whose block bottom lies below y. Example: blocks of 64 and 160 px
    // select theme 1 for y = 100; clicks below all blocks change nothing. selected_size is reset
    // to 0.
    for (int i = 0; i < count; i++) {
      Theme theme = (Theme) legend.theme_vector.elementAt(i);
      yline += HGAP;
      if (theme.thematic_enable == true)
        yline += TGAP * theme.thematic_info_vector.size();
      if (y < yline) {
        legend.selected_theme = i;
        legend.selected_size = 0;
        repaint();
        return;
      }
    }
  }

  public void mouseReleased(MouseEvent e)
  {
  }

}
