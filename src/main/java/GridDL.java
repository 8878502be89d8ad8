/*
 * Loads a grid-partitioned shape theme over URLs into the shared jshape.DLTheme. The "init"
 * command of dispatch reads a header describing the grid size, extent and which cells hold data,
 * and it must run first, since every other method reads the theme it creates. A plain "load" finds
 * the cells overlapping the current load extent and has proc_grid read each occupied cell's shape
 * file, and optionally its attribute file, into the theme's feature_vector and the parallel
 * info_vector. A "load" with a statement goes to proc_aload, which scans a value list, picks
 * matching values and has proc_load_attribute read bucket files filtered on one attribute field.
 */
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

class GridDL extends Link
{
	/**
	 * Shared by all instances, so the status banner appears only on the first init.
	 */
	static boolean firstcall = true;
	/**
	 * Record numbers already met during one plain load; it is shared across the proc_grid calls
	 * for all cells and emptied at the start of each load.
	 */
	static Vector record_numbers = new Vector(256);

	/**
	 * Returns 0 on success or for an unknown command, and -1 on any failure; after "init"
	 * succeeds, control falls through to the "load" test, which does not match, and 0 is returned.
	 */
	public int dispatch(String cmd, String para) {
		if (cmd.equals("init")) {
			if (firstcall) {
				firstcall = false;
				jshape.ShowStatus("JShape Grid Shapefile Extension 2.0, (c) JShape Software\n");
			}
			try {
				int key_code = 0;
				URL fileURL = new URL(para);
				NetInputStream fis = new NetInputStream(fileURL.openStream());
				// For a header ending in ".egd", the first int XORed with a fixed constant gives
				// how many leading characters of the URL feed jshape.GetKeyCode, and the second
				// int XORed with that key must equal a fixed value or init fails; other headers
				// keep key 0, which later selects unkeyed cell files.
				if (para.toLowerCase().endsWith(".egd")) {
					int klength = fis.readLInt() ^ 0x525;
					if (para.length() < klength) {
						fis.close();
						return -1;
					}
					key_code = jshape.GetKeyCode(para.substring(0, klength));
					if ((fis.readLInt() ^ key_code) != 1317) {
						fis.close();
						return -1;
					}
				}
				int type = fis.readBInt();
				int mindex = fis.readBInt();
				int nindex = fis.readBInt();
				int infoflag = fis.readBInt();
				DRectangle fbox = fis.readDRectangle();
				jshape.DLTheme = new Theme(type, fbox);
				jshape.DLTheme.dlflag = 1;
				// Drops the last four characters, the extension in a name such as "roads.egd",
				// leaving the base that the cell, list and bucket file names are built on.
				jshape.DLTheme.gridbase = para.substring(0, para.length() - 4);
				jshape.DLTheme.mindex = mindex;
				jshape.DLTheme.nindex = nindex;
				jshape.DLTheme.infoflag = infoflag;
				// Column width in theme units; for example a box 1000 wide with scale 10 and
				// mindex 4 gives an mgap of 25, and ngap is found the same way for rows.
				jshape.DLTheme.mgap = fbox.dwidth / jshape.scale / mindex;
				jshape.DLTheme.ngap = fbox.dheight / jshape.scale / nindex;
				jshape.DLTheme.KeyCode = key_code;
				// One flag per cell with m as the outer loop, so the flag for cell (m, n) sits at
				// index m * nindex + n, the index the load loop reads.
				for (int m = 0; m < mindex; m++) {
					for (int n = 0; n < nindex; n++) {
						jshape.DLTheme.grid_vector.addElement(new Boolean(fis.readBoolean()));
					}
				}
				fis.close();
				fis = null;
			} catch (Exception e) {
				return -1;
			}
		}
		
		if (cmd.equals("load")) {
			// A non-empty parameter is an attribute statement and skips the extent search
			// entirely.
			if (para != null && para.length() > 0) return proc_aload(para);
			Theme current_theme = jshape.DLTheme;
			DRectangle fbox = current_theme.theme_box.toReal();
			DRectangle gbox = jshape.GetLoadExtent();
			// Clearing first makes each load replace the previous contents instead of appending to
			// them.
			current_theme.feature_vector.removeAllElements();
			current_theme.info_vector.removeAllElements();
			record_numbers.removeAllElements();
			// A load extent that misses the theme box leaves the theme empty and still returns 0.
			if (gbox.min.dx > fbox.max.dx || gbox.max.dx < fbox.min.dx || gbox.min.dy > fbox.max.dy || gbox.max.dy < fbox.min.dy) return 0;
			int start_m = 0, end_m = 0;
			int start_n = 0, end_n = 0;
			// Walks column boundaries upward and takes the first column whose right edge lies past
			// the extent's left edge; with the box from 0 to 100, mgap 25 and gbox.min.dx 30, the
			// edge 25 fails and 50 passes at i = 1, so start_m is 1. If no edge passes, start_m
			// stays 0.
			double x = fbox.min.dx + current_theme.mgap;
			for (int i = 0; i < current_theme.mindex; i++) {
				if (x > gbox.min.dx) {
					start_m = i;
					break;
				}
				if (i == current_theme.mindex - 1) {
					x = fbox.max.dx;
				} else {
					x += current_theme.mgap;
				}
			}
			// Walks boundaries downward from the right; with gbox.max.dx 60, the edge 75 fails and
			// 50 passes at i = 1, so end_m is 4 - 1 - 1 = 2, and columns 1 and 2 cover 25 to 75.
			x = fbox.max.dx - current_theme.mgap;
			for (int i = 0; i < current_theme.mindex; i++) {
				if (x < gbox.max.dx) {
					end_m = current_theme.mindex - 1 - i;
					break;
				}
				if (i == current_theme.mindex - 1) {
					x = fbox.min.dx;
				} else {
					x -= current_theme.mgap;
				}
			}
			// The same two searches on the y axis with ngap and nindex give the row range.
			x = fbox.min.dy + current_theme.ngap;
			for (int i = 0; i < current_theme.nindex; i++) {
				if (x > gbox.min.dy) {
					start_n = i;
					break;
				}
				if (i == current_theme.nindex - 1) {
					x = fbox.max.dy;
				} else {
					x += current_theme.ngap;
				}
			}
			x = fbox.max.dy - current_theme.ngap;
			for (int i = 0; i < current_theme.nindex; i++) {
				if (x < gbox.max.dy) {
					end_n = current_theme.nindex - 1 - i;
					break;
				}
				if (i == current_theme.nindex - 1) {
					x = fbox.min.dy;
				} else {
					x -= current_theme.ngap;
				}
			}
			// Only cells flagged true are opened; the first one returning nonzero aborts with -1,
			// leaving features from earlier cells in the theme.
			for (int i = start_m; i <= end_m; i++) {
				for (int j = start_n; j <= end_n; j++) {
					if (((Boolean) current_theme.grid_vector.elementAt(i * current_theme.nindex + j)).booleanValue()) {
						if (proc_grid(i, j, current_theme) != 0) return -1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Zero-pads i and j to two digits, so i = 3, j = 12 and ".gsp" give the base plus ".0312.gsp";
	 * values of 100 or more give three digits with no separator.
	 */
	public static String get_filename(int i, int j, String postfix) {
		String path = jshape.DLTheme.gridbase + ".";
		if (i < 10) path += "0";
		path += i;
		if (j < 10) path += "0";
		path += j;
		path += postfix;
		return path;
	}

	public String get_gsp_filename(int i, int j) {
		return get_filename(i, j, ".gsp");
	}

	public String get_egp_filename(int i, int j) {
		return get_filename(i, j, ".egp");
		}

	public String get_aif_filename(int i, int j) {
		return get_filename(i, j, ".aif");
	}

	/**
	 * Positive numbers return 0 without being recorded; a negative number is negated and returns 0
	 * if already recorded, otherwise it is recorded and 1 is returned.
	 */
	public int check_dup_record_number(int k) {
		if (k > 0) return 0;
		k *= -1;
		for (int i = 0; i < record_numbers.size(); i++) {
			if (k == ((Integer) record_numbers.elementAt(i)).intValue()) return 0;
		}
		record_numbers.addElement(new Integer(k));
		return 1;
	}

	/**
	 * Appends one cell's records to the theme; a cell or attribute file that can't be opened
	 * returns 0, so that cell is passed over, while a key mismatch or a failed attribute or skip
	 * read returns -1.
	 */
	public int proc_grid(int x, int y, Theme current_theme) {
		NetInputStream gsp, aif;
		
		try {
			String gsp_pathname;
			if (current_theme.KeyCode != 0) {
				gsp_pathname = get_egp_filename(x, y);
			} else {
				gsp_pathname = get_gsp_filename(x, y);
			}
			URL fileURL = new URL(gsp_pathname);
			gsp = new NetInputStream(fileURL.openStream());
		} catch (Exception e) {
			return 0;
		}
		int infoflag = current_theme.infoflag;
		aif = null;
		if (infoflag != 0) {
			try {
				String aif_pathname = get_aif_filename(x, y);
				URL fileURL = new URL(aif_pathname);
				aif = new NetInputStream(fileURL.openStream());
			} catch (Exception e) {
				gsp.close();
				return 0;
			}
		}
		
		// Keyed cell files carry the same two-int header as the keyed grid header; only the second
		// int is checked against the theme's key.
		if (current_theme.KeyCode != 0) {
			gsp.readLInt();
			if ((gsp.readLInt() ^ current_theme.KeyCode) != 1317) {
				gsp.close();
				if (aif != null) aif.close();
				return -1;
			}
		}
		
		// Scale, both bases and the flag are all set on the stream before the first readDPoint;
		// XOR with a KeyCode of 0 leaves the bases unchanged.
		double scale = gsp.readLDouble();
		gsp.set_csp_scale(scale);
		int	ixbase = gsp.readLInt() ^ current_theme.KeyCode;
		int	iybase = gsp.readLInt() ^ current_theme.KeyCode;
		gsp.set_csp_ixbase(ixbase);
		gsp.set_csp_iybase(iybase);
		gsp.set_csp_flag(true);
		// Type 1 builds point features, 3 arc features and 5 polygon features; any other type
		// reads no records and returns 0.
		int shape_type = gsp.readLInt();
		String info_rcd;
		switch (shape_type) {
			case 1:
				for (;;) {
					// The loop ends when the stream reports end of file right after the
					// record-number read.
					int raw_record_number = gsp.read4BInt();
					if (gsp.eof()) break;
					DPoint pt = gsp.readDPoint();
					Feature feature = new PTFeature(pt);
					feature.raw_record_number = raw_record_number;
					current_theme.feature_vector.addElement(feature);
					// One attribute line per stored feature keeps info_vector index-aligned with
					// feature_vector.
					if (infoflag != 0) {
						try {
							info_rcd = aif.readBRLine();
						} catch (Exception e) {
							aif.close();
							gsp.close();
							return -1;
						}
						current_theme.info_vector.addElement(info_rcd);
					}
				}
				break;
			case 3:
				for (;;) {
					int	raw_record_number = gsp.read4BInt();
					if (gsp.eof()) break;
					int	scsp_length = gsp.read4BInt();
					// The attribute line is read before the duplicate test, even for records that
					// are then skipped, so the attribute stream stays in step with the shape
					// records.
					info_rcd = null;
					if (infoflag != 0) {
						try {
							info_rcd = aif.readBRLine();
						} catch (Exception e) {
							aif.close();
							gsp.close();
							return -1;
						}
					}
					
					// A nonzero result skips scsp_length bytes instead of parsing geometry; for
					// example, record number -7 met first is recorded and skipped, and met again
					// returns 0, so its geometry is stored with record number 7.
					if (check_dup_record_number(raw_record_number) != 0) {
						try {
							for (int i = 0; i < scsp_length; i++) {
								gsp.readByte();
							}
						} catch (Exception e) {
							gsp.close();
							if (aif != null) aif.close();
							return -1;
						}
					} else {
						DRectangle box = gsp.readDRectangle();
						ArcFeature feature = new ArcFeature(box);
						int num_parts = gsp.readLInt();
						int num_points = gsp.readLInt();
						// Part offsets come before the points, and all num_points points follow
						// them.
						for (int i = 0; i < num_parts; i++) {
							int part = gsp.readLInt();
							feature.part_vector.addElement(new Integer(part));
						}
						for (int i = 0; i < num_points; i++) {
							DPoint pt = gsp.readDPoint();
							feature.point_vector.addElement(pt);
						}
						feature.raw_record_number = Math.abs(raw_record_number);
						current_theme.feature_vector.addElement(feature);
						if (infoflag != 0) current_theme.info_vector.addElement(info_rcd);
					}
				}
				break;
			// Same record layout and skipping as the arc case, building PGFeature instead.
			case 5:
				for (;;) {
					int	raw_record_number = gsp.read4BInt();
					if (gsp.eof()) break;
					int	scsp_length = gsp.read4BInt();
					info_rcd = null;
					if (infoflag != 0) {
						try {
							info_rcd = aif.readBRLine();
						} catch (Exception e) {
							aif.close();
							gsp.close();
							return -1;
						}
					}
					if (check_dup_record_number(raw_record_number) != 0) {
						try {
							for (int i = 0; i < scsp_length; i++) {
								gsp.readByte();
							}
						} catch (Exception e) {
							gsp.close();
							if (aif != null) aif.close();
							return -1;
						}
					} else {
						DRectangle box = gsp.readDRectangle();
						PGFeature feature = new PGFeature(box);
						int num_parts = gsp.readLInt();
						int num_points = gsp.readLInt();
						for (int i = 0; i < num_parts; i++) {
							int part = gsp.readLInt();
							feature.part_vector.addElement(new Integer(part));
						}
						for (int i = 0; i < num_points; i++) {
							DPoint pt = gsp.readDPoint();
							feature.point_vector.addElement(pt);
						}
						feature.raw_record_number = Math.abs(raw_record_number);
						current_theme.feature_vector.addElement(feature);
						if (infoflag != 0) current_theme.info_vector.addElement(info_rcd);
					}
				}
				break;
			default:
				break;
		}
		if (aif != null) aif.close();
		if (gsp != null) gsp.close();
		return 0;
	}

	/**
	 * For each table entry found in the upper-cased string at a position p above 0, adds
	 * length*i*p + length² + i² + p² and returns the sum modulo 32; entries absent or found only
	 * at position 0 add nothing.
	 */
	public int AGridCode1(String rcd) {
		if (rcd == null || rcd.length() == 0) return 0;
		int[] idx = {64, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70, 71, 72, 73,
			74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90};
		rcd = rcd.toUpperCase();
		int	length = rcd.length();
		int p = 0;
		int value = 0;
		for (int i = 0; i < idx.length; i++) {
			p = rcd.indexOf(idx[i]);
			if (p <= 0) continue;
			value += (length * i * p + length * length + i * i + p * p);
		}
		return (value % 32);
	}

	/**
	 * Same sum over a reordered table using last occurrences; together with AGridCode1 it names
	 * the bucket file for a value in proc_load_attribute.
	 */
	public int AGridCode2(String rcd) {
		if (rcd == null || rcd.length() == 0) return 0;
		int[] idx = {64, 65, 71, 77, 83, 89, 52, 66, 72, 78, 84, 90, 53,
			67, 73, 79, 85, 48, 54, 68, 74, 80, 86, 49, 55, 69, 75, 81, 87, 50, 56, 70, 76, 82, 88, 51, 57};
		rcd = rcd.toUpperCase();
		int	length = rcd.length();
		int p = 0;
		int value = 0;
		for (int i = 0; i < idx.length; i++) {
			p = rcd.lastIndexOf(idx[i]);
			if (p <= 0) continue;
			value += (length * i * p + length * length + i * i + p * p);
		}
		return (value % 32);
	}

	public static String GetField(String section, int p) {
		if (section == null) return "";
		if (p <= 0) return "";
		String dst = section;
		if (section.startsWith("@")) dst = " " + dst;
		if (section.endsWith("@")) dst += " ";
		int idx;
		String s, e;
		// A space goes between every pair of adjacent separators, and at the ends, because
		// StringTokenizer skips empty tokens and field positions would otherwise shift.
		while ((idx = dst.indexOf("@@", 0)) != -1) {
			s = dst.substring(0, idx + 1);
			e = dst.substring(idx + 1);
			dst = s + " " + e;
		}
		StringTokenizer st = new StringTokenizer(dst, "@");
		int	attr_num = 0;
		while (st.hasMoreTokens()) {
			attr_num++;
			if (attr_num == p) return st.nextToken().trim();
			st.nextToken();
		}
		return "";
	}

	/**
	 * Loads the records whose field number command equals search_field from the bucket files
	 * chosen by the value's two codes; firstcall clears the theme first, otherwise results are
	 * appended.
	 */
	public int proc_load_attribute(String command, String search_field, boolean firstcall) {
		Theme current_theme = jshape.DLTheme;
		if (firstcall) {
			current_theme.feature_vector.removeAllElements();
			current_theme.info_vector.removeAllElements();
		}
		int p = 0, shape_type = 0;
		int num_parts, num_points, part;
		Feature feature;
		NetInputStream gsp, aif;
		String info_rcd;
		try {
			p = Integer.parseInt(command);
		} catch (Exception e) {
			return -1;
		}
		int id1 = AGridCode1(search_field);
		int id2 = AGridCode2(search_field);
		String gsp_pathname = jshape.DLTheme.gridbase + "." + command + "." + id1 +
			"." + id2 + ".agsp";
		try {
			URL fileURL = new URL(gsp_pathname);
			gsp = new NetInputStream(fileURL.openStream());
		} catch (Exception e) {
			return -1;
		}
		String aif_pathname = jshape.DLTheme.gridbase + "." + command + "." + id1 +
			"." + id2 + ".aaif";
		try {
			URL fileURL = new URL(aif_pathname);
			aif = new NetInputStream(fileURL.openStream());
		} catch (Exception e) {
			gsp.close();
			return -1;
		}
		if (gsp == null || aif == null) return -1;
		// Unlike proc_grid, the bases here are read without any key XOR.
		gsp.set_csp_scale(gsp.readLDouble());
		gsp.set_csp_ixbase(gsp.readLInt());
		gsp.set_csp_iybase(gsp.readLInt());
		gsp.set_csp_flag(true);
		shape_type = gsp.readLInt();
		switch (shape_type) {
			case 1:
				// Attribute lines and shape records are read in lockstep until the line "@EOF@" or
				// the shape stream's end; every record is parsed even when it doesn't match, so
				// the two streams stay aligned.
				for (;;) {
					int	match = 0;
					try {
						info_rcd = aif.readBRLine();
					} catch (Exception e) {
						aif.close();
						gsp.close();
						return -1;
					}
					if (info_rcd.equals("@EOF@")) break;
					// The selected field is upper-cased and compared with search_field exactly as
					// the caller passed it.
					if (info_rcd != null && GetField(info_rcd, p).toUpperCase().equals(search_field)) match = 1;
					int	raw_record_number = gsp.read4BInt();
					if (gsp.eof()) break;
					DPoint pt = gsp.readDPoint();
					feature = new PTFeature(pt);
					feature.raw_record_number = raw_record_number;
					if (match == 1) {
						current_theme.feature_vector.addElement(feature);
						current_theme.info_vector.addElement(info_rcd);
					}
				}
				break;
			case 3:
				for (;;) {
					int	match = 0;
					try {
						info_rcd = aif.readBRLine();
					} catch (Exception e) {
						aif.close();
						gsp.close();
						return -1;
					}
					if (info_rcd.equals("@EOF@")) break;
					if (info_rcd != null && GetField(info_rcd, p).toUpperCase().equals(search_field)) match = 1;
					int	raw_record_number = gsp.read4BInt();
					if (gsp.eof()) break;
					// The record length word is read and dropped, since the full geometry is
					// always parsed here.
					gsp.read4BInt();
					DRectangle box = gsp.readDRectangle();
					ArcFeature fe = new ArcFeature(box);
					num_parts = gsp.readLInt();
					num_points = gsp.readLInt();
					for (int i = 0; i < num_parts; i++) {
						part = gsp.readLInt();
						fe.part_vector.addElement(new Integer(part));
					}
					for (int i = 0; i < num_points; i++) {
						DPoint pt = gsp.readDPoint();
						fe.point_vector.addElement(pt);
					}
					fe.raw_record_number = Math.abs(raw_record_number);
					if (match == 1) {
						current_theme.feature_vector.addElement(fe);
						current_theme.info_vector.addElement(info_rcd);
					}
				}
				break;
			case 5:
				for (;;) {
					int	match = 0;
					try {
						info_rcd = aif.readBRLine();
					} catch (Exception e) {
						aif.close();
						gsp.close();
						return -1;
					}
					if (info_rcd.equals("@EOF@")) break;
					if (info_rcd != null && GetField(info_rcd, p).toUpperCase().equals(search_field)) match = 1;
					int	raw_record_number = gsp.read4BInt();
					if (gsp.eof()) break;
					gsp.read4BInt();
					DRectangle box = gsp.readDRectangle();
					PGFeature fe = new PGFeature(box);
					num_parts = gsp.readLInt();
					num_points = gsp.readLInt();
					for (int i = 0; i < num_parts; i++) {
						part = gsp.readLInt();
						fe.part_vector.addElement(new Integer(part));
					}
					for (int i = 0; i < num_points; i++) {
						DPoint pt = gsp.readDPoint();
						fe.point_vector.addElement(pt);
					}
					fe.raw_record_number = Math.abs(raw_record_number);
					if (match == 1) {
						current_theme.feature_vector.addElement(fe);
						current_theme.info_vector.addElement(info_rcd);
					}
				}
				break;
			default:
				break;
		}
		if (aif != null) aif.close();
		if (gsp != null) gsp.close();
		return 0;
	}

	/**
	 * Parses "command operator value", where command is the field number; for example "3 BETWEEN
	 * 10,20" gives command "3", bounds 10 and 20, and selects list values in that closed range.
	 */
	public int proc_aload(String search_statement) {
		Theme current_theme;
		StringTokenizer st = new StringTokenizer(search_statement, " ");
		String command = st.nextToken();
		String search_field;
		double search_data = 0;
		double test_data = 0, test_data2 = 0;
		if (!st.hasMoreTokens()) return -1;
		String operator_token = st.nextToken();
		String math_operator = operator_token.toUpperCase();
		if (math_operator.equals(">") || math_operator.equals(">=") || math_operator.equals("<") ||
			math_operator.equals("<=") || math_operator.equals("=") || math_operator.equals("!=") ||
			math_operator.equals("!") || math_operator.equals("IN") || math_operator.equals("!IN") ||
			math_operator.equals("LIKE") || math_operator.equals("BETWEEN") || math_operator.equals("!LIKE") ||
			math_operator.equals("!BETWEEN")) {
			if (!st.hasMoreTokens()) return -1;
			// The value is taken as the rest of the statement from where its first token appears
			// after the operator, so comma lists and BETWEEN pairs may contain spaces.
			int value_from = search_statement.indexOf(operator_token, command.length()) + operator_token.length();
			search_field = search_statement.substring(search_statement.indexOf(st.nextToken(), value_from)).toUpperCase();
		} else {
			math_operator = "";
			// Without a recognised operator, everything after the command and one space is the
			// value, loaded by exact field match.
			search_field = search_statement.substring(command.length() + 1).toUpperCase();
		}
		if (search_field != null) {
			search_field = jshape.RepString(search_field, "_", " ");
		}
		if (math_operator.length() == 0) return proc_load_attribute(command, search_field, true);
		// The single-value numeric operators need the value to parse as a number, otherwise -1.
		if (!(math_operator.equals("!") || math_operator.equals("IN") || math_operator.equals("!IN") ||
			math_operator.equals("LIKE") || math_operator.equals("!LIKE") || math_operator.equals("BETWEEN") ||
			math_operator.equals("!BETWEEN"))) {
			try {
				test_data = new Double(search_field).doubleValue();
			} catch (Exception e) {
				return -1;
			}
		}
		if (math_operator.equals("BETWEEN") || math_operator.equals("!BETWEEN")) {
			st = new StringTokenizer(search_field, ",");
			try {
				if (!st.hasMoreTokens()) return -1;
				test_data = new Double(st.nextToken()).doubleValue();
				if (!st.hasMoreTokens()) return -1;
				test_data2 = new Double(st.nextToken()).doubleValue();
			} catch (Exception e) {
				return -1;
			}
		}
		
		NetInputStream itm = null;
		// The list file holds one candidate value per line, ending at "@EOF@"; if it can't be
		// opened, the theme is left unchanged and -1 is returned.
		String	list_pathname = jshape.DLTheme.gridbase + "." + command + ".list";
		try {
			URL fileURL = new URL(list_pathname);
			itm = new NetInputStream(fileURL.openStream());
		} catch (Exception e) {
			return -1;
		}
		if (itm == null) return -1;
		
		current_theme = jshape.DLTheme;
		// Cleared only here, because proc_load_attribute is then called with firstcall false and
		// the results of all selected values accumulate.
		current_theme.feature_vector.removeAllElements();
		current_theme.info_vector.removeAllElements();
		String info_rcd = "";
		for (;;) {
			boolean get_record = false;
			try {
				info_rcd = itm.readBRLine();
			} catch (Exception e) {
				itm.close();
				return -1;
			}
			if (info_rcd.equals("@EOF@")) break;
			if (info_rcd == null || info_rcd.length() == 0) continue;
			// String operators compare the upper-cased line; numeric operators parse it and skip
			// lines that aren't numbers.
			if (math_operator.equals("!") || math_operator.equals("IN") || math_operator.equals("!IN") ||
				math_operator.equals("LIKE") || math_operator.equals("!LIKE")) {
				info_rcd = info_rcd.toUpperCase();
			} else {
				try {
					search_data = new Double(info_rcd).doubleValue();
				} catch (Exception e) {
					continue;
				}
			}
			if (math_operator.equals("!") && !info_rcd.equals(search_field)) get_record = true;
			if (math_operator.equals("LIKE") && info_rcd.startsWith(search_field)) get_record = true;
			if (math_operator.equals("!LIKE") && !info_rcd.startsWith(search_field)) get_record = true;
			// Items are split on commas only and not trimmed, so "A, B" holds " B", which matches
			// only a line starting with a space.
			if (math_operator.equals("IN")) {
				st = new StringTokenizer(search_field, ",");
				while (st.hasMoreTokens()) {
					if (st.nextToken().equals(info_rcd)) {
						get_record = true;
						break;
					}
				}
			}
			if (math_operator.equals("!IN")) {
				st = new StringTokenizer(search_field, ",");
				get_record = true;
				while (st.hasMoreTokens()) {
					if (st.nextToken().equals(info_rcd)) {
						get_record = false;
						break;
					}
				}
			}
			if (math_operator.equals("=") && search_data == test_data) get_record = true;
			if (math_operator.equals("!=") && search_data != test_data) get_record = true;
			if (math_operator.equals(">") && search_data > test_data) get_record = true;
			if (math_operator.equals(">=") && search_data >= test_data) get_record = true;
			if (math_operator.equals("<") && search_data < test_data) get_record = true;
			if (math_operator.equals("<=") && search_data <= test_data) get_record = true;
			if (math_operator.equals("BETWEEN") && search_data >= test_data && search_data <= test_data2) get_record = true;
			if (math_operator.equals("!BETWEEN") && (search_data < test_data || search_data > test_data2)) get_record = true;
			// Each selected value reopens the bucket files for that value and appends its matching
			// records.
			if (get_record) {
				proc_load_attribute(command, info_rcd, false);
			}
		}
		itm.close();
		return 0;
	}

}
