/*
 * Builds and drives a map viewer panel. init lays out menus, buttons, the map canvas, a scrolling
 * legend, a command line and a status area, then reads the numbered layer parameters and loads
 * each layer into the shared Legend. Button presses go to PostButtonCommand and menu items to
 * PostMenuCommand. PostMenuCommand splits any other text on semicolons and passes each piece to
 * PostScriptCommand. Public calls take real units, while stored features and boxes are in virtual
 * units (real times scale). init must run before start, because start_hints walks the layers init
 * loads.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.PopupMenu;
import java.awt.PrintJob;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The main component: the menu box, title, button row, map (panel3 with map_canvas), legend,
 * command line and status, laid out by hand inside the bounds jsframe gives it. Its state is
 * static, so the other classes reach it as jshape.Foo(). Features and legend.map_box are in
 * virtual units (real * scale); the mouse, graphics objects and the Identify and Query calls use
 * real units.
 */
public class jshape extends Panel implements ActionListener,ItemListener
{
 static Applet applet;
 static jshape shape;
 /**
  * Added by add_button to each visible button created while it is set.
  */
 static ActionListener action_listener;
 // windows
 public static Legend legend;
 public static Panel panel3;
 public static MapCanvas map_canvas;
 static LegendCanvas legend_canvas;
 static ScrollPane legend_pane;
 /**
  * Recomputed by UpdateLegend from the layers and their thematic entries.
  */
 public static int legend_size;
 public static TextField console;
 static TextArea status;
 static Label title_label;
 static Panel menu_box;
 static Panel button_row;
 static Panel command_row;
 /**
  * Maps each menu button to its popup, which is how actionPerformed tells a menu button from other
  * buttons.
  */
 static Hashtable menu_popups;
 /**
  * Only these four buttons change the mouse mode, and set_mode bolds the one whose label matches.
  */
 static Vector mode_buttons;
 /**
  * Nine slots, one per userN parameter; a slot stays null when its label is empty.
  */
 static Button[] user_buttons;
 /**
  * Never null after init: an empty string marks an unused slot.
  */
 static String[] user_labels;
 static String[] user_commands;
 static PopupLabel popup_label;
 static IdentifyChoice identify_choice;
 static String identify_choice_script;
 public static Frame JShapeFrame;
 public static Font label_font;
 public static boolean EnableDisplayFlag = false;
 public static boolean StartPaintFlag = false;
 public static boolean DisplayAllWindows = true;
 public static boolean MapLegendMode = false;
 // modes
 public static int mouse_mode = 0;
 public static double MaxZoominRatio = 0.01;
 /**
  * A user button number from 1 to 9, or 0; when set, GetUserButton and ResetJShapeButtons use it
  * ahead of user_button_pressed.
  */
 public static int UserButtonLock = 0;
 static int user_button_pressed = 0;
 // links
 public static Link usertools_link;
 public static Link external_link;
 static Link mrm_link;
 static Link grid_link;
 static Link thematic_link;
 static Link table_link;
 static Link save_link;
 // layers
 public static Theme DLTheme;
 /**
  * Virtual units per real unit: real 2.5 is stored as 2500.
  */
 public static double scale = 1000.0;
 /**
  * Field separator of the attribute records read by GetAttributeField.
  */
 public static String delimiter = "@";
 public static Color TransparentColor = new Color(255,255,255);
 static String image_base;
 /**
  * When not null, GetParameter reads this table instead of the page.
  */
 static Hashtable project;
 public static Vector DefaultHatchVector;
 /**
  * The generated hatches fill the first 16 slots of DefaultHatchVector; load_layers cuts the
  * vector back to this size before layer hatches are appended.
  */
 public static int DefaultHatchCount = 16;
 public static Vector PIOVector;
 /**
  * Set only for the duration of LoadDynamicLayer, so GetLoadExtent then answers that extent
  * instead of the screen's.
  */
 static DRectangle load_extent;
 // mouse and scripts
 public static DPoint MouseScrDp = new DPoint(0,0);
 public static DPoint MouseMapDp = new DPoint(0,0);
 public static boolean ExternalMouse = false;
 public static String MouseClickScript;
 public static String MouseMoveScript;
 public static String LayerChangeScript;
 public static boolean MapFilterFlag = false;
 public static boolean PointInfoFlag = false;
 public static String JShapeAnswerString = "";
 /**
  * Answers stored by name, read by AnswerBox and the KeyString command.
  */
 public static Hashtable JShapeKeyString = new Hashtable();
 public static Graphics PaintGraphics;
 // thematic check results
 public static Theme ThematicTheme;
 public static Color ThematicForeground;
 public static Color ThematicBackground;
 public static int ThematicSize;
 public static int ThematicPIO;
 public static int ThematicHatch;
 // graphics objects
 public static Vector GraphicsObjectVector = new Vector(1);
 public static Color GraphicsObjectColor = Color.red;
 public static Color GraphicsObjectFillColor = Color.lightGray;
 public static Color GraphicsObjectLabelColor = Color.black;
 public static int GraphicsObjectFill = 0;
 public static int GraphicsObjectLayer = 0;
 public static boolean MSVM = false;

 public jshape(Applet parent_applet)
 {
  // Only records the applet and the instance; the windows and layers exist after init.
  applet = parent_applet;
  shape = this;
 }

 // every button reports to this listener as well
 public static void AddJShapeActionListener(ActionListener l)
 {
  action_listener = l;
 }

 public void init()
 {
  // No layout manager: layout_windows sets every bound by hand.
  setLayout(null);
  setBackground(Color.lightGray);
  Component frame = applet;
  // Walks up the parents to the enclosing Frame, used by print jobs and dialogs; it stays null
  // when none is found.
  while ((frame!=null)&&!(frame instanceof Frame)) {frame = frame.getParent();}
  JShapeFrame = (Frame)frame;
  label_font = new Font("SansSerif",Font.PLAIN,12);
  // Parameters come from the page at start, not from a project loaded earlier.
  project = null;
  image_base = GetDocumentBase();
  // extensions and scripts of the page
  usertools_link = new UserTools();
  mrm_link = new MapDL();
  grid_link = new GridDL();
  thematic_link = new Thematic();
  table_link = new TableDL();
  save_link = new SaveDL();
  LayerChangeScript = GetParameter("layerchangescript");
  MouseClickScript = GetParameter("mouseclickscript");
  MouseMoveScript = GetParameter("mousemovescript");
  MSVM = to_flag(GetParameter("msvm"),false);
  user_buttons = new Button[9];
  user_labels = new String[9];
  user_commands = new String[9];
  for (int user_index=0;user_index<9;user_index++)
  {
   String user = GetParameter("user"+(user_index+1));
   user_labels[user_index] = "";
   if (user==null) {continue;}
   // Each userN value is label,command split at its first comma, so user1=Buffer,@buffer gives
   // label Buffer and command @buffer.
   int comma = user.indexOf(',');
   user_labels[user_index] = user.substring(0,comma).trim();
   user_commands[user_index] = user.substring(comma+1).trim();
  }
  // Copies the user labels into Language, with an empty string for each unused slot.
  Language.ButtonUser1Text = user_labels[0];
  Language.ButtonUser2Text = user_labels[1];
  Language.ButtonUser3Text = user_labels[2];
  Language.ButtonUser4Text = user_labels[3];
  Language.ButtonUser5Text = user_labels[4];
  Language.ButtonUser6Text = user_labels[5];
  Language.ButtonUser7Text = user_labels[6];
  Language.ButtonUser8Text = user_labels[7];
  Language.ButtonUser9Text = user_labels[8];
  // popups first, so they lie above the other windows
  popup_label = new PopupLabel();
  add(popup_label);
  popup_label.HidePopupLabel();
  identify_choice = new IdentifyChoice();
  identify_choice.addItemListener(this);
  add(identify_choice);
  identify_choice.setVisible(false);
  // menu box
  menu_box = new Panel(new FlowLayout(FlowLayout.LEFT,2,0));
  menu_popups = new Hashtable();
  // add_menu skips any menu whose Language flag hides it.
  add_menu(Language.RegNoMenuBarFile,Language.MenuBarFileText,new String[]
   {Language.MenuItemPrintMapText,Language.MenuItemPrintStatusText});
  add_menu(Language.RegNoMenuBarEdit,Language.MenuBarEditText,new String[]
   {Language.MenuItemCopyText});
  add_menu(Language.RegNoMenuBarCommand,Language.MenuBarCommandText,new String[]
   {"Help","Extent","CurrentExtent","Count","Export"});
  add_menu(Language.RegNoMenuBarLayer,Language.MenuBarLayerText,new String[]
   {Language.MenuItemLabelOnText,Language.MenuItemLabelOffText,
   Language.MenuItemTopLayerText,Language.MenuItemBottomLayerText,
   Language.MenuItemUpLayerText,Language.MenuItemDownLayerText});
  add_menu(Language.RegNoMenuBarHelp,Language.MenuBarHelpText,new String[]
   {Language.MenuItemHelpText,Language.MenuItemAboutText});
  add(menu_box);
  title_label = new Label("Map Viewer",Label.CENTER);
  title_label.setFont(new Font("SansSerif",Font.BOLD,14));
  add(title_label);
  // button row
  button_row = new Panel(new FlowLayout(FlowLayout.LEFT,2,2));
  mode_buttons = new Vector(4);
  // Unzoom, zoom out and clear act at once, so only zoom in, pan, identify and select go into
  // mode_buttons.
  add_button(button_row,Language.RegNoButtonUnZoom,Language.ButtonUnZoomText);
  mode_buttons.addElement(add_button(button_row,Language.RegNoButtonZoomIn,
   Language.ButtonZoomInText));
  add_button(button_row,Language.RegNoButtonZoomOut,Language.ButtonZoomOutText);
  mode_buttons.addElement(add_button(button_row,Language.RegNoButtonPan,
   Language.ButtonPanText));
  mode_buttons.addElement(add_button(button_row,Language.RegNoButtonIdentify,
   Language.ButtonIdentifyText));
  mode_buttons.addElement(add_button(button_row,Language.RegNoButtonSelect,
   Language.ButtonSelectText));
  add_button(button_row,Language.RegNoButtonClear,Language.ButtonClearText);
  for (int user_index=0;user_index<9;user_index++)
  {
   // Buttons are made only for labelled slots, so user_buttons keeps null entries for the others.
   if (user_labels[user_index].length()>0)
   {user_buttons[user_index] = add_button(button_row,false,user_labels[user_index]);}
  }
  add(button_row);
  // map and legend
  panel3 = new Panel();
  panel3.setLayout(null);
  map_canvas = new MapCanvas();
  map_canvas.setBackground(Color.white);
  panel3.add(map_canvas);
  add(panel3);
  legend = new Legend();
  legend_canvas = new LegendCanvas();
  legend_pane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
  legend_pane.add(legend_canvas);
  add(legend_pane);
  // command line and status
  command_row = new Panel(new FlowLayout(FlowLayout.LEFT,2,2));
  console = new TextField(40);
  console.addActionListener(this);
  command_row.add(console);
  add_button(command_row,Language.RegNoButtonExecute,Language.ButtonExecuteText);
  add_button(command_row,Language.RegNoButtonQuery,Language.ButtonQueryText);
  add(command_row);
  status = new TextArea("",3,40,TextArea.SCROLLBARS_VERTICAL_ONLY);
  status.setEditable(false);
  add(status);
  // Loaded after the status area exists, so a load error can be shown there.
  external_link = (Link)load_class(GetParameter("external"));
  // the generated hatches: black patterns on white
  DefaultHatchVector = new Vector(DefaultHatchCount);
  for (int hatch_index=0;hatch_index<DefaultHatchCount;hatch_index++)
  {DefaultHatchVector.addElement(new Hatch(make_hatch(hatch_index)));}
  // Layout comes before loading because load_layers fits the map box to legend.whratio, which
  // layout_windows derives from the canvas size.
  layout_windows();
  map_canvas.init_canvas();
  load_layers();
  // Set last, once the layers and map box exist.
  EnableDisplayFlag = true;
 }

 public void start()
 {
  start_hints();
  new StartPaint(200).start();
 }

 // starts the hints of the loaded layers
 static void start_hints()
 {
  // Layer numbers run from 1; a layer without a hint is skipped.
  for (int layer=1;layer<=GetLayerCount();layer++)
  {
   if (ThemeGet(layer).hint!=null) {ThemeGet(layer).hint.start();}
  }
 }

 // a menu of the menu box: a button that opens its items
 static void add_menu(boolean hidden,String text,String[] items)
 {
  // A hidden menu gets neither a button nor a popup.
  if (hidden) {return;}
  Button menu_button = add_button(menu_box,false,text);
  PopupMenu popup = new PopupMenu(text);
  for (int item_index=0;item_index<items.length;item_index++)
  {popup.add(new MenuItem(items[item_index]));}
  // Each item reaches actionPerformed from the popup and is posted by its label.
  popup.addActionListener(shape);
  menu_button.add(popup);
  // Lets actionPerformed find the popup to open when this button is pressed.
  menu_popups.put(menu_button,popup);
 }

 static Button add_button(Panel panel,boolean hidden,String text)
 {
  Button button = new Button(text);
  // A hidden button is returned without listeners and without being added to the panel.
  if (hidden) {return (button);}
  button.setFont(label_font);
  button.addActionListener(shape);
  // The external listener, when set, hears the same presses as this panel.
  if (action_listener!=null) {button.addActionListener(action_listener);}
  panel.add(button);
  return (button);
 }

 // patterns 1-8 repeat every 4 pixels, 9-16 are the same every 8
 static Image make_hatch(int index)
 {
  BufferedImage image = new BufferedImage(16,16,BufferedImage.TYPE_INT_RGB);
  // Indexes 0 to 7 use a 4-pixel step and 8 to 15 reuse the same eight patterns on an 8-pixel
  // step; index 12 gives pattern 12%8 = 4, the grid, at step 8.
  int step = (index<8) ? 4 : 8;
  for (int y=0;y<16;y++)
  {
   for (int x=0;x<16;x++)
   {
    boolean h = (y%step==0);
    boolean v = (x%step==0);
    boolean d1 = ((x+y)%step==0);
    // Adding 16 keeps the operand non-negative, because x-y reaches -15 and Java's % of a negative
    // number is negative.
    boolean d2 = ((x-y+16)%step==0);
    // In order: horizontal lines, vertical lines, the two diagonals, the grid, the diagonal
    // cross-hatch, grid crossings only, and crossings plus cell centres.
    boolean[] pattern = {h,v,d1,d2,h||v,d1||d2,h&&v,
     (h&&v)||((x%step==step/2)&&(y%step==step/2))};
    image.setRGB(x,y,pattern[index%8] ? 0x000000 : 0xffffff);
   }
  }
  return (image);
 }

 // hand layout of the windows inside this panel
 static void layout_windows()
 {
  // Uses the panel's current size, so the result follows whatever bounds the container has given
  // it.
  int width = shape.getSize().width;
  int height = shape.getSize().height;
  int top = 0;
  int bottom = height;
  int map_width = width;
  boolean all = DisplayAllWindows;
  menu_box.setVisible(all&&!Language.RegNoMenu);
  title_label.setVisible(all&&!Language.RegNoTitle);
  button_row.setVisible(all&&!Language.RegNoButton);
  command_row.setVisible(all&&!Language.RegNoCommand);
  status.setVisible(all&&!Language.RegNoStatus);
  legend_pane.setVisible(all&&!Language.RegNoLegend);
  // Top windows stack down from top and bottom windows up from bottom; the map and legend take the
  // band between.
  if (menu_box.isVisible()) {menu_box.setBounds(0,top,width,24); top += 24;}
  if (title_label.isVisible()) {title_label.setBounds(0,top,width,22); top += 22;}
  if (button_row.isVisible())
  {
   // the buttons wrap into as many rows as they need
   int rows = Math.max(1,(button_row.getPreferredSize().width+width-1)/width);
   button_row.setBounds(0,top,width,30*rows);
   top += 30*rows;
  }
  if (status.isVisible()) {bottom -= 64; status.setBounds(0,bottom,width,64);}
  if (command_row.isVisible()) {bottom -= 30; command_row.setBounds(0,bottom,width,30);}
  if (legend_pane.isVisible())
  {
   // The legend takes a fixed strip of WGAP plus 20 pixels at the right.
   map_width = width-LegendCanvas.WGAP-20;
   legend_pane.setBounds(map_width,top,width-map_width,bottom-top);
  }
  panel3.setBounds(0,top,map_width,bottom-top);
  map_canvas.setBounds(0,0,map_width,bottom-top);
  // The 12-pixel margins are left out of the ratio: a 612 by 412 map gives 600/400 = 1.5.
  legend.whratio = (map_width-12.0)/(bottom-top-12.0);
  // Refits the current view to the new shape, so the map is not stretched after a resize.
  if (legend.map_box!=null) {legend.map_box = fit_box(legend.map_box);}
  shape.validate();
 }

 public static void DisplayMapWindowOnly()
 {
  DisplayAllWindows = false;
  layout_windows();
  UpdateMap();
 }

 public static void DisplayAllWindows()
 {
  DisplayAllWindows = true;
  layout_windows();
  UpdateMap();
  UpdateLegend();
 }

 public static void UpdateMap()
 {
  map_canvas.repaint();
 }

 // the legend is as long as its rows with every thematic entry open
 public static void UpdateLegend()
 {
  // Each layer adds HGAP plus TGAP per thematic entry: two layers, one of them with 3 entries,
  // give 2*HGAP + 3*TGAP.
  legend_size = 0;
  for (int layer=1;layer<=GetLayerCount();layer++)
  {
   legend_size += LegendCanvas.HGAP+LegendCanvas.TGAP*
    ThemeGet(layer).thematic_info_vector.size();
  }
  // The canvas is invalidated and the pane validated, so the scrollbars follow the new size.
  legend_canvas.invalidate();
  legend_pane.validate();
  legend_canvas.repaint();
 }

 public static void ShowStatus(String text)
 {
  // Text is appended as given, so callers add their own newline.
  status.append(text);
 }

 public static int GetMapWindowWidth()
 {
  return (map_canvas.getSize().width);
 }

 public static int GetMapWindowHeight()
 {
  return (map_canvas.getSize().height);
 }

 public static Graphics GetScrGraphics()
 {
  return (map_canvas.getGraphics());
 }

 public static void SetCursor(int cursor)
 {
  map_canvas.setCursor(Cursor.getPredefinedCursor(cursor));
 }

 public static void Sleep(int millis)
 {
  try {Thread.sleep(millis);} catch (InterruptedException e) {}
 }

 // parameters: the page's, or those of the project file given to NewProject
 static String GetParameter(String name)
 {
  // Project keys are stored in lower case, so the name is lowered for the lookup; a missing key
  // gives null just as the page does.
  if (project!=null) {return ((String)project.get(name.toLowerCase()));}
  return (applet.getParameter(name));
 }

 static Object load_class(String name)
 {
  if (name==null) {return (null);}
  // The class needs a public no-argument constructor; any failure is reported and gives null,
  // which callers must allow.
  try {return (Class.forName(name).getDeclaredConstructor().newInstance());}
  catch (Exception e)
  {
   ShowStatus("Error : can not load class ["+name+"]\n");
   return (null);
  }
 }

 static URL document_url(String name) throws Exception
 {
  return (new URL(new URL(GetDocumentBase()),name));
 }

 public static String GetDocumentBase()
 {
  String base = applet.getDocumentBase().toString();
  // Keeps everything up to and including the last slash, so a page at a/b/page.html gives a/b/.
  return (base.substring(0,base.lastIndexOf('/')+1));
 }

 public static String GetImageBase()
 {
  return (image_base);
 }

 public static void SetImageBase(String base)
 {
  image_base = base;
 }

 // loads the image relative to the image base before it returns; null when it can not
 public static Image GetImage(String name)
 {
  try
  {
   Image image = applet.getImage(new URL(new URL(image_base),name));
   MediaTracker tracker = new MediaTracker(applet);
   tracker.addImage(image,0);
   // Blocks until the image has loaded or failed, so callers can read its real width and height.
   tracker.waitForID(0);
   if (tracker.isErrorID(0)) {return (null);}
   return (image);
  } catch (Exception e) {return (null);}
 }

 // text utilities
 public static String GetAttributeField(String record,int field)
 {
  return (GetAttributeFieldX(record,field,delimiter));
 }

 // 1-based field, trimmed; empty between two delimiters, null past the last
 public static String GetAttributeFieldX(String record,int field,String delim)
 {
  if ((record==null)||(field<1)) {return (null);}
  int start = 0;
  // With delimiter @ and record "a@ b @@c", field 2 gives "b", field 3 gives "", field 4 gives "c"
  // and field 5 gives null.
  for (int field_index=1;field_index<field;field_index++)
  {
   start = record.indexOf(delim,start);
   if (start<0) {return (null);}
   start += delim.length();
  }
  int end = record.indexOf(delim,start);
  if (end<0) {end = record.length();}
  return (record.substring(start,end).trim());
 }

 public static String RepString(String s,String from,String to)
 {
  // An empty pattern returns the string unchanged, because indexOf would find it at every position
  // and the loop would not end.
  if ((s==null)||(from.length()==0)) {return (s);}
  StringBuffer result = new StringBuffer();
  int start = 0;
  int found;
  // RepString("a-b-c","-","+") copies "a", "b" and "c" with "+" in between, giving "a+b+c".
  while ((found = s.indexOf(from,start))>=0)
  {
   result.append(s.substring(start,found)).append(to);
   start = found+from.length();
  }
  return (result.append(s.substring(start)).toString());
 }

 public static int toInt(String s)
 {
  // Null or unparsable text gives 0.
  try {return (Integer.parseInt(s.trim()));} catch (Exception e) {return (0);}
 }

 static double to_double(String s)
 {
  try {return (Double.valueOf(s.trim()).doubleValue());} catch (Exception e) {return (0.0);}
 }

 static boolean to_flag(String s,boolean default_flag)
 {
  // Any present value other than true, on, yes or 1, ignoring case, counts as false rather than
  // the default.
  if (s==null) {return (default_flag);}
  s = s.trim();
  return (s.equalsIgnoreCase("true")||s.equalsIgnoreCase("on")||
   s.equalsIgnoreCase("yes")||s.equals("1"));
 }

 // a colour name, six hex digits or "transparent"; null for anything else
 public static Color get_color(String name)
 {
  if (name==null) {return (null);}
  String s = name.trim().toLowerCase();
  if (s.equals("transparent")) {return (TransparentColor);}
  String[] names = {"black","blue","cyan","darkgray","gray","green","lightgray",
   "magenta","orange","pink","red","white","yellow"};
  Color[] colors = {Color.black,Color.blue,Color.cyan,Color.darkGray,Color.gray,
   Color.green,Color.lightGray,Color.magenta,Color.orange,Color.pink,Color.red,
   Color.white,Color.yellow};
  for (int color_index=0;color_index<names.length;color_index++)
  {
   if (s.equals(names[color_index])) {return (colors[color_index]);}
  }
  // Anything that is neither a listed name nor six characters gives null; "ff0000" parses to
  // opaque red.
  if (s.length()!=6) {return (null);}
  try {return (new Color(Integer.parseInt(s,16)));} catch (Exception e) {return (null);}
 }

 // a key code of a page address, for the grid files
 public static int GetKeyCode(String s)
 {
  int code = 0;
  for (int char_index=0;char_index<s.length();char_index++)
  {code = (code*31+s.charAt(char_index))&0x7fffffff;}
  return (code);
 }

 // hatch numbers outside the hatch list mean no hatch
 public static int GetTrueHatchIndex(int hatch)
 {
  // 0 up to the list size passes through; negative or larger numbers become 0.
  if ((hatch<0)||(hatch>DefaultHatchVector.size())) {return (0);}
  return (hatch);
 }

 // layers (numbers are 1-based)
 public static int GetLayerCount()
 {
  return (legend.theme_vector.size());
 }

 public static Theme ThemeGet(int layer)
 {
  // Out-of-range numbers give null, which callers check before use.
  if ((layer<1)||(layer>GetLayerCount())) {return (null);}
  return ((Theme)legend.theme_vector.elementAt(layer-1));
 }

 public static String GetLayerTitle(int layer)
 {
  return (ThemeGet(layer).title);
 }

 public static int GetActiveLayer()
 {
  // selected_theme counts from 0, layer numbers from 1.
  return (legend.selected_theme+1);
 }

 // the theme box from the features
 public static void ThemeClose(Theme theme)
 {
  DRectangle box = null;
  for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
  {
   Object feature = theme.feature_vector.elementAt(feature_index);
   DRectangle feature_box;
   // A point contributes a zero-size box at its own location.
   if (feature instanceof PTFeature)
   {
    DPoint dp = ((PTFeature)feature).dp;
    feature_box = new DRectangle(dp,dp);
   }
   else {feature_box = ((ArcFeature)feature).feature_box;}
   box = union_box(box,feature_box);
  }
  // A layer without features keeps the box it was built with.
  if (box!=null) {theme.theme_box = box;}
 }

 static DRectangle union_box(DRectangle box,DRectangle other)
 {
  // Null works as the empty box, so the first union returns the other argument itself.
  if (box==null) {return (other);}
  if (other==null) {return (box);}
  return (new DRectangle(new DPoint(Math.min(box.min.dx,other.min.dx),
   Math.min(box.min.dy,other.min.dy)),new DPoint(Math.max(box.max.dx,
   other.max.dx),Math.max(box.max.dy,other.max.dy))));
 }

 // the box widened to the map window's shape about its centre
 static DRectangle fit_box(DRectangle box)
 {
  double width = box.dwidth;
  double height = box.dheight;
  // A zero-size box, such as one lone point, is given one real unit (scale virtual units) each
  // way.
  if ((width<=0.0)&&(height<=0.0)) {width = scale; height = scale;}
  // With whratio 1.5, a 300 by 100 box keeps its width and gets height 200, and a 100 by 300 box
  // keeps its height and gets width 450.
  if (width>height*legend.whratio) {height = width/legend.whratio;}
  else {width = height*legend.whratio;}
  // The centre comes from the original box, so the result grows evenly on both sides.
  double cx = box.min.dx+box.dwidth/2.0;
  double cy = box.min.dy+box.dheight/2.0;
  return (new DRectangle(new DPoint(cx-width/2.0,cy-height/2.0),
   new DPoint(cx+width/2.0,cy+height/2.0)));
 }

 static void set_full_extent()
 {
  DRectangle box = null;
  for (int layer=1;layer<=GetLayerCount();layer++)
  {box = union_box(box,ThemeGet(layer).theme_box);}
  // Without layers the extent is one real unit square at the origin.
  if (box==null) {box = new DRectangle(new DPoint(0,0),new DPoint(scale,scale));}
  legend.full_extent_box = box;
 }

 static void load_layers()
 {
  // Starts over: layers, focus, point images and layer hatches are dropped, and only the 16
  // generated hatches are kept.
  legend.theme_vector.removeAllElements();
  legend.selected_theme = 0;
  legend.load_flag = false;
  PIOVector = new Vector(1);
  DefaultHatchVector.setSize(DefaultHatchCount);
  mrm_link = new MapDL();
  // Reads layer1, layer2 and so on up to the first missing number, so a gap ends the list.
  for (int layer=1;;layer++)
  {
   LayerParameter lp = read_layer_parameter(layer);
   if (lp==null) {break;}
   Theme theme;
   // A delayed layer becomes a disabled placeholder that keeps its parameters until delay_load
   // replaces it.
   if (to_flag(lp.delay,false))
   {
    theme = new Theme(0,null);
    theme.delayload = true;
    theme.enable = false;
    theme.parameter = lp;
    theme.title = (lp.title!=null) ? lp.title : lp.layer;
   }
   else {theme = load_layer(lp);}
   // A failed layer is reported and skipped, so the layers after it move up one place in the
   // legend.
   if (theme==null)
   {
    ShowStatus("Fail to load ["+lp.layer+"]\n");
    continue;
   }
   legend.theme_vector.addElement(theme);
  }
  set_full_extent();
  // The first view shows every layer, widened to the window's shape.
  legend.map_box = fit_box(legend.full_extent_box);
  legend.load_flag = true;
  UpdateLegend();
 }

 static LayerParameter read_layer_parameter(int n)
 {
  LayerParameter lp = new LayerParameter();
  lp.layer = GetParameter("layer"+n);
  // A missing layerN ends the list; every other parameter may be null.
  if (lp.layer==null) {return (null);}
  lp.delay = GetParameter("delay"+n);
  lp.xmin = GetParameter("xmin"+n);
  lp.ymin = GetParameter("ymin"+n);
  lp.xmax = GetParameter("xmax"+n);
  lp.ymax = GetParameter("ymax"+n);
  lp.worldfile = GetParameter("worldfile"+n);
  lp.fcolor = GetParameter("fcolor"+n);
  lp.bcolor = GetParameter("bcolor"+n);
  lp.lcolor = GetParameter("lcolor"+n);
  lp.alpha = GetParameter("alpha"+n);
  lp.enable = GetParameter("enable"+n);
  lp.thematic = GetParameter("thematic"+n);
  lp.tmenable = GetParameter("tmenable"+n);
  lp.label = GetParameter("label"+n);
  lp.size = GetParameter("size"+n);
  lp.lfield = GetParameter("lfield"+n);
  lp.title = GetParameter("title"+n);
  lp.info = GetParameter("info"+n);
  lp.infodef = GetParameter("infodef"+n);
  lp.pio = GetParameter("pio"+n);
  lp.threshold = GetParameter("threshold"+n);
  lp.identify = GetParameter("identify"+n);
  lp.hint = GetParameter("hint"+n);
  lp.hatch = GetParameter("hatch"+n);
  return (lp);
 }

 // one layer by the ending of its file; null when it can not be read
 static Theme load_layer(LayerParameter lp)
 {
  // The ending is checked on a lower-case copy, while the URL keeps the given case.
  String name = lp.layer.toLowerCase();
  Theme theme = null;
  try
  {
   String url = document_url(lp.layer).toString();
   if (name.endsWith(".shp")) {theme = load_shape(url);}
   if (name.endsWith(".gif")||name.endsWith(".jpg")) {theme = load_image(lp);}
   if (name.endsWith(".mrm"))
   {
    // A tile map's box is the union of the extents the MapDL link reports; a non-zero return code
    // fails the layer.
    if (mrmdl("init",url)!=0) {return (null);}
    Vector extents = ((MapDL)mrm_link).extents;
    DRectangle box = null;
    for (int extent_index=0;extent_index<extents.size();extent_index++)
    {box = union_box(box,(DRectangle)extents.elementAt(extent_index));}
    theme = new Theme(99,box);
    theme.mrmflag = true;
   }
   if (name.endsWith(".grd")||name.endsWith(".egd"))
   {
    if (grid_link.dispatch("init",url)!=0) {return (null);}
    // The layer is whatever DLTheme holds after the grid link's init.
    theme = DLTheme;
   }
   if (theme==null) {return (null);}
   apply_layer_parameter(theme,lp);
  } catch (Exception e) {return (null);}
  return (theme);
 }

 static Theme load_shape(String url) throws Exception
 {
  // The header and record-header words are big-endian and the rest little-endian; the header takes
  // 100 bytes in all.
  NetInputStream nis = new NetInputStream(new URL(url).openStream());
  // header: file code, 5 unused words, file length, version, type, box, z and m ranges
  for (int word=0;word<7;word++) {nis.read4BInt();}
  // The version, read and dropped.
  nis.readLInt();
  int shape_type = nis.readLInt();
  Theme theme = new Theme(shape_type,nis.readDRectangle());
  for (int word=0;word<4;word++) {nis.readLDouble();}
  for (;;)
  {
   // The record number; reading it past the last record sets eof, which ends the loop.
   nis.read4BInt();
   if (nis.eof()) {break;}
   // Counted in 16-bit words, including the 4-byte type word read next.
   int content_length = nis.read4BInt();
   // Types 1, 3 and 5 are read; any other record is skipped by its length in bytes less the 4 of
   // this type word, so a null record of length 2 skips nothing.
   int record_type = nis.readLInt();
   if (record_type==1)
   {theme.feature_vector.addElement(new PTFeature(nis.readDPoint()));}
   else if ((record_type==3)||(record_type==5))
   {
    DRectangle box = nis.readDRectangle();
    // Type 3 becomes a line and type 5 a polygon; both have the same part and point layout.
    ArcFeature feature = (record_type==3) ? new ArcFeature(box) : new PGFeature(box);
    // Part starts are indexes into the points, and readDPoint returns each point in virtual units.
    int part_count = nis.readLInt();
    int point_count = nis.readLInt();
    for (int part=0;part<part_count;part++)
    {feature.part_vector.addElement(new Integer(nis.readLInt()));}
    for (int point=0;point<point_count;point++)
    {feature.point_vector.addElement(nis.readDPoint());}
    theme.feature_vector.addElement(feature);
   }
   else {nis.skipBytes(content_length*2-4);}
  }
  nis.close();
  // Only point, line and polygon files give a layer; files of other types are read through and
  // then dropped.
  if ((shape_type!=1)&&(shape_type!=3)&&(shape_type!=5)) {return (null);}
  return (theme);
 }

 // an image placed by its extent or by a world file (pixel sizes, rotations, upper left centre)
 static Theme load_image(LayerParameter lp) throws Exception
 {
  Image image = GetImage(lp.layer);
  if (image==null) {return (null);}
  DRectangle box;
  if (lp.worldfile!=null)
  {
   NetInputStream nis = new NetInputStream(document_url(lp.worldfile).openStream());
   double[] world = new double[6];
   // One number per line, and a missing or unreadable line gives 0.
   for (int line=0;line<6;line++) {world[line] = to_double(nis.readBRLine());}
   nis.close();
   // Pixel centre to outer edge: A=2, E=-2, C=101, F=199 give xmin 100 and ymax 200, so a 50 by 25
   // image spans x 100 to 200 and y 150 to 200; world[1] and world[2] are not used.
   double xmin = world[4]-world[0]/2.0;
   double ymax = world[5]-world[3]/2.0;
   box = new DRectangle(new DPoint(xmin,ymax+world[3]*image.getHeight(null)),
    new DPoint(xmin+world[0]*image.getWidth(null),ymax));
  }
  else
  {
   // Without a world file the layer's xmin to ymax parameters give the box, and a missing one
   // reads as 0.
   box = new DRectangle(new DPoint(to_double(lp.xmin),to_double(lp.ymin)),
    new DPoint(to_double(lp.xmax),to_double(lp.ymax)));
  }
  // The box is given in real units and stored in virtual units.
  Theme theme = new Theme(99,box.toVirtual());
  theme.image = image;
  return (theme);
 }

 static void apply_layer_parameter(Theme theme,LayerParameter lp) throws Exception
 {
  theme.parameter = lp;
  theme.title = (lp.title!=null) ? lp.title : lp.layer;
  // Each colour replaces the default only when it parses.
  if (get_color(lp.fcolor)!=null) {theme.foreground = get_color(lp.fcolor);}
  if (get_color(lp.bcolor)!=null) {theme.background = get_color(lp.bcolor);}
  if (get_color(lp.lcolor)!=null) {theme.label_color = get_color(lp.lcolor);}
  theme.alpha = to_double(lp.alpha);
  theme.enable = to_flag(lp.enable,true);
  theme.label_flag = to_flag(lp.label,false);
  if (lp.lfield!=null) {theme.label_field = toInt(lp.lfield);}
  // Points default to size 5, lines and polygons to 1, unless sizeN is given.
  theme.symbol_size = (theme.shape_type==1) ? 5 : 1;
  if (lp.size!=null) {theme.symbol_size = toInt(lp.size);}
  theme.infodef = lp.infodef;
  theme.threshold = to_double(lp.threshold);
  // Attribute records are read only for non-grid layers, one line per feature in file order.
  if ((lp.info!=null)&&(theme.dlflag==0))
  {
   NetInputStream nis = new NetInputStream(document_url(lp.info).openStream());
   String record;
   while ((record = nis.readBRLine())!=null) {theme.info_vector.addElement(record);}
   nis.close();
  }
  if (lp.identify!=null)
  {
   // identifyN is field,script, so "3,Show" sets field 3 and script Show; without a comma the
   // whole value becomes the script.
   theme.identify_field = toInt(GetAttributeFieldX(lp.identify,1,","));
   theme.identify_script = lp.identify.substring(lp.identify.indexOf(',')+1);
  }
  if (lp.pio!=null)
  {
   // pioN is image,colour,colour,number, and the layer's pio becomes the 1-based position of the
   // new entry.
   PIOVector.addElement(new PointImageObject(GetAttributeFieldX(lp.pio,1,","),
    get_color(GetAttributeFieldX(lp.pio,2,",")),get_color(GetAttributeFieldX(
    lp.pio,3,",")),toInt(GetAttributeFieldX(lp.pio,4,","))));
   theme.pio = PIOVector.size();
  }
  if (lp.hatch!=null)
  {
   theme.hatch = toInt(lp.hatch);
   // A number selects a hatch; any other text, which toInt reads as 0, is added as a new hatch and
   // gets the next 1-based number, 17 when it is the first added.
   if ((theme.hatch==0)&&!lp.hatch.trim().equals("0"))
   {
    DefaultHatchVector.addElement(new Hatch(lp.hatch));
    theme.hatch = DefaultHatchVector.size();
   }
  }
  if (lp.hint!=null)
  {
   // The hint is loaded by name and initialised here; start_hints starts it later.
   theme.hint = (Hint)load_class(lp.hint);
   if (theme.hint!=null) {theme.hint.init();}
  }
  if (lp.thematic!=null)
  {
   // Set before the thematic init, because the thematic calls made during it act on ThematicTheme.
   ThematicTheme = theme;
   // thematicN is file,field.
   theme.thematic_field = toInt(GetAttributeFieldX(lp.thematic,2,","));
   String file = GetAttributeFieldX(lp.thematic,1,",");
   if (thematicdl("init",document_url(file).toString())!=0)
   {
    ShowStatus("Error : thematic file ["+file+"] rejected\n");
    theme.thematic = false;
   }
   // The thematic map shows only when it exists and tmenableN asks for it.
   theme.thematic_enable = theme.thematic&&to_flag(lp.tmenable,false);
  }
 }

 // dynamic layers
 public static int mrmdl(String command,String arg)
 {
  return (mrm_link.dispatch(command,arg));
 }

 public static DRectangle GetLoadExtent()
 {
  // During LoadDynamicLayer this is the requested extent, otherwise the visible one.
  if (load_extent!=null) {return (load_extent);}
  return (GetScreenExtent());
 }

 public static DRectangle GetScreenExtent()
 {
  map_canvas.calc_map_scr();
  // Screen y grows downward, so pixel (0, height) is the minimum corner and (width, 0) the
  // maximum; the result is in real units.
  return (MapCanvas.scr_to_map_drect(new DRectangle(new DPoint(0,
   GetMapWindowHeight()),new DPoint(GetMapWindowWidth(),0))).toReal());
 }

 public static boolean ThresholdOK(Theme theme,DRectangle real_extent)
 {
  // A threshold of 0 or less always passes; otherwise the view must be at most that wide, so with
  // 500 a 400-unit view passes and a 600-unit view does not.
  if (theme.threshold<=0.0) {return (true);}
  return (real_extent.dwidth<=theme.threshold);
 }

 public static int LoadDynamicLayer(int layer,DRectangle real_extent)
 {
  Theme theme = ThemeGet(layer);
  // The grid link works on DLTheme, and the extent is visible through GetLoadExtent only while the
  // call runs.
  DLTheme = theme;
  load_extent = real_extent;
  int rc = grid_link.dispatch("load","");
  load_extent = null;
  if (theme.hint!=null) {theme.hint.dload();}
  return (rc);
 }

 public static void MapAddImage(Image image,DRectangle real_extent)
 {
  DLTheme.map_image_vector.addElement(image);
  // Extents arrive in real units and are stored in virtual units, in the same order as their
  // images.
  DLTheme.map_extent_vector.addElement(real_extent.toVirtual());
 }

 // thematic maps
 public static int thematicdl(String command,String arg)
 {
  return (thematic_link.dispatch(command,arg));
 }

 public static void ThematicNew(int count,String title)
 {
  // Replaces any earlier entries; count only sizes the new vector.
  ThematicTheme.thematic = true;
  ThematicTheme.thematic_title = title;
  ThematicTheme.thematic_info_vector = new Vector(count);
 }

 // the entry is added only when its expression is good
 public static int ThematicAdd(String description,String expression,Color fg,Color bg,
  int size,int pio)
 {
  ThematicInfo ti = new ThematicInfo(description,expression,fg,bg,size,pio);
  // A non-zero code from the expression check drops the entry and is passed back.
  int rc = ti.check_expression();
  if (rc==0) {ThematicTheme.thematic_info_vector.addElement(ti);}
  return (rc);
 }

 public static int ThematicCount()
 {
  return (ThematicTheme.thematic_info_vector.size());
 }

 public static ThematicInfo ThematicGet(int index)
 {
  // The index counts from 0, unlike layer numbers.
  return ((ThematicInfo)ThematicTheme.thematic_info_vector.elementAt(index));
 }

 public static void ResetThematic()
 {
  ThematicForeground = null;
  ThematicBackground = null;
  ThematicSize = 0;
  ThematicPIO = 0;
  ThematicHatch = 0;
 }

 public static void SetThematicForeground(Color c)
 {
  ThematicForeground = c;
 }

 public static void SetThematicBackground(Color c)
 {
  ThematicBackground = c;
 }

 public static void SetThematicSize(int size)
 {
  ThematicSize = size;
 }

 // mouse
 public static DPoint GetMouseScrDp()
 {
  return (MouseScrDp);
 }

 public static DPoint GetMouseMapDp()
 {
  // Answered in real units; MouseMapDp itself is virtual.
  return (MouseMapDp.scale(1.0/scale));
 }

 public static DPoint ScrToMapDp(DPoint scr_dp)
 {
  return (MapCanvas.scr_to_map_dp(scr_dp).scale(1.0/scale));
 }

 // identify: the hits' field (whole record for field 0), all of them or the first; with
 // choice_flag several hits are offered in the identify choice
 public static Vector Identify(int layer,int field,DPoint real_dp,boolean all_flag)
 {
  return (Identify(layer,field,real_dp,all_flag,false));
 }

 public static Vector Identify(int layer,int field,DPoint real_dp,boolean all_flag,
  boolean choice_flag)
 {
  Vector hit_vector = new Vector(1);
  // Any earlier choice list is hidden first.
  if (choice_flag) {identify_choice.HideIdentifyChoice();}
  Theme theme = ThemeGet(layer);
  // A missing, disabled or out-of-threshold layer gives an empty result.
  if ((theme==null)||(theme.enable==false)||
   (ThresholdOK(theme,GetScreenExtent())==false)) {return (hit_vector);}
  // Polygons are tested in map units, points and lines in pixels, so the point is converted to
  // both.
  DPoint map_dp = real_dp.scale(scale);
  DPoint scr_dp = MapCanvas.map_to_scr_dp(map_dp);
  for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
  {
   Feature feature = (Feature)theme.feature_vector.elementAt(feature_index);
   // Only features marked inview by the last paint can be hit.
   if (feature.inview&&hit(feature,map_dp,scr_dp,theme.symbol_size))
   {
    String record = "";
    // A feature without a record, or a record without the field, gives an empty string.
    if (feature_index<theme.info_vector.size())
    {record = (String)theme.info_vector.elementAt(feature_index);}
    if (field!=0) {record = GetAttributeField(record,field);}
    hit_vector.addElement((record==null) ? "" : record);
   }
  }
  // The choice list opens at the point only when there is more than one hit.
  if (choice_flag&&(hit_vector.size()>1))
  {
   identify_choice.removeAll();
   for (int hit_index=0;hit_index<hit_vector.size();hit_index++)
   {identify_choice.add((String)hit_vector.elementAt(hit_index));}
   identify_choice_script = theme.identify_script;
   identify_choice.show(scr_dp.x,scr_dp.y,0);
  }
  // Without all_flag only the first hit in feature order is kept.
  if (!all_flag&&(hit_vector.size()>1)) {hit_vector.setSize(1);}
  return (hit_vector);
 }

 // points under their drawn symbol, lines within their width and 2 pixels, polygons around
 // the point
 static boolean hit(Feature feature,DPoint map_dp,DPoint scr_dp,int width)
 {
  if (feature instanceof PTFeature)
  {
   DPoint dp = MapCanvas.map_to_scr_dp(((PTFeature)feature).dp);
   // The tolerance is half the drawn size but at least 2 pixels: a 5-pixel symbol gives 2, a
   // 9-pixel one 4.
   int half = Math.max(feature.viewsize/2,2);
   return ((Math.abs(dp.x-scr_dp.x)<=half)&&(Math.abs(dp.y-scr_dp.y)<=half));
  }
  ArcFeature arc = (ArcFeature)feature;
  boolean inside = false;
  for (int part_index=0;part_index<arc.part_vector.size();part_index++)
  {
   int sp_index = ((Integer)arc.part_vector.elementAt(part_index)).intValue();
   // A part runs up to the next part's start; the last part runs to the end of the points.
   int ep_index = arc.point_vector.size();
   if (part_index+1<arc.part_vector.size())
   {ep_index = ((Integer)arc.part_vector.elementAt(part_index+1)).intValue();}
   // Segments stay within their part, so no segment joins two parts.
   for (int point_index=sp_index;point_index+1<ep_index;point_index++)
   {
    DPoint p1 = (DPoint)arc.point_vector.elementAt(point_index);
    DPoint p2 = (DPoint)arc.point_vector.elementAt(point_index+1);
    // Crossings are counted over every ring together, even-odd, so a point inside a hole counts as
    // outside.
    if (feature instanceof PGFeature)
    {
     // a crossing of the ray to the right of the point
     if (((p1.dy>map_dp.dy)!=(p2.dy>map_dp.dy))&&(map_dp.dx<p1.dx+
      (p2.dx-p1.dx)*(map_dp.dy-p1.dy)/(p2.dy-p1.dy))) {inside = !inside;}
    }
    else
    {
     DPoint s1 = MapCanvas.map_to_scr_dp(p1);
     DPoint s2 = MapCanvas.map_to_scr_dp(p2);
     // A line is hit within 2 pixels plus the symbol width of any of its segments.
     if (new java.awt.geom.Line2D.Double(s1.dx,s1.dy,s2.dx,s2.dy).
      ptSegDist(scr_dp.dx,scr_dp.dy)<=2.0+width) {return (true);}
    }
   }
  }
  // Lines with no segment in reach fall through as false; polygons answer the crossing parity.
  return (inside);
 }

 public void itemStateChanged(ItemEvent e)
 {
  // The chosen record becomes the answer string before the layer's identify script runs.
  JShapeAnswerString = identify_choice.getSelectedItem();
  identify_choice.HideIdentifyChoice();
  PostMenuCommand(identify_choice_script);
 }

 // selection
 static void select_feature(Feature feature,boolean toggle)
 {
  // With toggle a second hit clears the selection; without it the feature stays selected.
  feature.selected = toggle ? !feature.selected : true;
  feature.selected_color = legend.selected_color;
  feature.selected_size = legend.selected_size;
 }

 public static int QueryExtent(int layer,DRectangle real_rect,boolean toggle)
 {
  Theme theme = ThemeGet(layer);
  // A point must lie inside the rectangle; a line or polygon must have both corners of its box
  // inside it.
  DRectangle rect = real_rect.toVirtual();
  int count = 0;
  for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
  {
   Feature feature = (Feature)theme.feature_vector.elementAt(feature_index);
   boolean inside;
   if (feature instanceof PTFeature) {inside = rect.inside(((PTFeature)feature).dp);}
   else
   {
    DRectangle box = ((ArcFeature)feature).feature_box;
    inside = rect.inside(box.min)&&rect.inside(box.max);
   }
   if (inside)
   {
    select_feature(feature,toggle);
    count++;
   }
  }
  UpdateMap();
  return (count);
 }

 // selects the focused layer's features with a point within radius (real units)
 public static int QueryCircle(DPoint real_centre,double radius)
 {
  // Radius is scaled like the points, so real 0.5 is 500 virtual; a feature counts once, at its
  // first vertex within reach.
  Theme theme = ThemeGet(GetActiveLayer());
  DPoint centre = real_centre.scale(scale);
  int count = 0;
  for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
  {
   Feature feature = (Feature)theme.feature_vector.elementAt(feature_index);
   Vector point_vector = new Vector(1);
   if (feature instanceof PTFeature) {point_vector.addElement(((PTFeature)feature).dp);}
   else {point_vector = ((ArcFeature)feature).point_vector;}
   for (int point_index=0;point_index<point_vector.size();point_index++)
   {
    DPoint dp = (DPoint)point_vector.elementAt(point_index);
    if (Math.hypot(dp.dx-centre.dx,dp.dy-centre.dy)<=radius*scale)
    {
     select_feature(feature,false);
     count++;
     break;
    }
   }
  }
  ShowStatus("[Select] : "+count+" feature(s) selected\n");
  UpdateMap();
  return (count);
 }

 // moves the layer (or its selected features) by real dx, dy
 public static void CalibrateTheme(boolean selected_only,Theme theme,double dx,double dy)
 {
  double vdx = dx*scale;
  double vdy = dy*scale;
  // An image moves its box, while a tile map keeps a running offset instead.
  if (theme.shape_type==99)
  {
   if (theme.mrmflag)
   {
    theme.mrmcalibratex += vdx;
    theme.mrmcalibratey += vdy;
   }
   else {theme.theme_box.calibrate(vdx,vdy);}
   return;
  }
  for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
  {
   Feature feature = (Feature)theme.feature_vector.elementAt(feature_index);
   if (selected_only&&!feature.selected) {continue;}
   if (feature instanceof PTFeature)
   {
    DPoint dp = ((PTFeature)feature).dp;
    ((PTFeature)feature).dp = new DPoint(dp.dx+vdx,dp.dy+vdy);
    continue;
   }
   ArcFeature arc = (ArcFeature)feature;
   // Box and points move together, and ThemeClose then rebuilds the layer box from the features.
   arc.feature_box.calibrate(vdx,vdy);
   for (int point_index=0;point_index<arc.point_vector.size();point_index++)
   {
    DPoint dp = (DPoint)arc.point_vector.elementAt(point_index);
    arc.point_vector.setElementAt(new DPoint(dp.dx+vdx,dp.dy+vdy),point_index);
   }
  }
  ThemeClose(theme);
 }

 public static boolean SetMapFilter(int layer,Color color)
 {
  Theme theme = ThemeGet(layer);
  if ((theme==null)||(theme.shape_type!=99)) {return (false);}
  // Filters add up: each call appends one more colour.
  theme.image_filter_color_vector.addElement(color);
  UpdateMap();
  return (true);
 }

 // graphics objects (real units)
 public static void AddPointGraphics(DPoint dp,String label)
 {
  GraphicsObjectVector.addElement(new GraphicsObject(dp,label));
 }

 public static void AddLineGraphics(DPoint dp1,DPoint dp2)
 {
  GraphicsObjectVector.addElement(new GraphicsObject(1,dp1,dp2));
 }

 public static void AddCircleGraphics(DPoint dp1,DPoint dp2)
 {
  GraphicsObjectVector.addElement(new GraphicsObject(2,dp1,dp2));
 }

 public static void AddRectGraphics(DPoint dp1,DPoint dp2)
 {
  GraphicsObjectVector.addElement(new GraphicsObject(3,dp1,dp2));
 }

 public static void ShowPopupLabel(int x,int y,String text)
 {
  popup_label.ShowPopupLabel(x,y,text);
  popup_label.repaint();
 }

 public static void HidePopupLabel()
 {
  popup_label.HidePopupLabel();
 }

 // a closed box answers ""
 public static String AnswerBox(String title,String prompt)
 {
  new MultiAnswerBoxDialog(JShapeFrame,title,new String[] {"AnswerBox"},
   new String[] {prompt});
  // The answer is read from JShapeKeyString under the key AnswerBox once the dialog's constructor
  // returns.
  String answer = (String)JShapeKeyString.get("AnswerBox");
  return ((answer==null) ? "" : answer);
 }

 // buttons
 public static void BoldButton(Button button)
 {
  set_button_font(button,label_font.deriveFont(Font.BOLD));
 }

 public static void PlainButton(Button button)
 {
  set_button_font(button,label_font);
 }

 static void set_button_font(Button button,Font font)
 {
  if (button==null) {return;}
  button.setFont(font);
  button.invalidate();
  // The parent is revalidated so the row reflows for the changed label width.
  button.getParent().validate();
 }

 // the button of the running user tool, else the one pressed last
 public static Button GetUserButton()
 {
  // A running tool wins over the last pressed button; 0 for both gives null.
  int user = (UserButtonLock!=0) ? UserButtonLock : user_button_pressed;
  if (user==0) {return (null);}
  return (user_buttons[user-1]);
 }

 public static void ResetJShapeButtons()
 {
  // A running user tool is told to stop, with argument 0, before the modes reset.
  if (UserButtonLock!=0)
  {
   user_button_pressed = UserButtonLock;
   usertools_link.dispatch("user"+UserButtonLock,"0");
  }
  mouse_mode = 0;
  for (int button_index=0;button_index<mode_buttons.size();button_index++)
  {PlainButton((Button)mode_buttons.elementAt(button_index));}
  identify_choice.HideIdentifyChoice();
 }

 static void set_mode(int mode,String text)
 {
  // Resetting first leaves only one mode button bold.
  ResetJShapeButtons();
  mouse_mode = mode;
  for (int button_index=0;button_index<mode_buttons.size();button_index++)
  {
   Button button = (Button)mode_buttons.elementAt(button_index);
   if (button.getLabel().equals(text)) {BoldButton(button);}
  }
 }

 public static void PostButtonCommand(String text)
 {
  Theme theme = ThemeGet(GetActiveLayer());
  if (text.equals(Language.ButtonUnZoomText))
  {
   // Unzoom shows the full extent again, fitted to the window.
   legend.map_box = fit_box(legend.full_extent_box);
   UpdateMap();
   UpdateLegend();
  }
  else if (text.equals(Language.ButtonZoomInText)) {set_mode(1,text);}
  else if (text.equals(Language.ButtonZoomOutText))
  {
   // Doubles the width and height about the centre, so a box from 0 to 100 becomes -50 to 150.
   DRectangle box = legend.map_box;
   legend.map_box = new DRectangle(new DPoint(box.min.dx-box.dwidth/2.0,
    box.min.dy-box.dheight/2.0),new DPoint(box.max.dx+box.dwidth/2.0,
    box.max.dy+box.dheight/2.0));
   UpdateMap();
   UpdateLegend();
  }
  else if (text.equals(Language.ButtonPanText)) {set_mode(2,text);}
  else if (text.equals(Language.ButtonIdentifyText)) {set_mode(3,text);}
  else if (text.equals(Language.ButtonSelectText)) {set_mode(4,text);}
  else if (text.equals(Language.ButtonClearText))
  {
   if (theme==null) {return;}
   for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
   {((Feature)theme.feature_vector.elementAt(feature_index)).selected = false;}
   UpdateMap();
  }
  else if (text.equals(Language.ButtonExecuteText)) {PostMenuCommand(console.getText());}
  else if (text.equals(Language.ButtonQueryText))
  {
   if (theme==null) {return;}
   // A case-insensitive substring match over the records; an empty query selects nothing, and only
   // features that have a record are checked.
   String query = console.getText().trim().toLowerCase();
   int count = 0;
   for (int feature_index=0;feature_index<theme.info_vector.size()&&
    feature_index<theme.feature_vector.size();feature_index++)
   {
    String record = ((String)theme.info_vector.elementAt(feature_index)).toLowerCase();
    if ((query.length()>0)&&(record.indexOf(query)>=0))
    {
     select_feature((Feature)theme.feature_vector.elementAt(feature_index),false);
     count++;
    }
   }
   ShowStatus("[Query] : "+count+" feature(s) selected\n");
   UpdateMap();
  }
  else
  {
   // Any other label is matched against the user buttons.
   for (int user_index=0;user_index<9;user_index++)
   {
    if ((user_labels[user_index].length()>0)&&text.equals(user_labels[user_index]))
    {press_user_button(user_index+1);}
   }
  }
 }

 // "@" commands name a user tool, which the button switches on and off; others are scripts
 static void press_user_button(int user)
 {
  String command = user_commands[user-1];
  if (!command.startsWith("@"))
  {
   PostMenuCommand(command);
   return;
  }
  // Pressing the running tool's button again stops that tool.
  if (UserButtonLock==user)
  {
   user_button_pressed = user;
   usertools_link.dispatch("user"+user,"0");
   return;
  }
  // For another tool: reset, register its @ command, then start it.
  ResetJShapeButtons();
  user_button_pressed = user;
  usertools_link.dispatch("register"+user,command);
  usertools_link.dispatch("user"+user,"1");
 }

 public void actionPerformed(ActionEvent e)
 {
  // Enter in the console acts like Execute; a menu button opens its popup below itself, and other
  // buttons go by their label.
  Object source = e.getSource();
  if (source==console) {PostButtonCommand(Language.ButtonExecuteText);}
  else if (source instanceof PopupMenu) {PostMenuCommand(e.getActionCommand());}
  else if (menu_popups.get(source)!=null)
  {
   Button button = (Button)source;
   ((PopupMenu)menu_popups.get(source)).show(button,0,button.getSize().height);
  }
  else if (source instanceof Button) {PostButtonCommand(((Button)source).getLabel());}
 }

 // menu items run as they are named; anything else is a script
 public static void PostMenuCommand(String command)
 {
  if (command==null) {return;}
  String c = command.trim();
  Theme theme = ThemeGet(GetActiveLayer());
  if (c.equals(Language.MenuItemPrintMapText))
  {
   // Prints the canvas's offscreen image at the page's top left; a cancelled dialog gives null and
   // nothing is printed.
   PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(JShapeFrame,c,null);
   if (job==null) {return;}
   Graphics g = job.getGraphics();
   g.drawImage(map_canvas.offscreen,0,0,null);
   g.dispose();
   job.end();
  }
  else if (c.equals(Language.MenuItemPrintStatusText))
  {
   PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(JShapeFrame,c,null);
   if (job==null) {return;}
   Graphics g = job.getGraphics();
   g.setFont(label_font);
   String[] lines = status.getText().split("\n");
   // Lines sit 14 pixels apart below a 20-pixel margin, so a page 740 high holds (740-40)/14 = 50
   // lines.
   int page_lines = Math.max(1,(job.getPageDimension().height-40)/14);
   for (int line=0;line<lines.length;line++)
   {
    // a full page goes out and the next one starts
    if ((line>0)&&(line%page_lines==0)) {g.dispose(); g = job.getGraphics(); g.setFont(label_font);}
    g.drawString(lines[line],20,20+(line%page_lines)*14);
   }
   g.dispose();
   job.end();
  }
  else if (c.equals(Language.MenuItemCopyText))
  {
   StringSelection text = new StringSelection(status.getText());
   Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text,text);
  }
  else if (c.equals(Language.MenuItemLabelOnText)||c.equals(Language.MenuItemLabelOffText))
  {
   if (theme==null) {return;}
   // The focused layer's labels go on or off, and the map repaints.
   theme.label_flag = c.equals(Language.MenuItemLabelOnText);
   UpdateMap();
  }
  else if (c.equals(Language.MenuItemTopLayerText)) {move_layer(0);}
  else if (c.equals(Language.MenuItemBottomLayerText)) {move_layer(GetLayerCount()-1);}
  else if (c.equals(Language.MenuItemUpLayerText)) {move_layer(legend.selected_theme-1);}
  else if (c.equals(Language.MenuItemDownLayerText)) {move_layer(legend.selected_theme+1);}
  else if (c.equals(Language.MenuItemAboutText)||c.equals("MapLegendModeAboutJShape"))
  {ShowStatus("Map viewer applet: layers, legend, queries and tools\n");}
  else
  {
   // Several commands can be joined with semicolons; empty pieces are skipped.
   String[] commands = c.split(";");
   for (int command_index=0;command_index<commands.length;command_index++)
   {
    if (commands[command_index].trim().length()>0)
    {PostScriptCommand(commands[command_index]);}
   }
  }
 }

 // the focused layer goes to index (0 is the top of the legend) and stays focused
 static void move_layer(int index)
 {
  // A move past either end does nothing, so Up on the top layer is ignored.
  if ((index<0)||(index>=GetLayerCount())) {return;}
  // Removing before inserting makes index the final position: moving from 2 to 0 puts the layer on
  // top.
  Object theme = legend.theme_vector.elementAt(legend.selected_theme);
  legend.theme_vector.removeElementAt(legend.selected_theme);
  legend.theme_vector.insertElementAt(theme,index);
  legend.selected_theme = index;
  UpdateMap();
  UpdateLegend();
 }

 static String real_box_string(DRectangle box)
 {
  DRectangle real = box.toReal();
  return ("("+real.min.dx+", "+real.min.dy+") - ("+real.max.dx+", "+real.max.dy+")");
 }

 // one Keyword or Keyword=Value; keywords ignore case
 public static void PostScriptCommand(String command)
 {
  String keyword = command.trim();
  String value = "";
  int equal = keyword.indexOf('=');
  // Only the first = splits, so "Size=5" gives keyword Size and value 5, and a value may itself
  // contain more = signs.
  if (equal>=0)
  {
   value = keyword.substring(equal+1).trim();
   keyword = keyword.substring(0,equal).trim();
  }
  String k = keyword.toLowerCase();
  Theme theme = ThemeGet(GetActiveLayer());
  // These commands need a focused layer; without one they report and stop.
  String[] layer_commands = {"extent","currentextent","count","export","bcolor","fcolor",
   "lcolor","scolor","size","ssize","label","lfield","mbcolor","gridload",
   "saveall","saveselected","savemap"};
  for (int command_index=0;command_index<layer_commands.length;command_index++)
  {
   if (k.equals(layer_commands[command_index])&&(theme==null))
   {
    ShowStatus("Error : ["+keyword+"] needs a layer\n");
    return;
   }
  }
  if (k.equals("help")) {ShowStatus(Language.CommandHelpText);}
  else if (k.equals("extent"))
  {ShowStatus("[Extent] : "+real_box_string(legend.full_extent_box)+"\n");}
  else if (k.equals("currentextent"))
  {ShowStatus("[CurrentExtent] : "+real_box_string(legend.map_box)+"\n");}
  else if (k.equals("count"))
  {ShowStatus("[Count] : "+theme.feature_vector.size()+" feature(s)\n");}
  else if (k.equals("export"))
  {
   int count = 0;
   for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
   {
    // Only selected features that have a record are listed.
    if (((Feature)theme.feature_vector.elementAt(feature_index)).selected&&
     (feature_index<theme.info_vector.size()))
    {
     ShowStatus(theme.info_vector.elementAt(feature_index)+"\n");
     count++;
    }
   }
   ShowStatus("[Export] : "+count+" record(s)\n");
  }
  else if (k.equals("bcolor")||k.equals("fcolor")||k.equals("lcolor")||
   k.equals("scolor")||k.equals("mbcolor"))
  {
   Color color = get_color(value);
   if (color==null)
   {
    ShowStatus("Error : unknown color ["+value+"]\n");
    return;
   }
   if (k.equals("bcolor")) {theme.background = color;}
   if (k.equals("fcolor")) {theme.foreground = color;}
   if (k.equals("lcolor")) {theme.label_color = color;}
   if (k.equals("mbcolor")) {map_canvas.setBackground(color);}
   if (k.equals("scolor"))
   {
    legend.selected_color = color;
    // The selection colour goes to the focused layer's features and to later selections.
    for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
    {((Feature)theme.feature_vector.elementAt(feature_index)).selected_color = color;}
   }
   UpdateMap();
   UpdateLegend();
  }
  else if (k.equals("size")||k.equals("ssize"))
  {
   int size;
   // A strict parse: an empty value or "x" is rejected rather than read as 0.
   try {size = Integer.parseInt(value);}
   catch (Exception e)
   {
    ShowStatus("Error : size ["+value+"] is not a number\n");
    return;
   }
   if (k.equals("size")) {theme.symbol_size = size;}
   else
   {
    legend.selected_size = size;
    for (int feature_index=0;feature_index<theme.feature_vector.size();feature_index++)
    {((Feature)theme.feature_vector.elementAt(feature_index)).selected_size = size;}
   }
   UpdateMap();
   UpdateLegend();
  }
  else if (k.equals("label"))
  {
   if (!value.equalsIgnoreCase("off")&&!value.equalsIgnoreCase("on")&&(value.length()>0))
   {
    ShowStatus("Error : [Label="+value+"] takes ON or OFF\n");
    return;
   }
   // An empty value turns labels on.
   theme.label_flag = !value.equalsIgnoreCase("off");
   UpdateMap();
  }
  else if (k.equals("lfield"))
  {
   theme.label_field = toInt(value);
   UpdateMap();
  }
  else if (k.equals("delayload")) {delay_load(toInt(value));}
  else if (k.equals("mapfilter")) {MapFilterFlag = true;}
  else if (k.equals("pointinfo")) {PointInfoFlag = true;}
  else if (k.equals("externalmouse")) {ExternalMouse = true;}
  else if (k.equals("table")||k.equals("tablenextrow")||k.equals("tablerowfield"))
  {table_link.dispatch(keyword,value);}
  else if (k.equals("setsavedirectory")||k.equals("saveall")||k.equals("saveselected")||
   k.equals("savemap"))
  {
   // The save link works on DLTheme, so the focused layer is placed there first.
   DLTheme = theme;
   save_link.dispatch(keyword,value);
  }
  else if (k.equals("gridload"))
  {
   // dlflag 0 marks a layer that is not a grid.
   if (theme.dlflag==0)
   {
    ShowStatus("Error : [GridLoad] works on grid layers\n");
    return;
   }
   DLTheme = theme;
   int rc = grid_link.dispatch("load",value);
   ShowStatus("[GridLoad] : rc="+rc+", "+theme.feature_vector.size()+" feature(s)\n");
   UpdateMap();
  }
  else if (k.equals("keystring"))
  {
   // A missing key answers an empty string.
   Object key = JShapeKeyString.get(value);
   JShapeAnswerString = (key==null) ? "" : key.toString();
  }
  else if (external_link!=null) {external_link.dispatch(keyword,value);}
  // the user tools' notices are for an external link only
  else if (!k.startsWith("ut_")) {ShowStatus("Error : unknown command ["+command.trim()+"]\n");}
 }

 // loads the delayed layer n in place
 static void delay_load(int layer)
 {
  Theme theme = ThemeGet(layer);
  // Only a delayed placeholder is loaded; any other layer is left alone.
  if ((theme==null)||(theme.delayload==false)) {return;}
  Theme loaded = load_layer(theme.parameter);
  if (loaded==null)
  {
   ShowStatus("Fail to load ["+theme.parameter.layer+"]\n");
   return;
  }
  // The loaded layer takes the placeholder's slot, so layer numbers stay the same; the full extent
  // grows to include it, but the view is not refitted.
  legend.theme_vector.setElementAt(loaded,layer-1);
  if (loaded.hint!=null) {loaded.hint.start();}
  set_full_extent();
  UpdateMap();
  UpdateLegend();
 }

 // the page's interface
 public void javascript_PostExternalScript(String filename)
 {
  try
  {
   // The name is resolved against the page's folder.
   URL url = document_url(filename);
   // a folder is no script
   if (url.getPath().endsWith("/")) {throw new java.io.FileNotFoundException(filename);}
   NetInputStream nis = new NetInputStream(url.openStream());
   Vector lines = new Vector(1);
   String line;
   while ((line = nis.readBRLine())!=null) {lines.addElement(line);}
   nis.close();
   // The whole file is read and closed first; then each line runs as a menu command.
   for (int line_index=0;line_index<lines.size();line_index++)
   {PostMenuCommand((String)lines.elementAt(line_index));}
  } catch (Exception e) {ShowStatus("Error : can not read script ["+filename+"]\n");}
 }

 public void javascript_PostScriptCommand(String command)
 {
  PostScriptCommand(command);
 }

 public void javascript_PostMenuCommand(String command)
 {
  PostMenuCommand(command);
 }

 public void javascript_PostButtonCommand(String command)
 {
  PostButtonCommand(command);
 }

 // a file of name=value lines with the applet parameters' names replaces the layers
 public void javascript_NewProject(String filename)
 {
  Hashtable table = new Hashtable();
  try
  {
   NetInputStream nis = new NetInputStream(document_url(filename).openStream());
   String line;
   while ((line = nis.readBRLine())!=null)
   {
    int equal = line.indexOf('=');
    // Lines without =, or starting with it, are skipped; keys are lowered to match GetParameter.
    if (equal>0)
    {table.put(line.substring(0,equal).trim().toLowerCase(),line.substring(equal+1).trim());}
   }
   nis.close();
  } catch (Exception e) {}
  // A file that cannot be read, or has no layer1, leaves the current project in place.
  if (table.get("layer1")==null)
  {
   ShowStatus("Error : no layers in project ["+filename+"]\n");
   return;
  }
  // From here on GetParameter reads only this table, for the layers and every later lookup.
  project = table;
  load_layers();
  start_hints();
  UpdateMap();
 }

 public void javascript_SetAnswerString(String s)
 {
  JShapeAnswerString = s;
 }

 public String javascript_GetAnswerString()
 {
  return (JShapeAnswerString);
 }
}
