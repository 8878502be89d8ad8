/*
 * Looks up rows of a text table fetched from the document base and returns results through
 * jshape.JShapeAnswerString. A "Table" command sets the file, a 1-based key field and a key value,
 * then loads the file and finds the first row whose key field matches. "TableNextRow" continues
 * the search after the current row, and "TableRowField" returns one field of the current row, with
 * fields separated by '@'.
 */
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

class TableDL extends Link
{
/**
 * True only after a load produced at least one row, or when the requested file is the one already
 * held in rows.
 */
boolean loaded = false;
String lastFileName = "";
String fileName = "";
int keyField;
String keyValue = "";
int rowIndex = -1;
Vector rows = new Vector(1);
String currentRow = "";

public int dispatch(String command, String arg)
  {
  if (command.equalsIgnoreCase("Table"))
    {
    // lastFileName keeps the old name only if that table actually loaded, so load_txt_table reuses
    // rows only for a table that really arrived.
    if (loaded)
      lastFileName = fileName;
    else
      lastFileName = "";
    loaded = false;
    fileName = "";
    keyField = 0;
    keyValue = "";
    rowIndex = -1;
    StringTokenizer st = new StringTokenizer(arg, ",");
    if (st.hasMoreTokens())
      fileName = st.nextToken();
    if (st.hasMoreTokens())
      {
      try {keyField = Integer.parseInt(st.nextToken());}
      catch(Exception e) {}
      }
    if (st.hasMoreTokens())
      keyValue = st.nextToken().toLowerCase();
    // A missing name, an unparsable or non-positive field number, or an empty key ends the command
    // here, before the answer is cleared and with nothing loaded.
    if ((fileName.length() == 0) || (keyField <= 0) || (keyValue.length() == 0))
      return 0;
    jshape.JShapeAnswerString = "";
    if (! fileName.toLowerCase().endsWith(".txt"))
      {
      // Other names get key-specific suffixes, e.g. "parcels,2,ab" becomes "parcels.2.X.Y.aaif",
      // where X and Y are the two codes, each a sum taken modulo 32.
      fileName += "." + keyField + "." + AGridCode1(keyValue) + "." + AGridCode2(keyValue) + ".aaif";
      }
    load_txt_table();
    table_next_row();
    return 0;
    }
  else if (command.equalsIgnoreCase("TableNextRow"))
    {
    jshape.JShapeAnswerString = "";
    table_next_row();
    return 0;
    }
  else if (command.equalsIgnoreCase("TableRowField"))
    {
    jshape.JShapeAnswerString = "";
    try {table_row_field(Integer.parseInt(arg));}
    catch (Exception e){}
    return 0;
    }

  return 0;
  }

public int AGridCode1(String data)
  {
  final int codeToStartProbe[] =
    {64,48,49,50,51,52,53,54,55,56,57,65,66,67,68,69,70,71,72,
     73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90};

  if ((data == null) || (data.length() == 0))
    return 0;

  data = data.toUpperCase();
  int dataSize = data.length();
  int returnCode = 0;

  for (int i = 0; i < codeToStartProbe.length; i++)
    {
    int dloc = data.indexOf(codeToStartProbe[i]);
    // Probe values absent from data, or found only at position 0, add nothing to the sum.
    if (dloc <= 0)
      continue;
    returnCode += (dataSize * i * dloc) + (dataSize * dataSize) + (i*i) + (dloc*dloc);
    }

  return returnCode % 32;
  }

public int AGridCode2(String data)
  {
  final int codeToStartProbe[] =
    {64,65,71,77,83,89,52,66,72,78,84,90,
     53,67,73,79,85,48,54,68,74,80,86,49,
     55,69,75,81,87,50,56,70,76,82,88,51,57};

  if ((data == null) || (data.length() == 0))
    return 0;

  data = data.toUpperCase();
  int dataSize = data.length();
  int returnCode = 0;

  for (int i = 0; i < codeToStartProbe.length; i++)
    {
    // Unlike AGridCode1, this uses the last occurrence of each probe value and a different probe
    // order.
    int dloc = data.lastIndexOf(codeToStartProbe[i]);
    if (dloc <= 0)
      continue;
    returnCode += (dataSize * i * dloc) + (dataSize * dataSize) + (i*i) + (dloc*dloc);
    }

  return returnCode % 32;
  }

public static String GetField(String recordData, int fno)
  {
  if (recordData == null)
    return "";
  if (fno <= 0)
    return "";

  // StringTokenizer merges adjacent delimiters, so a space goes between each "@@" and before a
  // leading or after a trailing '@'; empty fields then survive and trim to "". E.g. "a@@c" becomes
  // "a@ @c", giving field 2 "" and field 3 "c".
  String fixedRecordData = recordData;

  if (recordData.startsWith("@"))
    fixedRecordData = " " + fixedRecordData;
  if (recordData.endsWith("@"))
    fixedRecordData = fixedRecordData + " ";

  int dloc;
  while ((dloc = fixedRecordData.indexOf("@@", 0)) != -1)
    {
    String left = fixedRecordData.substring(0, dloc + 1);
    String right = fixedRecordData.substring(dloc + 1);
    fixedRecordData = left + " " + right;
    }

  StringTokenizer st = new StringTokenizer(fixedRecordData, "@");
  int lfno = 0;
  while (st.hasMoreTokens())
    {
    lfno++;
    if (lfno == fno)
      return st.nextToken().trim();
    st.nextToken();
    }
  return "";
  }

public void load_txt_table()
  {
  if (lastFileName.equals(fileName))
    {
    loaded = true;
    return;
    }

  NetInputStream is;
  
  String lURL = jshape.GetDocumentBase() + fileName;
  try
    {
    URL tableURL = new URL(lURL);
    is = new NetInputStream(tableURL.openStream());
    }
  catch (Exception e)
    {
    return;
    }
  // Rows are cleared only once the stream has opened, so a failed fetch keeps the old rows but
  // leaves loaded false.
  rows.removeAllElements();
  String buf;
  while ((buf = is.readBRLine()) != null)
    rows.addElement(buf);
  is.close();
  if (rows.size() > 0)
    loaded = true;
  }

public void table_next_row()
  {
  if (! loaded)
    return;
  // The search starts after rowIndex, so each call moves on to the next matching row; with no
  // further match, rowIndex and currentRow stay as they were and the answer remains empty, as
  // dispatch cleared it.
  for (int i = rowIndex + 1; i < rows.size(); i++)
    {
    String rowData = (String)rows.elementAt(i);
    if (rowData == null)
      continue;
    String fieldData = GetField(rowData, keyField).toLowerCase();
    if (fieldData.equals(keyValue))
      {
      rowIndex = i;
      currentRow = rowData;
      jshape.JShapeAnswerString = rowData;
      break;
      }
    }
  }

public void table_row_field(int fno)
  {
  if ((! loaded) || (fno <= 0))
    return;
  jshape.JShapeAnswerString = GetField(currentRow, fno);
  }
}
