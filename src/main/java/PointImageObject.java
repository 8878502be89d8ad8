import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

//
// PointImage object
//
class PointImageObject {
    Image image;
    Image ProcessedImage;
    PointImageFilter filter;
    ImageProducer ip;
    Color TC; // Trigger colour
    Color FC; // Fire color
    Color NC; // New color
    int BS; // Scaling factor

    boolean selected = false;

    PointImageObject(String ImageName, Color T,Color F,int B) {
        image = jshape.GetImage(ImageName);
        init(image, T, F, B);
    }

    PointImageObject(Image theImage, Color T,Color F,int B) {
        init(theImage, T, F, B);
    }

    void init(Image theImage, Color T,Color F,int B) {
        image = theImage;
        TC = T; // Save trigger colour.
        FC = F; // Fire color
        BS = B; // Scaling factor

        filter = new PointImageFilter(); // create the filter
        if (TC != null) filter.SetTC(TC); // set the trigger colour
        if (FC != null) filter.SetFC(FC); // Set the fire color
        // The filter is shared by every image made from ip, so later SetNC, SetSEL and SetLC calls
        // affect later images.
        ip = theImage.getSource();       // get the image source from which this image is constructed
        ip = new FilteredImageSource(ip, filter);   // combine with filter
    }

    public boolean error() {
	if (image == null) return true;
	if (image.getWidth(null) <= 0) return true;
	return false;
    }

    public void SetLC(Color lc) {
        NC = null; // Forces reprocessing on the next ProcessImage
        filter.SetLC(lc); // Set local show colour
    }

    public int GetBS()
    {
        return BS;
    }

    public Image ProcessImage(Color NC, boolean selectState) {

        // With no trigger, no fire colour and no selection, the filter would change nothing.
        if ( (TC == null) && (FC == null) && (!selectState)) return image; // return unchanged
        // == compares Color references, so an equal but distinct Color forces a rebuild.
        if ((ProcessedImage != null) && (this.NC == NC) && (this.selected == selectState)) return ProcessedImage; // return unchanged

        this.NC = NC ;
        filter.SetNC(NC); // set the new colour
        // Set the selection state
        this.selected = selectState;
        filter.SetSEL(selectState);

        // Filter state is set before this, so the new image uses the current NC and selection.
        ProcessedImage = jshape.map_canvas.createImage(ip);

        // Make sure image is loaded before continuing.
        MediaTracker tracker = new MediaTracker(jshape.map_canvas);
        tracker.addImage(ProcessedImage, 0);
        try {
            // Blocks until the image is produced. An interruption yields null, which callers
            // receive.
            tracker.waitForID(0);
        } catch (Exception e) {
            ProcessedImage = null;
        }
        return ProcessedImage;

    }
}
