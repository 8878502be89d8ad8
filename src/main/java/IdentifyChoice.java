/*
 * Pops up a drop-down list at a point on the map with a given item preselected, moved so that it
 * stays inside the map window, and hides it again on request.
 */
import java.awt.Choice;

class IdentifyChoice extends Choice        // class 'Choice'의 Method를 상속
{
    boolean showflag = false;
    int selectedIndex;

    public void show(int x, int y, int index)
    {
        showflag = true;
        selectedIndex = index;

        this.select(index);        // class 'Choice'의 Method    
        int width = 168;
        int height = 24;        

        // Adds the panel and canvas offsets to turn map coordinates into coordinates in the parent
        // container.
        int cx = jshape.panel3.getLocation().x + jshape.map_canvas.getLocation().x;
        int cy = jshape.panel3.getLocation().y + jshape.map_canvas.getLocation().y;

        // Keeps the box inside the window: with a window 500 wide, x = 400 moves to 500 - 168 =
        // 332.
        if(x + width > jshape.GetMapWindowWidth()) x = jshape.GetMapWindowWidth() - width;
        if(y + height > jshape.GetMapWindowHeight()) y = jshape.GetMapWindowHeight() - height;
        setBounds(x + cx, y + cy, width, height);
        super.setVisible(true);
    }

    public void HideIdentifyChoice()
    {
        if(showflag == false) return;
        setVisible(false);
        setBounds(0, 0, 0, 0);
        showflag = false;        
    }
}
