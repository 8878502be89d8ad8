/*
 * Wraps an image, fetched by name through jshape.GetImage or passed in, with its size and a grid
 * of its pixel colors in which the alpha bits are cleared, so each map entry holds only the 24-bit
 * RGB value.
 */
import java.awt.Image;
import java.awt.image.PixelGrabber;

class Hatch
{
    public Image image;
    public int width;
    public int height;
    public int map[][];
    
    Hatch(String name)
    {
        image = jshape.GetImage(name);
        setImage(image);
    }
    
    Hatch(Image image)
    {
        setImage(image);
    }
    
    void setImage(Image i)
    {
        image = i;
        // A null image keeps the previous width, height and map values.
        if(i == null)return;
        width = i.getWidth(null);
        height = i.getHeight(null);
        
        int pixels[] = new int[width * height];
        PixelGrabber pixelgrabber = new PixelGrabber(i, 0, 0, width, height, pixels, 0, width);
        try
        {
          pixelgrabber.grabPixels();
        }
        catch(Exception exception)
        {
            ;
        }
        
        // Indexed as map[y][x]: for example, an opaque white pixel 0xFFFFFFFF is stored as
        // 0xFFFFFF.
        map = new int[height][width];
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                //alpha (Bits 24-31)
                //red (Bits 16-23)
                //green (Bits 8-15)
                //blue (Bits 0-7) 
                map[y][x] = (pixels[y * width + x] ) & 0xffffff;
            }
        }
    
        return;
    }
            
}
