/*
 * Holds one thematic rule: its description, raw expression text and display settings, plus the
 * operator codes, comparison strings and relation that check_expression parses out of the
 * expression for Thematic.verify.
 */
import java.awt.Color;

class ThematicInfo
{
public String description, expression;
public Color foreground, background;
public int size;
public int pio;
public int hatch;
public int op1, op2;
public String vs1, vs2;
public int rel;

public ThematicInfo(String d, String e, Color fg, Color bg, int sz, int put1)
  {
  description = d;
  expression = e;
  foreground = fg;
  background = bg;
  size = sz;
  // pio and hatch both take the same constructor argument.
  pio = put1;
  hatch = put1;
  op1 = 0;
  op2 = 0;
  vs1 = "";
  vs2 = "";
  rel = 0;
  }

public int check_op(String word)
  {
  if (word.equalsIgnoreCase("eq")) return 1;
  else if (word.equals("=") || word.equals("==")) return 2;
  else if (word.equals(">")) return 3;
  else if (word.equals(">=") || word.equals("=>")) return 4;
  else if (word.equals("<")) return 5;
  else if (word.equals("<=") || word.equals("=<")) return 6;
  else if (word.equalsIgnoreCase("!eq")) return 7;
  else if (word.equals("!=")) return 8;
  else if (word.equalsIgnoreCase("default")) return 9;
  else if (word.equalsIgnoreCase("like")) return 10;
  return -1;
  }

public int check_rel(String word)
  {
  if (word.equalsIgnoreCase("and")) return 1;
  else if (word.equalsIgnoreCase("or")) return 2;
  return -1;
  }

/**
 * Reads space-separated words: an operator, then a value that may span several words, then
 * optionally "and" or "or" with a second operator and value; underscores become spaces. E.g. "> 10
 * and < 20" gives op1 3, vs1 "10", rel 1, op2 5, vs2 "20". Returns -1 on an unknown operator or a
 * missing word, otherwise 0.
 */
public int check_expression()
  {
  int i = 1;
  String word;

  // First operator
  word = jshape.GetAttributeFieldX(expression, i, " ");
  if (word == null)
    return -1;
  op1 = check_op(word);
  if (op1 < 0)
    return -1;

  // Default case
  if (op1 == 9)
    return 0;

  // First verification string
  i++;
  word = jshape.GetAttributeFieldX(expression, i, " ");
  if (word == null)
    return -1;
  vs1 = word.replace('_', ' ');
  while (true)
    {
	// test for "and" or "or"
    i++;
    word = jshape.GetAttributeFieldX(expression, i, " ");
	if (word == null)
      {
      rel = 0;
      return 0;
      }
	// Any word that is not "and" or "or" belongs to the first value, so rel is kept only once a
	// relation word is found.
	rel = check_rel(word);
	if (rel >= 0)
      break;
	// accumulate first verification string
	vs1 += " " + word.replace('_', ' ');
	}
	  
  // second operator
  i++;
  word = jshape.GetAttributeFieldX(expression, i, " ");
  if (word == null)
    return -1;
  op2 = check_op(word);
  if (op2 < 0)
    return -1;

  // Second verification string
  i++;
  word = jshape.GetAttributeFieldX(expression, i, " ");
  if (word == null)
    return -1;
  vs2 = word.replace('_', ' ');
  while (true)
    { // accumulate second verification string
    i++;
    word = jshape.GetAttributeFieldX(expression, i, " ");
	if (word == null)
      return 0;
	vs2 += " " + word.replace('_', ' ');
	}
  }
}
