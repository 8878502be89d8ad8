/*
 * Runs keyword commands that set the save directory, write the current layer (jshape.DLTheme) as a
 * shapefile set, or write the map image as a GIF. save checks its inputs, then writes the .shp,
 * .shx and .dbf files in that order. It stops at the first writer that returns zero or less, and
 * any exception becomes -1. Each writer counts the features again under the same filter: every
 * feature when save_mode is 1, only selected ones when it is 2. The .shp and .shx writers use the
 * same content-length formula, so index offsets match the main file. Lengths and offsets in those
 * two files are in 16-bit words.
 */
import java.awt.FileDialog;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

//==============================
class SaveDL extends Link {
//==============================

    //------------
    String saveDirectory = ".";
    //------------

    //==============================================
    public int dispatch (String keyword, String value) {
        //==============================================
        String themeName = "";

        // SetSaveDirectory only records the folder that later dialogs open in.
        if (keyword.equalsIgnoreCase("SetSaveDirectory")) {
            saveDirectory = value;

        } else if (keyword.equalsIgnoreCase("SaveSelected") || keyword.equalsIgnoreCase("SaveAll")) {
            // only point (1), arc (3) and polygon (5) layers can be saved
            if (jshape.DLTheme.shape_type != 1 &&
                jshape.DLTheme.shape_type != 3 &&
                jshape.DLTheme.shape_type != 5) {
                jshape.ShowStatus("Error : [SaveAll] or [SaveSelected] only work on vector layers\n");
                return 0;
            }

            // A cancelled or empty choice returns before any file is written. Otherwise the chosen
            // directory becomes the new saveDirectory.
            FileDialog fileDialog = new FileDialog(jshape.JShapeFrame, "Save Layer", FileDialog.SAVE);
            fileDialog.setDirectory(saveDirectory);
            fileDialog.setFile("*.shp");
            fileDialog.show();

            String file = fileDialog.getFile();

            if (file == null || file.trim().length() == 0) {
                fileDialog.dispose();
                return 0;
            }

            saveDirectory = fileDialog.getDirectory();
            // themeName stays empty for every other keyword and is only used by the two layer-save
            // branches.
            themeName = saveDirectory + file;
            fileDialog.dispose();
        }

        if (keyword.equalsIgnoreCase("SaveSelected")) {
            // Mode 2 writes only selected features. A count of 0 means none were selected, and -1
            // means validation failed or an exception was thrown.
            int count = save(jshape.DLTheme, themeName, 2);

            if (count >= 0) {
                jshape.ShowStatus("[SaveSelected] : " + count + " feature(s) saved\n");
            } else {
                jshape.ShowStatus("[SaveSelected] : failed\n");
            }
        }

        if (keyword.equalsIgnoreCase("SaveAll")) {
            int count = save(jshape.DLTheme, themeName, 1);

            if (count >= 0) {
                jshape.ShowStatus("[SaveAll] : " + count + " feature(s) saved\n");
            } else {
                jshape.ShowStatus("[SaveAll] : failed\n");
            }
        }

        // SaveMap writes the canvas's offscreen image. The name gets ".gif" appended when missing,
        // so "map" becomes "map.gif".
        if (keyword.equalsIgnoreCase("SaveMap")) {
            String mapName = "";
            FileDialog fileDialog = new FileDialog(jshape.JShapeFrame, "Save Map", FileDialog.SAVE);
            fileDialog.setDirectory(saveDirectory);
            fileDialog.setFile("*.gif");
            fileDialog.show();

            String file = fileDialog.getFile();
            if (file == null || file.trim().length() == 0) {
                fileDialog.dispose();
                return 0;
            }

            saveDirectory = fileDialog.getDirectory();
            mapName = saveDirectory + file;
            fileDialog.dispose();

            if (!mapName.toLowerCase().endsWith(".gif")) {
                mapName += ".gif";
            }

            try {
                // A failure is only reported on the status line; the command still returns 0.
                WriteGIF.SaveFile(jshape.map_canvas.offscreen, mapName);
            } catch (Exception e) {
                jshape.ShowStatus("[SaveMap] : failed\n");
            }
        }

        // Every branch returns 0, so callers cannot tell success from failure through this value.
        return 0;
    }

    //========================================
    public static int save(Theme theme, String themeName, int save_mode) {
        //========================================
        // Returns the number of records saved or -1 if error
        // save_mode: 1 = all features, 2 = selected features only

        if (theme == null) {
            return -1;
        }
        if (theme.shape_type != 1 &&
            theme.shape_type != 3 &&
            theme.shape_type != 5) {
            return -1;
        }
        if (themeName == null) {
            return -1;
        }
        // The extension is matched case-insensitively, so "Roads.SHP" gives base "Roads". A name
        // such as "roads" is used whole as the base.
        if (themeName.toLowerCase().endsWith(".shp")) {
            themeName = themeName.substring(0, themeName.length() - 4);
        }
        if (save_mode != 1 && save_mode != 2) {
            return -1;
        }
        try {
            // A zero count from the .shp step stops before the .shx and .dbf files are created.
            // Files already written by earlier steps are kept when a later step fails.
            int count = save_shp(theme, themeName + ".shp", save_mode);
            if (count <= 0) {
                return count;
            }
            count = save_shx(theme, themeName + ".shx", save_mode);
            if (count <= 0) {
                return count;
            }
            count = save_dbf(theme, themeName + ".dbf", save_mode);
            if (count <= 0) {
                return count;
            }
            return count;
        } catch (Exception e) {
            // Exceptions from any writer, including a bad number in a field definition, end up
            // here as -1.
            return -1;
        }
    }

    //========================================
    public static int save_shp(Theme theme, String shpName, int save_mode) throws Exception {
        //========================================
        // Returns the number of features saved

        // ***********************************************
        // Save shape file (*.shp)
        // ***********************************************

        int u, n, p, fn;

        n = 0;
        fn = theme.feature_vector.size();
        // The length is counted in 16-bit words, starting with the 100-byte (50-word) header.
        int file_length = 50;

        //----------------
        // Compute number of features
        //----------------
        switch (theme.shape_type) {

            case 1: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    // Each point record is a 4-word header plus 10 words of content (a 2-word type
                    // and two 8-byte doubles). Three points give 50 + 3 * 14 = 92 words.
                    file_length += 10 + 4;
                    n++;
                }
                break;

            case 3: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    ArcFeature afx = (ArcFeature) theme.feature_vector.elementAt(u);
                    // One arc part with 5 points adds 4 + 22 + 2 + 40 = 68 words. Records written
                    // later must produce the same total.
                    file_length += 22 + 2 * afx.part_vector.size() + 8 * afx.point_vector.size() + 4;
                    n++;
                }
                break;

            case 5: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    PGFeature pgx = (PGFeature) theme.feature_vector.elementAt(u);
                    file_length += 22 + 2 * pgx.part_vector.size() + 8 * pgx.point_vector.size() + 4;
                    n++;
                }
                break;
        } // switch

        // Returning before the file is opened means no empty .shp file is created.
        if (n == 0) {
            return 0;
        }

        // ensure that theme_box exists
        if (theme.theme_box == null) {
            jshape.ThemeClose(theme);
        }

        //----------------
        // Create file
        //----------------
        FileOutputStream fos = new FileOutputStream(shpName);
        // In the shapefile layout, the file code, file length and record headers are big-endian,
        // while version, type, boxes and coordinates are little-endian. That is why writeBInt and
        // writeLInt are mixed below.
        NetOutputStream nos = new NetOutputStream(fos);
        nos.writeDPointReal = true;

        //----------------------
        // Write Header
        //----------------------
        nos.writeBInt(9994); //File Code
        // The 20 padding bytes fill five unused integers, so the file length lands at byte 24.
        nos.pad(20);
        nos.writeBInt(file_length); //File Length
        nos.writeLInt(1000); //Version
        nos.writeLInt(theme.shape_type); //Shape Type
        nos.writeDRectangle(theme.theme_box); //theme_box
        nos.pad(32); //zbox, mbox

        //----------------
        // Write records
        //----------------
        switch (theme.shape_type) {

            case 1: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    PTFeature ftx = (PTFeature) theme.feature_vector.elementAt(u);
                    // The record number is the feature's index in the whole vector plus one, not a
                    // running count. Saving selected features 2 and 5 writes record numbers 2 and
                    // 5, the same values the .dbf writes as RECNUM.
                    nos.writeBInt(u + 1); //Record Number
                    nos.writeBInt(10); //Content Length
                    nos.writeLInt(1); //Shape Type
                    nos.writeDPoint(ftx.dp); //Point (x,y)
                }
                break;

            case 3: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    ArcFeature afx = (ArcFeature) theme.feature_vector.elementAt(u);

                    nos.writeBInt(u + 1); //Record Number

                    //Content Length (in 16-bit words):
                    //shape type (2) + box (16) + number of parts (2) + number of points (2)
                    //+ 2 per part + 8 per point

                    int content_length = 22 + 2 * afx.part_vector.size() + 8 * afx.point_vector.size();
                    // This must equal both the value summed in the first pass and the one save_shx
                    // uses, or offsets and file length disagree.
                    nos.writeBInt(content_length);

                    nos.writeLInt(3); //Shape Type
                    nos.writeDRectangle(afx.feature_box); //feature_box
                    nos.writeLInt(afx.part_vector.size()); //Number of parts
                    nos.writeLInt(afx.point_vector.size()); //Number of points

                    //parts
                    for (p = 0; p < afx.part_vector.size(); p++) {
                        nos.writeLInt(((Integer) afx.part_vector.elementAt(p)).intValue());
                    }

                    //points
                    for (p = 0; p < afx.point_vector.size(); p++) {
                        nos.writeDPoint(((DPoint) afx.point_vector.elementAt(p)));
                    }
                }
                break;

            case 5: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    PGFeature pgx = (PGFeature) theme.feature_vector.elementAt(u);

                    nos.writeBInt(u + 1); //Record Number

                    //Content Length (in 16-bit words):
                    //shape type (2) + box (16) + number of parts (2) + number of points (2)
                    //+ 2 per part + 8 per point

                    int content_length = 22 + 2 * pgx.part_vector.size() + 8 * pgx.point_vector.size();
                    nos.writeBInt(content_length);

                    nos.writeLInt(5); //Shape Type
                    nos.writeDRectangle(pgx.feature_box); //feature_box
                    nos.writeLInt(pgx.part_vector.size()); //Number of parts
                    nos.writeLInt(pgx.point_vector.size()); //Number of points

                    //parts
                    for (p = 0; p < pgx.part_vector.size(); p++) {
                        nos.writeLInt(((Integer) pgx.part_vector.elementAt(p)).intValue());
                    }

                    //points
                    for (p = 0; p < pgx.point_vector.size(); p++) {
                        nos.writeDPoint(((DPoint) pgx.point_vector.elementAt(p)));
                    }
                }
                break;
        } //switch(theme.shape_type)

        nos.close();
        fos.close();
        // n counts only the records written, which can be fewer than fn in mode 2.
        return n;
    }

    //========================================
    public static int save_shx(Theme theme, String shxName, int save_mode) throws Exception {
        //========================================
        // Returns the number of features saved

        // ***********************************************
        // Save shape index file (*.shx)
        // ***********************************************

        int u;

        int n, fn;
        n = 0;
        fn = theme.feature_vector.size();

        // Mode 2 counts selected features; the feature vector itself is never changed.
        if (save_mode != 1) {
            for (u = 0; u < fn; u++) {
                if (((Feature) theme.feature_vector.elementAt(u)).selected) {
                    n++;
                }
            }
        } else {
            n = fn;
        }

        if (n == 0) {
            return 0;
        }

        //----------------
        // Create file
        //----------------

        FileOutputStream fos = new FileOutputStream(shxName);
        NetOutputStream nos = new NetOutputStream(fos);
        nos.writeDPointReal = true;

        //----------------------
        // Write Header
        //----------------------
        nos.writeBInt(9994); //File Code
        nos.pad(20);
        // The index has 50 header words plus 4 words per record: a 2-word offset and a 2-word
        // length.
        nos.writeBInt(50 + n * 4); //File Length (50 is header length)
        nos.writeLInt(1000); //Version
        nos.writeLInt(theme.shape_type); //Shape Type
        nos.writeDRectangle(theme.theme_box); //theme_box
        nos.pad(32); //zbox, mbox

        //----------------
        // Write records
        //----------------
        int off = 50;

        // off starts after the 50-word header and moves forward by each record's content plus its
        // 4-word header. Points therefore get offsets 50, 64, 78 and so on.
        switch (theme.shape_type) {

            case 1: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    //Offset
                    nos.writeBInt(off);
                    //Content Length
                    int len = 10;
                    nos.writeBInt(len);
                    //content length + record header (2 + 2)
                    off += len + 4;
                }
                break;

            case 3: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    //Offset
                    nos.writeBInt(off);
                    // The arc and polygon branches mirror save_shp's length formula, so each
                    // offset points at the matching .shp record.
                    ArcFeature afx = (ArcFeature) theme.feature_vector.elementAt(u);
                    //Content Length
                    int len = 22 + 2 * afx.part_vector.size() + 8 * afx.point_vector.size();
                    nos.writeBInt(len);
                    //content length + record header (2 + 2)
                    off += len + 4;
                }
                break;

            case 5: //============
                for (u = 0; u < fn; u++) {
                    if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                        continue;
                    }
                    //Offset
                    nos.writeBInt(off);
                    PGFeature pgx = (PGFeature) theme.feature_vector.elementAt(u);
                    //Content Length
                    int len = 22 + 2 * pgx.part_vector.size() + 8 * pgx.point_vector.size();
                    nos.writeBInt(len);
                    //content length + record header (2 + 2)
                    off += len + 4;
                }
                break;
        } //switch(theme.shape_type)

        nos.close();
        fos.close();
        return n;
    }

    //========================================
    public static void WritePadString(NetOutputStream out, int length, String s) {
        //========================================
        if (s.length() > length) {
            // Longer strings are cut to fit the width. "RECNUM" in an 11-byte slot writes 6 bytes,
            // then 5 bytes of padding.
            s = s.substring(0, length);
        }
        try {
            out.writeBytes(s);
        } catch (Exception e) {
            // If the write fails, the method returns without padding, so the field comes out
            // shorter than its width.
            return;
        }
        if (length > s.length()) {
            out.pad(length - s.length());
        }
    }

    //========================================
    public static int save_dbf(Theme theme, String dbfName, int save_mode) throws Exception {
        //========================================
        // Returns the number of records saved

        // ***********************************************
        // Save attribute file (*.dbf)
        // ***********************************************
        int u;

        int n, fn;
        n = 0;
        fn = theme.feature_vector.size();

        // The count is worked out the same way as in save_shx, so the .dbf record count matches
        // the index.
        if (save_mode != 1) {
            for (u = 0; u < fn; u++) {
                if (((Feature) theme.feature_vector.elementAt(u)).selected) {
                    n++;
                }
            }
        } else {
            n = fn;
        }

        if (n == 0) {
            return 0;
        }

        //----------------
        // Compute record length
        //----------------
        Vector fnamev = new Vector(1); //attribute name
        Vector ftypev = new Vector(1); //attribute type
        Vector flenv = new Vector(1); //attribute length
        Vector fdecv = new Vector(1); //attribute decimals
        int field_N = 0;
        String infodef = theme.infodef;
        int rs = 0; //record size

        if (infodef != null) {
            int f_num;
            String fstr;
            StringTokenizer fst;

            f_num = 1;
            // infodef holds "@"-separated entries numbered from 1, each read as
            // "name,type,length,decimals". The loop ends when GetAttributeFieldX returns null.
            while ((fstr = jshape.GetAttributeFieldX(infodef, f_num, "@")) != null) {
                String fname = "";
                String ftype = "";
                int flen = 0;
                int fdec = 0;
                // A blank entry keeps its slot with length 0. Later slot numbers then still line
                // up with the attribute columns read at record time with j + 1.
                if (fstr.trim().length() == 0) {
                    fnamev.addElement(fname);
                    ftypev.addElement(ftype);
                    flenv.addElement(new Integer(flen));
                    fdecv.addElement(new Integer(fdec));
                    f_num++;
                    continue;
                }
                fst = new StringTokenizer(fstr, ",");
                if (fst.hasMoreTokens()) {
                    // Names are upper-cased with spaces turned to underscores, so "road name"
                    // becomes "ROAD_NAME".
                    fname = fst.nextToken().trim().toUpperCase().replace(' ', '_');
                }
                if (fst.hasMoreTokens()) {
                    ftype = fst.nextToken().trim().toUpperCase();
                    // Any type other than C, N, D or L is saved as character.
                    if (!ftype.equals("C") && !ftype.equals("N") && !ftype.equals("D") && !ftype.equals("L")) {
                        ftype = "C";
                    }
                }
                if (fst.hasMoreTokens()) {
                    // A non-numeric length or decimal count throws here, and save turns that into
                    // -1.
                    flen = (new Integer(fst.nextToken().trim())).intValue();
                }
                if (fst.hasMoreTokens()) {
                    fdec = (new Integer(fst.nextToken().trim())).intValue();
                }

                if (ftype.equals("C")) {
                    fdec = 0;
                }
                // Date and logical fields get fixed widths of 8 and 1 whatever the definition
                // says.
                if (ftype.equals("D")) {
                    flen = 8;
                    fdec = 0;
                }
                if (ftype.equals("L")) {
                    flen = 1;
                    fdec = 0;
                }
                fnamev.addElement(fname);
                ftypev.addElement(ftype);
                flenv.addElement(new Integer(flen));
                fdecv.addElement(new Integer(fdec));
                rs += flen;
                // Decimals add their digits plus one byte for the point; for example, length 8
                // with 2 decimals takes 11 bytes. A field without a length gets no descriptor and
                // no bytes, like a blank entry.
                if (flen > 0 && fdec > 0) {
                    rs += fdec + 1;
                }
                f_num++;
                // field_N counts only fields that get a descriptor, for the header length. field_n
                // at 707 counts every slot, blank or zero-length.
                if (flen > 0) {
                    field_N++;
                }
            } //while
        } else {
            int len1;
            // With no infodef, each feature's whole info string goes into one INFO column. The
            // width is the longest string among the saved features, capped at 250, so a
            // 300-character string is cut to 250.
            for (u = 0; u < theme.info_vector.size(); u++) {
                if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                    continue;
                }
                len1 = ((String) theme.info_vector.elementAt(u)).length();
                if (len1 > rs) {
                    rs = len1;
                }
            }
            if (rs > 250) {
                rs = 250;
            }
        } //if(infodef!=null)
        int field_n = fnamev.size();
        // Widths including decimals are stored by slot. Slots that get no descriptor stay 0 and
        // are skipped when records are written.
        int[] fleni = new int[field_n + 1];

        //----------------
        // Create file
        //----------------
        Calendar cal = Calendar.getInstance();
        FileOutputStream fos = new FileOutputStream(dbfName);
        NetOutputStream nos = new NetOutputStream(fos);

        //Write Header
        nos.writeByte(3); //Type of database (flags)
        // The year is stored as an offset from 1900. The month is shifted by one because Calendar
        // months start at 0.
        nos.writeByte((byte) (cal.get(Calendar.YEAR) - 1900));
        nos.writeByte((byte) (cal.get(Calendar.MONTH) + 1));
        nos.writeByte((byte) (cal.get(Calendar.DATE)));
        nos.writeLInt(n); //Record count
        if (infodef == null) {
            if (rs > 0) {
                // Header length is the 32-byte header, 32 bytes per descriptor and 1 terminator
                // byte: 32 + 2 * 32 + 1 = 97 for RECNUM and INFO.
                nos.writeLShort(65 + 32); //Header length (32 + RECNUM and INFO descriptors 2*32 + terminator 1)
                // Each record is a 1-byte deletion flag, 10 bytes of RECNUM and rs bytes of
                // attributes.
                nos.writeLShort(10 + rs + 1); //Length of record (1 + 10 + rs)
            } else {
                nos.writeLShort(65 + 0); //Header length (32 + RECNUM descriptor 32 + terminator 1)
                nos.writeLShort(10 + 1); //Length of record (1 + 10)
            }
        } else {
            // Three described fields give 65 + 3 * 32 = 161 bytes.
            nos.writeLShort(65 + field_N * 32); //Header length (32 + RECNUM descriptor 32 + terminator 1 + N*32, for N attributes)
            nos.writeLShort(10 + rs + 1); //Length of record (1 + 10 + rs)
        }
        nos.pad(20); //Reserved

        //field descriptor for "RECNUM"
        WritePadString(nos, 11, "RECNUM"); //Field name
        // RECNUM is always the first column, 10 characters wide, numeric, with no decimals.
        nos.writeByte('N'); //Field type
        nos.pad(4); //Displacement of field in record
        nos.writeByte(10); //Field length
        nos.writeByte(0); //Field decimal count
        nos.pad(14); //Reserved

        //field descriptors
        if (infodef != null) {
            for (u = 0; u < field_n; u++) {
                int flen = (Integer) flenv.elementAt(u);
                if (flen <= 0) {
                    continue;
                }
                String fname = (String) fnamev.elementAt(u);
                String ftype = (String) ftypev.elementAt(u);
                int fdec = (Integer) fdecv.elementAt(u);
                if (fdec > 0) {
                    // A field defined as N,8,2 is described as 11 bytes wide, matching what rs
                    // added for it.
                    flen += fdec + 1;
                }
                fleni[u] = flen; //save actual field length where decimal point is counted
                //write field descriptor
                WritePadString(nos, 11, fname); //Field name
                if (ftype.equals("C")) {
                    nos.writeByte('C'); //Field type
                }
                if (ftype.equals("N")) {
                    nos.writeByte('N'); //Field type
                }
                if (ftype.equals("D")) {
                    nos.writeByte('D'); //Field type
                }
                if (ftype.equals("L")) {
                    nos.writeByte('L'); //Field type
                }
                nos.pad(4); //Displacement of field in record
                // The width is written as a single byte, so only widths up to 255 fit as written.
                nos.writeByte(flen); //Field length
                nos.writeByte(fdec); //Field decimal count
                nos.pad(14); //Reserved
            }
        } else {
            //Only if "rs>0"
            if (rs > 0) {
                WritePadString(nos, 11, "INFO"); //Field name
                nos.writeByte('C'); //Field type
                nos.pad(4); //Displacement of field in record
                nos.writeByte(rs); //Field length
                nos.writeByte(0); //Field decimal count
                nos.pad(14); //Reserved
            }
        }

        //Terminator byte
        nos.writeByte(13);

        //----------------
        // Save records
        //----------------
        for (u = 0; u < fn; u++) {
            if (save_mode == 2 && !((Feature) theme.feature_vector.elementAt(u)).selected) {
                continue;
            }
            //Record content
            nos.writeByte(' ');
            // RECNUM is the feature's index plus one, written as text and padded to 10 bytes. It
            // matches the record number in the .shp file.
            WritePadString(nos, 10, new Integer(u + 1).toString());
            if (infodef != null) {
                String fstr = (String) theme.info_vector.elementAt(u);
                for (int j = 0; j < field_n; j++) {
                    int flen = (Integer) flenv.elementAt(j);
                    if (flen <= 0) {
                        continue;
                    }
                    String ftype = (String) ftypev.elementAt(j);
                    // Attribute values are read by column from the feature's info string using
                    // jshape.delimiter. A missing column is saved as an empty value.
                    String fval = jshape.GetAttributeFieldX(fstr, j + 1, jshape.delimiter);
                    if (fval == null) {
                        fval = "";
                    }
                    // Post-process Date type
                    if (ftype.equals("D") && fval.length() == 10) {
                        // A 10-character date drops the characters at indexes 4 and 7, so it fits
                        // the 8-byte field.
                        fval = fval.substring(0, 4) + fval.substring(5, 7) + fval.substring(8, 10);
                    }
                    // fleni[j] includes any decimal digits and point, so every value fills exactly
                    // the width its descriptor declares.
                    WritePadString(nos, fleni[j], fval);
                } //for j
            } else {
                //Only if "rs>0"
                if (rs > 0) {
                    // The single INFO column is padded or cut to rs, the width declared in its
                    // descriptor.
                    WritePadString(nos, rs, (String) theme.info_vector.elementAt(u));
                }
            }
        } //for u

        //End of file character
        nos.writeByte(26);
        nos.close();
        fos.close();
        // Only the record count is returned; the end-of-file byte 26 is written just before the
        // streams are closed.
        return n;
    }

    //------------------------
}
//========================
