/*
 * Passes image-loading updates on to a wrapped observer, except partial-pixel SOMEBITS notices,
 * which it absorbs and answers true so that loading continues.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;

class ImageObserverAgent implements ImageObserver
{
    ImageObserver listener;
  
    ImageObserverAgent(ImageObserver io)
    {
        listener = io;
    }
  
    public boolean imageUpdate(Image img, int f, int x, int y, int width, int height)
    {
        if((f & ImageObserver.SOMEBITS) != 0)return true;
        return listener.imageUpdate(img, f, x, y, width, height);
    }  
}
