//Structure 
public class LayerParameter
{
    /**
     * Every field holds the raw text of one parameter, so numbers, colours and flags still have to
     * be parsed. A field that is never set stays null.
     */
    public String delay;

    public String layer;
    public String xmin;
    public String ymin;
    public String xmax;
    public String ymax;
  
    public String worldfile;
    
    public String fcolor;        //Foreground color
    public String bcolor;        //Background color
    public String lcolor;        //Label color
    public String alpha;
    public String enable;        //Enable
    public String thematic;      //Thematic
    public String tmenable;      //Thematic enable
    public String label;         //Label enable
    public String size;          //Symbol size  
    public String lfield;        //Label field position
    public String title;
    public String info;          //Information field
    public String infodef;       //Information definition field
    public String pio;
    public String threshold;     //Identification threshold    
    public String identify;
    public String hint;
    public String hatch;

}
