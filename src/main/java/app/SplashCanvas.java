/*
 * Shows a splash image centred on black while a PollTask runs every 2 seconds from the start. Key
 * presses do nothing until the dismissed flag has been set through markDismissed. After that, a
 * key cancels the task and startApp prepares the owning MenuCanvas, advances ScreenFacade and
 * repaints the owner.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

import unnamed.ScreenFacade;

public final class SplashCanvas extends javax.microedition.lcdui.Canvas {

    private javax.microedition.lcdui.Image splashImage;
    private MenuCanvas owner;
    private Timer timer;
    private PollTask splashTask;
    private boolean dismissed;

    public SplashCanvas(MenuCanvas owner) {
        this.owner = owner;
        setFullScreenMode(true);
        
        try {
            // If loading fails, splashImage stays null and paint still passes it to drawImage.
            splashImage = javax.microedition.lcdui.Image.createImage("/splash_top.png");
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        timer = new Timer();
        splashTask = new PollTask(this);
        timer.schedule(splashTask, 0, 2000);
    }
    
    public final void paint(Graphics g){
        g.setColor(0);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(255,255,255);
        g.drawImage(splashImage, getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
    }
    
    public final void sizeChanged(int w, int h){
        System.out.println(new StringBuffer("size changed...").append(w)
                                .append(", ").append(h).toString());
        repaint();
    }
    
    /**
     * Cancelling the task stops its later runs; the Timer object itself is not cancelled here.
     */
    public final void keyPressed(int keyCode) {
        if(dismissed){
            splashTask.cancel();
            startApp();
        }
    }
    
    /**
     * The menu is built before computeLayout runs, then the facade advances, and only then is the
     * owner repainted.
     */
    public final void startApp(){
        owner.buildMenu();
        owner.computeLayout();
        ScreenFacade.advance();
        
        owner.repaint();
    }
    
    static boolean isDismissed(SplashCanvas splash){
        return splash.dismissed;
    }
    
    //always marks the splash as dismissible, whatever the flag
    static void markDismissed(SplashCanvas splash, boolean flag){
        splash.dismissed = true;
    }
    
}
