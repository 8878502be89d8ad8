import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

class UserTools extends Link {
	/**
	 * Each tool has a name and id pair: SetButtonUser sets the name to "user" plus the registering
	 * number N and the id to N, dispatch compares incoming commands with the name, and the id is
	 * stored in jshape.UserButtonLock while the tool is on. An empty name and a zero id mean the
	 * tool is not bound.
	 */
	String userMeasureName = "";
	int userMeasureId = 0;
	String userCalibrateLayerName = "";
	int userCalibrateLayerId = 0;
	String userCalibrateSelectName = "";
	int userCalibrateSelectId = 0;
	String userLineName = "";
	int userLineId = 0;
	String userCircleName = "";
	int userCircleId = 0;
	String userPointName = "";
	int userPointId = 0;
	String userMapXyName = "";
	int userMapXyId = 0;
	String userDeleteName = "";
	int userDeleteId = 0;
	String userMouseClickName = "";
	int userMouseClickId = 0;
	String userMouseMoveName = "";
	int userMouseMoveId = 0;
	String userRectName = "";
	int userRectId = 0;
	// tool states: 0 = off, 1 = active, 2 = first point placed
	int measureState;
	/**
	 * Stays 0 until the second vertex is placed, is 1 right after that click, and becomes 2 once a
	 * mousemove has drawn the red closing line from the first vertex. State 1 stops that first
	 * move from XOR-erasing a closing line that was never drawn.
	 */
	int measureSegState;
	/**
	 * Map and screen position of the most recently clicked vertex; the measure preview draws its
	 * segment and distance from here.
	 */
	DPoint measureStartMap;
	DPoint measureStartScr;
	/**
	 * Mouse position of the previous preview, shared by the tools. Redrawing it in XOR mode erases
	 * the old preview, so each tool that uses it clears it on activation. Line, circle, rectangle
	 * and calibration also clear it after finishing.
	 */
	DPoint lastScr;
	DPoint lastMap;
	/**
	 * Start point of a line, circle or rectangle; firstScr is also the first measure vertex, where
	 * the closing line starts.
	 */
	DPoint firstScr;
	DPoint firstMap;
	/**
	 * Clicked measure vertices as DPoint: map coordinates in mapPoints and matching screen pixels
	 * in scrPoints at the same index.
	 */
	Vector mapPoints = new Vector<>(1);
	Vector scrPoints = new Vector<>(1);
	int calibState;
	int calibSelectState;
	/**
	 * Anchor of a calibration drag, shared by layer and selection calibration. While it is null,
	 * the next click sets the anchor rather than applying a shift.
	 */
	DPoint calibMapPoint;
	DPoint calibScrPoint;
	int lineState;
	int circleState;
	/**
	 * True when the circle tool was registered as ut_circleselect, so a finished circle also runs
	 * QueryCircle.
	 */
	boolean circleSelect = false;
	int pointState;
	int mapXyState;
	int deleteState;
	/**
	 * savedClickScript holds jshape's script from before the mouse-click tool replaced it, and it
	 * is restored on switch-off; mouseClickScript is the tool's own script, taken from its
	 * registration string.
	 */
	String savedClickScript = "";
	String mouseClickScript = "";
	String savedMoveScript = "";
	String mouseMoveScript = "";
	int rectState;
	/**
	 * Unbinds every tool; tool states and saved scripts are left unchanged.
	 */
	public void ResetButtonUser() {
		userMeasureName = "";
		userMeasureId = 0;
		userCalibrateLayerName = "";
		userCalibrateLayerId = 0;
		userCalibrateSelectName = "";
		userCalibrateSelectId = 0;
		userLineName = "";
		userLineId = 0;
		userCircleName = "";
		userCircleId = 0;
		userPointName = "";
		userPointId = 0;
		userMapXyName = "";
		userMapXyId = 0;
		userDeleteName = "";
		userDeleteId = 0;
		userMouseClickName = "";
		userMouseClickId = 0;
		userMouseMoveName = "";
		userMouseMoveId = 0;
		userRectName = "";
		userRectId = 0;
	}
	/**
	 * Binds one tool to command number UserCmd. S must have at least one character: the first is
	 * dropped and the rest is matched case-insensitively against the tool keywords. All bindings
	 * are cleared first, so after any call at most one tool has a name, and a string matching no
	 * keyword leaves every tool unbound.
	 */
	public void SetButtonUser(int UserCmd, String S) {
		ResetButtonUser();
		String S2 = S;
		String S3 = S.substring(1).toLowerCase();
		if (S3.equals("ut_measure")) {
			userMeasureName = new StringBuffer("user").append(UserCmd).toString();
			userMeasureId = UserCmd;
		}
		else if (S3.equals("ut_calibratelayer")) {
			userCalibrateLayerName = new StringBuffer("user").append(UserCmd).toString();
			userCalibrateLayerId = UserCmd;
		}
		else if (S3.equals("ut_calibrateselect")) {
			userCalibrateSelectName = new StringBuffer("user").append(UserCmd).toString();
			userCalibrateSelectId = UserCmd;
		}
		else if (S3.equals("ut_line")) {
			userLineName = new StringBuffer("user").append(UserCmd).toString();
			userLineId = UserCmd;
		}
		else if (S3.equals("ut_circle")) {
			// Both circle keywords share the circle tool's name and id; only circleSelect tells
			// them apart.
			circleSelect = false;
			userCircleName = new StringBuffer("user").append(UserCmd).toString();
			userCircleId = UserCmd;
		}
		else if (S3.equals("ut_circleselect")) {
			circleSelect = true;
			userCircleName = new StringBuffer("user").append(UserCmd).toString();
			userCircleId = UserCmd;
		}
		else if (S3.equals("ut_point")) {
			userPointName = new StringBuffer("user").append(UserCmd).toString();
			userPointId = UserCmd;
		}
		else if (S3.equals("ut_mapxy")) {
			userMapXyName = new StringBuffer("user").append(UserCmd).toString();
			userMapXyId = UserCmd;
		}
		else if (S3.equals("ut_deletegraphics")) {
			userDeleteName = new StringBuffer("user").append(UserCmd).toString();
			userDeleteId = UserCmd;
		}
		else if (S3.startsWith("ut_mouseclick,")) {
			userMouseClickName = new StringBuffer("user").append(UserCmd).toString();
			userMouseClickId = UserCmd;
			// 15 skips the dropped first character plus the 14 characters of "ut_mouseclick,", so
			// the script is everything after the comma. It is cut from S2, so its original case is
			// kept.
			mouseClickScript = S2.substring(15);
		}
		else if (S3.startsWith("ut_mousemove,")) {
			userMouseMoveName = new StringBuffer("user").append(UserCmd).toString();
			userMouseMoveId = UserCmd;
			// As above, with 14 = 1 + the 13 characters of "ut_mousemove,".
			mouseMoveScript = S2.substring(14);
		}
		else if (S3.equals("ut_rect")) {
			userRectName = new StringBuffer("user").append(UserCmd).toString();
			userRectId = UserCmd;
		}
	}
	/**
	 * Formats value with denom decimals, rounding to the nearest. With denom 3, 3.14159 gives
	 * "3.142", 0.05 gives "0.050" and -1.5 gives "-1.500". A value that rounds to 0 returns plain
	 * "0" with no decimals.
	 */
	public static String DoubleString(double value, int denom) {
		// DecimalPlaces becomes 10 to the power denom, so denom 3 gives 1000.
		int i,DecimalPlaces = 1;
		for (i=0; i<denom; i++) DecimalPlaces *= 10;
		long iValue = Math.round(value*DecimalPlaces);
		if (iValue==0) return "0";
		String Sign = "";
		if (iValue<0) { Sign = "-"; iValue = -iValue; }
		String S = String.valueOf(iValue);
		int L1 = S.length();
		// Left-pads with zeros to denom+1 digits so at least one digit stands before the point.
		// For 0.007 at denom 3, iValue 7 gives "7", three zeros make "0007", and the split gives
		// "0" and "007".
		if (denom>=L1) {
			for(i=0;i<=denom-L1;i++) S = new StringBuffer("0").append(S).toString();
			L1 = S.length();
		}
		return new StringBuffer(Sign).append(String.valueOf(S.substring(0, L1 - denom))).append(".").append(S.substring(L1 - denom, L1)).toString();
	}
	public void DrawMeasureArea(Graphics g) {
		DrawMeasureAreaString(g);
	}
	/**
	 * Computes the enclosed area of the measure polygon with the shoelace formula. Once at least
	 * two vertices exist, it draws the area at the centroid of the screen vertices and returns the
	 * drawn text; otherwise it returns an empty string.
	 */
	public String DrawMeasureAreaString(Graphics g) {
		FontMetrics fm = g.getFontMetrics(g.getFont());
		int i0, i1;
		double total0 = 0;
		int cx0 = 0;
		int cy0 = 0;
		String S = "";
		DPoint dp0;
		if (mapPoints.size()>1) {
			// The clicked vertices plus the cursor position lastMap as the closing vertex, so the
			// area follows the mouse.
			DPoint dpArray[] = new DPoint[mapPoints.size()+1];
			for (i0=0; i0<mapPoints.size(); i0++) dpArray[i0] = (DPoint)mapPoints.elementAt(i0);
			dpArray[i0] = lastMap;
			// i0 trails i1 by one and starts at the last vertex, so each edge adds its cross
			// product once, including the edge that closes back to the first vertex. With (0,0),
			// (4,0) and lastMap (4,3), the terms are 0, 0 and 12, giving area 6.
			i0 = dpArray.length-1;
			for (i1=0; i1<dpArray.length; i1++) {
				total0 += dpArray[i0].dx*dpArray[i1].dy-dpArray[i0].dy*dpArray[i1].dx;
				i0 = i1;
			}
			// Takes half the absolute sum, so the winding direction does not matter, and rounds it
			// to three decimals.
			total0 = (double)(Math.round(Math.abs(total0)/2.0*1000.0))/1000.0;
		}
		if (scrPoints.size()>1) {
			// The label position is the integer mean of all screen vertices and the cursor.
			cx0 = lastScr.x;
			cy0 = lastScr.y;
			for (i0=0; i0<scrPoints.size(); i0++) {
				dp0 = (DPoint)scrPoints.elementAt(i0);
				cx0 += dp0.x;
				cy0 += dp0.y;
			}
			cx0 /= scrPoints.size()+1;
			cy0 /= scrPoints.size()+1;
			S = DoubleString(total0,3);
			g.drawString(S,cx0+4-fm.stringWidth(S)/2,cy0+4);
		}
		return S;
	}
	/**
	 * Handles one command: register commands, tool on/off commands and mouse events. The blocks
	 * below are independent ifs, not else-ifs, so one event reaches every tool whose state
	 * matches. Only finishing a line, circle or rectangle returns early, and every path returns 0.
	 */
	public int dispatch(String Cmd, String M) {
		if (Cmd.equals("register1")) SetButtonUser(1,M);
		if (Cmd.equals("register2")) SetButtonUser(2,M);
		if (Cmd.equals("register3")) SetButtonUser(3,M);
		if (Cmd.equals("register4")) SetButtonUser(4,M);
		if (Cmd.equals("register5")) SetButtonUser(5,M);
		if (Cmd.equals("register6")) SetButtonUser(6,M);
		if (Cmd.equals("register7")) SetButtonUser(7,M);
		if (Cmd.equals("register8")) SetButtonUser(8,M);
		if (Cmd.equals("register9")) SetButtonUser(9,M);

		if (Cmd.equals(userMeasureName)) {
			// Switching on empties both vertex lists so a new measurement starts from nothing.
			if (M.equals("1")) {
				jshape.UserButtonLock = userMeasureId;
				measureState = 1;
				measureSegState = 0;
				measureStartMap = null;
				measureStartScr = null;
				lastScr = null;
				lastMap = null;
				firstScr = null;
				mapPoints.removeAllElements();
				scrPoints.removeAllElements();
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				measureState = 0;
				if(jshape.MSVM) jshape.HidePopupLabel();
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
				jshape.UpdateMap();
			}
		}
		// A click adds a vertex. The area label is first drawn again in red XOR, which erases the
		// old polygon's label before the vertex list grows; the yellow 3x3 square marks the new
		// vertex.
		if (measureState==1 && Cmd.equals("mousedown")) {
			DPoint dp0 = jshape.GetMouseMapDp();
			DPoint dp1 = jshape.GetMouseScrDp();
			Graphics g = jshape.GetScrGraphics();
			g.getFontMetrics(g.getFont());
			g.setXORMode(jshape.TransparentColor);
			g.setColor(Color.red);
			DrawMeasureArea(g);
			g.setColor(Color.yellow);
			g.fillRect(dp1.x-1,dp1.y-1,3,3);
			g.dispose();
			mapPoints.addElement(dp0);
			measureStartMap = dp0;
			scrPoints.addElement(dp1);
			measureStartScr = dp1;
			// Only the first click sets firstScr, which anchors the red closing line.
			if (firstScr==null) firstScr = dp1;
			// Becomes 1 only on the click that adds the second vertex.
			if (measureSegState==0 && scrPoints.size()==2) measureSegState = 1;
		}
		if (measureState==1 && Cmd.equals("mousemove")) {
			DPoint dp0 = jshape.GetMouseMapDp();
			DPoint dp1 = jshape.GetMouseScrDp();
			// Nothing is previewed before the first click.
			if (measureStartScr!=null) {
				Graphics g = jshape.GetScrGraphics();
				g.getFontMetrics(g.getFont());
				g.setXORMode(jshape.TransparentColor);
				// Erase pass: the previous preview is redrawn in XOR to remove it, unless there
				// was none yet.
				if (lastScr!=null) {
					// The closing line exists only in state 2. In state 1 it has not been drawn,
					// so it is not erased here, and the state advances so it is drawn below.
					if (measureSegState==2) {
						g.setColor(Color.red);
						g.drawLine(firstScr.x,firstScr.y,lastScr.x,lastScr.y);
					}
					if (measureSegState==1) measureSegState = 2;
					g.setColor(Color.darkGray);
					g.drawLine(measureStartScr.x,measureStartScr.y,lastScr.x,lastScr.y);
					// When the previous mouse position is the vertex just clicked, that click has
					// already erased the old area label, and the new segment has no distance text
					// yet, so neither is drawn again.
					if (lastScr.x!=measureStartScr.x || lastScr.y!=measureStartScr.y) {
						double curDx = lastMap.dx - measureStartMap.dx;
						double curDy = lastMap.dy - measureStartMap.dy;
						g.drawString(DoubleString((double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0,3),(lastScr.x+measureStartScr.x)/2+4,(lastScr.y+measureStartScr.y)/2+4);
						g.setColor(Color.red);
						DrawMeasureArea(g);
					}
				}
				lastScr = dp1;
				lastMap = dp0;
				if (measureSegState==2) {
					g.setColor(Color.red);
					g.drawLine(firstScr.x,firstScr.y,dp1.x,dp1.y);
				}
				g.setColor(Color.darkGray);
				g.drawLine(measureStartScr.x,measureStartScr.y,dp1.x,dp1.y);
				// Draw pass for the new position. The distance is the Euclidean map distance from
				// the last vertex, rounded to three decimals, so a move of 3 by 4 map units gives
				// "5.000".
				double curDx = dp0.dx - measureStartMap.dx;
				double curDy = dp0.dy - measureStartMap.dy;
				String dist = DoubleString((double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0,3);
				g.drawString(dist,(dp1.x+measureStartScr.x)/2+4,(dp1.y+measureStartScr.y)/2+4);
				// Live values are stored as UT_DIST and UT_AREA before PostMenuCommand; UT_AREA
				// stays empty until two vertices exist.
				jshape.JShapeKeyString.put("UT_DIST",dist);
				g.setColor(Color.red);
				String area = DrawMeasureAreaString(g);
				jshape.JShapeKeyString.put("UT_AREA",area);
				g.dispose();
				// With MSVM, the values also go to a popup label such as "L:5.000 , A:6.000", and
				// the area part is omitted while it is empty.
				if (jshape.MSVM) {
					String label = new StringBuffer("L:").append(dist).toString();
					if (area.length()>0) label = new StringBuffer(String.valueOf(label)).append(" , A:").append(area).toString();
					jshape.HidePopupLabel();
					jshape.ShowPopupLabel(3,3,label);
				}
				jshape.PostMenuCommand("UT_MEASURE");
			}
		}

		// Layer calibration works in three steps: the first click sets an anchor, mouse moves drag
		// a rubber line from it, and the second click passes the map offset from anchor to click,
		// with false, to CalibrateTheme for the active layer's theme.
		if (Cmd.equals(userCalibrateLayerName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userCalibrateLayerId;
				calibState = 1;
				calibMapPoint = null;
				calibScrPoint = null;
				lastScr = null;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				calibState = 0;
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
			}
		}
		if (calibState==1) {
			// The rubber line appears only after the anchor is set; the old line at lastScr is
			// XOR-erased before the new one is drawn.
			if (calibMapPoint!=null && Cmd.equals("mousemove")) {
				jshape.GetMouseMapDp();
				DPoint dp1 = jshape.GetMouseScrDp();
				Graphics g = jshape.GetScrGraphics();
				g.setXORMode(jshape.TransparentColor);
				if (lastScr!=null) {
					g.setColor(Color.darkGray);
					g.drawLine(calibScrPoint.x,calibScrPoint.y,lastScr.x,lastScr.y);
				}
				lastScr = dp1;
				g.setColor(Color.darkGray);
				g.drawLine(calibScrPoint.x,calibScrPoint.y,dp1.x,dp1.y);
				g.dispose();
			}
			if (Cmd.equals("mousedown")) {
				DPoint dp0 = jshape.GetMouseMapDp();
				DPoint dp1 = jshape.GetMouseScrDp();
				// First click: stores the anchor and marks it with a yellow XOR cross.
				if (calibMapPoint==null) {
					calibMapPoint = dp0;
					calibScrPoint = dp1;
					Graphics g = jshape.GetScrGraphics();
					g.setXORMode(jshape.TransparentColor);
					g.setColor(Color.yellow);
					g.drawLine(dp1.x - 3, dp1.y, dp1.x + 3, dp1.y);
					g.drawLine(dp1.x, dp1.y - 3, dp1.x, dp1.y + 3);
					g.dispose();
				}
				else {
					// Second click: the offset is the clicked point minus the anchor in map units,
					// so an anchor at (10,5) and a click at (12,4) give (2,-1). The anchor is then
					// cleared, so the next click starts a new drag while the tool stays on.
					jshape.CalibrateTheme(false,jshape.ThemeGet(jshape.GetActiveLayer()),dp0.dx - calibMapPoint.dx,dp0.dy-calibMapPoint.dy);
					calibMapPoint = null;
					calibScrPoint = null;
					lastScr = null;
					jshape.UpdateMap();
				}
			}
		}

		// Same flow as layer calibration, sharing its anchor fields, but CalibrateTheme gets true.
		if (Cmd.equals(userCalibrateSelectName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userCalibrateSelectId;
				calibSelectState = 1;
				calibMapPoint = null;
				calibScrPoint = null;
				lastScr = null;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				calibSelectState = 0;
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
			}
		}
		if (calibSelectState==1) {
			if (calibMapPoint!=null && Cmd.equals("mousemove")) {
				jshape.GetMouseMapDp();
				DPoint dp1 = jshape.GetMouseScrDp();
				Graphics g = jshape.GetScrGraphics();
				g.setXORMode(jshape.TransparentColor);
				if (lastScr!=null) {
					g.setColor(Color.darkGray);
					g.drawLine(calibScrPoint.x,calibScrPoint.y,lastScr.x,lastScr.y);
				}
				lastScr = dp1;
				g.setColor(Color.darkGray);
				g.drawLine(calibScrPoint.x,calibScrPoint.y,dp1.x,dp1.y);
				g.dispose();
			}
			if (Cmd.equals("mousedown")) {
				DPoint dp0 = jshape.GetMouseMapDp();
				DPoint dp1 = jshape.GetMouseScrDp();
				if (calibMapPoint==null) {
					calibMapPoint = dp0;
					calibScrPoint = dp1;
					Graphics g = jshape.GetScrGraphics();
					g.setXORMode(jshape.TransparentColor);
					g.setColor(Color.yellow);
					g.drawLine(dp1.x - 3, dp1.y, dp1.x + 3, dp1.y);
					g.drawLine(dp1.x, dp1.y - 3, dp1.x, dp1.y + 3);
					g.dispose();
				}
				else {
					jshape.CalibrateTheme(true,jshape.ThemeGet(jshape.GetActiveLayer()),dp0.dx - calibMapPoint.dx,dp0.dy-calibMapPoint.dy);
					calibMapPoint = null;
					calibScrPoint = null;
					lastScr = null;
					jshape.UpdateMap();
				}
			}
		}

		if (Cmd.equals(userLineName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userLineId;
				lineState = 1;
				firstScr = null;
				firstMap = null;
				lastScr = null;
				lastMap = null;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				lineState = 0;
				if(jshape.MSVM) jshape.HidePopupLabel();
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
			}
		}
		// This block must come before the lineState 1 block: the finishing click sets the state
		// back to 1 and returns, so the same click cannot also start a new line. Without MSVM, the
		// preview's start marker and distance text are drawn again in XOR to remove them before
		// the final drawing.
		if (lineState==2 && Cmd.equals("mousedown")) {
			Graphics g = jshape.GetScrGraphics();
			if(jshape.MSVM) jshape.HidePopupLabel();
			else {
				g.setXORMode(jshape.TransparentColor);
				g.setColor(Color.yellow);
				g.fillRect(firstScr.x-1,firstScr.y-1,3,3);
				g.setColor(Color.darkGray);
				g.fillRect(lastScr.x-1,lastScr.y-1,3,3);
				double curDx = lastMap.dx - firstMap.dx;
				double curDy = lastMap.dy - firstMap.dy;
				g.drawString(DoubleString((double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0,3),(firstScr.x+lastScr.x)/2+4,(firstScr.y+lastScr.y)/2+4);
			}
			// Paint mode draws the committed line permanently in GraphicsObjectColor;
			// AddLineGraphics then receives it in map coordinates.
			g.setPaintMode();
			g.setColor(jshape.GraphicsObjectColor);
			g.fillRect(firstScr.x-1,firstScr.y-1,3,3);
			g.fillRect(lastScr.x-1,lastScr.y-1,3,3);
			g.drawLine(firstScr.x,firstScr.y,lastScr.x,lastScr.y);
			double curDx = lastMap.dx - firstMap.dx;
			double curDy = lastMap.dy - firstMap.dy;
			g.drawString(DoubleString((double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0,3),(firstScr.x+lastScr.x)/2+4,(firstScr.y+lastScr.y)/2+4);
			g.dispose();
			jshape.AddLineGraphics(firstMap,lastMap);
			jshape.UpdateMap();
			lineState = 1;
			// Cleared so the next preview has nothing stale to erase.
			lastScr = null;
			return 0;
		}
		// First click: marks the start with a yellow XOR square, which the finishing click XORs
		// again.
		if (lineState==1 && Cmd.equals("mousedown")) {
			lineState = 2;
			firstMap = jshape.GetMouseMapDp();
			firstScr = jshape.GetMouseScrDp();
			Graphics g = jshape.GetScrGraphics();
			g.setXORMode(jshape.TransparentColor);
			g.setColor(Color.yellow);
			g.fillRect(firstScr.x-1,firstScr.y-1,3,3);
			g.dispose();
		}
		if (lineState==2 && Cmd.equals("mousemove")) {
			DPoint dp0 = jshape.GetMouseMapDp();
			DPoint dp1 = jshape.GetMouseScrDp();
			Graphics g = jshape.GetScrGraphics();
			// With MSVM, the old preview is cleared by copying the offscreen map image over the
			// screen, and the start marker is redrawn. Otherwise, the old line and distance text
			// at lastScr are XOR-erased.
			if(jshape.MSVM) {
				g.drawImage(jshape.map_canvas.offscreen,0,0,null);
				g.setXORMode(jshape.TransparentColor);
				g.setColor(Color.yellow);
				g.fillRect(firstScr.x-1,firstScr.y-1,3,3);
			}
			g.setXORMode(jshape.TransparentColor);
			if(!jshape.MSVM && lastScr!=null) {
				g.setColor(Color.darkGray);
				g.drawLine(firstScr.x,firstScr.y,lastScr.x,lastScr.y);
				double curDx = lastMap.dx - firstMap.dx;
				double curDy = lastMap.dy - firstMap.dy;
				g.drawString(DoubleString((double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0,3),(firstScr.x+lastScr.x)/2+4,(firstScr.y+lastScr.y)/2+4);
			}
			lastScr = dp1;
			lastMap = dp0;
			g.setColor(Color.darkGray);
			g.drawLine(firstScr.x,firstScr.y,dp1.x,dp1.y);
			double curDx = lastMap.dx - firstMap.dx;
			double curDy = lastMap.dy - firstMap.dy;
			String S = DoubleString((double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0,3);
			jshape.JShapeKeyString.put("UT_DIST",S);
			// The label sits at the segment midpoint: in a popup 18 pixels above it with MSVM, or
			// as text otherwise.
			int mx = (firstScr.x+lastScr.x)/2;
			int my = (firstScr.y+lastScr.y)/2;
			if(jshape.MSVM) jshape.ShowPopupLabel(mx+4,my-18,S);
			else g.drawString(S,mx+4,my+4);
			g.dispose();
			jshape.PostMenuCommand("UT_LINE");
		}

		if (Cmd.equals(userCircleName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userCircleId;
				circleState = 1;
				firstScr = null;
				firstMap = null;
				lastScr = null;
				lastMap = null;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				circleState = 0;
				if(jshape.MSVM) jshape.HidePopupLabel();
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
			}
		}
		// Finishes in the same order as the line tool. The screen radius is the pixel distance
		// truncated to int, so a drag of 3 by 4 pixels gives an oval box starting 5 pixels up and
		// left of the centre, 10 pixels wide. QueryCircle receives the map radius rounded to three
		// decimals when circleSelect is set.
		if (circleState==2 && Cmd.equals("mousedown")) {
			Graphics g = jshape.GetScrGraphics();
			double rad = 0;
			if(jshape.MSVM) jshape.HidePopupLabel();
			else {
				g.setXORMode(jshape.TransparentColor);
				g.setColor(Color.yellow);
				g.drawLine(firstScr.x - 3, firstScr.y, firstScr.x + 3, firstScr.y);
				g.drawLine(firstScr.x, firstScr.y - 3, firstScr.x, firstScr.y + 3);
				g.setColor(Color.darkGray);
				g.drawLine(firstScr.x,firstScr.y,lastScr.x,lastScr.y);
				int mx = lastScr.x - firstScr.x;
				int my = lastScr.y - firstScr.y;
				int len1 = (int)(Math.sqrt(mx*mx+my*my));
				g.drawOval(firstScr.x-len1,firstScr.y-len1,len1*2,len1*2);
				double curDx = lastMap.dx - firstMap.dx;
				double curDy = lastMap.dy - firstMap.dy;
				g.drawString(DoubleString((double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0,3),(firstScr.x+lastScr.x)/2+4,(firstScr.y+lastScr.y)/2+4);
			}
			g.setPaintMode();
			g.setColor(jshape.GraphicsObjectColor);
			g.drawLine(firstScr.x - 3, firstScr.y, firstScr.x + 3, firstScr.y);
			g.drawLine(firstScr.x, firstScr.y - 3, firstScr.x, firstScr.y + 3);
			g.drawLine(firstScr.x,firstScr.y,lastScr.x,lastScr.y);
			int mx = lastScr.x - firstScr.x;
			int my = lastScr.y - firstScr.y;
			int len1 = (int)(Math.sqrt(mx*mx+my*my));
			g.drawOval(firstScr.x-len1,firstScr.y-len1,len1*2,len1*2);
			double curDx = lastMap.dx - firstMap.dx;
			double curDy = lastMap.dy - firstMap.dy;
			rad = (double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0;
			g.drawString(DoubleString(rad,3),(firstScr.x+lastScr.x)/2+4,(firstScr.y+lastScr.y)/2+4);
			g.dispose();
			jshape.AddCircleGraphics(firstMap,lastMap);
			if(circleSelect) jshape.QueryCircle(firstMap,rad);
			jshape.UpdateMap();
			circleState = 1;
			lastScr = null;
			return 0;
		}
		// First click: marks the centre with a yellow XOR cross.
		if (circleState==1 && Cmd.equals("mousedown")) {
			circleState = 2;
			firstMap = jshape.GetMouseMapDp();
			firstScr = jshape.GetMouseScrDp();
			Graphics g = jshape.GetScrGraphics();
			g.setXORMode(jshape.TransparentColor);
			g.setColor(Color.yellow);
			g.drawLine(firstScr.x - 3, firstScr.y, firstScr.x + 3, firstScr.y);
			g.drawLine(firstScr.x, firstScr.y - 3, firstScr.x, firstScr.y + 3);
			g.dispose();
		}
		// Previews like the line tool, with the circle outline added.
		if (circleState==2 && Cmd.equals("mousemove")) {
			DPoint dp0 = jshape.GetMouseMapDp();
			DPoint dp1 = jshape.GetMouseScrDp();
			Graphics g = jshape.GetScrGraphics();
			if(jshape.MSVM) {
				g.drawImage(jshape.map_canvas.offscreen,0,0,null);
				g.setXORMode(jshape.TransparentColor);
				g.setColor(Color.yellow);
				g.drawLine(firstScr.x - 3, firstScr.y, firstScr.x + 3, firstScr.y);
				g.drawLine(firstScr.x, firstScr.y - 3, firstScr.x, firstScr.y + 3);
			}
			g.setXORMode(jshape.TransparentColor);
			if(!jshape.MSVM && lastScr!=null){
				g.setColor(Color.darkGray);
				g.drawLine(firstScr.x,firstScr.y,lastScr.x,lastScr.y);
				double curDx = lastMap.dx - firstMap.dx;
				double curDy = lastMap.dy - firstMap.dy;
				g.drawString(DoubleString((double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0,3),(firstScr.x+lastScr.x)/2+4,(firstScr.y+lastScr.y)/2+4);
				int mx = lastScr.x - firstScr.x;
				int my = lastScr.y - firstScr.y;
				int len1 = (int)(Math.sqrt(mx*mx+my*my));
				g.drawOval(firstScr.x-len1,firstScr.y-len1,len1*2,len1*2);
			}
			lastScr = dp1;
			lastMap = dp0;
			g.setColor(Color.darkGray);
			g.drawLine(firstScr.x,firstScr.y,dp1.x,dp1.y);
			int mx = lastScr.x - firstScr.x;
			int my = lastScr.y - firstScr.y;
			int len1 = (int)(Math.sqrt(mx*mx+my*my));
			g.drawOval(firstScr.x-len1,firstScr.y-len1,len1*2,len1*2);
			double curDx = lastMap.dx - firstMap.dx;
			double curDy = lastMap.dy - firstMap.dy;
			double rad = (double)(Math.round(Math.sqrt(curDx*curDx+curDy*curDy)*1000.0))/1000.0;
			String rs = DoubleString(rad,3);
			jshape.JShapeKeyString.put("UT_DIST",rs);
			// UT_AREA is pi times the rounded radius squared, so a radius of 2.000 gives "12.566".
			double area = Math.PI*rad*rad;
			String as = DoubleString(area,3);
			jshape.JShapeKeyString.put("UT_AREA",as);
			int mx1 = (firstScr.x+lastScr.x)/2;
			int my1 = (firstScr.y+lastScr.y)/2;
			// Only the radius is shown; the area is stored but not displayed.
			if(jshape.MSVM) jshape.ShowPopupLabel(mx1+4,my1-18,rs);
			else g.drawString(rs,mx1+4,my1+4);
			g.dispose();
			jshape.PostMenuCommand("UT_CIRCLE");
		}

		if (Cmd.equals(userPointName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userPointId;
				pointState = 1;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				pointState = 0;
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
			}
		}
		// Each click draws a cross in paint mode and stores a point. The text returned by
		// AnswerBox is drawn beside the cross and set as the label of the vector's last element,
		// which is taken to be the point AddPointGraphics just stored. For that reason the two
		// calls must stay in this order.
		if (pointState==1 && Cmd.equals("mousedown")) {
			DPoint dp0 = jshape.GetMouseMapDp();
			DPoint dp1 = jshape.GetMouseScrDp();
			Graphics g = jshape.GetScrGraphics();
			g.setColor(jshape.GraphicsObjectColor);
			g.drawLine(dp1.x - 3, dp1.y, dp1.x + 3, dp1.y);
			g.drawLine(dp1.x, dp1.y - 3, dp1.x, dp1.y + 3);
			jshape.AddPointGraphics(dp0,"");
			String pi = jshape.AnswerBox("Point Info","");
			g.drawString(pi,dp1.x+8,dp1.y+5);
			g.dispose();
			((GraphicsObject)jshape.GraphicsObjectVector.lastElement()).label = pi;
			jshape.UpdateMap();
		}

		if (Cmd.equals(userMapXyName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userMapXyId;
				mapXyState = 1;
				lastScr = null;
				lastMap = null;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				mapXyState = 0;
				if(jshape.MSVM) jshape.HidePopupLabel();
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
				jshape.UpdateMap();
			}
		}
		// Shows the map coordinates of the cursor, as a popup with MSVM, or otherwise as XOR text
		// that is erased at lastScr and redrawn at the new position. The values are stored as
		// UT_MAPX and UT_MAPY, for example "12.500" and "-3.000".
		if (mapXyState==1 && Cmd.equals("mousemove")) {
			DPoint dp0 = jshape.GetMouseMapDp();
			DPoint dp1 = jshape.GetMouseScrDp();
			String S1 = "";
			String S0 = "";
			if(jshape.MSVM) {
				S0 = DoubleString(dp0.dx,3);
				S1 = DoubleString(dp0.dy,3);
				jshape.ShowPopupLabel(dp1.x+4,dp1.y-18,new StringBuffer(String.valueOf(S0)).append(" , ").append(S1).toString());
			}
			else {
				Graphics g = jshape.GetScrGraphics();
				g.setXORMode(jshape.TransparentColor);
				g.setColor(Color.darkGray);
				if (lastScr!=null) {
					S0 = DoubleString(lastMap.dx,3);
					S1 = DoubleString(lastMap.dy,3);
					g.drawString(new StringBuffer(String.valueOf(S0)).append(" , ").append(S1).toString(),lastScr.x+4,lastScr.y+4);
				}
				lastScr = dp1;
				lastMap = dp0;
				S0 = DoubleString(lastMap.dx,3);
				S1 = DoubleString(lastMap.dy,3);
				g.drawString(new StringBuffer(String.valueOf(S0)).append(" , ").append(S1).toString(),lastScr.x+4,lastScr.y+4);
				g.dispose();
			}
			jshape.JShapeKeyString.put("UT_MAPX",S0);
			jshape.JShapeKeyString.put("UT_MAPY",S1);
			jshape.PostMenuCommand("UT_MAPXY");
		}

		if (Cmd.equals(userDeleteName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userDeleteId;
				deleteState = 1;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				deleteState = 0;
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
			}
		}
		// Deletes graphics near a click. The box reaches 4 pixels each way from the click and is
		// converted to map coordinates so it can be compared with the stored objects.
		if (deleteState==1 && Cmd.equals("mousedown")) {
			int j;
			DPoint dp = jshape.GetMouseScrDp();
			DPoint sScrDp = new DPoint(dp.x-4,dp.y+4);
			DPoint sScrDp1 = new DPoint(dp.x+4,dp.y-4);
			DPoint sDp = jshape.ScrToMapDp(sScrDp);
			DPoint sDp1 = jshape.ScrToMapDp(sScrDp1);
			DRectangle sDRect = new DRectangle(sDp,sDp1);
			int i = jshape.GraphicsObjectVector.size();
			if (i > 0) {
				// Walks backward so each removal only shifts elements that have already been
				// visited.
				for (j = i-1; j >= 0; j--) {
					GraphicsObject go = (GraphicsObject)jshape.GraphicsObjectVector.elementAt(j);
					// An object is removed if either of its two stored points lies in the box. If
					// the next test matches an object already removed here, removeElement finds
					// nothing and the vector is unchanged.
					if(sDRect.inside(go.dp1) || sDRect.inside(go.dp2)) 	jshape.GraphicsObjectVector.removeElement(go);
					// type 3: rectangle, also test its other two corners
					if (go.type==3 && (sDRect.inside(new DPoint(go.dp1.dx,go.dp2.dy)) || sDRect.inside(new DPoint(go.dp2.dx,go.dp1.dy)))) jshape.GraphicsObjectVector.removeElement(go);
				}
				// The map is redrawn only when something was removed.
				if (i!=jshape.GraphicsObjectVector.size()) jshape.UpdateMap();
			}
		}

		if (Cmd.equals(userMouseClickName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userMouseClickId;
				// The current click script must be saved before it is replaced, so that switching
				// off can restore it.
				savedClickScript = jshape.MouseClickScript;
				jshape.MouseClickScript = mouseClickScript;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				jshape.MouseClickScript = savedClickScript;
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
				jshape.UpdateMap();
			}
		}

		if (Cmd.equals(userMouseMoveName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userMouseMoveId;
				// Same save-and-restore order for the mouse-move script.
				savedMoveScript = jshape.MouseMoveScript;
				jshape.MouseMoveScript = mouseMoveScript;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				jshape.MouseMoveScript = savedMoveScript;
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
				jshape.UpdateMap();
			}
		}

		if (Cmd.equals(userRectName)) {
			if (M.equals("1")) {
				jshape.UserButtonLock = userRectId;
				rectState = 1;
				firstScr = null;
				firstMap = null;
				lastScr = null;
				lastMap = null;
				jshape.BoldButton(jshape.GetUserButton());
			}
			else {
				jshape.UserButtonLock = 0;
				rectState = 0;
				if(jshape.MSVM) jshape.HidePopupLabel();
				jshape.PlainButton(jshape.GetUserButton());
				jshape.SetCursor(0);
			}
		}
		// Finishes in the same order as the line tool. The area is the absolute product of the
		// map-coordinate differences, rounded to three decimals, so corners (1,1) and (4,3) give
		// "6.000". The label is centred on the midpoint by subtracting half its pixel width.
		if (rectState==2 && Cmd.equals("mousedown")) {
			Graphics g = jshape.GetScrGraphics();
			String area = "";
			if(jshape.MSVM) jshape.HidePopupLabel();
			else {
				g.setXORMode(jshape.TransparentColor);
				g.setColor(Color.yellow);
				g.fillRect(firstScr.x-1,firstScr.y-1,3,3);
				g.setColor(Color.darkGray);
				g.fillRect(lastScr.x-1,lastScr.y-1,3,3);
				area = DoubleString((double)(Math.round(Math.abs((lastMap.dx - firstMap.dx)*(lastMap.dy - firstMap.dy))*1000.0))/1000.0,3);
				int mx = (firstScr.x+lastScr.x)/2;
				int my = (firstScr.y+lastScr.y)/2;
				g.drawString(area,mx+4-g.getFontMetrics().stringWidth(area)/2,my+4);
			}
			g.setPaintMode();
			g.setColor(jshape.GraphicsObjectColor);
			g.fillRect(firstScr.x-1,firstScr.y-1,3,3);
			g.fillRect(lastScr.x-1,lastScr.y-1,3,3);
			MapCanvas.draw_rect(g,firstScr.x,firstScr.y,lastScr.x,lastScr.y);
			area = DoubleString((double)(Math.round(Math.abs((lastMap.dx - firstMap.dx)*(lastMap.dy - firstMap.dy))*1000.0))/1000.0,3);
			int mx = (firstScr.x+lastScr.x)/2;
			int my = (firstScr.y+lastScr.y)/2;
			g.drawString(area,mx+4-g.getFontMetrics().stringWidth(area)/2,my+4);
			g.dispose();
			jshape.AddRectGraphics(firstMap,lastMap);
			jshape.UpdateMap();
			rectState = 1;
			lastScr = null;
			return 0;
		}
		if (rectState==1 && Cmd.equals("mousedown")) {
			rectState = 2;
			firstMap = jshape.GetMouseMapDp();
			firstScr = jshape.GetMouseScrDp();
			Graphics g = jshape.GetScrGraphics();
			g.setXORMode(jshape.TransparentColor);
			g.setColor(Color.yellow);
			g.fillRect(firstScr.x-1,firstScr.y-1,3,3);
			g.dispose();
		}
		// Previews like the line tool, with a rectangle outline; only the area is stored and
		// shown.
		if (rectState==2 && Cmd.equals("mousemove")) {
			DPoint dp0 = jshape.GetMouseMapDp();
			DPoint dp1 = jshape.GetMouseScrDp();
			Graphics g = jshape.GetScrGraphics();
			if(jshape.MSVM) {
				g.drawImage(jshape.map_canvas.offscreen,0,0,null);
				g.setXORMode(jshape.TransparentColor);
				g.setColor(Color.yellow);
				g.fillRect(firstScr.x-1,firstScr.y-1,3,3);
			}
			g.setXORMode(jshape.TransparentColor);
			if(!jshape.MSVM && lastScr!=null) {
				g.setColor(Color.darkGray);
				MapCanvas.draw_rect(g,firstScr.x,firstScr.y,lastScr.x,lastScr.y);
				String area = DoubleString((double)(Math.round(Math.abs((lastMap.dx - firstMap.dx)*(lastMap.dy - firstMap.dy))*1000.0))/1000.0,3);
				int mx = (firstScr.x+lastScr.x)/2;
				int my = (firstScr.y+lastScr.y)/2;
				g.drawString(area,mx+4-g.getFontMetrics().stringWidth(area)/2,my+4);
			}
			lastScr = dp1;
			lastMap = dp0;
			g.setColor(Color.darkGray);
			MapCanvas.draw_rect(g,firstScr.x,firstScr.y,dp1.x,dp1.y);
			String area = DoubleString((double)(Math.round(Math.abs((lastMap.dx-firstMap.dx)*(lastMap.dy- firstMap.dy))*1000.0))/1000.0,3);
			jshape.JShapeKeyString.put("UT_AREA",area);
			int mx = (firstScr.x+lastScr.x)/2;
			int my = (firstScr.y+lastScr.y)/2;
			if(jshape.MSVM) jshape.ShowPopupLabel(mx+4,my-18,area);
			else g.drawString(area,mx+4-g.getFontMetrics().stringWidth(area)/2,my+4);
			g.dispose();
			jshape.PostMenuCommand("UT_RECT");
		}

		return 0;
	}
}
