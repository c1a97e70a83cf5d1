/*
 * Draws the app's main menu as a full-screen scrolling list and turns key presses into moving the
 * selection or opening another screen. buildMenu fills the entry list, with an optional status
 * entry and an optional "Buy App" entry. It also sets two static flags that keyPressed reads to
 * map the selected index to an action. computeLayout must run next, so the row count and scroll
 * limits fit that list before paint reads them. While ScreenFacade.isRunning() is true, focus can
 * leave the list for a top or bottom banner, marked by selectedIndex -1 or menuItems.length. A
 * Timer started in showNotify repaints the canvas on each SecondTickTask run.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ScreenFacade;

public final class MenuCanvas extends Canvas
{

	/**
	 * Null until buildMenu runs. The label order must match the index cases in keyPressed, because
	 * selection acts on the index, not on the label text.
	 */
	private String[] menuItems;
	/**
	 * Set by computeLayout. availableHeight is the screen height left for rows after the header
	 * offset and the footer strip are taken off.
	 */
	private int leftMargin, topOffset, availableHeight;
	/**
	 * Absolute index into menuItems, not relative to scrollOffset. It is -1 while the top banner
	 * has focus and menuItems.length while the bottom banner has focus. Neither value matches a
	 * drawn row or a select case, so no row is highlighted then.
	 */
	private byte selectedIndex;
	/**
	 * Non-null only between showNotify and hideNotify, so at most one ticking timer exists per
	 * canvas.
	 */
	private Timer clockTimer;
	/**
	 * Static, so every MenuCanvas shares it, and the last buildMenu call wins. When true, the
	 * status label sits at index 8 and every later entry moves down one place.
	 */
	private static boolean hasSpecialItem;
	/**
	 * Also static. When true, a "Buy App" entry sits just before About, so About and Help move
	 * down one place.
	 */
	private static boolean hasBuyItem;
	/**
	 * visibleItems is how many rows fit on screen. maxScrollOffset is the largest allowed
	 * first-row index and is negative when the whole list fits. scrollOffset is the index of the
	 * first row drawn.
	 */
	private byte visibleItems, maxScrollOffset, scrollOffset;
	/**
	 * A single text viewer is reused for every text entry, and setText is called on it before each
	 * display.
	 */
	private TextViewCanvas infoCanvas;
	private ExecutionMidlet midlet;

	/**
	 * Shown through infoCanvas when index 3 (Symptoms) is selected; that index is the same in all
	 * four layouts.
	 */
	private String symptomsText=" \n \n SYMPTOMS   \n \n In both types of diabetes, signs and symptoms are more likely to be similar as the blood sugar is high, either due to less or no production of insulin, or insulin resistance.In any case, if there is inadequate glucose in the cells, it is identifiable through certain signs and symptoms. These symptoms are quickly relieved once the Diabetes is treated and also reduce the chances of developing serious health problems.  \n \n Diabetes Type 1: \n \n In type 1, the pancreas stop producing insulin due to autuimmune response or possibly viral attack on pancreas. In absence of insulin, body cells don’t get the required glucose for producing ATP (Adenosin Triphosphate) units which results into primary symptom in the form of nausea and vomiting. In later stage, which leads to ketoacidosis, the body starts breaking down the muscle tissue and fat for producing energy hence, causing fast weight loss. Dehydration is also usually observed due to electrolyte disturbance. In advanced stages, coma and death is witnessed. \n \n Diabetes Type 2: \n \n 1.Increased fatigue : Due to inefficiency of the cell to metabolize glucose, reserve fat of body is metabolized to gain energy. When fat is broken down in the body, it uses more energy as compared to glucose, hence body goes in negative calorie effect, which results in fatigue. \n \n 2.Polydipsia : As the concentration of glucose increases in the blood, brain receives signal for diluting it and, in its counteraction we feel thirsty.  \n \n 3.Polyuria: Increase in urine production is due to excess glucose present in body. Body gets rid of the extra sugar in the blood by excreting it through urine. This leads to dehydration because along with the sugar, a large amount of water is excreted out of the body. \n \n 4.Polyphegia : The hormone insulin is also responsible for stimulating hunger. In order to cope up with high sugar levels in blood, body produces insulin which leads to increased hunger. \n \n 5.Weight fluctuation : Factors like loss of water (polyuria), glucosuria , metabolism of body fat and protein may lead to weight loss. Few cases may show weight gain due to increased appetite. \n \n 6.Blurry vision : Hyperosmolar hyperglycemia nonketotic syndrome is the condition when body fluid is pulled out of tissues including lenses of the eye, which affects its ability to focus, resulting blurry vision. \n \n 7.Irritability : It is a sign of high blood sugar because of the inefficient glucose supply to the brain and other body organs, which makes us feel tired and uneasy. \n \n 8.Infections : The body gives few signals whenever there is fluctuation in blood sugar (due to suppression of immune system) by frequent skin infections like fungal or bacterial or UTI (urinary tract infection). \n \n 9.Poor wound healing : High blood sugar resists the flourishing of WBC, (white blood cell) which are responsible for body immune system. When these cells do not function accordingly, wound healing is not at good pace. Secondly, long standing diabetes leads to thickening of blood vessels which affect proper circulation of blood in different body parts. \n \n \n \n ";
	/**
	 * Shown for index 4 (Useful Tips) in every layout.
	 */
	private String tipsText=" \n \n USEFUL TIPS  \n \n Many people avoid the long-term problems of diabetes by taking good care of themselves. Work with your health care team to reach your ABC goals (A1C, Blood Pressure, Cholesterol): Use this self-care plan. \n \n 1. Use your diabetes meal plan. If you do not have one, ask your health care team about one. \n a) Make healthy food choices such as fruits and vegetables, fish, lean meats, chicken or turkey without the skin, dry peas or beans, whole grains, and low-fat or skim milk & cheese. \n b)  Keep fish and lean meat and poultry portion to about 3 ounces (or the size of a deck of cards). Bake, broil, or grill it. \n c) Eat foods that have less fat and salt. \n d) Eat foods with more fiber such as whole grains cereals, breads, crackers, rice, or pasta. \n \n 2. Get 30 to 60 minutes of physical activity on most days of the week. Brisk walking is a great way to move more. \n \n 3. Stay at a healthy weight by using your meal plan and moving more. \n \n 4. Ask for help if you feel down. A mental health counselor, support group, member of the clergy, friend, or family member who will listen to your concerns may help you feel better. \n \n 5. Learn to cope with stress. Stress can raise your blood glucose (blood sugar). While it is hard to remove stress from your life, you can learn to handle it. \n \n 6. Stop smoking. \n \n 7. Take medicines even when you feel good. Ask your doctor if you need aspirin to prevent a heart attack or stroke. Tell your doctor if you cannot afford your medicines or if you have any side effects. \n \n 8. Check your feet every day for cuts, blisters, red spots, and swelling. Call your health care team right away about any sores that do not go away. \n \n 9. Brush your teeth and floss every day to avoid problems with your mouth, teeth, or gums. \n \n 10. Check your blood glucose (blood sugar). You may want to test it one or more times a day. Use this application to keep a record of your blood glucose numbers. Be sure to take this record to your doctor visits. \n \n 11. Check your blood pressure if your doctor advises. \n \n 12. Report any changes in your eyesight to your doctor. \n \n \n \n ";
	/**
	 * Shown for index 5 (Normal Ranges) in every layout.
	 */
	private String glucoseRangesText=" \n \n Normal Blood Glucose Ranges \n \n Upon waking up (and before breakfast), your levels should be between 80 and 120. This is considered to be a healthy range. \n \n Before meals your levels should also be between 80 and 120. \n \n Two hours after you eat meals, your levels should be 170 or less. \n \n Before lunch, it should drop back down to 80-120. \n \n Before you go to bed, it is ideal to be between 100 and 140. \n \n At 3am (while sleeping), it is ideal to be between 70 and 110. \n \n While fasting, it is ideal that you stay in the 70 to 100 range. \n \n The numbers from this chart will help give you a good idea of normal blood glucose ranges; however, you may want to ask your health care provider where exactly your range should be at (during each of the above events). It is important to receive frequent testing as this can reduce the risk of having complications from your diabetes. \n \n \n \n \n ";
	/**
	 * Shown for index 6 (Recommended tests) in every layout.
	 */
	private String recommendedTestsText="\n \n RECOMMENDED TESTS \n \n 1. Get your Blood pressure, Weight and Foot checked at every visit. \n \n 2. Get A1C test done at least twice a year (may be checked more often if it is over 7). \n \n 3. Get the following tests at least once a year : \n a) Cholesterol test. \n b) Triglyceride (try-GLISS-er-ide) test - a type of blood fat. \n c) Complete foot exam. \n d) Dental exam to check teeth and gums - tell your dentist you have diabetes. \n e) Dilated eye exam to check for eye problems. \n f) Flu shot. \n g) Urine and a blood test to check for kidney problems. \n \n 4. Get Pneumonia (nu-mo-nya) shot done atleast once after you are Diabetic. \n \n \n \n ";
	/**
	 * Shown for the last entry, Help, which is index 9, 10 or 11 depending on which optional
	 * entries buildMenu added.
	 */
	private String helpText="\n \n Log Entries: Record your daily Glucose levels (blood sugar). \n \n History: Track your Blood sugar log entries. \n \n Graph: View the graphical representation of your Glucose levels . \n \n Symptoms: Displays Common symptoms for both the types of Diabetes . \n \n Useful tips: Displays Useful tips to keep a control of your Diabetes. \n \n Normal Ranges: Gives you details on Normal Blood Glucose Ranges \n \n Recommended tests: General  tests suggested for diabetic patient. \n \n My Details: Allows you to Edit your personal details. \n \n About : \n About Product : Allows you to know details of the products \n \n About Us : Allows you to know details of the company \n \n \n \n ";

	public MenuCanvas(final ExecutionMidlet m)
	{
		midlet=m;

		setFullScreenMode(true);

		// Built once here and handed this menu, so selecting a text entry only swaps its text and
		// never creates a new canvas.
		infoCanvas= new TextViewCanvas(this);
	}

	/**
	 * Picks one of four entry lists from hasStatus and hasBuyApp; isRunning does not change the
	 * result because both branches build the same lists.
	 */
	public final void buildMenu()
	{
		if(!ScreenFacade.isRunning())
		{
			if(!ScreenFacade.hasStatus())
			{
				if(!ScreenFacade.hasBuyApp())
				{
					// keyPressed reads these two flags to choose which of its four index-to-action
					// switches applies.
					hasSpecialItem=false;
					hasBuyItem=false;

					// The base list of ten entries: About is index 8 and Help is index 9.
					menuItems=new String[]{"History","Log Entry","Graph","Symptoms","Useful Tips","Normal Ranges","Recommended tests","My Details","About","Help"};
				}
				else
				{
					hasSpecialItem=false;
					hasBuyItem=true;

					// "Buy App" takes index 8, which moves About to 9 and Help to 10.
					menuItems=new String[]{"History","Log Entry","Graph","Symptoms","Useful Tips","Normal Ranges","Recommended tests","My Details","Buy App","About","Help"};
				}
			}
			else
			{
				if(!ScreenFacade.hasBuyApp())
				{
					hasSpecialItem=true;
					hasBuyItem=false;

					// The status text from ScreenFacade.getStatus() becomes entry 8. paint draws
					// it in red because the label equals that text, and selecting it calls
					// openStatus.
					menuItems=new String[]{"History","Log Entry","Graph","Symptoms","Useful Tips","Normal Ranges","Recommended tests","My Details",ScreenFacade.getStatus(),"About","Help"};
				}
				else
				{
					hasSpecialItem=true;
					hasBuyItem=true;

					// The longest list, with twelve entries: status at 8, Buy App at 9, About at
					// 10 and Help at 11.
					menuItems=new String[]{"History","Log Entry","Graph","Symptoms","Useful Tips","Normal Ranges","Recommended tests","My Details",ScreenFacade.getStatus(),"Buy App","About","Help"};
				}
			}
		}
		else
		{
			if(ScreenFacade.isRunning())
			{
				if(!ScreenFacade.hasStatus())
				{
					if(!ScreenFacade.hasBuyApp())
					{
						hasSpecialItem=false;
						hasBuyItem=false;

						menuItems=new String[]{"History","Log Entry","Graph","Symptoms","Useful Tips","Normal Ranges","Recommended tests","My Details","About","Help"};
					}
					else
					{
						hasSpecialItem=false;
						hasBuyItem=true;

						menuItems=new String[]{"History","Log Entry","Graph","Symptoms","Useful Tips","Normal Ranges","Recommended tests","My Details","Buy App","About","Help"};
					}
				}
				else
				{
					if(!ScreenFacade.hasBuyApp())
					{
						hasSpecialItem=true;
						hasBuyItem=false;

						menuItems=new String[]{"History","Log Entry","Graph","Symptoms","Useful Tips","Normal Ranges","Recommended tests","My Details",ScreenFacade.getStatus(),"About","Help"};
					}
					else
					{
						hasSpecialItem=true;
						hasBuyItem=true;

						menuItems=new String[]{"History","Log Entry","Graph","Symptoms","Useful Tips","Normal Ranges","Recommended tests","My Details",ScreenFacade.getStatus(),"Buy App","About","Help"};
					}
				}		
			}
		}
	}

	public final void show()
	{
		// Only swaps the current screen. It does not call buildMenu or computeLayout, so the list
		// and layout must already be set up.
		AppResources.display.setCurrent(this);
	}

	public final void computeLayout()
	{
		final int textHeight;
		// Full-screen mode is set again before getHeight is read, so the row count is based on the
		// full-screen height.
		setFullScreenMode(true);
		leftMargin=8;

		topOffset=AppResources.headerHeight+10;			

		// Row pitch is the bold font height plus 5. paint advances y by the same amount and sizes
		// the scroll bar from it, so all three must stay equal.
		textHeight=(AppResources.boldFontHeight+5);

		// The footer reserve is boldFontHeight+5, a little more than the boldFontHeight+2 strip
		// paint draws. Example: height 320, headerHeight 40, font 15 gives topOffset 50, pitch 20
		// and availableHeight 320-(50+20)=250.
		availableHeight=getHeight()-(topOffset+AppResources.boldFontHeight+5);

		visibleItems=(byte)(availableHeight/textHeight);

		// Continuing the example: 250/20 is 12 whole rows, and one is dropped here, leaving 11
		// rows.
		visibleItems-=1;

		System.out.println("no. of vertical items: " +(visibleItems));

		try
		{
			// With 10 entries and 11 rows this is -1, so paint draws no scroll bar; with 12
			// entries it is 1. If menuItems is still null the exception is printed and the old
			// value stays.
			maxScrollOffset=(byte)(menuItems.length-(visibleItems));
		}
		catch (Exception e) 
		{
			System.out.println("Exception caught" +(e));  

		}
		// Always resets to the top, so any caller that wants to keep the selection in view must
		// clamp scrollOffset again afterwards, as sizeChanged does.
		scrollOffset=0;
	}

	public final void paint(final Graphics g)
	{
		setFullScreenMode(true);
		final int width=getWidth();
		int y=topOffset;

		g.setColor(0x00ffffff);
		// Clears the whole canvas before the header and rows are drawn over it.
		g.fillRect(0, 0, width, getHeight());

		AppResources.paintHeader(g, getWidth());
		g.setFont(AppResources.boldFont);

		y+=3; 
		
		final int visibleCount;
		byte i;
		// Capping at the list length keeps the loop inside the array when the list is shorter than
		// the screen. Reads stay in range only while scrollOffset is no more than maxScrollOffset.
		visibleCount=Math.min(visibleItems, menuItems.length);
		i=scrollOffset;
		// Stays 0 when no scroll bar is drawn, so the highlight then spans the full width.
		int sbw=0;

		g.setColor(0x00000000);

///////////////////////////////vertical scroll bar is drawn////////////////////////////////////////

		if(maxScrollOffset>0)
		{
			int sbh,barSize,barRem;
			sbw=4;	sbh=(visibleItems)*(AppResources.boldFontHeight+5);			
			// The track is split into maxScrollOffset+1 equal steps, and the remainder is added to
			// the thumb so it reaches the track end. Example: 11 rows of 20 gives sbh 220; with
			// maxScrollOffset 1 each step is 110 and the remainder is 0.
			barSize=sbh/(maxScrollOffset+1);
			barRem=sbh%(maxScrollOffset+1);	
			g.setColor(0x00ffffff);g.fillRect(getWidth()-sbw-2, y-1, sbw, sbh);		
			g.setColor(0x00f0e1ff);g.drawRect(getWidth()-sbw-2, y-1, sbw, sbh);
			// The thumb moves down one step per scroll position; i still holds scrollOffset at
			// this point.
			g.setColor(0x007171b9);g.fillRect(getWidth()-sbw-2,((y-1)+(i)*
					barSize),sbw+1,barSize+barRem);
		}
		for(int j=0;j<visibleCount;j++) 
		{

///////////////////////////////highlighted selection border is drawn////////////////////////////////////////
			
			if(selectedIndex==i)
			{
				// The highlight is drawn as a filled box with three outlines. Each width is
				// reduced by sbw so the highlight stays clear of the scroll bar.
				g.setColor(0x00f0e1ff);g.fillRoundRect(leftMargin-1-sbw, y,width-(2*leftMargin-2)-sbw, AppResources.boldFontHeight+4,6,6);
				g.setColor(0x00b871ff);g.drawRoundRect(leftMargin-1-sbw, y,width-(2*leftMargin-2)-sbw, AppResources.boldFontHeight+4,6,6);
				g.setColor(0x005900b3);g.drawRoundRect(leftMargin-2-sbw, y-2,width-(2*leftMargin-4)-sbw, AppResources.boldFontHeight+8,8,8);
				g.drawRoundRect(leftMargin-3-sbw, y-1,width-(2*leftMargin-6)-sbw, AppResources.boldFontHeight+6,10,10);
				
				// The status entry is drawn in red whether or not it is selected, found by
				// comparing its label with ScreenFacade.getStatus().
				if(menuItems[i].equals(ScreenFacade.getStatus()))
					g.setColor(0x00ff0000);
				else
					g.setColor(0x005900b3);

				g.drawString(menuItems[i], leftMargin+5, y+2,Graphics.LEFT|Graphics.TOP);
			}
			else
			{
				if(menuItems[i].equals(ScreenFacade.getStatus()))
					g.setColor(0x00ff0000);
				else
					g.setColor(0x00323232);

				g.drawString(menuItems[i], leftMargin+5, y+2,Graphics.LEFT|Graphics.TOP);
			}

			// Steps by the same pitch computeLayout used, so the rows fill exactly visibleItems
			// slots.
			y+=AppResources.boldFontHeight+5;
			i++;
		}

///////////////////////////bottom line and the indicators are drawn////////////////////////////////////////		

		g.setColor(0x00f0e1ff);g.fillRect(0, getHeight()-AppResources.boldFontHeight-2,getWidth(), AppResources.boldFontHeight+2);
		// A footer strip of boldFontHeight+2 pixels with a 2-pixel dark top edge, holding the
		// "Select" and "Exit" labels.
		g.setColor(0x005900b3);g.fillRect(0, getHeight()-AppResources.boldFontHeight-2,getWidth(), 2);
		g.setFont(AppResources.boldFont);g.drawString("Select", 1, getHeight()-1,Graphics.LEFT|Graphics.BOTTOM);
		g.drawString("Exit", getWidth()-1, getHeight()-1,Graphics.RIGHT|Graphics.BOTTOM);
		
		// Banners are drawn only in this state. Their image heights are capped at 25 and 30 before
		// rendering so they stay small next to the menu.
		if(ScreenFacade.isRunning())
		{
			ScreenFacade.setViewport(getWidth(), getHeight(),0,(getHeight()-15));
			if(ScreenFacade.getTopImageHeight()>25)
				ScreenFacade.resizeTop(ScreenFacade.getTopImageWidth(),25);

			if(ScreenFacade.getBottomImageHeight()>30)
				ScreenFacade.resizeBottom(ScreenFacade.getBottomImageWidth(),30);

			ScreenFacade.renderTop(g);
			ScreenFacade.renderBottom(g);
		}
	}

	public final void keyPressed(final int keyCode)
	{
		switch (keyCode)
		{
		// Exits whatever entry or banner currently has focus.
		case -7:
			ScreenFacade.exit();
			break;

		// Three key codes share one selection path.
		case -6:
		case -5:
		case KEY_NUM5:
			// Four switches follow, one per combination of the static flags, because the optional
			// entries move the index of About and Help.
			if(!hasSpecialItem)
			{
				if(!hasBuyItem)
				{
					switch(selectedIndex)
					{
					// The first three entries each build a new screen on every selection and then
					// call System.gc(); these screens are not kept by the menu.
					case 0:
						final RecordListCanvas recordList;
						recordList = new RecordListCanvas(this);
						AppResources.display.setCurrent(recordList);
						System.gc();	break;

					case 1:
						final LogEntryScreen logEntry;
						logEntry = new LogEntryScreen(this);
						AppResources.display.setCurrent(logEntry);
						System.gc();	break;

					case 2:
						final HistoryGraphCanvas history;
						history = new HistoryGraphCanvas(this);
						AppResources.display.setCurrent(history);
						System.gc();	break;

					// Text entries reuse infoCanvas, only replacing its text before showing it.
					case 3:
						final String symptoms;
						symptoms = symptomsText;
						infoCanvas.setText(symptoms);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 4:
						final String tips;
						tips = tipsText;
						infoCanvas.setText(tips);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 5:
						final String glucoseRanges;
						glucoseRanges=glucoseRangesText;
						infoCanvas.setText(glucoseRanges);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 6:
						final String recommendedTests;
						recommendedTests=recommendedTestsText;
						infoCanvas.setText(recommendedTests);
						AppResources.display.setCurrent(infoCanvas);		break;
						
					case 7:
						final DiabeticDetailsCanvas diabeticDetails;

						diabeticDetails = new DiabeticDetailsCanvas(this);
						AppResources.display.setCurrent(diabeticDetails);
						break;

					case 8:
						// With neither optional entry, index 8 is About.
						ScreenFacade.showAbout();			break;

					case 9:
						final String help;
						help=helpText;

						infoCanvas.setText(help);
						AppResources.display.setCurrent(infoCanvas);		break;
					}
				}

//////////////////////////////buy item without special item/////////////////////////////////////////////////				

				else
				{
					switch(selectedIndex)
					{
					case 0:
						final RecordListCanvas recordList;
						recordList = new RecordListCanvas(this);
						AppResources.display.setCurrent(recordList);
						System.gc();	break;

					case 1:
						final LogEntryScreen logEntry;
						logEntry = new LogEntryScreen(this);
						AppResources.display.setCurrent(logEntry);
						System.gc();	break;

					case 2:
						final HistoryGraphCanvas history;
						history = new HistoryGraphCanvas(this);
						AppResources.display.setCurrent(history);
						System.gc();	break;

					case 3:
						final String symptoms;
						symptoms = symptomsText;
						infoCanvas.setText(symptoms);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 4:
						final String tips;
						tips = tipsText;
						infoCanvas.setText(tips);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 5:
						final String glucoseRanges;
						glucoseRanges=glucoseRangesText;
						infoCanvas.setText(glucoseRanges);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 6:
						final String recommendedTests;
						recommendedTests=recommendedTestsText;
						infoCanvas.setText(recommendedTests);
						AppResources.display.setCurrent(infoCanvas);		break;
						
					case 7:
						final DiabeticDetailsCanvas diabeticDetails;
						diabeticDetails= new DiabeticDetailsCanvas(this);
						AppResources.display.setCurrent(diabeticDetails);
						break;

					case 8:
						// With only the buy entry, index 8 opens the purchase and About moves to
						// 9.
						ScreenFacade.openBuyApp();							break;

					case 9:
						ScreenFacade.showAbout();							break;
						
					case 10:
						final String help;
						help=helpText;

						infoCanvas.setText(help);
						AppResources.display.setCurrent(infoCanvas);		break;
					}
				}
			}

//////////////////////////////////////////with special item///////////////////////////////////////////			

			else
			{
				if(!hasBuyItem)
				{
					switch(selectedIndex)
					{
					case 0:
						final RecordListCanvas recordList;
						recordList = new RecordListCanvas(this);
						AppResources.display.setCurrent(recordList);
						System.gc();	break;

					case 1:
						final LogEntryScreen logEntry;
						logEntry= new LogEntryScreen(this);
						AppResources.display.setCurrent(logEntry);
						System.gc();	break;

					case 2:
						final HistoryGraphCanvas history;
						history = new HistoryGraphCanvas(this);
						AppResources.display.setCurrent(history);
						System.gc();	break;

					case 3:
						final String symptoms;
						symptoms = symptomsText;
						infoCanvas.setText(symptoms);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 4:
						final String tips;
						tips = tipsText;
						infoCanvas.setText(tips);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 5:
						final String glucoseRanges;
						glucoseRanges=glucoseRangesText;
						infoCanvas.setText(glucoseRanges);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 6:
						final String recommendedTests;
						recommendedTests=recommendedTestsText;
						infoCanvas.setText(recommendedTests);
						AppResources.display.setCurrent(infoCanvas);		break;
						
					case 7:
						final DiabeticDetailsCanvas diabeticDetails;
						diabeticDetails= new DiabeticDetailsCanvas(this);
						AppResources.display.setCurrent(diabeticDetails);
						break;

					case 8:
						// With only the status entry, index 8 calls openStatus.
						ScreenFacade.openStatus();							break;

					case 9:
						ScreenFacade.showAbout();							break;
						
					case 10:
						final String help;
						help=helpText;

						infoCanvas.setText(help);
						AppResources.display.setCurrent(infoCanvas);		break;
					}
				}

//////////////////////////////////special item and buy item///////////////////////////////////////////			
				else
				{
					switch(selectedIndex)
					{
					case 0:
						final RecordListCanvas recordList;
						recordList = new RecordListCanvas(this);
						AppResources.display.setCurrent(recordList);
						System.gc();	break;

					case 1:
						final LogEntryScreen logEntry;
						logEntry= new LogEntryScreen(this);
						AppResources.display.setCurrent(logEntry);
						System.gc();	break;

					case 2:
						final HistoryGraphCanvas history;
						history = new HistoryGraphCanvas(this);
						AppResources.display.setCurrent(history);
						System.gc();	break;

					case 3:
						final String symptoms;
						symptoms = symptomsText;
						infoCanvas.setText(symptoms);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 4:
						final String tips;
						tips = tipsText;
						infoCanvas.setText(tips);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 5:
						final String glucoseRanges;
						glucoseRanges=glucoseRangesText;
						infoCanvas.setText(glucoseRanges);
						AppResources.display.setCurrent(infoCanvas);		break;

					case 6:
						final String recommendedTests;
						recommendedTests=recommendedTestsText;
						infoCanvas.setText(recommendedTests);
						AppResources.display.setCurrent(infoCanvas);		break;
						
					case 7:
						final DiabeticDetailsCanvas diabeticDetails;
						diabeticDetails= new DiabeticDetailsCanvas(this);
						AppResources.display.setCurrent(diabeticDetails);
						break;

					case 8:
						// Both optional entries: status at 8, buy at 9, About at 10 and Help at
						// 11.
						ScreenFacade.openStatus();							break;

					case 9:
						ScreenFacade.openBuyApp();							break;

					case 10:
						ScreenFacade.showAbout();							break;
						
					case 11:
						final String help;
						help=helpText;

						infoCanvas.setText(help);
						AppResources.display.setCurrent(infoCanvas);		break;
					}
				}
			}
	
//////////////////////////////selection on a focused top or bottom item///////////////////////////////////////////			
	
			if(ScreenFacade.isRunning())
			{
				// This runs after the switch. When a banner has focus, selectedIndex is -1 or
				// menuItems.length and matches no case, so only this block acts. The break skips
				// the bottom check once the top has focus.
				if(ScreenFacade.isTopFocused())
				{
					if(ScreenFacade.hasTopBanner())
					{
						ScreenFacade.openTopBanner();
					}
					break;
				}
				
				if(ScreenFacade.isBottomFocused() &&ScreenFacade.hasBottomBanner())
					ScreenFacade.openBottomBanner();
			}
			break;

		case -2:
			// past either end of the menu the focus moves to the top or bottom item
			if(ScreenFacade.isRunning())
			{
				// From the last entry, focus goes to the bottom banner if there is one, otherwise
				// to the top banner, and otherwise wraps to entry 0 with the list scrolled back to
				// the top.
				if(selectedIndex==menuItems.length-1)
				{
					if(ScreenFacade.hasBottomBanner())
					{
						ScreenFacade.setTopFocus(false);
						ScreenFacade.setBottomFocus(true);
						selectedIndex=(byte)menuItems.length;
						break;
					}
					if(ScreenFacade.hasTopBanner())
					{
						ScreenFacade.setTopFocus(true);
						ScreenFacade.setBottomFocus(false);
						selectedIndex=-1;
						break;
					}
					selectedIndex=0;
					scrollOffset=0;
					ScreenFacade.setTopFocus(false);
					ScreenFacade.setBottomFocus(false);
					break;
				}
				if(!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused())
				{
					// Normal step. The list scrolls once the new index passes the last visible
					// row. Example: 11 rows, scrollOffset 0, moving from 10 to 11 gives 11>=11, so
					// scrollOffset becomes 1.
					selectedIndex++;
					if(selectedIndex>=scrollOffset+visibleItems)
						scrollOffset++;
					break;
				}
				// Moving down from the bottom banner goes to the top banner if present, otherwise
				// back to entry 0, so focus cycles round.
				if(ScreenFacade.isBottomFocused())
				{
					if(ScreenFacade.hasTopBanner())
					{
						ScreenFacade.setTopFocus(true);
						ScreenFacade.setBottomFocus(false);
						selectedIndex=-1;
						break;
					}
					selectedIndex=0;
					scrollOffset=0;
					ScreenFacade.setTopFocus(false);
					ScreenFacade.setBottomFocus(false);
					break;
				}
				// Moving down from the top banner lands on the first entry.
				if(ScreenFacade.isTopFocused())
				{
					selectedIndex=0;
					scrollOffset=0;
					ScreenFacade.setTopFocus(false);
					ScreenFacade.setBottomFocus(false);
				}
				break;
			}
			// Without banners, moving down from the last entry wraps to the first.
			if(selectedIndex==menuItems.length-1)
			{
				selectedIndex=0;
				scrollOffset=0;
				break;
			}
			selectedIndex++;
			if(selectedIndex>=scrollOffset+visibleItems)
				scrollOffset++;
			break;

		case -1:
			if(ScreenFacade.isRunning())
			{
				// Mirror of the down key: from entry 0, the top banner is preferred, then the
				// bottom banner, then a wrap to the last entry.
				if(selectedIndex==0)
				{
					if(ScreenFacade.hasTopBanner())
					{
						ScreenFacade.setTopFocus(true);
						ScreenFacade.setBottomFocus(false);
						selectedIndex=-1;
						break;
					}
					if(ScreenFacade.hasBottomBanner())
					{
						ScreenFacade.setTopFocus(false);
						ScreenFacade.setBottomFocus(true);
						selectedIndex=(byte)menuItems.length;
						break;
					}
					selectedIndex=(byte)(menuItems.length-1);
					// Scrolls so the last entry sits on the bottom row. Example: 12 entries and 11
					// rows give 1; 10 entries give -1, which is then clamped to 0.
					scrollOffset=(byte)(menuItems.length-visibleItems);
					if(scrollOffset<0)
						scrollOffset=0;
					ScreenFacade.setTopFocus(false);
					ScreenFacade.setBottomFocus(false);
					break;
				}
				if(!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused())
				{
					// The list scrolls up once the selection moves above the first drawn row.
					// Example: scrollOffset 1, moving from 1 to 0 makes scrollOffset 0.
					selectedIndex--;
					if(selectedIndex<scrollOffset)
						scrollOffset--;
					break;
				}
				// Moving up from the top banner goes to the bottom banner if present, otherwise to
				// the last entry.
				if(ScreenFacade.isTopFocused())
				{
					if(ScreenFacade.hasBottomBanner())
					{
						ScreenFacade.setTopFocus(false);
						ScreenFacade.setBottomFocus(true);
						selectedIndex=(byte)menuItems.length;
						break;
					}
					selectedIndex=(byte)(menuItems.length-1);
					scrollOffset=(byte)(menuItems.length-visibleItems);
					if(scrollOffset<0)
						scrollOffset=0;
					ScreenFacade.setTopFocus(false);
					ScreenFacade.setBottomFocus(false);
					break;
				}
				// Moving up from the bottom banner lands on the last entry, scrolled into view.
				if(ScreenFacade.isBottomFocused())
				{
					selectedIndex=(byte)(menuItems.length-1);
					scrollOffset=(byte)(menuItems.length-visibleItems);
					if(scrollOffset<0)
						scrollOffset=0;
					ScreenFacade.setTopFocus(false);
					ScreenFacade.setBottomFocus(false);
				}
				break;
			}
			// Without banners, moving up from the first entry wraps to the last.
			if(selectedIndex==0)
			{
				selectedIndex=(byte)(menuItems.length-1);
				scrollOffset=(byte)(menuItems.length-visibleItems);
				if(scrollOffset<0)
					scrollOffset=0;
				break;
			}
			selectedIndex--;
			if(selectedIndex<scrollOffset)
				scrollOffset--;
			break;

		default:
			break;
		}

		// Repaints after every key, even codes no case handles.
		repaint();
	}

	/**
	 * Keeps the selection visible after a resize; for example index 15 with 12 rows gives
	 * scrollOffset 4, no further than maxScrollOffset.
	 */
	public final void sizeChanged(int w,int h)
	{
		// computeLayout recounts rows and sets scrollOffset to 0, so the lines below rebuild the
		// offset from selectedIndex.
		computeLayout();

		if(selectedIndex>=visibleItems)
		{
			scrollOffset=(byte)((selectedIndex-visibleItems)+1);	
		}
		
		// Keeps the first row no further than the last full page allows.
		if(scrollOffset>maxScrollOffset)
			scrollOffset=maxScrollOffset;
		
		// maxScrollOffset is negative when the list fits on screen, so this keeps the offset at 0
		// in that case.
		if(scrollOffset<0)
			scrollOffset=0;
		
		repaint();
	}
	
	protected final void showNotify()
	{
		if (clockTimer==null){
			// The first run comes after 100 ms, then one every 1000 ms. Each run counts up
			// elapsedSeconds, calls ScreenFacade.refresh() on every 60th run, and repaints.
			clockTimer = new Timer();clockTimer.schedule(new SecondTickTask(this),100L , 1000L);
		}
	}

	protected final void hideNotify()
	{
		if (clockTimer!=null){
			// A cancelled java.util.Timer cannot take new tasks, so the field is cleared and the
			// next showNotify builds a fresh timer.
			clockTimer.cancel(); clockTimer=null;
		}
	}

	/**
	 * Written by SecondTickTask on the timer thread and reset to 0 after each refresh at 60.
	 * hideNotify does not reset it, so the count carries on across hide and show.
	 */
	int elapsedSeconds;
}
