/*
 * Loads a list of thematic display rules from a URL and, on "check", finds the first rule whose
 * condition holds for a value, then applies that rule's colours, size and fill settings through
 * jshape. Conditions are evaluated by verify, which combines one or two verifyX tests using the
 * operator and relation codes stored in each ThematicInfo.
 */
import java.net.URL;
import java.util.StringTokenizer;

class Thematic extends Link
{
public int dispatch(String command, String arg)
  {
  if (command.equals("init"))
    {
    URL url;
    NetInputStream is = null;
    
	try
	  {
	  url = new URL(arg);
	  is = new NetInputStream(url.openStream());
	  
	  String buf;
	
	  boolean firstLoop = true;
	  while ((buf = is.readBRLine()) != null)
	    {
	    buf = buf.trim();
	    if (buf.length() == 0)
	      continue;
	    if (buf.startsWith("#"))
	      continue;
	
	    // The first non-blank, non-comment line gives the rule count and an optional prompt field,
	    // and it must come before any rule line.
	    if (firstLoop)
	      {
		  firstLoop = false;
	      StringTokenizer st = new StringTokenizer(buf, ",");
	      int numThematics = Integer.parseInt(st.nextToken());
	      String promptForField = "";
	      if (st.hasMoreTokens())
	        promptForField = st.nextToken();
	      jshape.ThematicNew(numThematics, promptForField);
		  continue;
		  }

	    // The extra field means a rule line with only five fields still has a sixth, read as 0.
	    buf = buf + ",0";
	    // One rejected entry stops the whole load with -1.
	    if (jshape.ThematicAdd(
	        jshape.GetAttributeFieldX(buf, 1, ","),
	        jshape.GetAttributeFieldX(buf, 2, ","),
	        jshape.get_color(jshape.GetAttributeFieldX(buf, 3, ",")),
	        jshape.get_color(jshape.GetAttributeFieldX(buf, 4, ",")),
	        Integer.parseInt(jshape.GetAttributeFieldX(buf, 5, ",")),
	        Integer.parseInt(jshape.GetAttributeFieldX(buf, 6, ","))
	        ) != 0)
	        {is.close(); return -1;}
	    }
	  is.close();
	  }
	  catch (Exception e)
	  {if (is != null) is.close(); return -1;}
	return 0;
	}

  if (command.equals("check"))
    {
	ThematicInfo ti;
    if (arg == null)
      return 0;
	// Rules are tried in stored order and the first match wins; colours are applied only when set,
	// and size only when positive.
	for (int i = 0; i < jshape.ThematicCount(); i++)
	  {
	  ti = jshape.ThematicGet(i);
	  if (verify(arg, ti))
		{
        if (ti.foreground != null)
          jshape.SetThematicForeground(ti.foreground);
        if (ti.background != null)
          jshape.SetThematicBackground(ti.background);
        if (ti.size > 0)
          jshape.SetThematicSize(ti.size);
        jshape.ThematicPIO = ti.pio;
        jshape.ThematicHatch = ti.hatch;
		return 1;
		}
	  }
	return 0;
	}

  return 0;
  }

public static boolean verifyX(String value, int op, String ts)
  {
  double tfield = 0.0;
  double tts = 0.0;

  if (op == 9) // default
	return true;

  // Codes 1, 7 and 10 compare text case-insensitively after underscores in value become spaces,
  // e.g. "Main_St" with ts "main" passes code 1 as a prefix. Every other code needs both strings
  // to parse as numbers, or the test gives false.
  if ((op == 1) || (op == 7) || (op == 10))  // char comparisons
	value = value.replace('_', ' ');
  else
    {
    try
      {
      tfield = (new Double(value)).doubleValue();
      tts = (new Double(ts)).doubleValue();
      }
    catch (Exception e)
      {
	  return false;
      }
    }

  switch (op)
	{
    case 1: // eq
      return value.toLowerCase().startsWith(ts.toLowerCase());
	case 2: // =
	  return (tfield == tts ? true : false);
	case 3: // >
	  return (tfield > tts ? true : false);
	case 4: // >=
	  return (tfield >= tts ? true : false);
	case 5: // <
	  return (tfield < tts ? true : false);
	case 6: // <=
	  return (tfield <= tts ? true : false);
    case 7: // !eq
      return ! (value.toLowerCase().startsWith(ts.toLowerCase()));
	case 8: // !=
	  return (tfield != tts ? true : false);
	case 10: // like
      return(value.toLowerCase().indexOf(ts.toLowerCase()) >= 0);
	}

  return false;
  }

public static boolean verify(String value, ThematicInfo ti)
  {
  boolean result = verifyX(value, ti.op1, ti.vs1);

  // An and-relation checks the second test only when the first passed, and an or-relation only
  // when it failed; an unknown relation gives false.
  switch (ti.rel)
    {
    case 0: // no second condition
      return result;
    case 1: // and
      if (result)
        result = result && verifyX(value, ti.op2, ti.vs2);
      return result;
    case 2: // or
      if (result == false)
        result = result || verifyX(value, ti.op2, ti.vs2);
      return result;
    }
	
  return false;
  }
}
