/*
 * Draws a map's layers onto an offscreen image and turns mouse input on the map into zoom, pan,
 * identify and select actions. paint first calls calc_map_scr, which sets the static centre and
 * ratio fields that every map/screen conversion helper reads, and then calls draw_map. draw_map
 * walks the legend's themes from the last index down to 0 and sends each one by its shape_type to
 * a proc_*_theme method, which draws into the shared canvasGraphics field through the draw_* and
 * fill_* helpers. The mouse handlers move jshape.mouse_mode through a press, drag and release
 * cycle, draw XOR rubber bands, and on release change legend.map_box and repaint. Popup menu
 * choices and mouse events are forwarded to jshape, to external_link and to jshape.usertools_link
 * as named events.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Polygon;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * The canvas is its own mouse, mouse-motion and popup-menu listener; the constructor registers it
 * for all three, so no other object has to wire up its events.
 */
class MapCanvas extends Canvas implements MouseListener,MouseMotionListener,ActionListener
{
 /**
  * Screen box, screen centre, map centre and the two ratios are static, so every instance and the
  * static conversion helpers share one transform; calc_map_scr sets them before each full paint.
  */
 public static DRectangle scr_box;
 public static double scr_cx;
 public static double scr_cy;
 public static double map_cx;
 public static double map_cy;
 /**
  * Map units per screen pixel on each axis. Each is 0.0 when the legend's map box has zero extent
  * on that axis, and map_to_scr_dp then puts every point on the screen centre for that axis.
  */
 public static double map_to_scr_width_ratio;
 public static double map_to_scr_height_ratio;
 /**
  * Set on the first paint or paint_map call, which is when init_canvas copies the legend and link
  * from jshape.
  */
 boolean initialized;
 Legend legend;
 Link external_link;
 /**
  * Drawing target for all draw_* and proc_* helpers: the offscreen image's graphics during an
  * offscreen draw_map, otherwise the graphics passed in or taken from getGraphics.
  */
 Graphics canvasGraphics;
 /**
  * Style values of the theme being drawn; draw_map copies them from each theme before calling that
  * theme's proc method.
  */
 int symbolSize;
 Color foreground;
 Color background;
 Color labelColor;
 /**
  * Screen positions of the current drag; mousePressed sets the start, and mouseDragged keeps the
  * end so that the last XOR shape can be drawn again to erase it.
  */
 int dragStartX;
 int dragStartY;
 int dragEndX;
 int dragEndY;
 /**
  * Popup with the button labels, shown on a button-2 or button-3 press; its choices arrive in
  * actionPerformed by their label text.
  */
 PopupMenu popupMenu;
 /**
  * Static re-entry guard: draw_map returns at once while another draw_map call, on any instance,
  * is still running.
  */
 static boolean drawing;
 /**
  * When true, draw_map draws into the offscreen image and copies it to the screen. paint_map
  * clears it for one direct draw, and draw_map sets it back to true at its end.
  */
 boolean useOffscreen;
 /**
  * Kept between paints and reused while the canvas size is unchanged; mousePressed also reads
  * pixels from it for the map filter and point colour commands.
  */
 public Image offscreen;
 public int offscreen_width;
 public int offscreen_height;
 public boolean disable_aniflag;
 /**
  * Cleared at the end of every draw_map that runs to completion.
  */
 public static boolean ServerPaint;
 /**
  * True between a mouse press and its release.
  */
 public boolean mouse_aniflag;
 /**
  * Sets the default flags, registers the canvas as its own mouse listener and builds the popup
  * menu from the Language labels.
  */
 public MapCanvas()
 {
  useOffscreen = true;
  disable_aniflag = false;
  mouse_aniflag = false;
  initialized = false;
  addMouseListener(this);
  addMouseMotionListener(this);
  // Sixteen slots hold the seven fixed labels plus up to nine user labels, which is the most the
  // code below can add.
  String command_string[] = new String[16];
  int command_count = 0;
  command_string[command_count++] = Language.ButtonUnZoomText;
  command_string[command_count++] = Language.ButtonZoomInText;
  command_string[command_count++] = Language.ButtonZoomOutText;
  command_string[command_count++] = Language.ButtonPanText;
  command_string[command_count++] = Language.ButtonIdentifyText;
  command_string[command_count++] = Language.ButtonSelectText;
  command_string[command_count++] = Language.ButtonClearText;
  // A user label is added only when it is non-null and non-empty, so unused user buttons leave no
  // empty menu entries.
  if ((Language.ButtonUser1Text!=null)&&
   (Language.ButtonUser1Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser1Text;}
  if ((Language.ButtonUser2Text!=null)&&
   (Language.ButtonUser2Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser2Text;}
  if ((Language.ButtonUser3Text!=null)&&
   (Language.ButtonUser3Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser3Text;}
  if ((Language.ButtonUser4Text!=null)&&
   (Language.ButtonUser4Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser4Text;}
  if ((Language.ButtonUser5Text!=null)&&
   (Language.ButtonUser5Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser5Text;}
  if ((Language.ButtonUser6Text!=null)&&
   (Language.ButtonUser6Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser6Text;}
  if ((Language.ButtonUser7Text!=null)&&
   (Language.ButtonUser7Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser7Text;}
  if ((Language.ButtonUser8Text!=null)&&
   (Language.ButtonUser8Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser8Text;}
  if ((Language.ButtonUser9Text!=null)&&
   (Language.ButtonUser9Text.length()>0))
  {command_string[command_count++] = Language.ButtonUser9Text;}
  // Entries appear in the same order as the labels were collected; the About entry is always last.
  popupMenu = new PopupMenu("wmpm");
  for (int command_index=0;command_index<command_count;
   command_index++)
  {popupMenu.add(command_string[command_index]);}
  // actionPerformed matches this entry by rebuilding the same text, so both places must build the
  // label the same way.
  popupMenu.add(Language.MenuItemAboutText+" JShape");
  add(popupMenu);
  popupMenu.addActionListener(this);
 }
 /**
  * Every repaint request is ignored while jshape.EnableDisplayFlag is false, so a disabled display
  * schedules no paint at all.
  */
 public void repaint()
 {
  if (jshape.EnableDisplayFlag)
  {super.repaint();}
 }
 /**
  * Called lazily from paint and paint_map rather than from the constructor, so jshape.legend and
  * jshape.external_link only need to be set before the first paint.
  */
 public void init_canvas()
 {
  legend = jshape.legend;
  external_link = jshape.external_link;
 }

 // event handlers
 public int external(String event_name,String event_string)
 {
  // Forwards a named event to the external link and returns its result; returns 0 when no link is
  // set.
  if (external_link != null)
  {return external_link.dispatch(event_name,event_string);}
  return (0);
 }

 /**
  * Like external, but sends the event to jshape.usertools_link; returns 0 when that link is null.
  */
 public int usertools(String event_name,String event_string)
 {
  if (jshape.usertools_link!=null)
  {return jshape.usertools_link.dispatch(event_name,event_string);}
  return (0);
 }

 /**
  * Handles a mouse event for scripts and the external link; the returned value is the link's
  * result, or 0 when nothing was dispatched.
  */
 public int external_mouse(String event_name,String event_string,
  int mouse_x,int mouse_y)
 {
  // The screen and map positions are stored on jshape before any early return, so scripts and the
  // link can read the current mouse position even when no handler is set.
  jshape.MouseScrDp = new DPoint(mouse_x,mouse_y);
  double map_x = new Integer(mouse_x).doubleValue();
  double map_y = new Integer(mouse_y).doubleValue();
  jshape.MouseMapDp = scr_to_map_dp(new DPoint(map_x,map_y));
  // With no link and neither mouse script set there is nothing to notify.
  if ((external_link==null)&&(jshape.MouseClickScript==null)&&
   (jshape.MouseMoveScript==null)) {return(0);}
  // A click script can let the event go on to the external link by setting jshape.ExternalMouse to
  // true while it runs; ExternalMouse is cleared first, so if the script leaves it false the
  // method returns 0 and the link never sees the event.
  if ((jshape.MouseClickScript!=null)&&
   (event_name.equals("mousedown")==true))
  {
   jshape.ExternalMouse = false;
   jshape.PostMenuCommand(jshape.MouseClickScript);
   if (jshape.ExternalMouse==false) {return(0);}
  }
  // The move script follows the same rule for "mousemove" events as the click script does for
  // "mousedown".
  if ((jshape.MouseMoveScript!=null)&&
   (event_name.equals("mousemove")==true))
  {
   jshape.ExternalMouse = false;
   jshape.PostMenuCommand(jshape.MouseMoveScript);
   if (jshape.ExternalMouse==false) {return(0);}
  }
  if (external_link!=null)
  {return(external_link.dispatch(event_name,event_string));}
  return (0);
 }
 // extra for external paint event
 public int external_paint(String event_name,String event_string,
  Graphics graphics)
 {
  // The graphics object is stored on jshape so that the link's paint handler can draw on it; with
  // no link the method returns 0 and nothing is stored.
  if (external_link!=null)
  {
   jshape.PaintGraphics = graphics;
   return(external_link.dispatch(event_name,event_string));
  }
  return (0);
 }
 /**
  * Sends status text to jshape's status output.
  */
 private void ShowStatus(String text_string)
 {
  jshape.ShowStatus(text_string);
 }

 // map<->scr calculation
 public void calc_map_scr()
 {
  // The screen box covers the whole canvas. Six pixels on each side (twelve per axis) are left out
  // of the usable drawing area, and the axis that would stretch the map beyond legend.whratio is
  // narrowed further by an amendment.
  scr_box = new DRectangle(new DPoint(0,0),
   new DPoint(getSize().width,getSize().height));
  double width_amendment = 0.0;
  double height_amendment = 0.0;
  // Example: a 412x312 canvas with whratio 2.0 gives height_amendment = (312-12)-(412-12)/2 = 100.
  // A map box 800 units wide and 400 high then gets a width ratio of 800/400 = 2.0 and a height
  // ratio of 400/(300-100) = 2.0, so both axes share one scale.
  if (legend.whratio>1.0)
  {height_amendment = (scr_box.dheight-12.0)-((scr_box.dwidth-12.0)/
   legend.whratio);}
  else
  {width_amendment = (scr_box.dwidth-12.0)-((scr_box.dheight-12.0)*
   legend.whratio);}
  // Screen and map centres are the fixed points of the transform: map_cx maps to scr_cx and map_cy
  // maps to scr_cy.
  scr_cx = scr_box.min.dx+(scr_box.dwidth/2.0);
  scr_cy = scr_box.min.dy+(scr_box.dheight/2.0);
  map_cx = legend.map_box.min.dx+(legend.map_box.dwidth/2.0);
  map_cy = legend.map_box.min.dy+(legend.map_box.dheight/2.0);
  // A zero map extent yields a ratio of 0.0 rather than a division, and the conversion helpers
  // check for that value.
  if (legend.map_box.dwidth!=0.0)
  {map_to_scr_width_ratio = legend.map_box.dwidth/
   (scr_box.dwidth-12.0-width_amendment);}
  else {map_to_scr_width_ratio = 0.0;}
  if (legend.map_box.dheight!=0.0)
  {map_to_scr_height_ratio = legend.map_box.dheight/
   (scr_box.dheight-12.0-height_amendment);}
  else {map_to_scr_height_ratio = 0.0;}
 }
 // normalization
 public static DRectangle normal_map_box(DRectangle box)
 {
  // Keeps the box's min corner and changes the shorter side so that width/height equals
  // legend.whratio. Example with whratio 2: a 100x80 box becomes 100x50; a 40x100 box becomes
  // 200x100. A whratio of 0.0 returns the box's size unchanged.
  double dwidth = box.dwidth;
  double dheight = box.dheight;
  if (jshape.legend.whratio!=0.0)
  {
   if (box.dwidth>=box.dheight)
   {dheight = dwidth/jshape.legend.whratio;}
   else {dwidth = dheight*jshape.legend.whratio;}
  }
  DPoint max_dp = new DPoint(box.min.dx+dwidth,
   box.min.dy+dheight);
  DRectangle normal_box = new DRectangle(box.min,max_dp);
  return (normal_box);
 }
 // point map<->scr translation
 public static DPoint map_to_scr_dp(DPoint map_point)
 {
  // Screen x grows with map x, while screen y grows as map y falls, because screen y runs
  // downward. Example: screen centre (206,156), map centre (400,200) and ratio 2 put map point
  // (600,300) at screen (306,106).
  double scr_x;
  if (map_to_scr_width_ratio!=0.0)
  {scr_x = (scr_cx+((map_point.dx-map_cx)/map_to_scr_width_ratio));}
  else {scr_x = scr_cx;}
  double scr_y;
  if (map_to_scr_height_ratio!=0.0)
  {scr_y = (scr_cy+((map_cy-map_point.dy)/map_to_scr_height_ratio));}
  else {scr_y = scr_cy;}
  DPoint scr_point = new DPoint(scr_x,scr_y);
  return (scr_point);
 }

 /**
  * The inverse of map_to_scr_dp, with no check for a zero ratio: when a ratio is 0.0, every screen
  * point maps to the map centre on that axis.
  */
 public static DPoint scr_to_map_dp(DPoint scr_point)
 {
  double map_x = (map_cx+((scr_point.dx-scr_cx)*map_to_scr_width_ratio));
  double map_y = (map_cy+((scr_cy-scr_point.dy)*map_to_scr_height_ratio));
  DPoint map_point = new DPoint(map_x,map_y);
  return (map_point);
 }
 // rectangle map<->scr tranlation
 public static DRectangle scr_to_map_drect(DRectangle scr_rect)
 {
  // Because y flips, a screen rectangle whose min corner is its bottom-left (larger y) maps to a
  // map rectangle with min at the lower-left; callers build their screen rectangles in that order.
  DPoint map_min_point = scr_to_map_dp(scr_rect.min);
  DPoint map_max_point = scr_to_map_dp(scr_rect.max);
  DRectangle map_rect = new DRectangle(map_min_point,
   map_max_point);
  return (map_rect);
 }
 /**
  * The min corner of the result is the screen point of the map minimum, so it has the larger
  * screen y; callers use max.y as the top edge.
  */
 public static DRectangle map_to_scr_drect(DRectangle map_rect)
 {
  DPoint scr_min_point = map_to_scr_dp(map_rect.min);
  DPoint scr_max_point = map_to_scr_dp(map_rect.max);
  DRectangle scr_rect = new DRectangle(scr_min_point,
   scr_max_point);
  return (scr_rect);
 }
 // screen draw utilities
 public void draw_frame(Graphics graphics)
 {
  // A zero-sized canvas is skipped so that no lines are drawn at negative coordinates.
  int scr_width = getSize().width;
  int scr_height = getSize().height;
  if ((scr_width==0)||(scr_height==0)) {return;}
  // The border is a two-pixel bevel, a dark outer ring and a white inner ring, and the caller's
  // colour is restored afterwards.
  Color saved_color = graphics.getColor();
  graphics.setColor(Color.darkGray);
  graphics.drawLine(0,0,scr_width-1,0);
  graphics.drawLine(0,0,0,scr_height-1);
  graphics.drawLine(scr_width-1,0,scr_width-1,
   scr_height-1);
  graphics.drawLine(0,scr_height-1,scr_width-1,
   scr_height-1);
  graphics.setColor(Color.white);
  graphics.drawLine(1,1,scr_width-2,1);
  graphics.drawLine(1,1,1,scr_height-2);
  graphics.drawLine(scr_width-2,1,scr_width-2,
   scr_height-2);
  graphics.drawLine(1,scr_height-2,scr_width-2,
   scr_height-2);
  // The small toggle box lies between x = width-17 and width-5 and between y = 5 and 15, the same
  // area that mousePressed tests to switch the window display.
  if (Language.RegNoToggle==false)
  {
   graphics.setColor(Color.darkGray);
   graphics.drawLine(scr_width-17,5,scr_width-5,5);
   graphics.drawLine(scr_width-17,5,scr_width-17,15);
   graphics.drawLine(scr_width-5,5,scr_width-5,15);
   graphics.drawLine(scr_width-17,15,scr_width-5,15);
   graphics.setColor(Color.white);
   graphics.drawLine(scr_width-16,6,scr_width-6,6);
   graphics.drawLine(scr_width-16,6,scr_width-16,14);
   graphics.drawLine(scr_width-6,6,scr_width-6,14);
   graphics.drawLine(scr_width-16,14,scr_width-6,14);
   graphics.setColor(Color.gray);
   graphics.fillRect(scr_width-15,7,9,7);
   graphics.setColor(Color.white);
   // The two white lines inside the box meet at the top when DisplayAllWindows is true and at the
   // bottom when it is false.
   if (jshape.DisplayAllWindows==true)
   {
    graphics.drawLine(scr_width-14,13,scr_width-11,7);
    graphics.drawLine(scr_width-7,13,scr_width-11,7);
   }
   else
   {
    graphics.drawLine(scr_width-14,7,scr_width-11,13);
    graphics.drawLine(scr_width-7,7,scr_width-11,13);
   }
  }
  graphics.setColor(saved_color);
 }
 // feature paint
 public void draw_point_feature(DPoint feature_dp,
  Color feature_color,int symbol_size,int pio,boolean selected)
 {
  // A pio of 0 draws a filled circle centred on the point. Any other value selects the image in
  // jshape.PIOVector at index pio-1.
  DPoint scr_dp = map_to_scr_dp(feature_dp);
  if (pio==0)
  {
   // Nothing is drawn for a point whose colour is jshape.TransparentColor.
   if (feature_color!=jshape.TransparentColor)
   {
    int size_move = symbol_size/2;
    canvasGraphics.setColor(feature_color);
    canvasGraphics.fillOval(scr_dp.x-size_move,scr_dp.y-size_move,
     symbol_size,symbol_size);
   }
  }
  else
  {
   PointImageObject pio_object = (PointImageObject)
    jshape.PIOVector.elementAt(pio-1);
   // The image is asked for in the feature's colour and selection state; a null image draws
   // nothing.
   Image image = pio_object.ProcessImage(feature_color,selected);
   if (image==null)
   {return;}
   int BS = pio_object.GetBS();
   // The image is scaled by symbol_size over the object's GetBS() value, never below one pixel.
   // Example: a 32-pixel-wide image with symbol_size 8 and GetBS() 16 is drawn 16 pixels wide,
   // centred on the point.
   int image_width = (image.getWidth(null)*symbol_size)/BS;
   int image_height = (image.getHeight(null)*symbol_size)/BS;
   if (image_width<1)
   {image_width = 1;}
   if (image_height<1)
   {image_height = 1;}
   if (image!=null)
   {
    canvasGraphics.drawImage(image,scr_dp.x-image_width/2,
     scr_dp.y-image_height/2,image_width,image_height,null);
   }
  }
 }

 /**
  * Draws every point of a theme that lies in view, then its labels in a second pass, so labels are
  * drawn over all symbols. A theme hint, when present, is bracketed by begin and end and draws the
  * symbols itself.
  */
 public void proc_point_theme(Theme theme)
 {
  if (theme.hint!=null)
  {theme.hint.begin(canvasGraphics);}
  int symbol_index,feature_pio;
  feature_pio = theme.pio;
  // Built from the screen's bottom-left (0,height) to its top-right (width,0), so after the y flip
  // the map rectangle has its min at the lower-left.
  DRectangle paint_box = scr_to_map_drect(new
   DRectangle(new DPoint(0,getSize().height),new DPoint(
   getSize().width,0)));
  int feature_count = theme.feature_vector.size();
  for (symbol_index=0;symbol_index<feature_count;
   symbol_index++)
  {
   PTFeature point_feature = (PTFeature)
    theme.feature_vector.elementAt(symbol_index);
   // viewsize and inview are written on every feature on each paint, so they describe the most
   // recent draw.
   point_feature.viewsize = symbolSize;
   point_feature.inview = false;
   if (paint_box.inside(point_feature.dp))
   {
    point_feature.inview = true;
    int feature_size = symbolSize;
    Color feature_color;
    // A selected feature uses its selection colour and size only when the theme is not thematic;
    // under thematic display a matching rule sets the style and the selection colour then
    // overrides only the colour.
    if ((point_feature.selected)&&(theme.thematic_enable==false))
    {
     feature_color = point_feature.selected_color;
     if (point_feature.selected_size!=0)
     {feature_size = point_feature.selected_size;}
      feature_pio = theme.pio;
    }
    else
    {
     feature_color = foreground;
     feature_pio = theme.pio;
     if (theme.thematic_enable==true)
     {
      String info_string = (String) theme.info_vector.
       elementAt(symbol_index);
      // A nonzero result from jshape.thematicdl("check", value) for the feature's thematic field
      // value means a rule matched; only then are ThematicForeground, ThematicSize and ThematicPIO
      // applied.
      jshape.ResetThematic();
      if (jshape.thematicdl("check",jshape.GetAttributeField(info_string,
       theme.thematic_field))!=0)
      {
       if (jshape.ThematicForeground!=null)
       {feature_color = jshape.ThematicForeground;}
       if (jshape.ThematicSize>0)
       {feature_size = jshape.ThematicSize;}
       // Under thematic display, selection still wins for colour but keeps the thematic size and
       // symbol.
       if (point_feature.selected)
       {feature_color = point_feature.selected_color;}
       feature_pio = jshape.ThematicPIO;
      }
     }
    }
    point_feature.viewsize = feature_size;
    // With a hint the theme's own drawing gets the feature's attribute string and resolved style;
    // without one the built-in symbol drawing is used.
    if (theme.hint!=null)
    {
     theme.hint.DrawPointFeature(canvasGraphics,(String)
      theme.info_vector.elementAt(symbol_index),
      point_feature.dp,feature_color,feature_size,
      feature_pio,point_feature.selected);
    }
    else
    {
     draw_point_feature(point_feature.dp,feature_color,
      feature_size,feature_pio,point_feature.selected);
    }
   }
  }
  // Labels are skipped when the theme has no attribute strings or when hintlabel is set.
  if ((theme.label_flag==true)&&(theme.info_vector.size()>0)&&
   (theme.hintlabel==false))
  {
   for (symbol_index=0;symbol_index<feature_count;
    symbol_index++)
   {
    PTFeature point_feature = (PTFeature)
     theme.feature_vector.elementAt(symbol_index);
    if (paint_box.inside(point_feature.dp))
    {
     canvasGraphics.setColor(labelColor);
     DPoint scr_dp = map_to_scr_dp(point_feature.dp);
     String feature_string =
      jshape.GetAttributeField((String)theme.info_vector.
      elementAt(symbol_index),theme.label_field);
     if (feature_string!=null)
     {
      // Each label starts half the drawn symbol width plus 3 pixels right of the point and 6
      // pixels below its centre, so it clears the symbol.
      canvasGraphics.drawString(feature_string,scr_dp.x+
       point_feature.viewsize/2+3,scr_dp.y+6);
     }
    }
   }
  }
  if (theme.hint!=null)
  {theme.hint.end(canvasGraphics);}
 }
 /**
  * Draws the segments between point indices sp_index and ep_index-1 as lines, or, for widths above
  * 1, as filled quadrilaterals. A transparent colour draws nothing.
  */
 public void draw_arc_feature(Vector point_vector,int sp_index,
  int ep_index,Color feature_color,int feature_width)
 {
  if (feature_color==jshape.TransparentColor) {return;}
  canvasGraphics.setColor(feature_color);
  for (int point_index=sp_index;point_index<ep_index;
   point_index++)
  {
   // The last index has no following point, so the loop stops one short of ep_index.
   if (point_index+1>=ep_index) {break;}
   DPoint map_sp = (DPoint) point_vector.elementAt(
    point_index);
   DPoint scr_sp = map_to_scr_dp(map_sp);
   DPoint map_ep = (DPoint) point_vector.elementAt(
    point_index+1);
   DPoint scr_ep = map_to_scr_dp(map_ep);
   // A segment whose two ends land on the same pixel is skipped.
   if ((scr_sp.x==scr_ep.x)&&(scr_sp.y==scr_ep.y))
   {continue;}
   if (feature_width==1)
   {canvasGraphics.drawLine(scr_sp.x,scr_sp.y,
    scr_ep.x,scr_ep.y);}
   else
   {
    Polygon polygon = new Polygon();
    // calculate incremental value
    double dx = scr_ep.x-scr_sp.x;
    double dy = scr_ep.y-scr_sp.y;
    double x_hstem,y_hstem;
    // x_hstem and y_hstem are the width split along the segment direction; using them swapped as
    // the x and y increments gives an offset at right angles to the segment.
    if (dx!=0)
    {
     double s_slope = dy/dx;
     x_hstem = feature_width/Math.sqrt(1+(s_slope*s_slope));
     y_hstem = x_hstem*s_slope;
     // The sign flips choose the side of the offset. Example: a segment from (0,0) to (10,10) with
     // width 4 gives x_hstem = y_hstem = 2.83; y_hstem is negated, so the increments become
     // (-3,3). A horizontal segment gives (0,4), so the strip lies below the line on one side
     // only.
     if ((dx>0)&&(dy>0)) {y_hstem = -y_hstem;}
     if ((dx>0)&&(dy<0)) {x_hstem = -x_hstem;}
     if ((dx<0)&&(dy>0)) {y_hstem = -y_hstem;}
     if ((dx<0)&&(dy<0)) {x_hstem = -x_hstem;}
    }
    else
    {
     // A vertical segment has no slope. It gets a purely horizontal offset of the full width: to
     // the left (-width) when it runs downward and to the right otherwise.
     x_hstem = 0.0;
     if (dy>0)
     {y_hstem = -feature_width;}
     else {y_hstem = feature_width;}
    }
    // The offsets are rounded to whole pixels; the quadrilateral runs from the start, to the
    // offset start, to the offset end, to the end.
    int x_inc = (int)Math.round(y_hstem);
    int y_inc = (int)Math.round(x_hstem);
    // draw the segment as a filled quadrilateral
    polygon.addPoint(scr_sp.x,scr_sp.y);
    polygon.addPoint(scr_sp.x+x_inc,scr_sp.y+y_inc);
    polygon.addPoint(scr_ep.x+x_inc,scr_ep.y+y_inc);
    polygon.addPoint(scr_ep.x,scr_ep.y);
    canvasGraphics.drawPolygon(polygon);
    canvasGraphics.fillPolygon(polygon);
   }
  }
 }
 /**
  * Draws every line feature whose box meets the view, one part at a time, then centres each label
  * on its feature box in a second pass.
  */
 public void proc_arc_theme(Theme theme)
 {
  if (theme.hint!=null)
  {theme.hint.begin(canvasGraphics);}
  int symbol_index;
  DRectangle paint_box = scr_to_map_drect(new
   DRectangle(new DPoint(0,getSize().height),new DPoint(
   getSize().width,0)));
  int feature_count = theme.feature_vector.size();
  for (symbol_index=0;symbol_index<feature_count;symbol_index++)
  {
   ArcFeature arc_feature = (ArcFeature)
    theme.feature_vector.elementAt(symbol_index);
   arc_feature.inview = false;
   if (paint_box.intersects(arc_feature.feature_box)==true)
   {
    arc_feature.inview = true;
    for (int part_index=0;part_index<arc_feature.
     part_vector.size();part_index++)
    {
     // part_vector holds the start index of each part in point_vector, and each part ends where
     // the next begins. Example: part_vector [0,5] with 8 points gives parts 0..5 and 5..8.
     int sp_index = ((Integer)arc_feature.part_vector
      .elementAt(part_index)).intValue();
     int ep_index;
     if (part_index+1<arc_feature.part_vector.size())
     {ep_index = ((Integer)arc_feature.part_vector.
      elementAt(part_index+1)).intValue();}
     else {ep_index = arc_feature.point_vector.size();}
     int feature_width = symbolSize;
     Color feature_color;
     // Colour and width follow the same selection and thematic rules as points; the style is
     // worked out again for each part of a feature.
     if ((arc_feature.selected)&&(theme.thematic_enable==false))
     {
      feature_color = arc_feature.selected_color;
      if (arc_feature.selected_size!=0)
      {feature_width = arc_feature.selected_size;}
     }
     else
     {
      feature_color = foreground;
      if (theme.thematic_enable==true)
      {
       String info_string = (String)theme.info_vector.
        elementAt(symbol_index);
       jshape.ResetThematic();
       if (jshape.thematicdl("check",jshape.GetAttributeField(info_string,
        theme.thematic_field))!=0)
       {
        if (jshape.ThematicForeground!=null)
        {feature_color = jshape.ThematicForeground;}
        if (jshape.ThematicSize>0)
        {feature_width = jshape.ThematicSize;}
        if (arc_feature.selected)
        {feature_color = arc_feature.selected_color;}
       }
      }
     }
     if (theme.hint!=null)
     {
      theme.hint.DrawArcFeature(canvasGraphics,(String)
       theme.info_vector.elementAt(symbol_index),
       arc_feature.point_vector,sp_index,ep_index,
       feature_color,feature_width);
     }
     else
     {
      draw_arc_feature(arc_feature.point_vector,sp_index,
       ep_index,feature_color,feature_width);
     }
    }
   }
  }
  // Labels are centred on the midpoint of the feature box: moved left by half the text width and
  // down by half the font height.
  if ((theme.label_flag==true)&&(theme.info_vector.size()>0)&&
   (theme.hintlabel==false))
  {
   FontMetrics font_metrics = Toolkit.getDefaultToolkit().
    getFontMetrics(canvasGraphics.getFont());
   for (symbol_index=0;symbol_index<feature_count;
    symbol_index++)
   {
    ArcFeature arc_feature = (ArcFeature)
     theme.feature_vector.elementAt(symbol_index);
    if (paint_box.intersects(arc_feature.feature_box)==true)
    {
     canvasGraphics.setColor(labelColor);
     DPoint scr_dp = map_to_scr_dp(new DPoint((arc_feature.
      feature_box.min.dx+arc_feature.feature_box.max.dx)/2.0,
      (arc_feature.feature_box.min.dy+arc_feature.feature_box.
      max.dy)/2.0));
     String feature_string = jshape.GetAttributeField((String)
      theme.info_vector.elementAt(symbol_index),theme.label_field);
     if (feature_string!=null)
     {
      int feature_width = font_metrics.stringWidth(feature_string)/2;
      int feature_height = font_metrics.getHeight()/2;
      canvasGraphics.drawString(feature_string,scr_dp.x-feature_width,
       scr_dp.y+feature_height);
     }
    }
   }
  }
  if (theme.hint!=null)
  {theme.hint.end(canvasGraphics);}
 }
 /**
  * Fills a polygon part with a solid colour, a hatch pattern or both, then draws its border as a
  * line. A transparent fill draws only the border, and a transparent border is not drawn.
  */
 public void draw_polygon_feature(Vector point_vector,int sp_index,
  int ep_index,Color border_color,Color fill_color,
  int border_width,int user_hatch)
 {
  if (fill_color==jshape.TransparentColor)
  {
   if (border_color!=jshape.TransparentColor)
   {
    // draw border only
    draw_arc_feature(point_vector,sp_index,ep_index,border_color,
     border_width);
   }
   return;
  }
  // Each map vertex is converted to screen pixels for AWT's Polygon, which the fill and the hatch
  // tests use.
  Polygon polygon = new Polygon();
  for (int point_index=sp_index;point_index<ep_index;
   point_index++)
  {
   DPoint map_dp = (DPoint) point_vector.elementAt(point_index);
   DPoint scr_dp = map_to_scr_dp(map_dp);
   polygon.addPoint(scr_dp.x,scr_dp.y);
  }
  // fill background color
  canvasGraphics.setColor(fill_color);
  // Hatch indices up to jshape.DefaultHatchCount get a solid fill first with the pattern drawn on
  // top; higher indices get no solid fill and are painted from the hatch's own pixels.
  int hatch_index = jshape.GetTrueHatchIndex(user_hatch);
  if (hatch_index<=jshape.DefaultHatchCount)
  {canvasGraphics.fillPolygon(polygon);}
  // fill pattern
  if (hatch_index>0)
  {
   // The polygon's bounds are clipped to the canvas so the pattern loops visit on-screen pixels
   // only. Example: bounds at x=-20 and width 100 become x=0 and width 80.
   Rectangle paint_box = polygon.getBounds();
   int scr_width = getSize().width;
   int scr_height = getSize().height;
   if (paint_box.x<0)
   {
    paint_box.width = paint_box.width+paint_box.x;
    paint_box.x = 0;
   }
   if (paint_box.x+paint_box.width>scr_width)
   {
    paint_box.width = scr_width-paint_box.x;
   }
   if (paint_box.y<0)
   {
    paint_box.height = paint_box.height+paint_box.y;
    paint_box.y = 0;
   }
   if (paint_box.y+paint_box.height>scr_height)
   {
    paint_box.height = scr_height-paint_box.y;
   }
   if ((paint_box.width<0)||(paint_box.height==0))
   {
    paint_box.x = 0;
    paint_box.width = 0;
    paint_box.y = 0;
    paint_box.height = 0;
   }
   // With color_flag 1 the pattern's cells are drawn in the border colour; with 0 the hatch image
   // or its per-pixel colours are used.
   int color_flag;
   if (hatch_index<=jshape.DefaultHatchCount)
   {color_flag = 1;}
   else {color_flag = 0;}
   Hatch hatch_object = (Hatch)jshape.DefaultHatchVector.
    elementAt(hatch_index-1);
   Image process_image = null;
   if (color_flag==1)
   {canvasGraphics.setColor(border_color);}
   else {process_image = hatch_object.image;}
   // Tiles are laid from the clipped box's top-left corner in steps of the hatch size, so the
   // pattern is anchored to the visible part of the polygon.
   for (int y_scr=0;y_scr<paint_box.height;y_scr=
    y_scr+hatch_object.height)
   {
    int y_pos = paint_box.y+y_scr;
    if (y_pos<0) {continue;}
    if (y_pos>=scr_height) {break;}
    for (int x_scr=0;x_scr<paint_box.width;x_scr=
     x_scr+hatch_object.width)
    {
     int x_pos = paint_box.x+x_scr;
     if (x_pos<0) {continue;}
     if (x_pos>=scr_width) {break;}
     if (color_flag==1)
     {
      for (int y_mp=0;y_mp<hatch_object.height;y_mp++)
      {
       for (int x_mp=0;x_mp<hatch_object.width;x_mp++)
       {
        int fill_x = x_pos+x_mp;
        int fill_y = y_pos+y_mp;
        // Cells equal to 0xffffff are skipped; the others are drawn one pixel at a time where that
        // pixel lies inside the polygon.
        if (hatch_object.map[y_mp][x_mp]==0xffffff)
        {continue;}
        if (polygon.contains(fill_x,fill_y)==true)
        {canvasGraphics.drawLine(fill_x,fill_y,
         fill_x,fill_y);}
       }
      }
     }
     else
     {
      int x_p1 = x_pos;
      int y_p1 = y_pos;
      int x_p2 = x_pos+hatch_object.width;
      int y_p2 = y_pos;
      int x_p3 = x_pos+hatch_object.width;
      int y_p3 = y_pos+hatch_object.height;
      int x_p4 = x_pos;
      int y_p4 = y_pos+hatch_object.height;
      // When all four tile corners are inside the polygon, the whole hatch image is drawn at once;
      // otherwise each pixel is tested and drawn in the colour from the hatch map.
      if ((polygon.contains(x_p1,y_p1)==true)&&
        (polygon.contains(x_p2,y_p2)==true)&&
        (polygon.contains(x_p3,y_p3)==true)&&
       (polygon.contains(x_p4,y_p4)==true))
      {canvasGraphics.drawImage(process_image,
       x_p1,y_p1,hatch_object.width,
       hatch_object.height,null);}
      else
      {
       for (int y_mp=0;y_mp<hatch_object.height;y_mp++)
       {
        for (int x_mp=0;x_mp<hatch_object.width;x_mp++)
        {
         int fill_x = x_pos+x_mp;
         int fill_y = y_pos+y_mp;
         if (polygon.contains(fill_x,fill_y)==true)
         {
          canvasGraphics.setColor(new Color(hatch_object.
           map[y_mp][x_mp]));
          canvasGraphics.drawLine(fill_x,fill_y,
           fill_x,fill_y);
         }
        }
       }
      }
     }
    }
   }
  }
  // draw border
  if (border_color!=jshape.TransparentColor)
  {draw_arc_feature(point_vector,sp_index,ep_index,
   border_color,border_width);}
 }
 /**
  * Draws every polygon feature whose box meets the view, part by part, then centres each label on
  * its feature box.
  */
 public void proc_polygon_theme(Theme theme)
 {
  int symbol_index,feature_hatch;
  feature_hatch = theme.hatch;
  DRectangle paint_box = scr_to_map_drect(new DRectangle(
   new DPoint(0,getSize().height),new DPoint(
   getSize().width,0)));
  int feature_count = theme.feature_vector.size();
  for (symbol_index=0;symbol_index<feature_count;symbol_index++)
  {
   PGFeature polygon_feature = (PGFeature)theme.
    feature_vector.elementAt(symbol_index);
   polygon_feature.inview = false;
   if (paint_box.intersects(polygon_feature.feature_box))
   {
    polygon_feature.inview = true;
    for (int part_index=0;part_index<polygon_feature.part_vector.
     size();part_index++)
    {
     int sp_index = ((Integer)polygon_feature.part_vector.
      elementAt(part_index)).intValue();
     int ep_index;
     if (part_index+1<polygon_feature.part_vector.size())
     {ep_index = ((Integer)polygon_feature.part_vector.
      elementAt(part_index+1)).intValue();}
     else {ep_index = polygon_feature.point_vector.size();}
     int feature_width = symbolSize;
     Color border_color,fill_color;
     // A selected feature, when the theme is not thematic, is filled with its selection colour and
     // keeps the theme foreground as its border.
     if ((polygon_feature.selected)&&(theme.thematic_enable==false))
     {
      border_color = foreground;
      fill_color = polygon_feature.selected_color;
      if (polygon_feature.selected_size!=0)
      {feature_width = polygon_feature.selected_size;}
     }
     else
     {
      border_color = foreground;
      fill_color = background;
      feature_hatch = theme.hatch;
      if (theme.thematic_enable==true)
      {
       String info_string = (String)theme.info_vector.
        elementAt(symbol_index);
       jshape.ResetThematic();
       if (jshape.thematicdl("check",jshape.GetAttributeField(info_string,
        theme.thematic_field))!=0)
       {
        if (jshape.ThematicForeground!=null)
        {border_color = jshape.ThematicForeground;}
        if (jshape.ThematicBackground!=null)
        {fill_color = jshape.ThematicBackground;}
        if (jshape.ThematicSize>0)
        {feature_width = jshape.ThematicSize;}
        if (polygon_feature.selected)
        {border_color = polygon_feature.selected_color;}
        // A thematic match replaces the hatch for this feature.
        feature_hatch = jshape.ThematicHatch;
       }
      }
     }
     draw_polygon_feature(polygon_feature.point_vector,
      sp_index,ep_index,border_color,fill_color,
      feature_width,feature_hatch);
    }
   }
  }
  // Polygon labels depend only on label_flag and the presence of attribute strings; hintlabel is
  // not checked here.
  if ((theme.label_flag==true)&&(theme.info_vector.size()>0))
  {
   FontMetrics font_metrics = Toolkit.getDefaultToolkit().
    getFontMetrics(canvasGraphics.getFont());
   for (symbol_index=0;symbol_index<feature_count;
    symbol_index++)
   {
    PGFeature polygon_feature = (PGFeature)theme.
     feature_vector.elementAt(symbol_index);
    if (paint_box.intersects(polygon_feature.feature_box))
    {
     canvasGraphics.setColor(labelColor);
     DPoint scr_dp = map_to_scr_dp(new DPoint(
      (polygon_feature.feature_box.min.dx+
      polygon_feature.feature_box.max.dx)/2.0,
      (polygon_feature.feature_box.min.dy+
      polygon_feature.feature_box.max.dy)/2.0));
     String feature_string = jshape.GetAttributeField(
      (String)theme.info_vector.elementAt(symbol_index),
      theme.label_field);
     if (feature_string!=null)
     {
      int feature_width = font_metrics.stringWidth(
       feature_string)/2;
      int feature_height = font_metrics.getHeight()/2;
      canvasGraphics.drawString(feature_string,scr_dp.x-
       feature_width,scr_dp.y+feature_height);
     }
    }
   }
  }
 }
 /**
  * Draws raster themes. A theme that is not tiled has one image stretched over theme_box; a tiled
  * theme draws each image in map_image_vector over the box at the same index in map_extent_vector.
  */
 public void proc_image_theme(Theme theme)
 {
  Rectangle paint_box = new Rectangle(getSize().width,
   getSize().height);
  // dlflag 0 with mrmflag false selects the single-image path, which returns without reaching the
  // tile loop.
  if ((theme.dlflag==0)&&(theme.mrmflag==false))
  {
   if (theme.image!=null)
   {
    DRectangle scr_box = map_to_scr_drect(theme.theme_box);
    // The screen rectangle's top-left is (min.x, max.y), because map_to_scr_drect puts the map
    // minimum at the larger screen y.
    Rectangle image_box = new Rectangle(scr_box.min.x,scr_box.max.y,
     scr_box.max.x-scr_box.min.x,scr_box.min.y-scr_box.max.y);
    if ((image_box.width==0)||(image_box.height==0)) {return;}
    // Only the part of the image box that lies on the canvas is drawn; an empty or negative
    // overlap draws nothing.
    Rectangle paint_image_rect = image_box.intersection(paint_box);
    if ((paint_image_rect==null)||(paint_image_rect.width<=0)||
     (paint_image_rect.height<=0)) {return;}
    Image paint_image = theme.image;
    // The alpha filter is applied only when alpha is nonzero. MediaTracker blocks until the
    // filtered image is ready, and an interrupted wait ends the method without drawing.
    if (theme.alpha != 0.0)
    {
     AlphaImageFilter aif = new AlphaImageFilter(theme.alpha);
     ImageProducer ip = paint_image.getSource();
     paint_image = createImage(new FilteredImageSource(ip,aif));
     MediaTracker mt = new MediaTracker(this);
     mt.addImage(paint_image,0);
     try {mt.waitForID(0);} catch(Exception e) {return;}
    }
    // An image colour filter is applied after the alpha filter, so it works on the alpha-filtered
    // pixels.
    if (theme.image_filter_color_vector.size()!=0)
    {
     Image image = paint_image;
     MapImageFilter mif = new MapImageFilter();
     mif.SetFC(theme.image_filter_color_vector);
     if (theme.image_filter_display_color != null)
     {mif.SetDC(theme.image_filter_display_color);}
     ImageProducer ip = image.getSource();
     paint_image = createImage(new FilteredImageSource(ip,mif));
     MediaTracker mt = new MediaTracker(this);
     mt.addImage(paint_image,0);
     try {mt.waitForID(0);} catch(Exception e) {return;}
    }
    ImageObserverAgent agent = new ImageObserverAgent(this);
    // Source coordinates are the same fractions of the image as the visible part is of the image
    // box. Example: a 1000-pixel image over a box at x=-100 with width 500, on a 400-pixel canvas,
    // draws source x 200 to 1000 into screen x 0 to 400.
    canvasGraphics.drawImage(paint_image,
     paint_image_rect.x,paint_image_rect.y,
     paint_image_rect.x+paint_image_rect.width,
     paint_image_rect.y+paint_image_rect.height,
     paint_image.getWidth(agent)*
     (paint_image_rect.x-image_box.x)/image_box.width,
     paint_image.getHeight(agent)*
     (paint_image_rect.y-image_box.y)/image_box.height,
     paint_image.getWidth(agent)*
     (paint_image_rect.x+paint_image_rect.width-
     image_box.x)/image_box.width,
     paint_image.getHeight(agent)*
     (paint_image_rect.y+paint_image_rect.height-
     image_box.y)/image_box.height,agent);
   }
   return;
  }
  // tiled images (mrm or dl)
  if (theme.mrmflag==true)
  {
   // Tile lists are rebuilt on every paint: cleared here and refilled by the "load" call through
   // jshape.DLTheme, which then gets back the layer it held before.
   theme.map_extent_vector.removeAllElements();
   theme.map_image_vector.removeAllElements();
   // load the tiles
   Theme dl_theme = jshape.DLTheme;
   jshape.DLTheme = theme;
   jshape.mrmdl("load","");
   theme = jshape.DLTheme;
   jshape.DLTheme = dl_theme;
   // Each tile box is adjusted by the theme's mrmcalibratex and mrmcalibratey values and stored
   // back at the same index.
   for (int box_count=0;box_count<theme.map_extent_vector.size();
    box_count++)
   {
    DRectangle tile_box = (DRectangle)
     theme.map_extent_vector.elementAt(box_count);
    tile_box.calibrate(theme.mrmcalibratex,theme.mrmcalibratey);
    theme.map_extent_vector.setElementAt(tile_box,box_count);
   }
  }
  // Extents and images are paired by index; with dlflag set and mrmflag false the vectors are used
  // as they already stand.
  for (int image_count=0;image_count<theme.map_extent_vector.size();
   image_count++)
  {
   DRectangle scr_box = map_to_scr_drect((DRectangle)
    theme.map_extent_vector.elementAt(image_count));
   Rectangle image_box = new Rectangle(scr_box.min.x,scr_box.max.y,
    scr_box.max.x-scr_box.min.x,scr_box.min.y-scr_box.max.y);
   if ((image_box.width==0)||(image_box.height==0)) {continue;}
   Rectangle paint_image_rect = image_box.intersection(paint_box);
   if ((paint_image_rect==null)||(paint_image_rect.width<=0)||
    (paint_image_rect.height<=0)) {continue;}
   Image paint_image = (Image)theme.map_image_vector.
    elementAt(image_count);
   if (theme.alpha != 0.0)
   {
    AlphaImageFilter aif = new AlphaImageFilter(theme.alpha);
    ImageProducer ip = paint_image.getSource();
    paint_image = createImage(new FilteredImageSource(ip,aif));
    MediaTracker mt = new MediaTracker(this);
    mt.addImage(paint_image,0);
    // An interrupted wait returns from the method, so the tiles after this one are not drawn.
    try {mt.waitForID(0);} catch(Exception e) {return;}
   }
   if (theme.image_filter_color_vector.size()!=0)
   {
    MapImageFilter mif = new MapImageFilter();
    mif.SetFC(theme.image_filter_color_vector);
    if (theme.image_filter_display_color != null)
    {mif.SetDC(theme.image_filter_display_color);}
    ImageProducer ip = paint_image.getSource();
    paint_image = createImage(new FilteredImageSource(ip,mif));
    MediaTracker mt = new MediaTracker(this);
    mt.addImage(paint_image,0);
    try {mt.waitForID(0);} catch(Exception e) {return;}
   }
   ImageObserverAgent agent = new ImageObserverAgent(this);
   canvasGraphics.drawImage(paint_image,
    paint_image_rect.x,paint_image_rect.y,
    paint_image_rect.x+paint_image_rect.width,
    paint_image_rect.y+paint_image_rect.height,
    paint_image.getWidth(agent)*
    (paint_image_rect.x-image_box.x)/image_box.width,
    paint_image.getHeight(agent)*
    (paint_image_rect.y-image_box.y)/image_box.height,
    paint_image.getWidth(agent)*
    (paint_image_rect.x+paint_image_rect.width-
    image_box.x)/image_box.width,
    paint_image.getHeight(agent)*
    (paint_image_rect.y+paint_image_rect.height-
    image_box.y)/image_box.height,agent);
  }
 }
 // draw & fill rectangle
 public static void draw_rect(Graphics d_graphics,int min_x,
  int min_y,int max_x,int max_y)
 {
  // Puts the two corners in order so that drawRect always gets a non-negative width and height,
  // whichever corner was passed first.
  int rect_width,rect_height;
  int rect_min_x,rect_min_y;
  
  if (min_x>max_x)
  {
   rect_min_x = max_x;
   rect_width = min_x-max_x;
  }
  else
  {
   rect_min_x = min_x;
   rect_width = max_x-min_x;
  }
  if (min_y>max_y)
  {
   rect_min_y = max_y;
   rect_height = min_y-max_y;
  }
  else
  {
   rect_min_y = min_y;
   rect_height = max_y-min_y;
  }
  d_graphics.drawRect(rect_min_x,rect_min_y,
   rect_width,rect_height);
 }
 /**
  * Fill style 0 draws nothing. Style 17 fills the rectangle solid with the current colour. Any
  * other value uses the hatch at index fill_hatch-1 in jshape.DefaultHatchVector.
  */
 public void fill_rect(int min_x,int min_y,
  int max_x,int max_y,int fill_hatch)
 {
  if (fill_hatch==0) {return;}
  int min_win_x,min_win_y,max_win_x,max_win_y;
  
  if (min_x>max_x)
  {
   min_win_x = max_x;
   max_win_x = min_x;
  }
  else
  {
   min_win_x = min_x;
   max_win_x = max_x;
  }
  if (min_y>max_y)
  {
   min_win_y = max_y;
   max_win_y = min_y;
  }
  else
  {
   min_win_y = min_y;
   max_win_y = max_y;
  }
  // The solid fill uses the corners without clipping them to the canvas.
  if (fill_hatch==17)
  {
   canvasGraphics.fillRect(min_win_x,min_win_y,
    max_win_x-min_win_x,max_win_y-min_win_y);
  }
  else
  {
   Hatch hatch = (Hatch)jshape.DefaultHatchVector.
    elementAt(fill_hatch-1);
   int scr_min_x,scr_min_y,scr_max_x,scr_max_y;
   int scr_width = getSize().width;
   int scr_height = getSize().height;
   // For a hatch, the corners are clamped into 0..width and 0..height so the pixel loops stay on
   // the canvas.
   if (min_win_x<0) {scr_min_x = 0;}
   else if (min_win_x>scr_width) {scr_min_x = scr_width;}
   else {scr_min_x = min_win_x;}
   if (min_win_y<0) {scr_min_y = 0;}
   else if (min_win_y>scr_height) {scr_min_y = scr_height;}
   else {scr_min_y = min_win_y;}
   if (max_win_x<0) {scr_max_x = 0;}
    else if (max_win_x>scr_width) {scr_max_x = scr_width;}
    else {scr_max_x = max_win_x;}
   if (max_win_y<0) {scr_max_y = 0;}
    else if (max_win_y>scr_height) {scr_max_y = scr_height;}
    else {scr_max_y = max_win_y;}
   for (int scr_x=scr_min_x;scr_x<scr_max_x;scr_x++)
   {
    for (int scr_y=scr_min_y;scr_y<scr_max_y;scr_y++)
    {
     // The pattern repeats from the clamped top-left corner; cells equal to 0xffffff are skipped
     // and the others are drawn in the current colour.
     int hatch_x = (scr_x-scr_min_x)%hatch.width;
     int hatch_y = (scr_y-scr_min_y)%hatch.height;
     if (hatch.map[hatch_y][hatch_x]==0xffffff)
     {continue;}
     canvasGraphics.drawLine(scr_x,scr_y,scr_x,scr_y);
    }
   }
  }
 }
 // draw/fill circle procedure
 public void fill_circle(int x,int y,int r,int fill_hatch)
 {
  // Same fill style values as fill_rect: 0 draws nothing, 17 fills solid, others select the hatch
  // at index fill_hatch-1.
  if (fill_hatch==0) {return;}
  if (fill_hatch==17)
  {
   // The oval is 2r+1 pixels wide so that the centre pixel has r pixels on each side.
   canvasGraphics.fillOval(x-r,y-r,2*r+1,2*r+1);
  }
  else
  {
   // The circle's bounding box is clamped to the canvas before its pixels are scanned.
   Hatch hatch = (Hatch)jshape.DefaultHatchVector.
    elementAt(fill_hatch-1);
   int scr_width = getSize().width;
   int scr_height = getSize().height;
   int scr_min_x = x-r;
   int scr_min_y = y-r;
   int scr_max_x = x+r;
   int scr_max_y = y+r;
   if (scr_min_x<0) {scr_min_x = 0;}
   if (scr_min_x>scr_width) {scr_min_x = scr_width;}
   if (scr_min_y<0) {scr_min_y = 0;}
   if (scr_min_y>scr_height) {scr_min_y = scr_height;}
   if (scr_max_x<0) {scr_max_x = 0;}
   if (scr_max_x>scr_width) {scr_max_x = scr_width;}
   if (scr_max_y<0) {scr_max_y = 0;}
   if (scr_max_y>scr_height) {scr_max_y = scr_height;}
   for (int scr_x=scr_min_x;scr_x<scr_max_x;scr_x++)
   {
    for (int scr_y=scr_min_y;scr_y<scr_max_y;scr_y++)
    {
     int dx = scr_x-x;
     int dy = scr_y-y;
     // A pixel is kept when its distance from the centre, truncated to an integer, is at most r.
     // Example: with r=3, an offset of (3,1) gives sqrt(10)=3.16, truncated to 3, so that pixel is
     // drawn.
     if ((int)Math.sqrt(dx*dx+dy*dy)>r)
     {continue;}
     int hatch_x = (scr_x-scr_min_x)%hatch.width;
     int hatch_y = (scr_y-scr_min_y)%hatch.height;
     if (hatch.map[hatch_y][hatch_x]==0xffffff)
     {continue;}
     canvasGraphics.drawLine(scr_x,scr_y,scr_x,scr_y);
    }
   }
  }
 }
 // plot all graphics objects
 public void proc_graphics_objects()
 {
  // Draws jshape's graphics objects over the map. Their points are scaled by jshape.scale before
  // the map-to-screen transform, so the stored points are not in the same units as the theme
  // coordinates.
  for (int go_count=0;go_count<jshape.GraphicsObjectVector.size();
   go_count++)
  {
   GraphicsObject go = (GraphicsObject)jshape.
    GraphicsObjectVector.elementAt(go_count);
   DPoint p1 = map_to_scr_dp(go.dp1.scale(jshape.scale));
   DPoint p2 = map_to_scr_dp(go.dp2.scale(jshape.scale));
   canvasGraphics.setColor(go.color);
   switch (go.type)
   {
    // Type 0 draws a 7-pixel cross at the first point, with its label 8 pixels right and 5 below
    // when the label colour is not transparent.
    case 0:
     canvasGraphics.drawLine(p1.x-3,p1.y,p1.x+3,p1.y);
     canvasGraphics.drawLine(p1.x,p1.y-3,p1.x,p1.y+3);
     if (go.lcolor!=jshape.TransparentColor)
     {
      canvasGraphics.setColor(go.lcolor);
      canvasGraphics.drawString(go.label,p1.x+8,
       p1.y+5);
     }
     break;
    // Type 1 draws a line and, when the label colour is not transparent, small squares at both
    // ends and the label near the midpoint.
    case 1:
    {
     canvasGraphics.drawLine(p1.x,p1.y,p2.x,p2.y);
     int middle_x = (p1.x+p2.x)/2;
     int middle_y = (p1.y+p2.y)/2;
     if (go.lcolor!=jshape.TransparentColor)
     {
      canvasGraphics.setColor(go.lcolor);
      canvasGraphics.fillRect(p1.x-1,p1.y-1,3,3);
      canvasGraphics.fillRect(p2.x-1,p2.y-1,3,3);
      canvasGraphics.drawString(go.label,middle_x+4,
       middle_y+4);
     }
     break;
    }
    // Type 2 is a circle centred on the first point whose radius is the screen distance to the
    // second point, filled with fill_circle and then outlined.
    case 2:
     int circle_r = (int)Math.
      sqrt((p1.x-p2.x)*(p1.x-p2.x)+
      (p1.y-p2.y)*(p1.y-p2.y));
     if (go.fcolor!=jshape.TransparentColor)
     {
      canvasGraphics.setColor(go.fcolor);
      fill_circle(p1.x,p1.y,circle_r,go.fill);
     }
     if (go.color!=jshape.TransparentColor)
     {
      canvasGraphics.setColor(go.color);
      canvasGraphics.drawOval(p1.x-circle_r,
       p1.y-circle_r,2*circle_r,2*circle_r);
     }
     // When the shape is filled, the marker and label are drawn in XOR mode so they show over the
     // fill; paint mode is restored afterwards so later drawing is not XORed.
     if (go.lcolor!=jshape.TransparentColor)
     {
      if (go.fill>0)
      {canvasGraphics.setXORMode(jshape.TransparentColor);}
      canvasGraphics.setColor(go.lcolor);
      canvasGraphics.drawLine(p1.x-3,p1.y,p1.x+3,p1.y);
      canvasGraphics.drawLine(p1.x,p1.y-3,p1.x,p1.y+3);
      canvasGraphics.drawLine(p1.x,p1.y,p2.x,p2.y);
      int middle_x = (p1.x+p2.x)/2;
      int middle_y = (p1.y+p2.y)/2;
      canvasGraphics.drawString(go.label,middle_x+4,
       middle_y+4);
      if (go.fill>0)
      {canvasGraphics.setPaintMode();}
     }
     break;
    // Type 3 is a rectangle between the two points, filled with fill_rect, outlined with
    // draw_rect, and labelled centred at its midpoint.
    case 3:
     if (go.fcolor!=jshape.TransparentColor)
     {
      canvasGraphics.setColor(go.fcolor);
      fill_rect(p1.x,p1.y,p2.x,p2.y,go.fill);
     }
     if (go.color!=jshape.TransparentColor)
     {
      canvasGraphics.setColor(go.color);
      draw_rect(canvasGraphics,p1.x,p1.y,p2.x,p2.y);
     }
     if (go.lcolor!=jshape.TransparentColor)
     {
      if (go.fill>0)
      {canvasGraphics.setXORMode(jshape.TransparentColor);}
      canvasGraphics.setColor(go.lcolor);
      canvasGraphics.fillRect(p1.x-1,p1.y-1,3,3);
      canvasGraphics.fillRect(p2.x-1,p2.y-1,3,3);
      int middle_x = (p1.x+p2.x)/2;
      int middle_y = (p1.y+p2.y)/2;
      FontMetrics font_metrics = canvasGraphics.getFontMetrics();
      int string_width = font_metrics.stringWidth(go.label);
      canvasGraphics.drawString(go.label,
       middle_x+4-string_width/2,middle_y+4);
      if (go.fill>0)
      {canvasGraphics.setPaintMode();}
     }
     break;
    default: break;
   }
  }
 }
 // map painting procedure
 public void draw_map(Graphics graphics,int last_layer_number)
 {
  // A call made while another draw is in progress returns without drawing.
  if (drawing==true) {return;}
  drawing = true;
  int layer_number,layer_index;
  int go_paint_flag;
  // The offscreen image is reused and cleared to the background colour while the canvas size is
  // unchanged; a size change creates a new image of the new size.
  if (useOffscreen==true)
  {
   if (offscreen != null && offscreen_width==getSize().width &&
    offscreen_height==getSize().height)
   {
    canvasGraphics = offscreen.getGraphics();
    canvasGraphics.setColor(getBackground());
    canvasGraphics.fillRect(0,0,offscreen_width,offscreen_height);
   } else {
    offscreen_width = getSize().width;
    offscreen_height = getSize().height;
    offscreen = createImage(offscreen_width,offscreen_height);
    canvasGraphics = offscreen.getGraphics();
   }
  }
  else
  {canvasGraphics = graphics;}
  // All drawing is clipped to the canvas so that shapes running past the edges do not spill over.
  canvasGraphics.clipRect(0,0,getSize().width,getSize().height);
  go_paint_flag = 0;
  // Layers are drawn from last_layer_number down to 0, so layer 0 ends on top.
  for (layer_number=last_layer_number;layer_number>=0;
   layer_number--)
  {
   // Graphics objects are drawn once, just before the first layer numbered below
   // jshape.GraphicsObjectLayer. Example: with GraphicsObjectLayer 2 and five layers, layers 4, 3
   // and 2 come first, then the objects, then layers 1 and 0.
   if ((go_paint_flag==0)&&
       (jshape.GraphicsObjectLayer>layer_number))
   {
    go_paint_flag = 1;
    proc_graphics_objects();
   }
   layer_index = layer_number;
   Theme theme = (Theme) legend.theme_vector.elementAt(
     layer_index);
   // ThematicTheme is set for every layer, including disabled ones, before the enable check.
   jshape.ThematicTheme = theme;
   if (theme.enable==false)
   {continue;}
   // With disable_aniflag set, themes whose aniflag is true are skipped.
   if (disable_aniflag==true)
   {
    if (theme.aniflag==true)
    {continue;}
   }
    // The per-theme style fields must be set before the proc call, because the proc methods read
    // them rather than the theme.
    symbolSize = theme.symbol_size;
    foreground = theme.foreground;
    background = theme.background;
    labelColor = theme.label_color;
    // Shape types 1, 3, 5 and 99 have drawing code; other types are skipped.
    switch (theme.shape_type)
    {
     case 1:
      proc_point_theme(theme);
      break;
     case 3:
      proc_arc_theme(theme);
      break;
     case 5:
      proc_polygon_theme(theme);
      break;
     case 99:
      proc_image_theme(theme);
      break;
     default:
      break;
    }
  }
  // With GraphicsObjectLayer 0 the loop never draws the objects, so they are drawn here above
  // every layer.
  if ((go_paint_flag==0)&&
      (jshape.GraphicsObjectLayer==0))
  {
   proc_graphics_objects();
  }
  // Paint mode is restored before the external paint event, so the external handler draws in
  // normal mode into the same target, including the offscreen image.
  canvasGraphics.setPaintMode();
  // external paint event
  external_paint("paint","",canvasGraphics);
  // The finished offscreen image is copied in one step, and canvasGraphics then points back at the
  // caller's graphics.
  if (useOffscreen==true)
  {
   graphics.clipRect(0,0,getSize().width,getSize().height);
   graphics.drawImage(offscreen, 0, 0, null);
   canvasGraphics.dispose();
   canvasGraphics = graphics;
  }   
  // useOffscreen goes back to true, so the direct drawing that paint_map asks for applies to a
  // single call only.
  useOffscreen = true;
  drawing = false;
  ServerPaint = false;
 }
 /**
  * Draws layers from layer_index down to 0 straight onto the component without the offscreen image
  * or a new calc_map_scr call, so it uses the transform from the last full paint.
  */
 public void paint_map(int layer_index)
 {
  if (initialized==false)
  {
   initialized = true;
   init_canvas();
  }
  if (jshape.EnableDisplayFlag==false) {return;}
  // When the legend asks for a full repaint, a normal repaint is scheduled, the flag is cleared
  // and no partial drawing is done.
  if (legend.repaintall==true)
  {
   repaint();
   legend.repaintall = false;
   return;
  }
  // The graphics obtained here are disposed after the draw; draw_map skips the offscreen copy
  // because useOffscreen is false.
  canvasGraphics = getGraphics();
  useOffscreen = false;
  draw_map(canvasGraphics,layer_index);
  canvasGraphics.dispose();
 }
 /**
  * Full paint. It draws only the frame until the legend is loaded and only validates until
  * jshape.StartPaintFlag is set; otherwise it recomputes the transform, draws every layer and puts
  * the frame on top.
  */
 public void paint(Graphics graphics)
 {
  if (initialized==false)
  {
   initialized = true;
   init_canvas();
  }
  if (jshape.EnableDisplayFlag==false) {return;}
  // Focus is moved to jshape.console on every paint, including paints that draw only the frame.
  jshape.console.requestFocus();
  if (legend.load_flag==false)
  {
   draw_frame(graphics);
   return;
  }
  if (jshape.StartPaintFlag==false)
  {
   validate();
   return;
  }
  // A nonzero result from the external "paint0" event replaces the map drawing, leaving only the
  // frame.
  canvasGraphics = graphics;
  // extra paint0 event
  if (external_paint("paint0","",canvasGraphics)!=0)
  {
   draw_frame(canvasGraphics);
   return;
  }
  // The transform must be recomputed before draw_map, because every conversion helper reads the
  // static fields that calc_map_scr sets; a resize otherwise leaves the old scale.
  calc_map_scr();
  if (jshape.label_font!=null)
  {canvasGraphics.setFont(jshape.label_font);}
  draw_map(canvasGraphics,jshape.GetLayerCount()-1);
  // The frame is drawn after the map so the border and toggle box are never covered.
  draw_frame(canvasGraphics);
 }
 // mouse event handlers
 public void mouseClicked(MouseEvent e)
 {
 }
 public void mouseEntered(MouseEvent e)
 {
 }
 public void mouseExited(MouseEvent e)
 {
 }
 /**
  * Starts a drag in the zoom-in, select or pan mode, or runs the one-press actions: identify, the
  * toggle box, the map filter and the point information.
  */
 public void mousePressed(MouseEvent e)
 {
  mouse_aniflag = true;
  int mouse_scr_x = e.getX();
  int mouse_scr_y = e.getY();
  int scr_width = getSize().width;
  int scr_height = getSize().height;
  if ((scr_width==0)||(scr_height==0))
  {return;}
  // The popup opens on a button-2 or button-3 press only when all windows are hidden, the map
  // legend mode is on, or Language.RegNoButton is set.
  int modifiers = e.getModifiers();
  if (((jshape.DisplayAllWindows==false)||
   (jshape.MapLegendMode==true)||
   (Language.RegNoButton==true))&&
   (((modifiers&InputEvent.BUTTON2_MASK)!=0)||
   ((modifiers&InputEvent.BUTTON3_MASK)!=0))) {
   popupMenu.show(this,5,5); }
  // A press inside the toggle box switches the window display and returns, so it neither starts a
  // drag nor sends mouse events.
  if ((Language.RegNoToggle==false)&&
   (mouse_scr_x>scr_width-17)&&
   (mouse_scr_x<scr_width-5)&&
   (mouse_scr_y>5)&&
   (mouse_scr_y<15))
  {
   // manage the toggle
   if (jshape.DisplayAllWindows==true)
   {jshape.DisplayMapWindowOnly();}
   else {jshape.DisplayAllWindows();}
   return;
  }
  // Modes 1 and 4 become 11 and 41 on a press. mouseDragged moves them to 12 and 42, and
  // mouseReleased returns them to 1 or 4.
  if ((jshape.mouse_mode==1)||
   (jshape.mouse_mode==4))
  // the zoom-in or select button will trigger
  // the zoom-in selected rectangle display procedures
  {
   dragStartX = mouse_scr_x;
   dragStartY = mouse_scr_y;
   if (jshape.mouse_mode==1)
   {
    jshape.mouse_mode = 11;
   }
   else {jshape.mouse_mode = 41;}
  }
  // the pan button will trigger the pan left procedure
  if (jshape.mouse_mode==2)
  {
   dragStartX = mouse_scr_x;
   dragStartY = mouse_scr_y;
   jshape.mouse_mode = 21;
  }
  // The external link and the user tools get the press after the drag start is recorded and before
  // identify runs.
  external_mouse("mousedown","",mouse_scr_x,mouse_scr_y);
  usertools("mousedown","");
  if (jshape.mouse_mode==3)
  // identify button mode will trigger
  // the identify procedure.
  {
   // The map point is divided by jshape.scale before identify, the reverse of the scaling in
   // proc_graphics_objects.
   DPoint map_dp = scr_to_map_dp(new DPoint(
    mouse_scr_x,mouse_scr_y));
   DPoint mile_dp = new DPoint(map_dp.dx/jshape.scale,
    map_dp.dy/jshape.scale);
   String feature_string;
   Theme curtheme;
   curtheme = (Theme)legend.theme_vector.elementAt(legend.
    selected_theme);
   // Without an identify script, each result line for the label field is shown as status. With a
   // script, the first result for the identify field goes to jshape.JShapeAnswerString and the
   // script is posted.
   if (curtheme.identify_script==null)
   {
    Vector point_vector = jshape.Identify(
     jshape.GetActiveLayer(),curtheme.label_field,
     mile_dp,true);
    for (int point_index=0;point_index<point_vector.
     size();point_index++)
    {
     feature_string = (String)point_vector.
      elementAt(point_index);
    ShowStatus(feature_string+"\n");
    }
   }
   else
   {
    Vector point_vector = jshape.Identify(
     jshape.GetActiveLayer(),curtheme.identify_field,
     mile_dp,false,true);
    if (point_vector.size()>0)
    {
     feature_string = (String)point_vector.
      elementAt(0);
     jshape.JShapeAnswerString = feature_string;
     jshape.PostMenuCommand(curtheme.identify_script);
    }
   }
  }
  // The flag is one-shot: it is cleared before the pixel is read, so a failed read still ends the
  // command.
  if (jshape.MapFilterFlag==true)
  {
   jshape.MapFilterFlag = false;
   try
   {
    int[] image_scan = new int[1];
    // One pixel is read from the last offscreen image at the mouse position, and its alpha is
    // masked off. Any exception, including one from a missing offscreen image, is swallowed and
    // nothing is shown.
    if ((new PixelGrabber(offscreen,mouse_scr_x,mouse_scr_y,
     1,1,image_scan,0,getSize().width)).grabPixels()==true)
    {
     Color map_filter_color = new Color(
      image_scan[0]&0xffffff);
     if (jshape.SetMapFilter(jshape.GetActiveLayer(),
      map_filter_color)==false)
     {
      ShowStatus("Can not set the map filter to the current layer\n");
     }
    }
   } catch(Exception ex) {}
  }
  // One-shot command that reports the press position in screen and map coordinates and the colour
  // of the pixel there.
  if (jshape.PointInfoFlag==true)
  {
   jshape.PointInfoFlag = false;
   DPoint mile_dp = jshape.ScrToMapDp(new DPoint(
    mouse_scr_x,mouse_scr_y));
   jshape.ShowStatus("point screen (x,y) : ("+mouse_scr_x+","+
    mouse_scr_y+")"+"\n");
   jshape.ShowStatus("point map (x,y) : ("+mile_dp.dx+","+
    mile_dp.dy+")"+"\n");
   try
   {
    int[] image_scan = new int[1];
    if ((new PixelGrabber(offscreen,mouse_scr_x,mouse_scr_y,
     1,1,image_scan,0,getSize().width)).grabPixels()==true)
    {
     // The colour is shown as six hex digits, with zeros added on the left. Example: 0x00ff00
     // gives "ff00", which becomes "00ff00".
     String rgb_string = Integer.toString(image_scan[0]&0xffffff,16);
     int right_digit_count = 6-rgb_string.length();
     if (right_digit_count>0)
     {
      for (int right_digit_index=0;right_digit_index<right_digit_count;
       right_digit_index++)
      {rgb_string = "0"+rgb_string;}
     }
     jshape.ShowStatus("point color : "+rgb_string+"\n");
    }
   } catch(Exception ex) {}
  }
 }
 /**
  * Finishes a drag: applies a zoom-in box in mode 12, selects by box in mode 42, or pans in mode
  * 22, then sends the release to the link and user tools.
  */
 public void mouseReleased(MouseEvent e)
 {
  mouse_aniflag = false;
  int mouse_scr_x = e.getX();
  int mouse_scr_y = e.getY();
  // The final rubber band is drawn once more in XOR mode, which erases it from the screen.
  if ((jshape.mouse_mode==12)||
   (jshape.mouse_mode==42))
  // these buttons will trigger the connect-box display
  // procedure
  {
   double drag_start_x = (new
    Integer(dragStartX)).doubleValue();
   double drag_start_y = (new
    Integer(dragStartY)).doubleValue();
   double drag_end_x = (new
    Integer(dragEndX)).doubleValue();
   double drag_end_y = (new
    Integer(dragEndY)).doubleValue();
   Graphics settingGraphics = getGraphics();
   settingGraphics.setXORMode(jshape.TransparentColor);
   settingGraphics.setColor(Color.darkGray);
   DPoint screen_dp1,screen_dp2;
   // For each drag direction, screen_dp1 is the bottom-left corner (larger y) and screen_dp2 the
   // top-right, so after the y flip map_dp1 is the map minimum and map_dp2 the maximum.
   if (dragEndX>=dragStartX)
   {
    if (dragEndY>=dragStartY)
     {
      settingGraphics.drawRect(dragStartX,dragStartY,
       dragEndX-dragStartX,dragEndY-dragStartY);
      screen_dp1 = new DPoint(drag_start_x,
       drag_end_y);
      screen_dp2 = new DPoint(drag_end_x,
       drag_start_y);
    }
    else
    {
     settingGraphics.drawRect(dragStartX,dragEndY,
      dragEndX-dragStartX,dragStartY-dragEndY);
     screen_dp1 = new DPoint(drag_start_x,
      drag_start_y);
     screen_dp2 = new DPoint(drag_end_x,
      drag_end_y);
    }
   }
   else
   {
    if (dragEndY>=dragStartY)
    {
     settingGraphics.drawRect(dragEndX,dragStartY,
      dragStartX-dragEndX,dragEndY-dragStartY);
     screen_dp1 = new DPoint(drag_end_x,
      drag_end_y);
     screen_dp2 = new DPoint(drag_start_x,
      drag_start_y);
    }
    else
    {
     settingGraphics.drawRect(dragEndX,dragEndY,
      dragStartX-dragEndX,dragStartY-dragEndY);
     screen_dp1 = new DPoint(drag_end_x,
      drag_start_y);
     screen_dp2 = new DPoint(drag_start_x,
      drag_end_y);
    }
   }
   settingGraphics.dispose();
   // get map_dp
   DPoint map_dp1 = scr_to_map_dp(screen_dp1);
   DPoint map_dp2 = scr_to_map_dp(screen_dp2);
   // The mode returns to 1 before the check, so a rejected box still ends the drag.
   if (jshape.mouse_mode==12)
   {
    jshape.mouse_mode = 1;
    DRectangle new_map_box = normal_map_box(
     new DRectangle(map_dp1,map_dp2));
    // The new box is used only if its width and its height are both larger than MaxZoominRatio of
    // the full extent. Example: with a full extent 1000 wide and a ratio of 0.01, a box 10 units
    // wide or less is ignored.
    if (((new_map_box.dwidth/
     legend.full_extent_box.dwidth)>jshape.MaxZoominRatio)&&
     ((new_map_box.dheight/
     legend.full_extent_box.dheight)>jshape.MaxZoominRatio))
    {
     legend.map_box = new_map_box;
     repaint();
     jshape.UpdateLegend();
    }
   }
   else
   {
    jshape.mouse_mode = 4;
    int selected_features;
    // The query takes the selected theme's index plus one, the real-number form of the box and
    // true; the count it returns is shown as status.
    selected_features = jshape.QueryExtent(legend.
     selected_theme+1,new DRectangle(map_dp1,map_dp2).toReal(),
     true);
    ShowStatus("[Select] : "+selected_features+
     " feature(s) selected/unselected"+"\n");
   }
  }
  if (jshape.mouse_mode==22)
  // the pan left button will trigger the pan left procdure
  {
   // The pan line is erased by XOR with the last dragged end, but the shift uses the release
   // position.
   jshape.mouse_mode = 2;
   Graphics settingGraphics = getGraphics();
   settingGraphics.setXORMode(jshape.TransparentColor);
   settingGraphics.setColor(Color.darkGray);
   // draw line to erase the xored image
   settingGraphics.drawLine(dragStartX,dragStartY,
    dragEndX,dragEndY);
   settingGraphics.dispose();
   //get real number map_dp
   double drag_start_x = (new
    Integer(dragStartX)).doubleValue();
   double drag_start_y = (new
    Integer(dragStartY)).doubleValue();
   double drag_end_x = (new
    Integer(mouse_scr_x)).doubleValue();
   double drag_end_y = (new
    Integer(mouse_scr_y)).doubleValue();
   // get map_dp
   DPoint screen_dp1 = new DPoint(drag_start_x,drag_start_y);
   DPoint screen_dp2 = new DPoint(drag_end_x,drag_end_y);
   DPoint map_dp1 = scr_to_map_dp(screen_dp1);
   // The map box moves by start minus end, so the map follows the cursor. Example: dragging 100
   // pixels right at a ratio of 2 moves the box 200 map units left.
   DPoint map_dp2 = scr_to_map_dp(screen_dp2);
   // calculate shift
   DPoint new_sp = new DPoint(legend.map_box.min.dx+
    (map_dp1.dx-map_dp2.dx),legend.map_box.min.dy+
    (map_dp1.dy-map_dp2.dy));
   DPoint new_ep = new DPoint(legend.map_box.max.dx+
    (map_dp1.dx-map_dp2.dx),legend.map_box.max.dy+
    (map_dp1.dy-map_dp2.dy));
   legend.map_box = new DRectangle(new_sp,new_ep);
   repaint();
  }
  // a press without a drag goes back to its button's mode
  if ((jshape.mouse_mode==11)||(jshape.mouse_mode==21)||(jshape.mouse_mode==41))
  {jshape.mouse_mode = jshape.mouse_mode/10;}
  // The release is always sent on, whatever the mode was.
  external_mouse("mouseup","",mouse_scr_x,mouse_scr_y);
  usertools("mouseup","");
 }
 /**
  * Draws the XOR rubber band for the zoom-in and select modes, or the XOR line for pan, erasing
  * the previous shape before drawing the new one.
  */
 public void mouseDragged(MouseEvent e)
 {
  int mouse_scr_x = e.getX();
  int mouse_scr_y = e.getY();
  // On the first drag the first rectangle is drawn and the mode moves to 12 or 42, so the block
  // below runs in the same call.
  if ((jshape.mouse_mode==11)||
   (jshape.mouse_mode==41))
  // if first mouse dragged event, the straight mode will
  // enter the connect-box display procedures, the select
  // mode will enter the select-box display procedures
  {
   dragEndX = mouse_scr_x;
   dragEndY = mouse_scr_y;
   Graphics settingGraphics = getGraphics();
   settingGraphics.setXORMode(jshape.TransparentColor);
   settingGraphics.setColor(Color.darkGray);
   // draw the rectangle from its smaller corner coordinates
   if (dragEndX>=dragStartX)
   {
    if (dragEndY>=dragStartY)
    {
     settingGraphics.drawRect(dragStartX,dragStartY,
      dragEndX-dragStartX,dragEndY-dragStartY);
    }
    else
    {
     settingGraphics.drawRect(dragStartX,dragEndY,
      dragEndX-dragStartX,dragStartY-dragEndY);
    }
   }
   else
   {
    if (dragEndY>=dragStartY)
    {
     settingGraphics.drawRect(dragEndX,dragStartY,
      dragStartX-dragEndX,dragEndY-dragStartY);
    }
    else
    {
     settingGraphics.drawRect(dragEndX,dragEndY,
      dragStartX-dragEndX,dragStartY-dragEndY);
    }
   }
   settingGraphics.dispose(); 
   // In that same call the 12/42 block erases this rectangle and draws it again at the same place,
   // which leaves it visible.
   if (jshape.mouse_mode==11)
   {jshape.mouse_mode = 12;}
   else {jshape.mouse_mode = 42;}
  }
  // XOR drawing the old rectangle again removes it without a repaint; dragEnd then takes the mouse
  // position and the new rectangle is drawn.
  if ((jshape.mouse_mode==12)||(jshape.mouse_mode==42))
  // if the mode has not been cancelled, then the same
  // drag rectangle should be xored to erase the old
  // one first, than draw the new one.
  {
   // erase painting procedure (XOR)
   Graphics settingGraphics = getGraphics();
   settingGraphics.setXORMode(jshape.TransparentColor);
   settingGraphics.setColor(Color.darkGray);
   // eliminate old rectangle
   if (dragEndX>=dragStartX)
   {
    if (dragEndY>=dragStartY)
    {
     settingGraphics.drawRect(dragStartX,
      dragStartY,dragEndX-dragStartX,
      dragEndY-dragStartY);
    }
    else
    {
     settingGraphics.drawRect(dragStartX,
      dragEndY,dragEndX-dragStartX,
      dragStartY-dragEndY);
    }
   }
   else
   {
    if (dragEndY>=dragStartY)
    {
     settingGraphics.drawRect(dragEndX,
      dragStartY,dragStartX-dragEndX,
      dragEndY-dragStartY);
    }
    else
    {
     settingGraphics.drawRect(dragEndX,
      dragEndY,dragStartX-dragEndX,
      dragStartY-dragEndY);
    }
   }
   // draw the new rectangle
   dragEndX = mouse_scr_x;
   dragEndY = mouse_scr_y;
   if (dragEndX>=dragStartX)
   {
    if (dragEndY>=dragStartY)
    {
     settingGraphics.drawRect(dragStartX,
      dragStartY,dragEndX-dragStartX,
      dragEndY-dragStartY);
    }
    else
    {
     settingGraphics.drawRect(dragStartX,
      dragEndY,dragEndX-dragStartX,
      dragStartY-dragEndY);
    }
   }
   else
   {
    if (dragEndY>=dragStartY)
    {
     settingGraphics.drawRect(dragEndX,
      dragStartY,dragStartX-dragEndX,
      dragEndY-dragStartY);
    }
    else
    {
     settingGraphics.drawRect(dragEndX,
      dragEndY,dragStartX-dragEndX,
      dragStartY-dragEndY);
    }
   }
   settingGraphics.dispose();
  }
  // Pan follows the same pattern: the first drag draws the line and moves mode 21 to 22, then the
  // 22 block erases and redraws it.
  if (jshape.mouse_mode==21)
  // if first press pan--left mouse dragged event,
  // then the pan--left line display procedures should be
  // entered.
  {
   dragEndX = mouse_scr_x;
   dragEndY = mouse_scr_y;
   Graphics settingGraphics = getGraphics();
   settingGraphics.setXORMode(jshape.TransparentColor);
   settingGraphics.setColor(Color.darkGray);
   settingGraphics.drawLine(dragStartX,dragStartY,
    dragEndX,dragEndY);
   settingGraphics.dispose(); 
   jshape.mouse_mode = 22;
  }
  if (jshape.mouse_mode == 22)
  // the same line should be erased first, than draw
  // the new line.
  {
   // erase painting procedure (XOR)
   Graphics settingGraphics = getGraphics();
   settingGraphics.setXORMode(jshape.TransparentColor);
   settingGraphics.setColor(Color.darkGray);
   // eliminate old line
   settingGraphics.drawLine(dragStartX,dragStartY,
    dragEndX,dragEndY);
   // draw the new line
   dragEndX = mouse_scr_x;
   dragEndY = mouse_scr_y;
   settingGraphics.drawLine(dragStartX,dragStartY,
    dragEndX,dragEndY);
   settingGraphics.dispose(); 

  }
  // Drag events are sent on in every mode, after the local drawing.
  external_mouse("mousedrag","",mouse_scr_x,mouse_scr_y);
  usertools("mousedrag","");
 }
 /**
  * Moves are sent to external_mouse, where the move script may run, and to the user tools.
  */
 public void mouseMoved(MouseEvent e)
 {
  int mouse_scr_x = e.getX();
  int mouse_scr_y = e.getY();
  external_mouse("mousemove","",mouse_scr_x,mouse_scr_y);
  usertools("mousemove","");
 }
 /**
  * Maps the chosen popup label back to a command for jshape. Zoom-in, pan, identify, select, the
  * user labels and About reset the buttons first; unzoom, zoom-out and clear do not.
  */
 public void actionPerformed(ActionEvent e)
 {
  if ( (e.getSource() instanceof MenuItem ) != false )
  {  
   String menu_command = e.getActionCommand();
   // Labels are compared in turn with no else, so a command whose text matches more than one label
   // runs every matching branch.
   if (menu_command.equals(Language.ButtonUnZoomText)==true) {
    jshape.PostButtonCommand(Language.ButtonUnZoomText); }
   if (menu_command.equals(Language.ButtonZoomInText)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonZoomInText);    }    
   if (menu_command.equals(Language.ButtonZoomOutText)==true) {
    jshape.PostButtonCommand(Language.ButtonZoomOutText);   }
   if (menu_command.equals(Language.ButtonPanText)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonPanText);       }
   if (menu_command.equals(Language.ButtonIdentifyText)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonIdentifyText);  }
   if (menu_command.equals(Language.ButtonSelectText)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonSelectText);   }
   if (menu_command.equals(Language.ButtonClearText)==true) {
    jshape.PostButtonCommand(Language.ButtonClearText);    }
   if (menu_command.equals(Language.ButtonUser1Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser1Text);    }
   if (menu_command.equals(Language.ButtonUser2Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser2Text);    }
   if (menu_command.equals(Language.ButtonUser3Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser3Text);    }
   if (menu_command.equals(Language.ButtonUser4Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser4Text);    }
   if (menu_command.equals(Language.ButtonUser5Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser5Text);    }
   if (menu_command.equals(Language.ButtonUser6Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser6Text);    }
   if (menu_command.equals(Language.ButtonUser7Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser7Text);    }
   if (menu_command.equals(Language.ButtonUser8Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser8Text);    }
   if (menu_command.equals(Language.ButtonUser9Text)==true) {
    jshape.ResetJShapeButtons();
    jshape.PostButtonCommand(Language.ButtonUser9Text);    }
   // The About entry is matched by its full text and posted as a menu command rather than a button
   // command.
   if (menu_command.equals(Language.MenuItemAboutText+" JShape")==true) {
    jshape.ResetJShapeButtons();
    jshape.PostMenuCommand("MapLegendModeAboutJShape");    }
  }    
 }


}
