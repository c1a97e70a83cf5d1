/*
 * Shows the saved logs as a scrolling list of two-line rows, each built from an '@'-separated
 * record string holding a time in milliseconds, the pre- and post-lunch readings and a note. Key
 * presses go to handleCommand. In mode 0 it moves selectedRow and firstRow and, while ScreenFacade
 * runs, moves focus onto its top or bottom banner. In mode 1 it feeds the OptionMenu, whose
 * choices open the detail text or the graph, or delete records and reload the list through
 * AppResources.tracker. A Timer runs a CounterTask only while the canvas is shown.
 */
package app;

import java.util.Date;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.OptionMenu;
import unnamed.ScreenFacade;

public final class RecordListCanvas extends Canvas {
    /**
     * Raw rows from the tracker; getRecordFields splits one on demand each time it is painted or
     * opened.
     */
    private String[] records;
    private int textX;
    private int listTop;
    private int listHeight;
    private byte visibleRows;
    /**
     * Index of the record in the top slot. The navigation code keeps a selected record between
     * firstRow and firstRow+visibleRows-1.
     */
    private int firstRow;
    /**
     * Index of the highlighted record. While the facade runs it can also be -1, meaning the top
     * banner has focus, or records.length, meaning the bottom banner has focus.
     */
    private int selectedRow;
    /**
     * 0 while navigating the list, 1 while the option menu is open; handleCommand switches on it.
     */
    private byte mode;
    /**
     * Set when the tracker returns null. keyPressed and keyRepeated then bypass handleCommand, and
     * paint shows a message instead of the list.
     */
    private boolean empty;
    private Canvas previous;
    private String[] menuItems= {"View Details", "View Graph", "Delete", "Delete All"};
    private OptionMenu menu;
    private String leftLabel = "Options";
    private String rightLabel =  "Back";
    /**
     * Made anew on each successful loadRecords and reused for every details view; Back on it
     * returns here.
     */
    private TextViewCanvas detailCanvas;
    private Timer timer;
    int elapsedSeconds;
    
    /**
     * Full screen mode is set before loadRecords, so the layout uses the full-screen height. The
     * menu is placed one pixel above the top of the soft key bar that paint draws at
     * height-boldFontHeight-2.
     */
    public RecordListCanvas(Canvas previous){
        this.previous = previous;
        setFullScreenMode(true);
        loadRecords();
        menu = new OptionMenu( 0, getHeight()-AppResources.boldFontHeight-3, 
                 menuItems, AppResources.boldFont, this);
    }
    
    /**
     * Needs AppResources.initTracker to have run. On a null result it returns early and leaves the
     * earlier layout and detail canvas untouched. Otherwise it selects the first record and
     * scrolls to the top.
     */
    private void loadRecords(){
        records = AppResources.tracker.getAllRecords();
        if(records == null){
            empty = true;
            return;
        }
        
        selectedRow = 0;
        updateLayout();
        detailCanvas = new TextViewCanvas(this);
    }
    
    /**
     * The list area is the screen height minus the header gap, the count line and the soft key
     * bar, divided into rows of 2*plainFontHeight+7. For example, with height 320, headerHeight
     * 20, bold 14 and plain 12: listTop is 30, listHeight is 320-64=256, and visibleRows is
     * 256/31=8.
     */
    private void updateLayout(){
        textX = 2;    
        listTop = AppResources.headerHeight + 10;
        listHeight = getHeight()- ( listTop + 2 + AppResources.boldFontHeight + 3 + AppResources.plainFontHeight + 3);    
        visibleRows = (byte)(listHeight/(2*AppResources.plainFontHeight + 7));
        System.out.println("no. of vertical items: "+visibleRows);
        firstRow = 0;
    }
    
    /**
     * updateLayout resets firstRow to 0, so the window is shifted back until the selection sits in
     * the bottom slot. With selectedRow 10 and 8 rows, firstRow becomes 3.
     */
    public final void sizeChanged(int w, int h){
        if(!empty){
            updateLayout();
            if(selectedRow >= visibleRows)
                firstRow = selectedRow - visibleRows + 1;
            if(firstRow < 0)
                    firstRow = 0;
        }
        repaint();
    }
    
    /**
     * Drawing order is background, header, list or empty message, menu, soft key bar, then the
     * facade banners. Later layers cover earlier ones.
     */
    public final void paint(Graphics g) {
        int width = getWidth();
        g.setGrayScale(255);
        g.fillRect(0,0,width, getHeight());
           
        AppResources.paintHeader(g, getWidth());
        int disp_y = this.listTop;
        if(!empty){
            int disp_x = textX;
            int doubleLeading = 3;
            int lowerY = 3;
            g.setGrayScale(5);
            g.setFont(AppResources.boldFont);
            // textX is 2, so disp_x-2 puts the count flush with the left edge.
            g.drawString("Total Logs: "+records.length, disp_x - 2, disp_y, 
                         Graphics.LEFT | Graphics.TOP);
            if(!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused()){
                g.drawString("Log: "+(selectedRow+1), width, disp_y, 
                             Graphics.RIGHT | Graphics.TOP);
            }
            
            // The rows start below the count line, with a 3 px gap.
            disp_y += (AppResources.boldFontHeight+doubleLeading);
            g.setFont(AppResources.plainFont);
            int noOfItems;
            //one extra row when not all records fit
            if((noOfItems = Math.min(visibleRows, records.length)) != records.length)
                    noOfItems++;
            int offset = firstRow;
            g.setGrayScale(220);
            //initial underline
            g.drawLine(0,disp_y, width, disp_y);
            // With 20 records and 8 rows, 9 rows are drawn. Starting from firstRow 15, the loop
            // stops after record 19, when offset reaches records.length.
            for(int i=0; i < noOfItems; i++){
                String[] row_values = getRecordFields(offset);
                
                // The selected row gets a filled inset box and a two-pixel outer frame. Other rows
                // only get a divider line at their bottom.
                if(selectedRow == offset){
                    g.setColor(240, 225, 255);/*baby purple*/
                            g.fillRect(lowerY-1,disp_y+1, width- 2*(lowerY-1), 2*AppResources.plainFontHeight + doubleLeading - 1);
                    g.setColor(0xb871ff);/*deep violet*/
                            g.drawRect(lowerY-1,disp_y+1, width- 2*(lowerY-1), 2*AppResources.plainFontHeight + doubleLeading - 1);
                    /*boundary*/
                    g.setColor(89, 0, 179);
                    g.drawRect(0, disp_y - 1, width, 2*AppResources.plainFontHeight + 2*lowerY);
                    
                    g.drawRect(1, disp_y, width - 2, 2*AppResources.plainFontHeight + 2*lowerY-2);
                }
                else{
                    g.setGrayScale(220);//lower line
                            g.drawLine(0,disp_y + 2*AppResources.plainFontHeight + doubleLeading + lowerY + 1,
                                width, disp_y + 2*AppResources.plainFontHeight + doubleLeading + lowerY + 1);
                }
                g.setColor(10, 10, 10);
                // Field 0 must parse as a long; a malformed record throws NumberFormatException
                // out of paint.
                long entry1 = Long.parseLong(row_values[0]);
                Date date = new Date(entry1);
                String entry = date.toString();
                g.drawString(entry, disp_x, disp_y+1,  Graphics.LEFT |  Graphics.TOP);
                g.drawString("PreLunch : "+row_values[1], disp_x, disp_y + 1 + AppResources.plainFontHeight + 2,  Graphics.LEFT |  Graphics.TOP);
                // The post-lunch reading shares the second line with the pre-lunch one,
                // right-aligned 4 px from the edge.
                g.drawString("PostLunch : "+row_values[2], width - 4, disp_y + 1+ AppResources.plainFontHeight + 2,  Graphics.RIGHT |  Graphics.TOP);
                // Same pitch as the divisor in updateLayout, so the computed row count fills the
                // list area.
                disp_y += (2*AppResources.plainFontHeight + 7);
                if(++offset == records.length)
                    break;
            }
        }
        else{
            int x = getWidth()/2;
                int y = getHeight()/2;
                g.setColor(89, 0, 179);
                
                g.setFont(AppResources.boldFont);
                g.drawString("No Data Available", x, y, 
                             Graphics.HCENTER | Graphics.TOP);
        }
        
        // The menu is drawn only when neither banner has focus.
        if(!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused() && menu.visible)
            menu.paint(g);
        
        //soft key bar is painted after the menu
        g.setColor(240, 225, 255);/*babyPurple*/    g.fillRect(0,getHeight()-AppResources.boldFontHeight-2,getWidth(),AppResources.boldFontHeight+2);
        g.setColor(89, 0, 179);
        
        // A 2 px dark line along the top of the soft key bar.
        g.fillRect(0,getHeight()-AppResources.boldFontHeight-2,getWidth(),2);
        
        g.setFont(AppResources.boldFont);
        g.drawString(leftLabel, 1, getHeight()-1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(rightLabel, getWidth()-1, getHeight()-1, Graphics.RIGHT | Graphics.BOTTOM);
        // The banners are painted last, so they lie over the list. The bottom one is skipped while
        // the menu is open.
        if(ScreenFacade.isRunning()){
            // The top image is limited to 25 px and the bottom one to 30 px.
            if(ScreenFacade.getTopImageHeight() > 25)
                ScreenFacade.resizeTop(ScreenFacade.getTopImageWidth(), 25);
            if(ScreenFacade.getBottomImageHeight() > 30)
                ScreenFacade.resizeBottom(ScreenFacade.getBottomImageWidth(), 30);
            ScreenFacade.renderTop(g);
            if(!menu.visible) ScreenFacade.renderBottom(g);
        }
    }

    /**
     * Each '@' ends one field, so "t@120@140@note@" gives {t, 120, 140, note}. Text after the last
     * '@' is not kept. A fifth '@' would index past the 4-slot array.
     */
    private String[] getRecordFields(int index) {
        String[] row_values = new String[4];
        byte columnNo = 0;
        String row = records[index];
        int offset = row.indexOf('@');
        while(offset != -1){
            row_values[columnNo] = row.substring(0, offset);
            row = row.substring(offset+1);
            offset = row.indexOf('@');
            columnNo++;
        }
        return row_values;
    }
    
    /**
     * The key codes are the usual soft key and arrow codes. In mode 0 the arrows treat the two
     * banners as extra stops before the first record and after the last one.
     */
    private void handleCommand(int keyCode){
        switch(mode){
            case 0:
                switch(keyCode){
                    case -6://left soft key
                        // The menu opens only when no banner has focus and it is not already
                        // showing. The soft key labels change to match the menu keys.
                        if(!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused() && 
                                !menu.visible){
                                System.out.println("PPPPPPPPPPPPPPP");
                            menu.start(true);
                            menu.visible = true;
                            mode = 1;
                            //change left and right side keys' access
                            rightLabel = "Cancel";
                            leftLabel = "Select";
                        }
                        break;
                    case -5://select
                        // A focused banner is opened. The detail view is checked afterwards, so it
                        // shows only when neither banner has focus.
                        if(ScreenFacade.isTopFocused()){
                            if(ScreenFacade.hasTopBanner()){
                                System.out.println("--------TOP HIT----");
                                ScreenFacade.openTopBanner();
                            }
                        }
                        else if(ScreenFacade.isBottomFocused() && ScreenFacade.hasBottomBanner()){
                           System.out.println("----------BOTTOM HIT---");
                           ScreenFacade.openBottomBanner();
                        }
                        //only display detail canvas when neither banner has focus
                        if(!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused()){
                            // The selected record's fields are formatted by buildDetailText and
                            // shown on the shared detailCanvas.
                            String[] currentLogEntry = getRecordFields(selectedRow);
                            
                            String text = buildDetailText(currentLogEntry);
                            detailCanvas.setText(text);
                            AppResources.display.setCurrent(detailCanvas);
                        }
                        break;
                        
                    case -2://down
                        if(ScreenFacade.isRunning()){
                            // With the facade running, down from the last row moves into the
                            // facade, shown by selectedRow set to records.length or -1.
                            if(selectedRow == records.length-1){
                                // From the last record, down goes to the bottom banner if there is
                                // one, else to the top banner, else it wraps to record 0 with both
                                // focuses cleared.
                                if(ScreenFacade.hasBottomBanner()){
                                    ScreenFacade.setTopFocus(false);
                                    ScreenFacade.setBottomFocus(true);
                                    selectedRow = records.length;
                                }
                                else if(ScreenFacade.hasTopBanner()){
                                    ScreenFacade.setTopFocus(true);
                                    ScreenFacade.setBottomFocus(false);
                                    selectedRow = -1;
                                }
                                else{
                                    selectedRow = 0;
                                    firstRow = 0;
                                    ScreenFacade.setTopFocus(false);
                                    ScreenFacade.setBottomFocus(false);
                                }
                                break;
                            }
                            // From the bottom banner, down goes to the top banner or, if there is
                            // none, to record 0. From the top banner, down goes to record 0.
                            if(ScreenFacade.isTopFocused() || ScreenFacade.isBottomFocused()){
                                if(ScreenFacade.isBottomFocused()){
                                    if(ScreenFacade.hasTopBanner()){
                                        ScreenFacade.setTopFocus(true);
                                        ScreenFacade.setBottomFocus(false);
                                        selectedRow = -1;
                                    }
                                    else{
                                        selectedRow = 0;
                                        firstRow = 0;
                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(false);
                                    }
                                    break;
                                }
                                if(ScreenFacade.isTopFocused()){
                                    selectedRow = 0;
                                    firstRow = 0;
                                    ScreenFacade.setTopFocus(false);
                                    ScreenFacade.setBottomFocus(false);
                                    break;
                                }
                            }
                            else {
                                // A plain step down. When the new row passes the bottom slot, the
                                // window scrolls by one; with firstRow 0 and 8 rows, moving to row
                                // 8 makes firstRow 1.
                                selectedRow++;
                                if(selectedRow >= firstRow + visibleRows)
                                    firstRow++;
                            }
                        }
                        else{
                            // Without the facade, down from the last record wraps to the first one
                            // and scrolls to the top.
                            if(selectedRow == records.length-1){
                                selectedRow = 0;
                                firstRow = 0;
                                break;
                            }
                            selectedRow++;
                            if(selectedRow >= firstRow + visibleRows)
                                firstRow++;
                        }
                        break;
                    case -1://up
                        if(ScreenFacade.isRunning()){
                            // From the first record, up goes to the top banner, else to the bottom
                            // banner, else it wraps to the last record.
                            if(selectedRow == 0){
                                if(ScreenFacade.hasTopBanner()){
                                    ScreenFacade.setTopFocus(true);
                                    ScreenFacade.setBottomFocus(false);
                                    selectedRow = -1;
                                }
                                else if(ScreenFacade.hasBottomBanner()){
                                    ScreenFacade.setTopFocus(false);
                                    ScreenFacade.setBottomFocus(true);
                                    selectedRow = records.length;
                                }
                                else{
                                    // The wrap scrolls so the last record fills the bottom slot.
                                    // With 20 records and 8 rows, firstRow is 12 and records 12 to
                                    // 19 show; with 5 records, -3 is clamped to 0.
                                    selectedRow = records.length-1;
                                    firstRow = records.length - visibleRows;
                                    if(firstRow < 0)
                                        firstRow = 0;
                                    ScreenFacade.setTopFocus(false);
                                    ScreenFacade.setBottomFocus(false);
                                }
                                break;
                            }
                            // From the top banner, up goes to the bottom banner or, if there is
                            // none, to the last record. From the bottom banner, up goes to the
                            // last record.
                            if(ScreenFacade.isTopFocused() || ScreenFacade.isBottomFocused()){
                                if(ScreenFacade.isTopFocused()){
                                    if(ScreenFacade.hasBottomBanner()){
                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(true);
                                        selectedRow = records.length;
                                    }
                                    else{
                                        selectedRow = records.length-1;
                                        firstRow = records.length - visibleRows;
                                        if(firstRow < 0)
                                                firstRow = 0;
                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(false);
                                    }
                                }
                                else{
                                    selectedRow = records.length-1;
                                    firstRow = records.length - visibleRows;
                                    if(firstRow < 0)
                                        firstRow = 0;
                                    ScreenFacade.setTopFocus(false);
                                    ScreenFacade.setBottomFocus(false);
                                }
                            }
                            else{
                                // A plain step up; the window scrolls by one once the selection
                                // goes above firstRow.
                                selectedRow--;
                                if(selectedRow < firstRow)
                                    firstRow--;
                            }
                        }
                        else{
                            if(selectedRow == 0){
                                selectedRow = records.length-1;
                                firstRow = records.length - visibleRows;
                                if(firstRow < 0)
                                    firstRow = 0;
                            }
                            else{
                                selectedRow--;
                                if(selectedRow < firstRow)
                                    firstRow--;
                            }
                        }
                        break;
                        
                    case -7://right soft key
                        // The list is left and banner focus is cleared. A MenuCanvas that is
                        // returned to gets buildMenu called again.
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
                break;
            case 1:
                // While a banner has focus, mode 1 ignores keys entirely, including the menu keys.
                if(ScreenFacade.isTopFocused() || ScreenFacade.isBottomFocused())
                    break;
                // The menu gets every key first, before getSelectedIndex is read for a select.
                menu.handleKey(keyCode);
                switch(keyCode){
                    case -5://select
                        // After any choice, the recursive handleCommand(-7) below runs with mode
                        // still 1. It passes -7 to the menu and reaches the -7 branch, which sets
                        // mode back to 0 and restores the labels.
                        switch(menu.getSelectedIndex()){
                            case 0:
                                String[] currentLogEntry = getRecordFields(selectedRow);
                            
                            String text = buildDetailText(currentLogEntry);
                            detailCanvas.setText(text);
                            AppResources.display.setCurrent(detailCanvas);
                                break;
                            case 1:
                                HistoryGraphCanvas graphCanvas 
                                        = new HistoryGraphCanvas(this);
                                AppResources.display.setCurrent(graphCanvas);
                                break;
                            case 2:
                                System.out.println("Into delete record ");
                                // The record is deleted by list index. loadRecords then moves the
                                // selection back to the first record, or leaves empty set if the
                                // tracker returns null.
                                AppResources.tracker.deleteRecord(selectedRow);
                                loadRecords();
                                break;
                            case 3:
                                RecordManager tracker = AppResources.tracker;
                                System.out.println("Delete All Records");
                                try{
                                    // The store is closed before deletion and recordIds is
                                    // cleared, so the old tracker holds no ids from it. Any
                                    // RecordStoreException is rethrown unchecked.
                                    if(RecordStore.listRecordStores() != null){
                                        tracker.recordIds = null;
                                        if(tracker.store != null)
                                            tracker.store.closeRecordStore();
                                        RecordStore.deleteRecordStore("Diabetes");
                                        System.out.println("All Records deleted SuccessFully !!");
                                    }
                                }
                                catch(RecordStoreException e){
                                    throw new RuntimeException(e.toString());
                                }
                                // A new tracker is built on a fresh "Diabetes" store before the
                                // list reloads.
                                AppResources.initTracker();
                                //reload records
                                loadRecords();
                                break;
                        }
                        //close the menu as if cancelled
                        handleCommand(-7);
                        break;
                    case -7://right soft key
                        // Reached directly as Cancel, or through the recursive call after a
                        // choice.
                        mode = 0;//Set to default mode...
                        rightLabel = "Back";
                        leftLabel = "Options";
                        break;
               }
        }
    }
    
    /**
     * Dividing mg/dl by 18.0 gives the mmol/l figure. For example, field 1 "126" gives "PreLunch:
     * 126 mg/dl ( 7.00 mmol/l )". Fields 1 and 2 must be integer strings, or parseInt throws.
     */
    private String buildDetailText(String[] currentLogEntry){
        String text = "";
        
        long entry1 = Long.parseLong(currentLogEntry[0]);
        Date date = new Date(entry1);
        text += ("Date: "+date.toString()+" \n \n ");
        text += "Readings \n ";
        
        text += ("PreLunch: "+currentLogEntry[1]+" mg/dl ( " +
                formatTwoDecimals(""+(Integer.parseInt(currentLogEntry[1])/18.0))+" mmol/l ) \n ");
        text += ("PostLunch: "+currentLogEntry[2]+" mg/dl ( " +
                formatTwoDecimals(""+(Integer.parseInt(currentLogEntry[2])/18.0))+" mmol/l ) \n \n ");
        text += "Note: "+currentLogEntry[3]+" \n \n ";
        
        return text;
    }
    
    //keeps two digits after the decimal point
    private static String formatTwoDecimals(String str){
        // The appended "0" makes sure at least two digits follow the point, and the extra digits
        // are cut off, not rounded. "7.0" becomes "7.00", and "6.666666666666667" becomes "6.66".
        str = str + "0";
        str = str.substring(0,str.indexOf('.')+3);
        return str;
    }
   
    /**
     * With no records, only banner focus and Back work. Up and down move focus only while the
     * facade runs and the target banner exists. Every key ends in a repaint.
     */
    public final void keyPressed(int keyCode) {
            if(!empty)
                handleCommand(keyCode);
            else{
                System.out.println("NO RECORD FOUND ==========");
                if(ScreenFacade.isRunning()){
                    if(keyCode == -1){
                        if(ScreenFacade.hasTopBanner() && !ScreenFacade.isTopFocused()){
                            ScreenFacade.setTopFocus(true);
                            ScreenFacade.setBottomFocus(false);
                        }
                    }
                    else if(keyCode == -2){
                        if(ScreenFacade.hasBottomBanner() && !ScreenFacade.isBottomFocused()){
                            ScreenFacade.setTopFocus(false);
                            ScreenFacade.setBottomFocus(true);
                        }
                    }
                    if(keyCode == -5){
                        if(ScreenFacade.isTopFocused()){
                            if(ScreenFacade.hasTopBanner()){
                                System.out.println("--------TOP HIT----");
                                ScreenFacade.openTopBanner();
                            }
                        }
                        else if(ScreenFacade.isBottomFocused() && ScreenFacade.hasBottomBanner()){
                           System.out.println("----------BOTTOM HIT---");
                           ScreenFacade.openBottomBanner();
                        }
                    }
                }
                    
                if(keyCode == -7){
                    // Back always takes the focus off both banners, even when the facade is not running.
                    ScreenFacade.setTopFocus(false);
                    ScreenFacade.setBottomFocus(false);
                    System.out.println("BACK FROM VIEW LOG ENTRY========");
                    AppResources.display.setCurrent(previous);
                }
            }
            repaint();
    }
    
    /**
     * With no records, any held key returns to the previous screen without clearing banner focus.
     */
    public final void keyRepeated(int keyCode) {
        if(!empty)
            handleCommand(keyCode);
        else
            //close this canvas
            AppResources.display.setCurrent(previous);
        repaint();
    }
    
    /**
     * The null check keeps repeated show events from starting a second timer. The first tick is
     * after 100 ms, then one every second.
     */
    protected final void showNotify(){
        //start ticking timer
        if(timer == null){
            timer = new Timer();
            timer.schedule(new CounterTask(this), 100, 1000);
        }
    }
    
    /**
     * The timer is cancelled and dropped, so the next showNotify starts a fresh one.
     */
    protected final void hideNotify(){
        //stop ticking timer
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
    
}
