/*
 * Runs the game's screens outside of play: a logo fade, the sound prompt, the splash, the animated
 * main menu, scrolling text pages, sound settings, local and online score tables, name entry and
 * exit confirmation. gotoPage sets currentPage and loads what the new page needs. updatePage reads
 * GameMain.pressedKeys each tick and switches pages, and paintPage draws whichever page is
 * current. Almost all of their state is static fields shared by these three methods. Order
 * matters: page 1 creates soundPlayer, the fonts array and recordStore, and page 2 fills the
 * fonts, so any page drawn with fonts[] depends on the menu having been entered once. Main-menu
 * choices are carried out during painting, because drawMenu plays the slide-out animation and then
 * calls gotoPage itself.
 */
import com.mobile2win.j2me.rms.RmsHandler;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    /**
     * Hall-of-fame flags. fetchingScores is set by OK, scoreThreadStarted stops a second
     * ScoreLoader from starting, and scoresLoaded is set by parseScores. Together they choose
     * which of the three hall-of-fame views paintPage draws.
     */
    protected static boolean	    fetchingScores		    =false;
	protected static boolean        scoreThreadStarted	    =false;
	protected static boolean        scoresLoaded		    =false;
	/**
	 * One flag per menu entry, set by updatePage when an entry is chosen. While any of them is
	 * true, menu input is ignored and drawMenu runs that entry's slide-out. resetMenuState clears
	 * them all.
	 */
	protected static boolean        startChosen			    =false;
	protected static boolean        storyChosen			    =false;
	protected static boolean        controlsChosen		    =false;
	protected static boolean        soundChosen			    =false;
	protected static boolean        topScoresChosen		    =false;
	protected static boolean        hallOfFameChosen	    =false;
	protected static boolean        aboutChosen			    =false;
	protected static boolean        exitChosen				=false;
	/**
	 * Set by drawMenu once a slide-out has begun. It also blocks menu input and turns on the smoke
	 * puffs.
	 */
	protected static boolean        transitionActive		=false;
	public  static final  Font      plainFont				= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public  static final  Font      boldFont				= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Id of the page that updatePage and paintPage act on. gotoPage(10) leaves it at 2, so no page
	 * 10 is ever painted.
	 */
	protected static int			currentPage				=0;
	/**
	 * Level loaded from recordStore, with 0 replaced by 1. New GameScreen instances start at this
	 * level, and on exit it is raised to the game's level if that is higher.
	 */
	protected static int			savedLevel				=0;
	/**
	 * Score slot passed to submitScore and later given to recordStore.insertScore together with
	 * the position and the name.
	 */
	protected static int			playerSlot				=0;
	Backdrop						backdrop;
	/**
	 * Table position returned by recordStore.findPosition. The value -1 means the score does not
	 * qualify.
	 */
	public static int				playerPosition;
	/**
	 * Selected main-menu row, 0 to menuItems.length-1. It wraps at both ends.
	 */
	public static int				menuIndex				=0;
	/**
	 * Frame counter shared by the logo page (counts up to 51 before the sound prompt) and the
	 * splash (cycles 0 to 10 to blink the prompt image).
	 */
	public static int				introTicks				=0;
	/**
	 * Counts hall-of-fame paints in the waiting state. The score thread starts on the sixth such
	 * paint.
	 */
	public static int				waitTicks				=0;
	/**
	 * Frames since a menu choice. Frames 13 to 26 slide the train left, and frame 27 or later
	 * switches the page.
	 */
	public static int				transitionTick			=0;
	/**
	 * Drives the smoke-puff sequence in drawMenu. It advances once per paint while
	 * transitionActive is true.
	 */
	public static int				puffTick				=0;
	/**
	 * Multi-tap window in paint frames. Every digit key press resets it to 20, and the name-entry
	 * paint counts it down to 0.
	 */
	public static int				inputTimer				=20;
	/**
	 * Digit group, 0 to 9, of the last key pressed on the name-entry page. It decides between
	 * appending a new character and cycling the last one.
	 */
	public static int				lastKeyGroup;
	/**
	 * Position within the current key group's character array. It wraps to 0 after the last entry.
	 */
	public static int				charIndex				=0;
	/**
	 * Text page currently shown by drawTextList. The Story page steps it, and returning to the
	 * menu from Story resets it to 0.
	 */
	public static int				pageIndex;
	/**
	 * Lines per text page. drawTextList sets it on each draw, and the Story page's paging bound
	 * uses it.
	 */
	public static int				pageSize;
	public static int				listTop;
	/**
	 * Scroll model filled by setScrollArea and clamped by updateScroll. contentHeight counts 15
	 * pixels per wrapped line.
	 */
	public static int				viewHeight;
	public static int				contentHeight;
	public static int				scrollOffset;
	public static int				maxScroll;
	/**
	 * x of the selected row's train. Each slide frame moves it 15 pixels left, and resetMenuState
	 * puts it back to 88, the screen centre.
	 */
	public static int				slideX					=88;
	/**
	 * x anchor for the smoke puffs drawn during a menu slide-out. Later puffs are offset 54 and
	 * 104 pixels to its left.
	 */
	public static int				puffX					=146;
	/**
	 * x of the selected menu label. It slides in step with slideX.
	 */
	public static int				textX					=88;
	/**
	 * Main-menu labels, indexed by menuIndex. drawMenu overwrites entry 0 once a game has started,
	 * and because this array itself is passed in, the change stays.
	 */
	private static String[]			menuItems				={"START","STORY","CONTROLS","SOUND","TOP SCORES","HALL OF FAME","ABOUT","EXIT"};
	/**
	 * Ten hall-of-fame rows. parseScores resets them to these placeholders before filling them in
	 * order.
	 */
	private static String[]			highScoreNames			={"empty","empty","empty","empty","empty","empty","empty","empty","empty","empty"};
	private static String[]			highScoreValues			={"--","--","--","--","--","--","--","--","--","--"};
	/**
	 * Multi-tap character groups for the ten digit keys, in cycling order. Their lengths differ (1
	 * to 5), so wrap-around happens at a different press count for each key.
	 */
	public static final  char[]		zeroKeys				={'0'};
	public static final  char[]		oneKeys					={'1','.','-'};
	public static final  char[]		twoKeys					={'a','b','c','2'};
	public static final  char[]		threeKeys				={'d','e','f','3'};
	public static final  char[]		fourKeys				={'g','h','i','4'};
	public static final  char[]		fiveKeys				={'j','k','l','5'};
	public static final  char[]		sixKeys					={'m','n','o','6'};
	public static final  char[]		sevenKeys				={'p','q','r','s','7'};
	public static final  char[]		eightKeys				={'t','u','v','8'};
	public static final  char[]		nineKeys				={'w','x','y','z','9'};
	/**
	 * Default names and scores handed to the RmsHandler constructor on page 1.
	 */
	public String[]					presetNames				={"ALPHA","BRAVO","CHARLIE","DELTA","ECHO"};
	public int[]				    presetScores				={2000,1500,1300,1200,1000};
	/**
	 * Parallel arrays: entry i of soundPaths is loaded with the MIME type at entry i of
	 * soundMimeTypes.
	 */
	protected static String[]		soundPaths				={"/intro.mid","/GoldenBogie.mid","/RedBogie.mid","/Crash.amr"};
	protected static String[]		soundMimeTypes			={"audio/midi","audio/midi","audio/midi","audio/amr"};
	/**
	 * Paint counter for this instance. frameCounter % 4 < 2 switches the border tiles every two
	 * frames.
	 */
	int								frameCounter			=0;
	protected static String			playerName;
    /**
     * Wrapped lines of the current text page. gotoPage clears it and then replaces it with
     * wrapText output.
     */
    private static Vector           textLines				= new Vector();
	static int						menuTick;
	/**
	 * Name being typed on the name-entry page. Digit keys hold it to 6 characters, and OK needs at
	 * least one.
	 */
	private static StringBuffer		nameBuffer				= new StringBuffer();
    private static GameMain         gameMain;
	/**
	 * Background loader: mode 0 fetches hall-of-fame scores, mode 1 is started from the submit
	 * page. Leaving the hall of fame drops it.
	 */
	private static ScoreLoader      scoreThread;
	static Image					logoImage;
	static Image					menuBackground;
	static Image					levelTileA;
	static Image					levelTileB;
	static Image					levelTileAAlt;
	static Image					levelTileBAlt;
	static Image					smokeFrame01;
	static Image					smokeFrame1;
	static Image					smokeFrame2;
	static Image					smokeFrame3;
	static Image					smokeFrame4;
	static Image					publisherLogo;
	static Image					introImage;
	static Image                    pressJoystickImage; //   Splashscreen
    static Image					arrowUpImage;
    static Image					arrowDownImage;
	static Image					itemBackground;
    static Image					trainImage;
    /**
     * Four puff images loaded on page 2, used only during menu slide-outs. The constructor must
     * allocate this array before page 2 fills it.
     */
    static Image[]					smokeFrames;
	protected static RmsHandler		recordStore;
	/**
	 * Four bitmap fonts by slot: 0 menu/body text, 1 unselected menu rows, 2 the selected row, 3
	 * loaded from text.png. The array is created on page 1 and filled on page 2.
	 */
	protected static com.mobile2win.j2me.font.BitmapFont[] fonts;
	protected static com.mobile2win.j2me.sound.SoundPlayer soundPlayer;
	public  static LogoAnimation	logoAnimation;
	/**
	 * ARGB colour of the full-screen overlay on the logo page. It starts as opaque black (alpha
	 * 0xFF), and each paint subtracts 0x05 from the alpha byte.
	 */
	int								fadeLevel		=-16777216;
	boolean							fadingIn=true;
	/**
	 * Corners of the 176x208 screen rectangle, filled with fadeLevel by
	 * DirectGraphics.fillPolygon.
	 */
	int[]							polygonX		={0,176,176,0};
	int[]							polygonY		={0,0,208,208};
	/**
	 * Path last loaded by playMusic. It lets repeated calls skip reloading the same file.
	 */
	static String					currentMusic	="";

    /**
     * Stores the midlet and opens the logo page. The menu choice flags are cleared as well, so a
     * new instance does not inherit a slide-out from static state left by an earlier one.
     */
    public MenuScreen(GameMain midlet){
		gameMain = midlet;
		gotoPage(0);
		exitChosen = false;
		aboutChosen = false;
		hallOfFameChosen = false;
		topScoresChosen = false;
		soundChosen = false;
		controlsChosen = false;
		storyChosen = false;
		startChosen = false;
		// Allocated here because gotoPage(2) writes into it. The logo page opened above does not
		// use it.
		smokeFrames		=new Image[4];
		backdrop		=new Backdrop();
    }
	/**
	 * Switches currentPage and prepares the page. Images are loaded lazily, and text pages are
	 * wrapped and given a scroll area. An id outside 0 to 13 changes nothing.
	 */
	public final void gotoPage(int pageId) {
		switch(pageId){
		    case 0: // LOGO_PAGE
                currentPage=0;
				// Load failures are only printed. The page still opens, and later paints of it
				// depend on these fields.
				try{
					logoImage			=Image.createImage("/logo.png");
					menuBackground		=Image.createImage("/menu-&-level.png");
					levelTileA			=Image.createImage("/level_1.png");
					levelTileB			=Image.createImage("/level_2.png");
					levelTileAAlt		=Image.createImage("/level_1_f.png");
					levelTileBAlt		=Image.createImage("/level_2_f.png");
					// The logo animation reads its frame data from logo.anu and draws from
					// logoImage, so logoImage must be loaded first.
					com.motionstudio.Animation animation = new com.motionstudio.Animation("/logo.anu",logoImage,false);
					logoAnimation = new LogoAnimation(animation);
					publisherLogo		=Image.createImage("/digital-ent.png");
				}
				catch(Exception exp){System.out.println("Exception during creating loading img "+exp);}
                break;
            case 1: // INTRO_PAGE
                currentPage=1;
				introTicks=0;
				// The logo page is finished, so its image reference is released here.
				logoImage=null;
				try{
					introImage		=Image.createImage("/intro.png");
					pressJoystickImage		=Image.createImage("/pressjoystick_60.png");
				}
				catch(Exception exp){System.out.println("Exception during creating imgs for INTRO_PAGE"+exp);}
				// Sound, the font array and the record store are all created on this page. Every
				// path from the sound prompt goes through here before playMusic or
				// soundPlayer.enabled are used.
				soundPlayer=new com.mobile2win.j2me.sound.SoundPlayer( soundPaths,soundMimeTypes );
				fonts=new com.mobile2win.j2me.font.BitmapFont[4];
				recordStore=new RmsHandler("Template",presetNames,presetScores);
				recordStore.load();
				// A stored level of 0 is treated as level 1, and recordStore.level is updated to
				// match.
				if (recordStore.level == 0) {
				savedLevel = recordStore.level=1;
	
				System.out.println("get level from rms 00 "+recordStore.level);
				} else {
				savedLevel=recordStore.level;
				System.out.println("get level from rms 11 "+savedLevel);
				}
				System.out.println("get sound from rms  00"+recordStore.sound);
                break;
            case 2: // MENU_PAGE
				introImage		=null;
                currentPage=2;
				// trainImage doubles as a loaded-once flag. Later returns to the menu skip all
				// image and font loading.
				if( trainImage == null )
				{
					try{
						arrowUpImage	=Image.createImage("/au.png");
						arrowDownImage	=Image.createImage("/ad.png");
						itemBackground	=Image.createImage("/continer.png");
						trainImage		=Image.createImage("/road-train.png");
						smokeFrame01	=Image.createImage("/smoke/smoke_01.png");
						smokeFrame1		=Image.createImage("/smoke/smoke_1.png");
						smokeFrame2		=Image.createImage("/smoke/smoke_2.png");
						smokeFrame3		=Image.createImage("/smoke/smoke_3.png");
						smokeFrame4		=Image.createImage("/smoke/smoke_4.png");
						for( int i = 0; i < 4; i++ )
							{
								smokeFrames[i]=Image.createImage("/smoke"+(i+1)+".png");
							}
							// Each table is a row-per-glyph array. Columns 0 to 3 are copied below
							// into the x, y, width and height arrays the font constructor takes.
							short[][] smallGlyphs		=readShortTable("/10fontext.cpl");
							short[][] largeGlyphs		=readShortTable("/11fontext.cpl");
							short[][] menuGlyphs	=readShortTable("/menu-font5copy.cpl");
							short[][] textGlyphs		=readShortTable("/10text.cpl");
							System.out.println("Exception3"); 
							int smallCount		=smallGlyphs.length;
							int largeCount		=largeGlyphs.length;
							int menuCount		=menuGlyphs.length;
							int textCount			=textGlyphs.length;
							// Layout values shared by all four fonts. The menu font instead gets a
							// height of 8, and the text font a space size of 36.
							int fontHeight		=12,fontOffset	=5,spaceSize	=62,letterSpacing		=1;
							int outWidth		=176,outHeight	=208;
							byte[]	textChars		={65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,48,49,50,51,52,53,54,55,56,57,44,46,47,63,58,59,39,45,61,95,43,40,41,92,64,37,36,38,(byte)169,33,35,42};
							byte[]	smallChars		={65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,48,49,50,51,52,53,54,55,56,57};
							byte[]	largeChars		={65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,48,49,50,51,52,53,54,55,56,57};
							byte[]	menuChars		={65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,97,98,99,100,101,102,103,104,105,106,107,108,109,110,111,112,113,114,115,116,117,118,119,120,121,122,48,49,50,51,52,53,54,55,56,57,44,46,47,63,58,59,39,45,61,95,43,40,41,92,64,37,36,(byte)169,33,38,35,42};
							// Width and height are narrowed to byte, so only values up to 127 keep
							// their meaning. x and y stay int.
							byte[]	largeWidths	=new byte[largeCount];
							byte[]	largeHeights	=new byte[largeCount];
							int[]	largeXs	=new int[largeCount];
							int[]	largeYs	=new int[largeCount];
							for( int i=0; i<largeCount;i++ )
							{
								largeXs[i]	=largeGlyphs[i][0];
								largeYs[i]=largeGlyphs[i][1];
								largeWidths[i] =(byte) largeGlyphs[i][2];
								largeHeights[i]=(byte) largeGlyphs[i][3];
							}
							byte[]	smallWidths	=new byte[smallCount];
							byte[]	smallHeights	=new byte[smallCount];
							int[]	smallXs	=new int[smallCount];
							int[]	smallYs  =new int[smallCount];
							for (int i=0; i<smallCount;i++)
							{
								smallXs[i] = smallGlyphs[i][0];
								smallYs[i]= smallGlyphs[i][1];
								smallWidths[i] = (byte) smallGlyphs[i][2];
								smallHeights[i]= (byte) smallGlyphs[i][3];

							}
							byte[] menuWidths = new byte[menuCount];
							byte[] menuHeights = new byte[menuCount];
							int[] menuXs = new int[menuCount];
							int[] menuYs = new int[menuCount];
							for (int i=0; i<menuCount;i++)
							{
								menuXs[i] = menuGlyphs[i][0];
								menuYs[i]= menuGlyphs[i][1];
								menuWidths[i] =  (byte) menuGlyphs[i][2];
								menuHeights[i] = (byte) menuGlyphs[i][3];

							}
							byte[] textWidths = new byte[textCount];
							byte[] textHeights = new byte[textCount];
							int[] textXs = new int[textCount];
							int[] textYs = new int[textCount];
							for (int i=0; i<textCount;i++)
							{
								textXs[i] = textGlyphs[i][0];
								textYs[i]= textGlyphs[i][1];
								textWidths[i] =  (byte) textGlyphs[i][2];
								textHeights[i] = (byte) textGlyphs[i][3];
							}
							// The slot numbers decide which font each fonts[] index holds. The
							// drawing code picks by index, so changing a slot here changes which
							// text uses which font.
							loadFont(1, "/10_fontsize.png", (byte)fontHeight, (byte)fontOffset, smallChars, smallWidths, smallHeights, smallXs, smallYs, (byte) spaceSize, (byte)letterSpacing, outWidth, outHeight);
							loadFont(2, "/11_fontsize.png", (byte)fontHeight, (byte)fontOffset, largeChars, largeWidths, largeHeights, largeXs, largeYs, (byte) spaceSize, (byte)letterSpacing, outWidth, outHeight);
							loadFont(0, "/menu-font5copywhite.png", (byte)8, (byte)fontOffset, menuChars, menuWidths, menuHeights, menuXs, menuYs, (byte) spaceSize, (byte)letterSpacing, outWidth, outHeight);
							loadFont(3, "/text.png", (byte)fontHeight, (byte)fontOffset, textChars, textWidths, textHeights, textXs, textYs, (byte) 36, (byte)letterSpacing, outWidth, outHeight);
					}
					    catch( Exception e ){System.out.println("Exception during creating imgs for MENU_PAGE "+e+" PAGE ID ");}
				}
				break;
            case 3: // STORY PAGE
                currentPage=3;
                // Text pages refill the shared textLines. A page without setScrollArea keeps the
                // previous page's scroll limits.
                textLines.removeAllElements();
					String storyText="Santa's good 'ol sleigh is no longer up to the task of holding all those Christmas gifts. So Santa has bought a massive train- the Christmas Express, to help him carry the gifts. But he needs someone to drive it& Rudolph the Reindeer has decided to try out for the job... but handling the Express needs a skilled driver& Will Santa go Ho-ho-ho or No-no-no?";
                // The '^' characters in these strings force line breaks in wrapText.
                textLines=wrapText(storyText,140);
                setScrollArea(textLines,180);
                break;
            case 4: // CONTROLS PAGE
                currentPage=4;
                textLines.removeAllElements();
					String ctrlScreenOnText="2- move up.  ^8-move down.  ^4-turn left.  ^6-turn right. ^Collect the Gift Trailers to make the Christmas Express longer. Don't crash into the barriers.";
                textLines=wrapText(ctrlScreenOnText,150);
                setScrollArea(textLines,180);
                break;
	    	case 5: // SOUNDPAGE
                currentPage=5;
                break;
	    	case 6: // RMS TABLE
                currentPage=6;
                break;
	   		case 7: // HALL OF FAME PAGE
                currentPage=7;
				textLines.removeAllElements();
					String hallOfFameScreenText = "List of top 10 players and their score. Downloading data may ^take some time. This functionality is available only with compatible handsets and operator networks.";
                textLines=wrapText(hallOfFameScreenText,140);
				break;
		    case 8: // ABOUT PAGE
                currentPage=8;
				textLines.removeAllElements();
					String aboutText  ="Christmas Express  ^^! 2007 examplesoft- ^Digital # Mobile Entertainment ^^Supplied by Q.R.S ^www.examplesoft.example.";
				textLines=wrapText(aboutText,110);
				setScrollArea(textLines,150);
				break;
    		case 9: // EXIT PAGE
                currentPage=9;
				textLines.removeAllElements();
					String exitText  ="Do you really want to get off the Christmas Express ?";
				textLines=wrapText(exitText,100);
                break;
            case 10: // MAIN GAME SCREEN
				// Loads the menu page first, so the menu is ready when play returns. currentPage
				// stays 2.
				gotoPage(2);
				// A new GameScreen is made only before the first game and starts at the saved
				// level. Otherwise a level above 15 restarts from 1.
				if(gameMain.gameStarted==false){
		            	try{
		            		gameMain.gameScreen = new GameScreen(gameMain);
							gameMain.gameScreen.level=savedLevel;
		            	}
		            	catch(Exception ex){System.out.println("error in creation game object menu class=    "+ex);}
				}else if(GameMain.gameScreen.level > 15){
					GameMain.gameScreen.level=1;
				}
				// pendingState is read by GameMain, whose handling of the value 1 is not in this
				// class.
				gameMain.pendingState=1;
                break;
    		case 11: // NAME ENTRY
                currentPage=11;
				// Gives the first key press on the name page a full multi-tap window.
				inputTimer=20;
                break;
	    	case 12: // I WANNA COMPET PAGE
                currentPage=12;
				textLines.removeAllElements();
					String wannaCompetText ="Wanna compete with other gamers? ^" +
					 			   "Submit your score now ... ^^" +
								   "Note: This function is available " +
								   " only with compatible handsets # operator networks.";
				textLines=wrapText(wannaCompetText,145);
				setScrollArea(textLines,150);
                break;
			case 13: // SOUND PROMPT PAGE
				currentPage=13;
                break;
		}
	}
	/**
	 * Draws currentPage once and bumps frameCounter. Menu choices and the hall-of-fame thread
	 * start are also carried out here, so this is not purely drawing.
	 */
	public final void paintPage(Graphics g){
		frameCounter++;
    	switch( currentPage )
        {
            case 0: // LOGO_PAGE
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 208);
				g.drawImage(publisherLogo, 86, 118, Graphics.TOP| Graphics.HCENTER);
                // Translating by 4 and clipping to x -6 to 166 and y 72 to 116 shows a
                // 44-pixel-high band of the logo sheet, drawn so its left edge sits at screen x
                // -14.
                g.translate(4,0);
				g.setClip(-6,72,172,44);
                g.drawImage(logoImage, -18, 72, Graphics.TOP| Graphics.LEFT);
				g.translate(-4,0);
				g.setClip(0,0,176,208);
				DirectGraphics dg=DirectUtils.getDirectGraphics(g);
				if(fadingIn){
					// The alpha drops by 5 per paint, so 0xFF reaches 0 after 51 paints. Fading
					// then stops at fully transparent, provided at least one update has run.
					fadeLevel-=0x05000000;
					if(fadeLevel>= 0 && introTicks>0){
						fadingIn=false;
						fadeLevel=0;
					}
				}
				dg.fillPolygon(polygonX, 0, polygonY, 0, 4, fadeLevel);
				logoAnimation.draw(g);
                break;
            case 1: // INTRO_PAGE (Splash)
				// Runs every splash paint, so track 0 stays selected while the splash is shown.
				soundPlayer.selectTrack(0);
				g.drawImage(introImage, 0, 0, Graphics.TOP| Graphics.LEFT);
				// introTicks cycles 0 to 10, so the prompt image is hidden on ticks 0, 5 and 10,
				// making it blink.
				if(introTicks % 5 != 0){
					g.drawImage(pressJoystickImage, 88, 196, 17);
				}
                break;
            case 2: // MENU_PAGE
                g.setColor(0xFFFFFF);
				// Cleared on each menu paint, so a continue request from the game does not survive
				// a visit to the menu.
				GameScreen.continueRequested=false;
                drawMenu(g, menuItems);
                break;
            case 3: // STORY PAGE
			{
				g.drawImage(menuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
				// The border switches between two tile sets every two paints. Eight 28-pixel tiles
				// (224 px) cover each 208-pixel side, and seven (196 px) cover the 176-pixel top
				// and bottom. The other pages repeat this block.
				if (frameCounter % 4 < 2) {
						for (int buff = 0; buff < 8; buff++) {
							g.drawImage(levelTileA, 0, buff * 28, Graphics.TOP | Graphics.LEFT);	//left border
							g.drawImage(levelTileA, 176, buff * 28, Graphics.TOP | Graphics.RIGHT); //right border
						}
						for (int buff = 0; buff < 7; buff++) {
							g.drawImage(levelTileAAlt, buff * 28, 0, Graphics.TOP | Graphics.LEFT);      //upper border
							g.drawImage(levelTileAAlt, buff * 28, 208, Graphics.BOTTOM | Graphics.LEFT); // lower border
						}
					} else {
						for (int buff = 0; buff < 8; buff++) {
							g.drawImage(levelTileB, 0, buff * 28, Graphics.TOP | Graphics.LEFT);          //left border
							g.drawImage(levelTileB, 176, buff * 28, Graphics.TOP | Graphics.RIGHT);       //right border
						}
						for (int buff = 0; buff < 7; buff++) {
							g.drawImage(levelTileBAlt, buff * 28, 0, Graphics.TOP | Graphics.LEFT);      //	upper border
							g.drawImage(levelTileBAlt, buff * 28, 208, Graphics.BOTTOM | Graphics.LEFT); // lower border
						}
					}
					drawTitle(g, "Story");
				drawTextList(g, textLines, 10, 15, 65, 37, pageIndex);
					drawRightSoftKey(g, "BACK");
			}
				break;
            case 4: // CONTROLS PAGE
                g.setColor(0xFFFFFF);
				g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
					if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 			,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 		,buff * 28 	, Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
                        g.drawImage(levelTileAAlt, buff * 28 	,0			, Graphics.TOP| Graphics.LEFT);  //    upper border
						g.drawImage(levelTileAAlt, buff * 28 	,208		, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++){
							g.drawImage(levelTileB, 0 			,buff * 28	, Graphics.TOP| Graphics.LEFT);           //  left border
							g.drawImage(levelTileB,176			,buff * 28	, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
					for(int buff=0; buff < 7; buff++){
							g.drawImage(levelTileBAlt, buff * 28 	,0			, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28 	,208		, Graphics.BOTTOM| Graphics.LEFT);  // lower border
					}
				    }
					drawTitle(g, "Controls");
				drawTextList(g,textLines,10,15,88,44,pageIndex);
				drawRightSoftKey(g,"BACK");
                break;
	    	case 5: // SOUND PAGE
			{
                g.setColor(0xFFFFFF);
				g.fillRect(0,0,176,208);
				g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
					if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 			,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 		,buff * 28 , Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
							g.drawImage(levelTileAAlt, buff * 28 	,0		, Graphics.TOP| Graphics.LEFT);  //    upper border
							g.drawImage(levelTileAAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++){
							g.drawImage(levelTileB, 0 			,buff * 28		, Graphics.TOP| Graphics.LEFT);           //  left border
						g.drawImage(levelTileB, 176 	,buff * 28	, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
					for(int buff=0; buff < 7; buff++){
							g.drawImage(levelTileBAlt, buff * 28 ,0			, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28,208	, Graphics.BOTTOM| Graphics.LEFT);  // lower border
					}
				    }
				drawTitle(g,"SOUND");
                    // Draws ten rising bars, bar i at x 15+12i with height 5i, bottoms at y 100.
                    // Bars up to volume/10 are filled: at volume 40, bars 1 to 4.
                    for(int i = 1; i <= 10; i++)
                    {
                        if(i <= soundPlayer.volume/10 )
                        {
                            g.setColor(0xFFFFFF);
                            g.fillRect(15 + i * 12, 100 - (i * 5), 10, i * 5);
                        }
                        g.setColor(0xFF0000);
                        g.drawRect(15 + i * 12, 100 - (i * 5), 10, i * 5);
                    }
                    g.setColor(0xFFFFFFFF);
                    g.setFont(boldFont);
                    g.drawString((new StringBuffer()).append("Volume (").append(soundPlayer.volume).append("%)").toString(), 88, 23, 17);
                    // soundOption 0 frames the volume area and 1 frames the mute line. The same
                    // value decides which keys act in updatePage.
                    if(GameMain.soundOption == 0)
                    {

                        g.drawRect(18, 40, 140, 75);
                    } else
                    if(GameMain.soundOption == 1)
                    {
                        g.drawRect(18, 120, 140, 30);
                    }
					drawTitle(g,"SOUND");
                    g.setFont(boldFont);
					if(soundPlayer.enabled){
					    g.drawString("Mute OFF", 88, 129, 17);
					}
					else{					
                    g.drawString("Mute ON", 88, 129, 17);
					}
					drawRightSoftKey(g,"BACK");
            }
			break;
			case 6: // HI SCORE PAGE
                g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
					if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 			,buff * 28 , Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 		,buff * 28 , Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
							g.drawImage(levelTileAAlt, buff * 28 	,0		, Graphics.TOP| Graphics.LEFT);  //    upper border
							g.drawImage(levelTileAAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++){
							g.drawImage(levelTileB, 0 			,buff * 28		, Graphics.TOP| Graphics.LEFT);           //  left border
						g.drawImage(levelTileB, 176 	,buff * 28	, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
					for(int buff=0; buff < 7; buff++){
							g.drawImage(levelTileBAlt, buff * 28 ,0			, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28,208	, Graphics.BOTTOM| Graphics.LEFT);  // lower border
					}
				    }
					drawTitle(g, "Top Scores");
				drawLeftSoftKey(g,"OK");
				drawRightSoftKey(g,"BACK");
				drawRecordTable(g);
				break;
            case 7: // HALL OF FAME PAGE
				g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
				if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 			,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 		,buff * 28 , Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
							g.drawImage(levelTileAAlt, buff * 28 ,0		, Graphics.TOP| Graphics.LEFT);  //    upper border
							g.drawImage(levelTileAAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++){
							g.drawImage(levelTileB, 0 			,buff * 28		, Graphics.TOP| Graphics.LEFT);           //  left border
						g.drawImage(levelTileB, 176 	,buff * 28		, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
					for(int buff=0; buff < 7; buff++){
							g.drawImage(levelTileBAlt, buff * 28 ,0		, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28,208	, Graphics.BOTTOM| Graphics.LEFT);   // lower border
					}
				    }
					drawTitle(g, "hall Of Fame");
				// Three views in order: the intro text with OK, then "getting score" while
				// fetching, then the table once parseScores has set scoresLoaded.
				if( fetchingScores == false && scoresLoaded == false )
				{

					for( int drawCount = 0; drawCount < textLines.size(); drawCount++ )
					{
						fonts[0].drawString(g, (String)textLines.elementAt(drawCount), 88, 25+(drawCount*15), 17, true);
					}
						drawLeftSoftKey(g,"OK");
				}
				else
				if( fetchingScores == true && scoresLoaded == false )
				{
					fonts[0].drawString(g, "getting score ...", 88, 104, 3, true);
					// The thread starts only after five waiting paints, so the message is drawn
					// first. scoreThreadStarted ensures one start per visit.
					if( waitTicks < 5 ) waitTicks++;
					else
					{
						if( scoreThreadStarted == false )
						{
							scoreThreadStarted = true;
							try{
								scoreThread = new ScoreLoader( 0 );
								scoreThread.start();
							}
							catch(Exception e) {System.out.println("Exception in in");
							}
						}
					}
				}
				else
				if( fetchingScores == true && scoresLoaded == true )
				{
					drawHighScores( g );
				}
					drawRightSoftKey(g,"BACK");
				break;
		    case 8: // ABOUT PAGE
				g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
					if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 			,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 		,buff * 28 , Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
							g.drawImage(levelTileAAlt, buff * 28 	,0			, Graphics.TOP| Graphics.LEFT);  //    upper border
							g.drawImage(levelTileAAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++){
							g.drawImage(levelTileB, 0 			,buff * 28		, Graphics.TOP| Graphics.LEFT);           //  left border
						g.drawImage(levelTileB, 176, buff * 28		, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
				    for(int buff=0; buff < 7; buff++){
							g.drawImage(levelTileBAlt, buff * 28 	,0		, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);  // lower border
					}
				    }
				drawTitle(g, "About");
				drawRightSoftKey(g, "BACK");
				drawTextList(g,textLines,15,15,65,44,pageIndex);
				break;
            case 9: // EXIT PAGE
				g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
					if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 			,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 		,buff * 28 , Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
							g.drawImage(levelTileAAlt, buff * 28 	,0			, Graphics.TOP| Graphics.LEFT);  //    upper border
							g.drawImage(levelTileAAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++){
							g.drawImage(levelTileB, 0 			,buff * 28		, Graphics.TOP| Graphics.LEFT);           //  left border
						g.drawImage(levelTileB, 176, buff * 28		, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
				    for(int buff=0; buff < 7; buff++){
							g.drawImage(levelTileBAlt, buff * 28 	,0		, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);  // lower border
					}
				    }
				// Exit text is drawn bottom-anchored from y 80, 15 pixels per line.
				for( int drawCount = 0; drawCount < textLines.size(); drawCount++ )
				{
					fonts[0].drawString(g, (String)textLines.elementAt(drawCount), 88, 80+(drawCount*15), 33, true);
				}
				drawLeftSoftKey(g,"YES");
				fonts[0].drawString(g, "NO", 168, 200, 40, true);
                break;
			case 11: // HIGH SCORE BOX
				g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
					if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 			,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 		,buff * 28 , Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
							g.drawImage(levelTileAAlt, buff * 28 	,0		, Graphics.TOP| Graphics.LEFT);  //    upper border
							g.drawImage(levelTileAAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++){
							g.drawImage(levelTileB, 0 			,buff * 28		, Graphics.TOP| Graphics.LEFT);           //  left border
						g.drawImage(levelTileB, 176 	,buff * 28	, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
					for(int buff=0; buff < 7; buff++){
							g.drawImage(levelTileBAlt, buff * 28 ,0				, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28,208	, Graphics.BOTTOM| Graphics.LEFT);  // lower border
					}
				    }

			// The multi-tap timer counts down here in paint, not in updatePage, so the window is
			// 20 painted frames.
			if( nameBuffer.length() < 8 && inputTimer > 0 )
					inputTimer--;

				g.setColor(0xFFFFFF);
				fonts[0].drawString(g, "You have a new ", 88, 50, 17, true);
				fonts[0].drawString(g, "high score ...", 88, 70, 17, true);
				fonts[0].drawString(g, "Enter your name", 88, 100, 17, true);

				// The name is drawn left-aligned at x 68 inside the 60x20 box drawn at 56,124
				// below.
				fonts[0].drawString(g, nameBuffer.toString(), 68, 130, Graphics.LEFT | Graphics.TOP, true);
				fonts[0].drawString(g, "Press * to clear", 88, 160, 17, true);
				g.setClip( 0, 0, 176, 208 );
				g.setColor( 0xFFFFFF );
				g.drawRect(56, 124, 60, 20);
				drawTitle(g, "HighScore");
				drawLeftSoftKey(g,"OK");
				drawRightSoftKey(g, "CANCEL");
				break;
		    case 12: // I WANNA COMPET PAGE
				g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
					if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 		,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 	,buff * 28 	, Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
							g.drawImage(levelTileAAlt, buff * 28 ,0		, Graphics.TOP| Graphics.LEFT);  //    upper border
							g.drawImage(levelTileAAlt, buff * 28 ,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++){
							g.drawImage(levelTileB, 0 			,buff * 28	, Graphics.TOP| Graphics.LEFT);           //  left border
						g.drawImage(levelTileB, 176 	,buff * 28	, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
					for(int buff=0; buff < 7; buff++){
							g.drawImage(levelTileBAlt, buff * 28 ,0		, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28 ,208	, Graphics.BOTTOM| Graphics.LEFT);  // lower border
					}
				    }
					drawTitle(g, "WANNACOMPET");
				drawLeftSoftKey(g,"OK");
				drawRightSoftKey(g,"CANCEL");
				drawTextList(g,textLines,10,15,65,25,pageIndex);
				break;
			case 13: // SOUND PROMPT PAGE
			{
			    g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
                backdrop.setSize(176, 208);
                backdrop.draw(g);
				if(frameCounter % 4 < 2){
					for(int buff=0; buff < 8; buff++)
						{
							g.drawImage(levelTileA, 0 			,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
							g.drawImage(levelTileA, 176 		,buff * 28 , Graphics.TOP| Graphics.RIGHT);       //   right border
						}
					for(int buff=0; buff < 7; buff++)
						{
							g.drawImage(levelTileAAlt, buff * 28 	,0			, Graphics.TOP| Graphics.LEFT);  //    upper border
							g.drawImage(levelTileAAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
					}
					}
					else
					{
					for(int buff=0; buff < 8; buff++)
					{
							g.drawImage(levelTileB, 0 		,buff * 28	, Graphics.TOP| Graphics.LEFT);           //  left border
						g.drawImage(levelTileB, 176, buff * 28	, Graphics.TOP| Graphics.RIGHT);       //  right border
					}
				    for(int buff=0; buff < 7; buff++)
				    {
							g.drawImage(levelTileBAlt, buff * 28 	,0		, Graphics.TOP| Graphics.LEFT);  //	upper border
							g.drawImage(levelTileBAlt, buff * 28 	,208		, Graphics.BOTTOM| Graphics.LEFT);  // lower border
					}
				    }
                g.setFont(boldFont);
                g.setColor(0xFFFFFFFF);
                g.drawString("Play With Game Sounds?", 88, 94, 17);
				// Drawn with the system bold font because the bitmap fonts are not loaded until
				// the menu page.
				g.drawString("YES", 7, 201, 36);
				g.drawString("NO", 169, 201, 40);
			}
			break;

    	}
		
	}
	/**
	 * Titles are upper-cased and drawn with font 0, centred on the screen at the top.
	 */
	static final void drawTitle(Graphics g, String titleString){
	  fonts[0].drawString(g, (titleString).toUpperCase(), 88, 7, 17, true);
	}
	/**
	 * Handles one tick of input for currentPage using GameMain.pressedKeys bit masks. Several
	 * pages return to the menu with gotoPage(2) followed by resetMenuState, which clears any
	 * slide-out left over.
	 */
	public final void updatePage(){
		switch(currentPage)
		{
            case 0: // LOGO_PAGE
					logoAnimation.update();
					introTicks++;
					// After 51 updates the logo gives way to the sound prompt, page 13, and not
					// directly to the splash.
					if (introTicks>50) {
						gotoPage(13);
					}
                break;
            case 1: // INTRO_PAGE
				if((GameMain.pressedKeys & 0x00004020) != 0)
						{
							// Clearing startChosen and transitionTick before gotoPage(2) keeps a
							// stale choice from starting a slide-out on the first menu paint.
							startChosen = false;transitionTick=0;gotoPage( 2 );resetMenuState();// jump to menu page
							
						}
				introTicks++;
				if (introTicks>10){
					introTicks =0;
				}
                break;
            case 2: // MENU_PAGE
                // Menu movement and selection work only while no entry is chosen and no slide-out
                // runs. Mask 0x404 moves up, wrapping 0 to 7, and 0x900 moves down, wrapping 7 to
                // 0.
                if( ( ( GameMain.pressedKeys & 0x00000404 ) != 0 ) && (startChosen==false) && (storyChosen==false) && (controlsChosen==false) && (soundChosen==false) && (topScoresChosen==false) && (hallOfFameChosen==false) && (aboutChosen==false) && (exitChosen==false) && (transitionActive==false) )
				{
					menuIndex--;if( menuIndex < 0 ) menuIndex = menuItems.length - 1;
				}
				else if( ( ( GameMain.pressedKeys & 0x00000900 ) != 0 ) && (startChosen==false) && (storyChosen==false) && (controlsChosen==false) && (soundChosen==false) && (topScoresChosen==false) && (hallOfFameChosen==false) && (aboutChosen==false) && (exitChosen==false) &&  (transitionActive==false) )
				{
					menuIndex++;if( menuIndex > menuItems.length - 1 ) menuIndex = 0;
				}
				// Choosing only sets a flag. drawMenu performs the animation and the page change
				// on later paints.
				if( ( ( GameMain.pressedKeys & 0x00004020 ) != 0 ) && (startChosen==false) && (storyChosen==false) && (controlsChosen==false) && (soundChosen==false) && (topScoresChosen==false) && (hallOfFameChosen==false) && (aboutChosen==false) && (exitChosen==false) && (transitionActive==false) )
				{
						switch(menuIndex)
						{
							case 0: startChosen=true;break;
							case 1: storyChosen=true;break;
							case 2: controlsChosen=true;break;
							case 3: soundChosen=true; break;
							case 4: topScoresChosen=true;break;
							case 5: hallOfFameChosen=true;break;
							case 6: aboutChosen=true;break;
							case 7: exitChosen=true;break;
						}
				
				}
				break;
            case 3: // STORY PAGE
					if(((GameMain.pressedKeys & 0x00000400)!=0) || ((GameMain.pressedKeys & 0x00000004)!=0)){// key 2
						if(pageIndex != 0){
						pageIndex--;
						}
					}
					if(((GameMain.pressedKeys & 0x00000800)!=0)|| ((GameMain.pressedKeys & 0x00000100)!=0)){// key 8
						// Paging stops at the last page, (lines-1)/pageSize. With 23 lines and
						// pageSize 10, pageIndex stops at 2.
						if(pageIndex < (textLines.size() - 1) / pageSize){
						pageIndex++;
						}
					}
					if( ( GameMain.pressedKeys & 0x00010000 ) != 0 ) // right soft key
					  { gotoPage( 2 );resetMenuState();pageIndex=0; } // jump to menu page
					updateScroll();
                break;
            case 4: // CONTROLS PAGE
                if( ( GameMain.pressedKeys & 0x00010000 ) != 0 ) // right soft key
                { gotoPage( 2 );resetMenuState(); } // jump to menu page
				updateScroll();
                break;
		    case 5: // SOUND PAGE
                 // Raising the volume by 10, up to 100, also enables sound and restarts the intro
                 // music. playMusic reloads the file only if another file is loaded.
                 if(((GameMain.pressedKeys & 0x00002000)!=0) || ((GameMain.pressedKeys & 0x00000040)!=0))// key 6
	    		 {
	    		 	if(GameMain.soundOption == 0)
		    		 {
		    				if(soundPlayer.volume < 100) soundPlayer.volume += 10;
		    		 		soundPlayer.applyVolume();
							soundPlayer.enabled=true;
		    		 		this.playMusic("/intro.mid", "audio/midi");
		    		 		this.startMusic(0,-1);
                    }
				 }
				 if(((GameMain.pressedKeys & 0x00001000)!=0) || ((GameMain.pressedKeys & 0x00000010)!=0))// key 4
				 {
				 	if(GameMain.soundOption == 0)
		    		 {
		    		 		if(soundPlayer.volume > 0) soundPlayer.volume -= 10;
				 		// Reaching volume 0 stops playback and disables sound.
				 		if(soundPlayer.volume <= 0){
							soundPlayer.stop();
							soundPlayer.enabled=false;
						}
		    		 		soundPlayer.applyVolume();
		    		 }
				}
				 if(((GameMain.pressedKeys & 0x00000400)!=0) || ((GameMain.pressedKeys & 0x00000004)!=0))// key 2
	    		 {
	    		 	if(GameMain.soundOption == 1) GameMain.soundOption = 0;
				 }
				 if(((GameMain.pressedKeys & 0x00000800)!=0)|| ((GameMain.pressedKeys & 0x00000100)!=0))// key 8
	    		 {
	    			 if(GameMain.soundOption == 0)  GameMain.soundOption = 1;
                 }
				 // Toggling is allowed only on the mute line. With either option, the enabled flag
				 // then decides between playing the intro music and stopping.
				 if(((GameMain.pressedKeys & 0x00004020)!=0) || ((GameMain.pressedKeys & 0x00000020)!=0))
	    		 {
	    			 if(GameMain.soundOption == 1){
					 soundPlayer.enabled=!soundPlayer.enabled;
                    }
					 if (soundPlayer.enabled){
					 soundPlayer.applyVolume();
                     this.playMusic("/intro.mid", "audio/midi");
		    		 this.startMusic(0,-1);
					 }
					 else{
						 soundPlayer.stop();
						 soundPlayer.applyVolume();
					 }
                 }
				 if( ( GameMain.pressedKeys & 0x00010000 ) != 0 ) // right soft key
				 { gotoPage( 2 );resetMenuState(); } // jump to menu page
                 break;
		    case 6: // HI SCORES PAGE
	    		if(((GameMain.pressedKeys & 0x00010000) != 0)){gotoPage(2);resetMenuState();}// jump to menu page
				// OK on the record table opens the submit page, 12.
				if(((GameMain.pressedKeys & 0x00008000) != 0)) { gotoPage(12);}
                break;
            case 7: // HALL OF FAME PAGE
				if( ( GameMain.pressedKeys & 0x00008000 ) != 0 )
				{
					// OK only starts the fetch sequence. The thread itself is started by paintPage
					// after its short wait.
					if( fetchingScores == false )
					{

                    fetchingScores = true;
					}
				}
				if( ( GameMain.pressedKeys & 0x00010000 ) != 0 )
				{ ScoreLoader.reset();
				    scoreThread=null;
					waitTicks = 0;
					scoresLoaded = false;
					scoreThreadStarted = false;
					fetchingScores = false;

					gotoPage( 2 );resetMenuState(); } // jump to menu page
				break;
            case 8: // ABOUT PAGE
	    		if(((GameMain.pressedKeys & 0x00010000) != 0)){gotoPage(2);resetMenuState();}// jump to menu page
				updateScroll();
                break;
            case 9: // EXIT PAGE
             if( ( GameMain.pressedKeys & 0x00010000 ) != 0 ) // right soft key
                { gotoPage( 2 );resetMenuState(); } // jump to menu page
                if(((GameMain.pressedKeys & 0x00008000)!=0))
				{
							// The higher of the saved level and the current game level is written
							// to recordStore.level before exitGame runs.
							if(GameMain.gameScreen!=null && (GameMain.gameScreen.level>savedLevel)) savedLevel=GameMain.gameScreen.level;

					  recordStore.level=savedLevel;
					  gameMain.exitGame();
				}
                break;

			case 11: // HIGH SCORE BOX
				 // OK needs a non-empty name. The name is copied and cleared, the score is
				 // inserted at playerPosition and the record table is shown.
				 if(((GameMain.pressedKeys & 0x00008000)!=0) && nameBuffer.length() > 0 )
					 {
						 if( nameBuffer.length() > 0 )
						 {
							 playerName = nameBuffer.toString();
							 nameBuffer.setLength( 0 );
						 }

							 recordStore.insertScore( playerPosition, playerSlot, playerName);
							 gotoPage( 6 );
							System.out.println(playerName+" g_iPlayerPosition "+playerPosition);
					}

                if( ( GameMain.pressedKeys & 0x00010000 ) != 0 )
				{ nameBuffer.setLength( 0 ); gotoPage(2);resetMenuState(); } // right soft key
               // Mask 0xA0000 deletes the last typed character. Nothing happens on an empty name.
               if( ( GameMain.pressedKeys & 0x000A0000 ) != 0 )
				{ if(nameBuffer.length()>0)
			        nameBuffer.setLength(nameBuffer.length()-1); }
				if( ( GameMain.pressedKeys & 0x00000001 ) != 0 )
				{
				// Multi-tap entry. A different key, the same key after inputTimer has run out, or any
				// key on an empty name appends the group's first character. The same key pressed
				// inside the timer cycles the last character instead, the sixth one too. Pressing 2
				// four times quickly gives a, b, c, 2, and a fifth press wraps back to a.
				if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 0 || ( lastKeyGroup == 0 && inputTimer == 0 ) ))
			    {
			    	lastKeyGroup = 0;
			    	charIndex = 0;
			    	nameBuffer.append( zeroKeys[charIndex] );
			    }
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 0 && inputTimer > 0 ) )
					{
						if( charIndex < zeroKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, zeroKeys[charIndex] );
					}

					inputTimer = 20;
				}
				if( ( GameMain.pressedKeys & 0x00000002 ) != 0 )
				{
					// Each digit block below follows the pattern described for group 0, with its
					// own group number and character array.
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 1 || ( lastKeyGroup == 1 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 1;
					    charIndex = 0;
					    nameBuffer.append( oneKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 1 && inputTimer > 0 ) )
					{
					    if( charIndex < oneKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, oneKeys[charIndex] );
					}

					inputTimer = 20;
				}

				if( ( GameMain.pressedKeys & 0x00000004 ) != 0 )
				{
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 2 || ( lastKeyGroup == 2 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 2;
					    charIndex = 0;
					    nameBuffer.append( twoKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 2 && inputTimer > 0 ) )
					{
					    if( charIndex < twoKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, twoKeys[charIndex] );
					}

					inputTimer = 20;
				}

				if( ( GameMain.pressedKeys & 0x00000008 ) != 0 )
				{
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 3 || ( lastKeyGroup == 3 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 3;
					    charIndex = 0;
					    nameBuffer.append( threeKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 3 && inputTimer > 0 ) )
					{
					    if( charIndex < threeKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, threeKeys[charIndex] );
					}

					inputTimer = 20;
				}

				if( ( GameMain.pressedKeys & 0x00000010 ) != 0 )
				{
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 4 || ( lastKeyGroup == 4 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 4;
					    charIndex = 0;
					    nameBuffer.append( fourKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 4 && inputTimer > 0 ) )
					{
					    if( charIndex < fourKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, fourKeys[charIndex] );
					}

					inputTimer = 20;
				}

				if( ( GameMain.pressedKeys & 0x00000020 ) != 0 )
				{
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 5 || ( lastKeyGroup == 5 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 5;
					    charIndex = 0;
					    nameBuffer.append( fiveKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 5 && inputTimer > 0 ) )
					{
					    if( charIndex < fiveKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, fiveKeys[charIndex] );
					}

					inputTimer = 20;
				}

				if( ( GameMain.pressedKeys & 0x00000040 ) != 0 )
				{
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 6 || ( lastKeyGroup == 6 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 6;
					    charIndex = 0;
					    nameBuffer.append( sixKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 6 && inputTimer > 0 ) )
					{
					    if( charIndex < sixKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, sixKeys[charIndex] );
					}

					inputTimer = 20;
				}

				if( ( GameMain.pressedKeys & 0x00000080 ) != 0 )
				{
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 7 || ( lastKeyGroup == 7 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 7;
					    charIndex = 0;
					    nameBuffer.append( sevenKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 7 && inputTimer > 0 ) )
					{
					    if( charIndex < sevenKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, sevenKeys[charIndex] );
					}

					inputTimer = 20;
				}

				if( ( GameMain.pressedKeys & 0x00000100 ) != 0 )
				{
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 8 || ( lastKeyGroup == 8 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 8;
					    charIndex = 0;
					    nameBuffer.append( eightKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 8 && inputTimer > 0 ) )
					{
					    if( charIndex < eightKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, eightKeys[charIndex] );
					}

					inputTimer = 20;
				}

				if( ( GameMain.pressedKeys & 0x00000200 ) != 0 )
				{
					if( nameBuffer.length() < 6 && ( nameBuffer.length() == 0 || lastKeyGroup != 9 || ( lastKeyGroup == 9 && inputTimer == 0 ) ))
					{
						lastKeyGroup = 9;
					    charIndex = 0;
					    nameBuffer.append( nineKeys[charIndex] );
					}
					else
					if( nameBuffer.length() < 6 || ( nameBuffer.length() == 6 && lastKeyGroup == 9 && inputTimer > 0 ) )
					{
					    if( charIndex < nineKeys.length - 1 )
					    	charIndex++;
					    else
					    	charIndex = 0;

					    nameBuffer.setCharAt( nameBuffer.length() - 1, nineKeys[charIndex] );
					}

					inputTimer = 20;
				}

				break;
		case 12: // I WANNA COMPET PAGE
				// OK starts a mode-1 loader and returns to the menu whether or not the start
				// threw, because of the finally block.
				if( ( GameMain.pressedKeys & 0x00008000 ) != 0 )
				{
					try{

						scoreThread = new ScoreLoader( 1 );
						scoreThread.start();
					}
					catch(Exception e) {System.out.println("error in connection "+e);}
					finally{

				gotoPage(2);resetMenuState();}
				}
							if( ( GameMain.pressedKeys & 0x00010000 ) != 0 )
				 			{ gotoPage( 2 );resetMenuState(); } // right soft key
				updateScroll();
                break;
			case 13: // SOUND PROMPT PAGE
				// Mask 0x10000 disables sound and 0x8000 enables it and starts the intro music.
				// gotoPage(1) runs first in both cases because it creates soundPlayer.
				if((GameMain.pressedKeys & 0x00010000)!=0){
					gotoPage(1);
					soundPlayer.enabled=false;
					}else if((GameMain.pressedKeys & 0x00008000)!=0){
					gotoPage(1);
					soundPlayer.enabled=true;
					this.playMusic("/intro.mid", "audio/midi");
					this.startMusic(0,-1);
					}
					break;
		}
	}
    /**
     * Draws one page of numLines lines from index pIndex*numLines, spaced lineSpacing apart and
     * centred at x 88 starting at y. It also sets pageSize and listTop for other code. The arrows
     * use the static pageIndex.
     */
    public static final void drawTextList(Graphics g, Vector textLines, int numLines, int lineSpacing, int x, int y, int pIndex) {
		// For 23 lines at 10 per page, lastPage is 2. An empty list gives 0, so no arrows are
		// drawn.
		int lastPage=(textLines.size() - 1) / numLines;
		int start=pIndex * numLines;
		pageSize=numLines;
		listTop=y;
		g.setColor(0xFFFFFF);
		g.setFont(plainFont);
		// A full page is drawn while lines remain past it. Otherwise the loop stops at the list's
		// end.
		if(start+numLines < textLines.size()){
			for(int i=start; i < start + numLines; i++){
				fonts[0].drawString(g, (String)textLines.elementAt(i), 88, listTop, 17, true);
				listTop+=lineSpacing;
			}
		}else{
			for(int i=start; i < textLines.size(); i++){
				fonts[0].drawString(g, (String)textLines.elementAt(i), 88, listTop, 17, true);
				listTop+=lineSpacing;
			}
		}
		if(lastPage != 0){
			// On any page before the last only the down arrow is drawn and the method returns, so
			// the up arrow appears only on the last page.
			if(pageIndex >= 0 && pageIndex < lastPage){
				g.drawImage(arrowDownImage, 88, 190, 17);
				return;
			}
			if(pageIndex > 0 && pageIndex <= lastPage){
				g.drawImage(arrowUpImage, 88, 24, 17);
			}
		}
	}	
	/**
	 * Greedy word wrap: characters build a word in w, each space ends the word, and the word joins
	 * the line if the line plus the word measures under width-10 pixels in plainFont. Otherwise
	 * the line is emitted and the word starts a new one.
	 */
	public final static Vector wrapText(String s, int width) {
        Vector result = new Vector(0);
        int length = s.length();
        int index = 0;

        StringBuffer buf = new StringBuffer();   // this is one line.
        StringBuffer w = new StringBuffer();     // this is unit of data to add to the one line.

        while (index < length) {
                char ch = s.charAt(index++);     

                // '^' emits the current line, and '^^' gives an empty line. A word with no space
                // before the '^' is still pending in w, so it begins the next line.
                if (ch == '^') {			// special character for force line feed
                        result.addElement(buf.toString());
                        buf.delete(0, buf.length());
                }
                else if (ch == ' ') {
                        w.append(ch);
                        // The comparison is strict: with width 140 the line plus the word must be
                        // narrower than 130 pixels.
                        if (plainFont.stringWidth(buf.toString() + w.toString()) < width - 10) {
                                buf.append(w);
                                w.delete(0, w.length());
                        }
                        else {
                                result.addElement(buf.toString());
                                buf.delete(0, buf.length());
                                buf.append(w);
                                w.delete(0, w.length());
                        }
                }
                else {
                        w.append(ch);
                }
        }
        // Flushes the last word, which has no trailing space. It goes onto the last line if that
        // fits, and onto a line of its own if not.
        if (plainFont.stringWidth(buf.toString() + w.toString()) < width - 10) {
                if (w.charAt(0) == '^') {
                        w.deleteCharAt(0);
                }
                buf.append(w);
                result.addElement(buf.toString());
        }
        else {
                if (w.charAt(0) == '^') {		// ^ cheracter for forcing line feed in local string
                        w.deleteCharAt(0);
                }
                result.addElement(buf.toString());
                result.addElement(w.toString());
        }
        return result;
    }
    /**
     * Sets the scroll range for v's lines at 15 pixels each and resets the offset. With 14 lines
     * and a view of 180, contentHeight is 210 and maxScroll is 30.
     */
    protected final static void setScrollArea( Vector v, int viewHeight )
	{
		MenuScreen.viewHeight      = viewHeight;
		contentHeight       = 15 * v.size();
		maxScroll           = contentHeight - MenuScreen.viewHeight;
		scrollOffset = 0;
	}
	/**
	 * Uses held keys, not pressed keys, so scrolling continues while a key is held. Each mask adds
	 * 2 and then 4, so one held tick moves 6 pixels before clamping to -maxScroll..0.
	 */
	protected final static void updateScroll()
	{
        if((GameMain.heldKeys & 0x00000900) != 0) scrollOffset -= (1)*2;
        if((GameMain.heldKeys & 0x00000900) != 0) scrollOffset -= (1)*4;
		if( ( GameMain.heldKeys & 0x00000404 ) != 0 ) scrollOffset += (1)*2;
		if( ( GameMain.heldKeys & 0x00000404 ) != 0 ) scrollOffset += (1)*4;
		if( scrollOffset > 0 ) scrollOffset = 0;
		if( scrollOffset < -maxScroll ) scrollOffset = -maxScroll;
	}
	/**
	 * Draws the main menu and also carries out a chosen entry: the selected row slides left from
	 * tick 13 to 26, 14 steps of 15 pixels (88 to -122), and on tick 27 or later the matching page
	 * opens.
	 */
	public final void drawMenu(Graphics g, String items[]){
		menuTick++;
        // Once a game exists, entry 0 becomes PLAY AGAIN or RESUME. The == test below works
        // because both are the same interned string literal.
        if(gameMain.gameStarted)
        {
            if(GameScreen.startRequested)
                items[0] = "PLAY AGAIN";
            else
            	items[0] = "RESUME";
        }
        g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 208);
        g.drawImage(menuBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
        backdrop.setSize(176, 208);
        backdrop.draw(g);
        for(int i = 0; i < items.length; i++)
		{
            if(i == menuIndex)
			{
			if(startChosen==true){transitionActive=true;
				if (transitionTick>12 && transitionTick<27)
				{
					slideX -= 15;
					textX -= 15;
				}
				else if(transitionTick>=27)
				{   gameMain.transitionTarget=190;
                    if(items[0] == "RESUME") soundPlayer.stop();
					gotoPage(10);//start the game
					puffTick=0;
				}
				transitionTick++;
				}
			if(soundChosen==true){transitionActive=true;
				if (transitionTick>12 && transitionTick<27)
				{
					slideX -= 15;
					textX -= 15;
				}
				else if(transitionTick>=27)
				{
					transitionTick=0;
					puffTick=0;
					gotoPage(5);//sound menu page
					puffTick=0;
				}
				transitionTick++;
				}
			if(controlsChosen==true){transitionActive=true;
				if (transitionTick>12 && transitionTick<27)
				{
					slideX -= 15;
					textX -= 15;
				}
				else if(transitionTick>=27)
				{
					transitionTick=0;
                    gotoPage(4);//controls menu page
                    puffTick=0;
				}
				transitionTick++;
				}
			if(topScoresChosen==true){transitionActive=true;
				if (transitionTick>12 && transitionTick<27)
				{
					slideX -= 15;
					textX -= 15;
				}
				else if(transitionTick>=27)
				{
					transitionTick=0;
                    gotoPage(6);//top scores page
					puffTick=0;
				}
				transitionTick++;
				}
			if(storyChosen==true){transitionActive=true;
				if (transitionTick>12 && transitionTick<27)
				{
					slideX -= 15;
					textX -= 15;
				}
				else if(transitionTick>=27)
				{
					transitionTick=0;
					gotoPage(3);//story page
					puffTick=0;
				}
				transitionTick++;
				}
			if(hallOfFameChosen==true){transitionActive=true;
				if (transitionTick>12 && transitionTick<27)
				{
					slideX -= 15;
					textX -= 15;
				}
				else if(transitionTick>=27)
				{
					transitionTick=0;
					gotoPage(7);//hall of fame page
					puffTick=0;
				}
				transitionTick++;
				}
			if(aboutChosen==true){transitionActive=true;
				if (transitionTick>12 && transitionTick<27)
				{
					slideX -= 15;
					textX -= 15;
				}
				else if(transitionTick>=27)
				{
					transitionTick=0;
                    gotoPage(8);//about menu page
					puffTick=0;
				}
				transitionTick++;
				}
			if(exitChosen==true){transitionActive=true;
				if (transitionTick>12 && transitionTick<27)
				{
					slideX -= 15;
					textX -= 15;
				}
				else if(transitionTick>=27)
				{
					transitionTick=0;
					gotoPage(9);//exit page
					puffTick=0;
				}
				transitionTick++;
				}
					// Smoke above the train cycles through five frames over six paints. When
					// menuTick % 6 is 5 no smoke is drawn.
					if (menuTick % 6 < 1) {
						g.drawImage(smokeFrame01, slideX+18-80,15+(i*22), Graphics.TOP|Graphics.LEFT);
					} else if (menuTick % 6 < 2) {
						g.drawImage(smokeFrame1, slideX+18+2-80,13+(i*22), Graphics.TOP|Graphics.LEFT);
					} else if (menuTick % 6 < 3) {
						g.drawImage(smokeFrame2, slideX+18+4-80,10+(i*22), Graphics.TOP|Graphics.LEFT);
					} else if (menuTick % 6 < 4) {
						g.drawImage(smokeFrame3, slideX+18+6-80,8+(i*22), Graphics.TOP|Graphics.LEFT);
					} else if (menuTick % 6 < 5) {
						g.drawImage(smokeFrame4, slideX+18+8-80, 8+(i*22), Graphics.TOP|Graphics.LEFT);
					}
                g.drawImage(trainImage, slideX-14,19+(i*22), Graphics.TOP|Graphics.HCENTER);
    			// The puffs appear in two-paint windows: near puffX for ticks 2 to 13, then 54
    			// pixels left for ticks 16 to 21 and 104 pixels left for ticks 22 to 27. Ticks 14
    			// and 15 show none.
    			if (transitionActive)
				{
					puffTick++;       
					if ( puffTick>=2 && puffTick<=3 )
					g.drawImage(smokeFrames[0], puffX, 34+(i*22), Graphics.TOP|Graphics.HCENTER);
					if ( puffTick>=4 && puffTick<=5 )
					g.drawImage(smokeFrames[1], puffX+2, 32+(i*22), Graphics.TOP|Graphics.LEFT);
					if ( puffTick>=6 && puffTick<=7 )
					g.drawImage(smokeFrames[2], puffX, 30+(i*22), Graphics.TOP|Graphics.LEFT);
					if ( puffTick>=8 && puffTick<=9  )
					g.drawImage(smokeFrames[0], puffX-2,34+(i*22), Graphics.TOP|Graphics.LEFT);
				
					if ( puffTick>=10 && puffTick<=11 )
					g.drawImage(smokeFrames[1], puffX+2, 32+(i*22), Graphics.TOP|Graphics.LEFT);
				
					if ( puffTick>=12 && puffTick<=13 )
					g.drawImage(smokeFrames[2], puffX, 30+(i*22), Graphics.TOP|Graphics.LEFT);
					
					if ( puffTick>=16 && puffTick<=17 )
					g.drawImage(smokeFrames[0], puffX-54, 34+(i*22), Graphics.TOP|Graphics.LEFT);
					if ( puffTick>=18 && puffTick<=19 )
					g.drawImage(smokeFrames[1], puffX-54, 32+(i*22), Graphics.TOP|Graphics.LEFT);
					if ( puffTick>=20 && puffTick<=21 )
					g.drawImage(smokeFrames[3], puffX-54, 30+(i*22), Graphics.TOP|Graphics.LEFT);

					if ( puffTick>=22 && puffTick<=23 )
					g.drawImage(smokeFrames[0], puffX-104, 34+(i*22), Graphics.TOP|Graphics.LEFT);
					if ( puffTick>=24 && puffTick<=25 )
					g.drawImage(smokeFrames[1], puffX-104, 32+(i*22), Graphics.TOP|Graphics.LEFT);
					if ( puffTick>=26 && puffTick<=27 )
					g.drawImage(smokeFrames[3], puffX-104, 30+(i*22), Graphics.TOP|Graphics.LEFT);
								}
								if(slideX<-400){
								slideX=88;
								}
								// The selected row uses font 2 at textX. Other rows use font 1
								// centred on a container image, 22 pixels apart from y 22.
								fonts[2].drawString(g, items[i], textX,22+(i*22), 17, true);
								if(textX<-400){
									System.out.println("  i m in 400 state");
									textX=88;
								}
			} 
			else
			{
					g.drawImage(itemBackground, 88, 20+(i*22), 17);
                    fonts[1].drawString(g, items[i], 88, 22+(i*22), 17, true);
            }
        }
		// The border is drawn after the rows, so it covers anything that slides past the screen
		// edge.
		if(frameCounter % 4 < 2){
			for(int buff=0; buff < 8; buff++)
				{
					g.drawImage(levelTileA, 0 		,buff * 28 	, Graphics.TOP| Graphics.LEFT);          //   left border
					g.drawImage(levelTileA, 176 		,buff * 28 , Graphics.TOP| Graphics.RIGHT);       //   right border
				}
            for(int buff=0; buff < 7; buff++)
				{
					g.drawImage(levelTileAAlt, buff * 28 	,0		, Graphics.TOP| Graphics.LEFT);  //    upper border
					g.drawImage(levelTileAAlt, buff * 28 	,208	, Graphics.BOTTOM| Graphics.LEFT);    // lower border
            	}
            }
            else
            {
			for(int buff=0; buff < 8; buff++){
					g.drawImage(levelTileB, 0 			,buff * 28		, Graphics.TOP| Graphics.LEFT);           //  left border
                g.drawImage(levelTileB, 176 	,buff * 28	, Graphics.TOP| Graphics.RIGHT);       //  right border
            }
            for(int buff=0; buff < 7; buff++){
					g.drawImage(levelTileBAlt, buff * 28 ,0		, Graphics.TOP| Graphics.LEFT);  //	upper border
					g.drawImage(levelTileBAlt, buff * 28,208	, Graphics.BOTTOM| Graphics.LEFT);  // lower border
            }
            }
	}
    /**
     * Soft-key labels sit at the bottom corners: left anchored at x 8 and right at x 168, both
     * with baseline y 200.
     */
    public static final void drawLeftSoftKey(Graphics g, String s){
		g.setColor(0xFFFFFF);
		fonts[0].drawString(g,s,8, 200, 36, true);
	}
	public static final void drawRightSoftKey(Graphics g, String s){
		g.setColor(0xFFFFFF);
		fonts[0].drawString(g,s,168, 200, 40, true);
	}
	/**
	 * Draws one row per recordStore name, 20 pixels apart from y 55, with names centred at x 54
	 * and scores at x 118. With the five preset entries, rows run from y 55 to 135.
	 */
	static final void drawRecordTable(Graphics g){

		int rowCount;
		fonts[0].drawString(g, ("NAME"), 54,30, 17, true);
		fonts[0].drawString(g, ("SCORE"), 118,30, 17, true);
        rowCount = recordStore.names.length;
        for(int pbuff = 0; pbuff < rowCount; pbuff++) {
						fonts[0].drawString(g, (recordStore.names[pbuff]), 54, 55+pbuff*20, 17, true);
                        fonts[0].drawString(g, ("")+recordStore.scores[pbuff], 118, 55+pbuff*20, 17, true);
        }
	}
	/**
	 * Stores the slot and asks recordStore for a table position. A qualifying score opens name
	 * entry, page 11. Otherwise the menu returns with the first row selected.
	 */
	protected final void submitScore( int slot )
	{
								playerSlot = slot;
			                    playerName = "";
			                    playerPosition = -1;
			                    playerPosition = recordStore.findPosition( slot );
			                    if( playerPosition != -1 )
                                {
                                	gotoPage( 11 );
                                }
			                    else
                                    {
						menuIndex= 0;
			resetMenuState();
gotoPage( 2 );
		}

	}
	/**
	 * Draws the hall-of-fame table: ten numbered rows 15 pixels apart from y 40. Rows whose name
	 * or value is null are skipped.
	 */
	public static final void drawHighScores( Graphics g ){
			fonts[0].drawString(g, ("No."), 15,20, Graphics.LEFT|Graphics.TOP, true);
			fonts[0].drawString(g, ("Name"), 50,20, Graphics.LEFT|Graphics.TOP, true);
			fonts[0].drawString(g, ("Score"), 120,20, Graphics.LEFT|Graphics.TOP, true);

			for( int drawCount = 0; drawCount < highScoreNames.length; drawCount++ )
			{
				if(highScoreNames[drawCount] != null && highScoreValues[drawCount] != null)
				{
							fonts[0].drawString(g, ("")+(drawCount + 1)+".", 15,40+(drawCount*15), Graphics.LEFT|Graphics.TOP, true);
					fonts[0].drawString(g, (highScoreNames[drawCount]), 50,40+(drawCount*15), Graphics.LEFT|Graphics.TOP, true);
									fonts[0].drawString(g, (highScoreValues[drawCount]), 120,40+(drawCount*15), Graphics.LEFT|Graphics.TOP, true);
					}
				}
	}
	
	/**
	 * Fills the hall-of-fame arrays from a string of name~?value~? records, where each field is
	 * followed by '~' and one more character. For "AB~|900~|", row 1 becomes AB with 900. It sets
	 * scoresLoaded, which switches the hall-of-fame view to the table.
	 */
	static final void parseScores( String data )
	{
		for( int i = 0; i < 10; i++ )
		{
			highScoreNames[i] = "empty";
			highScoreValues[i] = "--";
		}
		
		String s       = null, currData    = null;
		int dataIndex       = 0,    valueIndex 	  = 0;
		
		currData = data.trim();
		
		// This exact text after trimming means no scores. The placeholders stay and the table
		// still shows.
		if( !currData.equals( "null\n\nnull" ) )
		{			
			while( currData.length() > 2 )
			{
				s = currData.substring( 0, currData.indexOf( '~' ) );				
				highScoreNames[dataIndex] = s;				
				currData = currData.substring( s.length() + 2, currData.length() );	    		    	
				s = currData.substring( 0, currData.indexOf( '~' ) );
				highScoreValues[dataIndex] = s;	    	
				currData = currData.substring( s.length() + 2, currData.length() );				
				dataIndex++;
			}
		}
		scoresLoaded = true;
	}
	protected static final void loadFont(
			int slot,
			String imagePath,
			byte maxLetterHeight,
			byte spacing,
			byte[] allChars,
			byte[] widthsOfLetters, byte[] letterHeights, int[] xCoordinates,
			int[] yCoordinates, byte spaceSize, byte letterSpacing,
			int outputWidth, int outputHeight) {
		// A slot that is already filled is kept, so calling again with other parameters does not
		// replace a font.
		if (fonts[slot] == null)
			fonts[slot] = new com.mobile2win.j2me.font.BitmapFont(imagePath, maxLetterHeight, spacing, allChars, widthsOfLetters, letterHeights, xCoordinates, yCoordinates, spaceSize,letterSpacing, outputWidth, outputHeight);
	}
	
    /**
     * Reads a row count and a column count as shorts, then that many shorts row by row. A table of
     * 36 rows and 4 columns reads 2+144 shorts. The stream is closed even if reading fails.
     */
    private final static short[][] readShortTable(String filename) throws Exception 
    {
		DataInputStream dis = new DataInputStream(MenuScreen.class.getResourceAsStream( filename ));          
		try {
		short row = dis.readShort();
		short col = dis.readShort(); 
		short[][] tempArray = new short[row][col];
		for (int i = 0; i < row; i++)
		{    				                         
			for (int j = 0; j < col; j++) 
				tempArray[i][j] = dis.readShort();
		} 
		return tempArray;
		} finally { dis.close(); }
  	}
    /**
     * Returns the menu to its idle state: no chosen entry, no slide-out, train and label back at x
     * 88. menuIndex is left as it is.
     */
    protected final static void resetMenuState() {
        exitChosen = false;
        aboutChosen = false;
        hallOfFameChosen = false;
        topScoresChosen = false;
        soundChosen = false;
        controlsChosen = false;
        storyChosen = false;
        startChosen = false;
        transitionTick = 0;
        textX = 88;
        transitionActive = false;
        slideX = 88;
    }
      
    /**
     * Loads fileName into slot 0 only if it differs from the last file loaded. Playback is a
     * separate startMusic call.
     */
    protected final static void playMusic( String fileName, String mimeType ){
    	if(!currentMusic.equals(fileName)){
			soundPlayer.load( 0,fileName,mimeType);
			currentMusic = fileName;
    	}
    }
    protected final static void startMusic( int pos, int repeat ){
        soundPlayer.start( pos ,repeat);
    }
    protected final static void selectTrack(int audio){
        soundPlayer.selectTrack(audio );
    }
}
