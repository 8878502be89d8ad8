/*
 * Supplies lifecycle callbacks and per-feature drawing callbacks for points and arcs. Each has an
 * empty body, so calling one on a plain instance changes nothing.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

//Default no-op hooks

class Hint
{
    public void init()
    {
    }
  
    public void start()
    {
    }
  
    public void stop()
    {
    }
  
    public void dload()
    {
    }
  
    public void begin(Graphics g) 
    {
    }

    public void end(Graphics g) 
    {
    }
  
    public void DrawPointFeature(Graphics g, String sid, DPoint p, Color color, int sel_flag, int thres, boolean master)
    {
    }

    public void DrawArcFeature(Graphics g, String sid, Vector pts, int type, int sel_flag, Color color, int hl_range)
    {
    }    
}
