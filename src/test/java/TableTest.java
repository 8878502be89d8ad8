/*
 * Posts table commands on cities.txt to the applet and reads each reply from its answer string.
 * Table= picks rows by a column and a value, and upper-case MIDTOWN matches Midtown. A row answers
 * as its fields joined by '@'. TableRowField= gives one field counted from 1. TableNextRow steps
 * to the next matching row and answers "" when none is left.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Table=, TableNextRow and TableRowField= answer through the answer string.
 */
public class TableTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    @Test
    public void tableRowsAndFieldsComeBackAsAnswers() {
        applet.javascript_PostScriptCommand("Table=cities.txt,1,MIDTOWN");
        assertEquals("Midtown@mayor@Ann Lee", applet.javascript_GetAnswerString());
        applet.javascript_PostScriptCommand("TableRowField=3");
        assertEquals("Ann Lee", applet.javascript_GetAnswerString());
        applet.javascript_PostScriptCommand("TableNextRow");
        assertEquals("Midtown@founded@1850", applet.javascript_GetAnswerString());
        applet.javascript_PostScriptCommand("TableNextRow");
        assertEquals("", applet.javascript_GetAnswerString());
        applet.javascript_PostScriptCommand("Table=cities.txt,2,mayor");
        assertEquals("Midtown@mayor@Ann Lee", applet.javascript_GetAnswerString());
        applet.javascript_PostScriptCommand("TableNextRow");
        assertEquals("Northport@mayor@Bo Kim", applet.javascript_GetAnswerString());
    }
}
