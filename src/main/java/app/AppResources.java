/*
 * Holds the fonts, images and shared state that every screen in the package draws with, and paints
 * the common header band. A static initializer loads the images once and sizes the header to fit
 * both the icon and the bold font. initTracker must run before anything reads tracker. display is
 * never assigned here, so it must be set from outside before any screen switches through it.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AppResources {
    public static final Font plainFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final short plainFontHeight = (short)plainFont.getHeight();
    public static final short boldFontHeight  = (short)boldFont.getHeight();
    public static Display display;
    public static Image leftArrowSource;
    public static Image leftArrow;
    private static Image iconImage;
    static RecordManager tracker;
    /**
     * Taller of the bold font height and the icon height. It stays 0 if image loading throws,
     * because the catch is reached before it is set.
     */
    static byte headerHeight;
    private static String appTitle = "Diabetes Tracker";
    
    static{
        try{
            leftArrowSource = Image.createImage("/leftArrow.png");
            // Rotated copy of the whole source image, turned 180 degrees.
            leftArrow = Image.createImage(leftArrowSource, 0, 0,
                            leftArrowSource.getWidth(), leftArrowSource.getHeight(), 
                                                    Sprite.TRANS_ROT180);
                iconImage = Image.createImage("/diabetesIcon.png");
            if(AppResources.boldFontHeight > iconImage.getHeight())
                headerHeight = (byte)AppResources.boldFontHeight;
            else
                headerHeight = (byte)iconImage.getHeight();
                
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    
    static void initTracker(){
        tracker = new RecordManager("Diabetes");
    }
    
    /**
     * Fills a band headerHeight+1 pixels tall, then draws two dark lines at headerHeight+1 and
     * headerHeight+2, so the header takes headerHeight+3 rows. The title starts 4 px right of the
     * icon.
     */
    static void paintHeader(Graphics g, int width){
        g.setColor(0xf0e1ff);
        g.fillRect(0,0,width,headerHeight+1);
        g.setColor(0x5900b3);
        g.drawLine(0, headerHeight+1, width, headerHeight+1);
        g.drawLine(0, headerHeight+2, width, headerHeight+2);
        g.drawImage(iconImage, 1,0,Graphics.LEFT|Graphics.TOP);
        g.setFont(AppResources.boldFont);
        g.drawString(appTitle, iconImage.getWidth()+4,2, Graphics.LEFT |  Graphics.TOP);
    }
}
