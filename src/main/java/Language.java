/**
 * Holds settings for the whole program as public static fields: boolean switches that all start
 * false, and English label strings for the menu bar, menu items, buttons and console help. None of
 * them is final, so any code may reassign them at run time. Every reader sees the latest value,
 * because there is no per-instance copy.
 */
class Language
{
    /**
     * Switches for the seven screen areas named in the trailing comments. Each starts false, so a
     * true value can only come from an assignment elsewhere.
     */
    public static boolean RegNoMenu = false;                  //menu box
    public static boolean RegNoTitle = false;                 //title
    public static boolean RegNoButton = false;                //button row
    public static boolean RegNoCommand = false;               //command line
    public static boolean RegNoLegend = false;                //legend
    public static boolean RegNoStatus = false;                //status
    public static boolean RegNoToggle = false;                //toggle	
    
    /**
     * Five menu bar switches. Each name ends with the same word as one of the MenuBar...Text
     * captions below (File, Edit, Command, Layer, Help), which pairs each switch with its caption.
     */
    public static boolean RegNoMenuBarFile = false;           //File
    public static boolean RegNoMenuBarEdit  = false;          //Edit
    public static boolean RegNoMenuBarCommand = false;        //Command
    public static boolean RegNoMenuBarLayer = false;          //Layer
    public static boolean RegNoMenuBarHelp = false;           //Help

    /**
     * Nine button switches, matched by suffix to the nine Button...Text captions below, from
     * UnZoom through Query.
     */
    public static boolean RegNoButtonUnZoom = false;          //UnZoom
    public static boolean RegNoButtonZoomIn = false;          //ZoomIn
    public static boolean RegNoButtonZoomOut = false;         //ZoomOut
    public static boolean RegNoButtonPan = false;             //Pan
    public static boolean RegNoButtonIdentify = false;        //Identify
    public static boolean RegNoButtonSelect = false;          //Select
    public static boolean RegNoButtonClear = false;           //Clear
    public static boolean RegNoButtonExecute = false;         //Execute
    public static boolean RegNoButtonQuery = false;           //Query

    /**
     * Captions for the five menu bar menus, using the same words as the trailing comments on the
     * switches above.
     */
    public static String MenuBarFileText = "File";
    public static String MenuBarEditText  = "Edit";
    public static String MenuBarCommandText = "Command";
    public static String MenuBarLayerText = "Layer";
    public static String MenuBarHelpText = "Help";
    
    /**
     * Eleven menu item captions that have no matching switches. Label On and Label Off are two
     * separate entries, not one caption that toggles.
     */
    public static String MenuItemPrintMapText = "Print Map";
    public static String MenuItemPrintStatusText = "Print Status";
    public static String MenuItemCopyText = "Copy";
    public static String MenuItemLabelOnText = "Label On";
    public static String MenuItemLabelOffText = "Label Off";
    public static String MenuItemTopLayerText = "Top Layer";
    public static String MenuItemBottomLayerText = "Bottom Layer";
    public static String MenuItemUpLayerText = "Up Layer";
    public static String MenuItemDownLayerText = "Down Layer";
    public static String MenuItemHelpText = "Help";
    public static String MenuItemAboutText = "About";
    
    /**
     * Default captions for the nine standard buttons, in the same order as their switches.
     */
    public static String ButtonUnZoomText = "UnZoom";
    public static String ButtonZoomInText = "ZoomIn";
    public static String ButtonZoomOutText = "ZoomOut";
    public static String ButtonPanText = "Pan";
    public static String ButtonIdentifyText = "Identify";
    public static String ButtonSelectText = "Select";
    public static String ButtonClearText = "Clear";
    public static String ButtonExecuteText = "Execute";
    public static String ButtonQueryText = "Query";
    /**
     * Switch for the user button panel, false by default, placed with the nine user button
     * captions below.
     */
    public static boolean ButtonUserPanel = false;
    /**
     * All nine user button captions start as empty strings, so each shows no text until something
     * assigns it a label.
     */
    public static String ButtonUser1Text = "";
    public static String ButtonUser2Text = "";
    public static String ButtonUser3Text = "";
    public static String ButtonUser4Text = "";
    public static String ButtonUser5Text = "";
    public static String ButtonUser6Text = "";
    public static String ButtonUser7Text = "";
    public static String ButtonUser8Text = "";
    public static String ButtonUser9Text = "";
    
    /**
     * The save caption defaults to the word Wait, not Save, so any code comparing it against Save
     * will not match the default.
     */
    public static String ButtonLoadText = "Load";
    public static String ButtonSaveText = "Wait";    

    /**
     * One multi-line string that lists fifteen bracketed console commands. Entries ending in =
     * take a value, as the four ==>> Example lines show. A color can be given as a name or as six
     * hex digits. Every line, including the last, ends with a newline, so printing the string
     * unchanged leaves output on a fresh line.
     */
    public static String CommandHelpText = "Console Commands :\n" +
                                     "[Help] : help command\n" +
                                     "[Extent] : report the full map extent information\n" +
                                     "[CurrentExtent] : report the current map extent information\n" +
                                     "[Count] : report the number of features of the focused layer\n" +
                                     "[Export] : export the selected attribute information of the focused layer\n" +
                                     "[BColor=] : set the background color of the focused layer\n" +
                                     "==>> Example : BColor=red or BColor=FF00FF\n" +
                                     "[FColor=] : set the foreground color of the focused layer\n" +
                                     "[LColor=] : set the label color of the focused layer\n" +
                                     "[SColor=] : set the selection color of the focused layer\n" +
                                     "[Size=] : set the symbol size of the focused layer\n" +
                                     "[SSize=] : set the symbol size of the selected features\n" +
                                     "==>> Example : Size=5\n" +
                                     "[Label=ON|OFF] : set the label information [ON|OFF] of the focused layer\n" +
                                     "==>> Example : Label=ON\n" +
                                     "[Label] : set the label information ON of the focused layer\n" +
                                     "[LField=] : set the label atrribute field number of the focused layer\n" +
                                     "==>> Example : LField=2\n" +
                                     "[MBColor=] : set the background color of the map window\n"; 
}
