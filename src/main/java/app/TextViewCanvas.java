/*
 * Shows a block of text under the shared header, wrapped to the screen width, with a scroll thumb
 * and a Back key. setText and sizeChanged wrap the text with TextWrapper, then updateLayout
 * derives how many lines fit and resets scrolling. Up and down scroll through firstLine and
 * selectedLine and also move focus onto the ScreenFacade banners. While the canvas is shown, a
 * Timer drives onTick once a second.
 */
package app;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ScreenFacade;

public final class TextViewCanvas extends Canvas {
    private String text = "";
    private static Font textFont = AppResources.plainFont;
    private TextWrapper wrapper;
    private int textX = 3;
    private int textY = AppResources.headerHeight+10;
    private int selectedLine;
    private Vector lines;
    private int lineCount;
    private int visibleLines;
    private int scrollRange;
    private int firstLine;
    private Canvas previous;
    private Timer timer;
    private int secondsElapsed;
    
    public TextViewCanvas(Canvas previous) {
        this.previous = previous;
        this.wrapper = new TextWrapper();
        this.setFullScreenMode(true);
    }
    
    public final void setText(String text){
        this.text = text;
        System.gc();
        // Text starts at x=3, so a wrap width of getWidth()-10 ends at getWidth()-7, where the
        // scroll thumb begins.
        wrapper.wrap(this.text, getWidth() - 10, textFont);
        lines = wrapper.getLines();
        System.gc();
        updateLayout();
    }
    
    /**
     * The 45 px taken off leaves room for the header and the soft key bar. For example, with
     * height 320 and a 12 px font, visibleLines is 275/14=19. selectedLine starts on the last
     * visible slot, and with 25 lines scrollRange is 6.
     */
    private void updateLayout(){
        lineCount = lines.size();
        textY = AppResources.headerHeight+10;
        visibleLines = (getHeight() - 5-35-5) / (textFont.getHeight() + 2);
        selectedLine = (visibleLines - 1) ;
        scrollRange = lineCount - visibleLines;
        firstLine = 0;
    }
    
    /**
     * A new width changes the wrapping, so the lines are rebuilt and scrolling restarts at the
     * top.
     */
    public final void sizeChanged(int w, int h){
        wrapper.wrap(this.text, getWidth() - 10, textFont);
        lines = wrapper.getLines();
        System.gc();
        updateLayout();
        
        repaint();
    }
    
    public final void paint(Graphics g){
        g.setColor(255,255,255);
        g.fillRect(0, 0, getWidth(), getHeight());
       
        AppResources.paintHeader(g, getWidth());
        
        g.setFont(textFont);
        // paint advances textY line by line, so both coordinates are reset on every call.
        textX = 3;
        textY = AppResources.headerHeight + 10;
        
        int linesToDraw = Math.min(visibleLines, lineCount);
        int currentLine = firstLine;
        
        //scroller
        if(scrollRange > 0){
            // The bar is split into scrollRange+1 steps, with the leftover pixels added to the
            // thumb. With 19 lines of 14 px and scrollRange 6, the thumb is 266/7=38 px tall. With
            // scrollRange 4, it is 53+1 px.
            int scrollbarH = visibleLines * (textFont.getHeight() + 2);
            int itemH = scrollbarH / (scrollRange+1);
            //item lines for int rounding....
            int reminder = scrollbarH % (scrollRange+1);
            
            g.setColor(0xffffff);
            g.fillRect(getWidth()-4-3, textY, 4, scrollbarH);
            
            g.setColor(0xf0e1ff); g.drawRect(getWidth()-4-3, textY, 4, scrollbarH);
            
            g.setColor(0x7171b9);
            g.fillRect(getWidth()-4-3, textY + currentLine * itemH, 4, itemH+reminder);
        }
       
        g.setColor(0, 0, 0);
        // Draws at most visibleLines lines, starting at firstLine.
        for(int i=0; i < linesToDraw; i++){
            g.drawString((String)lines.elementAt(currentLine), textX, textY, Graphics.LEFT | Graphics.TOP);
            textY += (textFont.getHeight()+2); 
            currentLine++;
        }
        
        g.setColor(240, 225, 255);/*baby purple*/
        g.fillRect(
             0, getHeight()-AppResources.boldFontHeight-2, getWidth(), AppResources.boldFontHeight+2);
        g.setColor(89, 0, 179);
        g.fillRect(
                0,getHeight()-AppResources.boldFontHeight-2, getWidth(), 2);
        
        String rightLabel = "Back";
        g.setFont(AppResources.boldFont);
        g.drawString(rightLabel, getWidth()-1,
                        getHeight()-1, Graphics.RIGHT|Graphics.BOTTOM);
        // Both banner images are capped at 30 px high before they are drawn over the text.
        if(ScreenFacade.isRunning()){
            if(ScreenFacade.getTopImageHeight() > 30)
                ScreenFacade.resizeTop(ScreenFacade.getTopImageWidth(), 30);
            if(ScreenFacade.getBottomImageHeight() > 30)
                ScreenFacade.resizeBottom(ScreenFacade.getBottomImageWidth(), 30);
            ScreenFacade.renderTop(g);
            ScreenFacade.renderBottom(g);
        }
    }
    
    public final void keyRepeated(int keyCode){
        //if key held down
        System.out.println("Appearing in key repeated: ");
        handleKey(keyCode);
    }
    
    /**
     * selectedLine starts on the bottom visible slot, so each down scrolls one line until the last
     * line. With 25 lines and 19 visible, six presses reach selectedLine 24 and firstLine 6. Each
     * up then steps firstLine back until selectedLine returns to 18 with firstLine 0. Up and down
     * also move focus to the matching banner when it exists, whether or not the text scrolled.
     */
    private void handleKey(int keyCode) {
        switch(keyCode){
            case -6://left soft key
            case -5://select
                if(ScreenFacade.isRunning()){
                    if(ScreenFacade.isTopFocused()){
                        if(ScreenFacade.hasTopBanner())
                            ScreenFacade.openTopBanner();
                    }
                    else if(ScreenFacade.isBottomFocused() && ScreenFacade.hasBottomBanner())
                        ScreenFacade.openBottomBanner();
                }
                break;
            case -2://down
                if(lineCount > visibleLines){
                    if(selectedLine == lineCount-1){
                        selectedLine = (lineCount-1);
                    }
                    else
                        if(++selectedLine >= firstLine + visibleLines)
                            firstLine++;
                }
                if(ScreenFacade.hasBottomBanner()){
                    ScreenFacade.setTopFocus(false);
                    ScreenFacade.setBottomFocus(true);
                }
                break;
            case -1://up
                if(lineCount > visibleLines) {
                    if(selectedLine == (visibleLines-1)){
                        selectedLine = (visibleLines - 1);
                    }
                    else
                        if(--selectedLine < firstLine + visibleLines)
                            firstLine--;
                }
                if(ScreenFacade.hasTopBanner()){
                    ScreenFacade.setTopFocus(true);
                    ScreenFacade.setBottomFocus(false);
                }
                break;
            case -7://right soft key
                // Back clears banner focus. A MenuCanvas that is returned to gets buildMenu called
                // again.
                AppResources.display.setCurrent(previous);
                if(ScreenFacade.isRunning()){
                    ScreenFacade.setTopFocus(false);
                    ScreenFacade.setBottomFocus(false);
                }
                if(previous instanceof MenuCanvas){
                    ((MenuCanvas)previous).buildMenu();
                }
                break;
        }
        repaint();
    }
    
    public final void keyPressed(int keyCode){
        handleKey(keyCode);
    }
    
    protected final void showNotify(){
        //start ticking timer
        if(timer == null){
            timer = new Timer();
            timer.schedule(new InfoRefreshTask(this), 100, 1000);
        }
    }
    
    protected final void hideNotify(){
        //stop ticking timer
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Called once a second by the refresh task; every 60 calls the facade is refreshed.
     */
    final void onTick(){
        secondsElapsed++;
        if(secondsElapsed == 60){
            ScreenFacade.refresh();
            secondsElapsed = 0;
        }
        repaint();
    }
}
