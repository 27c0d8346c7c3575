/*
 * Runs the tennis application's menu, help, score and sound screens as a state machine. The int
 * state selects what paint draws and how keyPressed reacts, and most key handlers only change
 * state so that the next repaint shows the new screen. A Timer task repaints about every 60 ms.
 * Those repaints also advance the loading bar and keep the menu music started or stopped to match
 * the shared TennisSetupScreen.soundOn flag. Startup runs LOADING, SOUND_OPTIONS_INTRODUCTION,
 * INTRO and then MAIN_MENU. IN_GAME and the choice, round and win screens go to abstract hooks,
 * along with frame, background and menu drawing.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A subclass must implement every abstract hook below. The images fontImage, textImage, hintImage,
 * backImage and headerImage are read by paint but never assigned in this class.
 */
public abstract class GameScreen extends Canvas {
    /**
     * Serves as the page shown on the help screen (0 to 2) and as the first visible row of the
     * global score list (0 to 5). Firing out of either screen resets it to 0.
     */
    private int pageIndex;
    /**
     * Shown on the global score list while onlineScores is still null; it is set just before the
     * fetch thread starts.
     */
    private String statusMessage;
    /**
     * One wrapper is reused by every text screen: each paint calls setText and then drawLines, so
     * its lines always belong to the last setText call.
     */
    private WrappedText textBox;
    protected Image headerImage;
    private Image loadingImage;
    private Image soundImage;
    private Image introImage;
    /**
     * Highlighted main menu entry, kept within 0 to mainMenuItems.length - 1 by the wrap-around in
     * keyPressed; its values match the MAIN_MENU_* indices.
     */
    private int mainMenuIndex;
    /**
     * Filled by a background thread from GameUtil.fetchGlobalHighScores; while it is null the list
     * screen shows statusMessage instead of rows.
     */
    private String[] onlineScores;
    /**
     * Counts down from 20 on the loading screen, one step per paint. The bar width is (20 -
     * loadProgress) * 5 pixels, and reaching 0 leaves the loading state.
     */
    private int loadProgress;
    /**
     * Current screen: one of the constants below, or the unnamed values 22 and 23 handled in
     * keyPressed.
     */
    protected int state;

    /**
     * Fetched again from musicPlayer on each volume change rather than once at construction.
     */
    private VolumeControl volumeControl;
    private Player musicPlayer;
    private Image volumeOffImage;
    private Image volumeOnImage;
    private Image selectImage;
    /**
     * Volume step from 0 to 5, changed by LEFT and RIGHT on the sound entry. The player receives
     * volumeLevel * 20, so the default 5 gives level 100 and 3 gives 60.
     */
    private int volumeLevel = 5;

    protected ScoreSubmitForm subScreen;
    protected Tennis_N240_320 midlet;
    protected GameLoop gameLoop;
    /**
     * Highlighted pause menu entry: 0 continues, 1 returns to the main menu and 2 exits, as
     * handled in keyPressed.
     */
    private int pauseMenuIndex;

    private String[] pauseMenuItems
            = new String[]{"Davomi", "Bosh Menyu", "Chiqish"};
    /**
     * Entry order must match the MAIN_MENU_* indices below; entry 2 is rewritten in place to show
     * the current sound setting.
     */
    private String[] mainMenuItems = new String[]{
        "O'yinni boshlash", "Qo'llanma", "Ovoz YO'Q", "Dunyo achkosi", "O'yin haqida", "Chiqish",
        
    };
    
    /**
     * Screen states only need distinct values, because both switch statements use them as case
     * labels and duplicate labels would not compile.
     */
    public static final int MAIN_MENU = 0;
    protected static final int PLAYER_CHOICE = 3;
    /**
     * These are indices into mainMenuItems, not screen states.
     */
    private static final int MAIN_MENU_START_GAME = 0;
    private static final int MAIN_MENU_HELP = 1;
    private static final int MAIN_MENU_SOUND = 2;
    private static final int MAIN_MENU_SCORES = 3;
    private static final int MAIN_MENU_ABOUT = 4;
    private static final int MAIN_MENU_EXIT = 5;
    
    public static final int IN_GAME = 11;
    protected static final int GAMES_WON = 555;
    protected static final int ROUND_INTRO = 444;
    protected static final int COURT_CHOICE = 333;
    public static final int SUBMIT_SCORE_PROMPT = 9;
    public static final int PAUSED = 12;
    public static final int LOCAL_HIGH_SCORES = 103;
    public static final int GLOBAL_SCORES_LIST = 111;
    
    public static final int INTRO = 7;
    public static final int LOADING = 8;
    public static final int SOUND_OPTIONS_INTRODUCTION = 888;
    protected static final int HELP_INFO = 101;
    protected static final int GLOBAL_HIGH_SCORE_INFO = 104;
    protected static final int ABOUT_INFO = 105;

    protected Image hintImage;
    protected Image fontImage;
    protected Image textImage;
    protected Image backImage;

    public GameScreen(Tennis_N240_320 midlet) {
        this.midlet = midlet;
        // The timer thread keeps calling repaint for the life of the canvas, and only paint
        // advances the loading bar, so LOADING depends on it.
        Timer t = new Timer();
        t.schedule(new RepaintTask(this), 60, 60);

        loadProgress = 20;
        gameLoop = new GameLoop();
        musicPlayer = GameUtil.loadPlayer("/sound/intro.mid");
        subScreen = new ScoreSubmitForm(this.midlet);
        // WrappedText ignores these size arguments and centers on a fixed 240-pixel width.
        textBox = new WrappedText(240, 320);
        // set sound on;
        TennisSetupScreen.soundOn = true;
        
        // load images;
        try {
            // All loads share one try block, so an IOException stops at the failing resource and
            // leaves it and every later image or font null. paint checks loadingImage, introImage
            // and soundImage for null before drawing them.
            loadingImage = Image.createImage("/graphics/loading.png");
            introImage = Image.createImage("/graphics/intro.png");
            soundImage = Image.createImage("/graphics/sound.png");
            volumeOffImage = Image.createImage("/graphics/vol0.png");
            volumeOnImage = Image.createImage("/graphics/vol1.png");
            selectImage = Image.createImage("/graphics/menuSelect.png");
            this.midlet.plainFont = BitmapFont.create("/text/16_Fugu.fnt",16);
            this.midlet.boldFont = BitmapFont.create("/text/16_b_Fugu.fnt",16);
        }
        catch (IOException ex) {
            System.out.println("Achko!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            ex.printStackTrace();
        }
        // Set last, so the first paint afterwards starts the loading countdown from 20.
        state = LOADING;
    }

    /**
     * Draws the match while state is IN_GAME; paint stops the menu music before each call.
     */
    protected abstract void drawGameScene(Graphics g);

    /**
     * Receives a Canvas game action when the key maps to GAME_A, GAME_B, a direction or FIRE, and
     * the raw key code otherwise, so implementations see both kinds of value through one int.
     */
    protected abstract void handleGameKey(int keycode);

    /**
     * Releases go to gameLoop as game actions in every state, unlike presses, which are routed by
     * state.
     */
    public void keyReleased(int keycode) {
        gameLoop.releaseKey(getGameAction(keycode));
    }

    /**
     * Dispatches in three stages. IN_GAME sends every key to handleGameKey. Otherwise the four
     * directions and FIRE drive the per-screen switch. Any other key reaches the last switch,
     * which reads raw codes: -6 or KEY_STAR as yes, -7 or KEY_POUND as no.
     */
    public void keyPressed(int keycode) {
        int gameAction = getGameAction(keycode);

        // in-game keys go to the game; known game actions are passed as actions, others as raw key codes;
        if (state == IN_GAME) {
            if (gameAction == GAME_A || gameAction == GAME_B
                    || gameAction == UP || gameAction == FIRE
                    || gameAction == DOWN || gameAction == LEFT
                    || gameAction == RIGHT) {
                handleGameKey(gameAction);
            }
            else {
                handleGameKey(keycode);
            }
            // Returning here keeps game keys from also moving the menus below.
            return;
        }
        // menu traversal and selection check;
        if (((gameAction == Canvas.DOWN) || (gameAction == Canvas.UP) || (gameAction == Canvas.LEFT) || (gameAction == Canvas.RIGHT)) || (gameAction == FIRE)) {
            switch (state) {
                case MAIN_MENU:
                    if (gameAction == DOWN) {
                        // Wraps forward: with six entries, index 5 becomes 6 % 6 = 0.
                        mainMenuIndex = ++mainMenuIndex % mainMenuItems.length;
                    }
                    else if (gameAction == UP) {
                        if (mainMenuIndex > 0) {
                            mainMenuIndex--;
                        }
                        else {
                            // Wraps backward from the first entry to the last.
                            mainMenuIndex = mainMenuItems.length - 1;
                        }

                    }
                    else if (gameAction == FIRE) {
                        switch (mainMenuIndex) {
                            case MAIN_MENU_START_GAME:
                                state = PLAYER_CHOICE;
                                break;
                            case MAIN_MENU_HELP:
                                state = HELP_INFO;
                                break;
                            case MAIN_MENU_SOUND:
                                
                                // The assignment flips the shared flag and the if tests its new
                                // value, so the label always shows the setting after the toggle.
                                // The next paint then starts or stops the music to match.
                                if(TennisSetupScreen.soundOn = !TennisSetupScreen.soundOn)
                                    mainMenuItems[2] = "Ovoz BOR";
                                else 
                                    mainMenuItems[2] = "Ovoz YO'Q";
                                break;
                            case MAIN_MENU_SCORES:
                                state = GLOBAL_HIGH_SCORE_INFO;
                                break;
                            case MAIN_MENU_ABOUT:
                                state = ABOUT_INFO;
                                break;
                            case MAIN_MENU_EXIT:
                                try {
                                    // destroyApp is called directly, and its
                                    // MIDletStateChangeException is only printed.
                                    midlet.destroyApp(true);
                                }
                                catch (MIDletStateChangeException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    else if(gameAction == Canvas.LEFT)
                    {
                        // Volume only moves while the sound entry is highlighted and sound is on.
                        // The lower bound of 0 keeps volumeLevel * 20 within 0 to 100.
                        if(mainMenuIndex == MAIN_MENU_SOUND && TennisSetupScreen.soundOn && this.volumeLevel > 0)
                        {
                            volumeLevel--;
                            volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
                            volumeControl.setLevel(volumeLevel * 20);
                        }
                    }
                    else if(gameAction == Canvas.RIGHT && mainMenuIndex == MAIN_MENU_SOUND && TennisSetupScreen.soundOn && volumeLevel < 5 )
                    {
                        volumeLevel++;
                        volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
                        volumeControl.setLevel(volumeLevel * 20);
                    }
                    break;

                case PLAYER_CHOICE:
                    handlePlayerChoiceKey(gameAction);
                    break;

                case INTRO:
                    if (gameAction == FIRE) {

                        state = MAIN_MENU;
                        // Dropping the reference lets the intro image be reclaimed, and paint
                        // skips drawing it when null. In this class INTRO is entered only from the
                        // sound question screen.
                        introImage = null;
                    }
                    break;

                case PAUSED:
                    if (gameAction == DOWN) {
                        pauseMenuIndex = ++pauseMenuIndex % pauseMenuItems.length;
                    }
                    else if (gameAction == UP) {
                        if (pauseMenuIndex > 0) {
                            pauseMenuIndex--;
                        }
                        else {
                            pauseMenuIndex = pauseMenuItems.length - 1;
                        }

                    }
                    else if (gameAction == FIRE) {
                        // Indices follow pauseMenuItems: 0 resumes through startGame, 1 calls
                        // stopGame before returning to the main menu, and 2 exits.
                        switch (pauseMenuIndex) {
                            case 0:
                                // continue the game
                                startGame();
                                state = IN_GAME;
                                break;
                            case 1:
                                // back to the main menu
                                stopGame( );
                                state = MAIN_MENU;
                                break;
                            case 2:
                                try {
                                    midlet.destroyApp(true);
                                }
                                catch (MIDletStateChangeException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                // State 22 has no named constant. FIRE calls startGame and moves to state 23,
                // which falls to the default branches of both switches in this class.
                case 22:
                    // waits for fire before the game continues
                    if (gameAction == FIRE) {
                        startGame();
                        state = 23;
                    }
                    break;
                case HELP_INFO:
                    if (gameAction == FIRE) {
                        state = MAIN_MENU;
                        // Leaving help zeroes pageIndex so the next visit starts on page 0.
                        // loadProgress is zeroed too, which only matters in LOADING.
                        loadProgress = 0;
                        pageIndex = 0;
                    }
                    else if (gameAction == DOWN) {
                        // Help has three pages, 0 to 2, matching the branches in paint.
                        if (pageIndex < 2) {
                            ++pageIndex;
                        }
                    }
                    else if (gameAction == UP && pageIndex > 0) {
                        pageIndex--;
                    }
                    break;
                case LOCAL_HIGH_SCORES:
                    if (gameAction == FIRE) {
                        state = MAIN_MENU;
                    }
                    break;
                case ABOUT_INFO:
                    if (gameAction == FIRE) {
                        state = MAIN_MENU;
                    }
                    break;
                case GLOBAL_SCORES_LIST:
                    if (gameAction == FIRE) {
                        state = MAIN_MENU;
                        pageIndex = 0;
                    }
                    else if (gameAction == UP) {
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }
                    else if (gameAction == DOWN && pageIndex < 5) {
                        ++pageIndex;
                    }
                    break; 
                case COURT_CHOICE:
                    handleCourtChoiceKey(gameAction);
                    break;
                case ROUND_INTRO:
                    handleRoundIntroKey(gameAction);
                    break;
                case GAMES_WON:
                    handleGamesWonKey(gameAction);
                    break;
                default:

                    break;
            }
            return;
        }
        // Only keys that are neither directions nor FIRE reach this switch, so these screens
        // answer to -6, -7, KEY_STAR and KEY_POUND rather than to the navigation keys.
        switch (state) {
            case SUBMIT_SCORE_PROMPT:
                if (keycode == -7 || keycode == KEY_POUND) {
                    state = MAIN_MENU;
                }
                else if (keycode == -6 || keycode == KEY_STAR) {
                    // The state stays SUBMIT_SCORE_PROMPT while the form is shown; the form is
                    // handed the current matchesWon count.
                    subScreen.setSubmitState(true, Tennis_N240_320.matchesWon);
                    Display.getDisplay(midlet).setCurrent(subScreen);
                }
                break;
            case GLOBAL_HIGH_SCORE_INFO:
                if (keycode == -7 || keycode == KEY_POUND) {
                    state = MAIN_MENU;
                }
                else if (keycode == -6 || keycode == KEY_STAR) {
                    statusMessage = "Please wait while retrieving online scores...";
                    state = GLOBAL_SCORES_LIST;
                    // off the event thread: the list shows the message above until the scores come
                    new Thread() {
                        public void run() {
                            // The result is written from this thread and read by paint on a later
                            // repaint; a null result keeps the waiting message on screen.
                            onlineScores = GameUtil.fetchGlobalHighScores();
                        }
                    }.start();
                }
                break;
            case SOUND_OPTIONS_INTRODUCTION:
                // Answering the sound question sets both the shared flag and the main menu's sound
                // label, so the two agree from the first menu paint.
                if (keycode == KEY_STAR || keycode == -6) {
                    state = INTRO;
                    mainMenuItems[2] = "Ovoz BOR";
                    TennisSetupScreen.soundOn = true;
                }
                else if (keycode == KEY_POUND || keycode == -7) {
                    state = INTRO;
                    mainMenuItems[2] = "Ovoz YO'Q";
                    TennisSetupScreen.soundOn = false;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Runs on every timer tick. Each branch redraws its whole screen from the current fields, so
     * key handlers only need to change state.
     */
    public void paint(Graphics g) {
        switch (state) {
            case MAIN_MENU:
            case PAUSED: {
                // play menu music;
                if (TennisSetupScreen.soundOn) {
                    if (musicPlayer != null) {
                        try {
                            musicPlayer.start();
                        }
                        catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                else {
                    if (musicPlayer != null) {
                        try {
                            musicPlayer.stop();
                        }
                        catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                
                // draw main menu background.
                drawBackground(g);
                String items[] = null;
                int index;
                if (state == MAIN_MENU) {
                    items = mainMenuItems;
                    index = mainMenuIndex;
                }
                else {
                    items = pauseMenuItems;
                    index = pauseMenuIndex;
                }
                // draw main menu items;
                drawMenu(g, items, index);
                // The highlight follows the selected row at 25 pixels per entry; for example,
                // index 2 is centered at y = 190.
                g.drawImage(selectImage, 120, 140 + index * 25, Graphics.HCENTER | Graphics.VCENTER);
                if (TennisSetupScreen.soundOn && state == MAIN_MENU) {
                    // volume bar, clipped to the current level
                    g.drawImage(volumeOffImage, 154, 183, Graphics.TOP | Graphics.LEFT);
                    g.setClip(163, 183, 5 * volumeLevel, 20);
                    g.drawImage(volumeOnImage, 163, 184, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case PLAYER_CHOICE:
                drawPlayerChoice(g);
                break;
            case INTRO: {
                
                // Music starts only from the PREFETCHED state, so once it is playing, later INTRO
                // repaints leave it alone.
                if (TennisSetupScreen.soundOn && musicPlayer != null && musicPlayer.getState() == Player.PREFETCHED) {
                    try {
                        musicPlayer.start();
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
                if (introImage != null) {
                    g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case LOADING: {
                // update loading progress;
                --loadProgress;
                // draw loading progess
                drawLoading(g);
                break;
            }
            case SUBMIT_SCORE_PROMPT: {
                // draw window;
                drawFrame(g);
                // draw header;
                WrappedText.drawCenteredText(g, "Achkongizni qo'shasizmi?", 120, 125, fontImage);
                // prepare array and draw string inorder to wrap the string
                textBox.setText("", "Siz hozirgi natijangizni onlayn tarzda global tarmoqqa qo'shasizmi?         Agar natijangizni global tarmoqqa qo'shmoqchi bo'lsangiz <chap> ekran tugmasini bosing.", 25);
                // draw string
                textBox.drawLines(g, 125, 10, 15, fontImage, textImage);
                // draw yes and no labels;
                WrappedText.drawText(g, "Ha(*)", 40, 285, textImage);
                WrappedText.drawText(g, "Yo'q(#)", 204, 285, textImage);
                
                break;
            }
            case IN_GAME:
                // stop background music;
                if (musicPlayer != null) {
                    try {
                        musicPlayer.stop();
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
                drawGameScene(g);
                break;
            case HELP_INFO: {
                // draw instruction message
                drawFrame(g);
                // draw header;
                WrappedText.drawCenteredText(g, "Qo'llanma", 120, 125, fontImage);
                // Page 0 shows only the down arrow, page 2 only the up arrow and page 1 both. Each
                // text block refills textBox before it is drawn.
                if (pageIndex == 0) {
                    textBox.setText("", "Bu o'yinda siz dunyoning eng kuchli tennischilari bilan o'ynaysiz."
                    +"Ular juda kuchli ularni yengishingiz biroz qiyin bo'ladi."
                    +"Lekin yutsangiz bo'ladi."+"Buning uchun pastdagi ma'lumotlarni o'qib chiqishingiz kerak bo'ladi.", 30);
                    WrappedText.drawText(g, "}", 120, 277, textImage);
                    textBox.drawLines(g, 115, 15, 13, hintImage, textImage);
                }
                else if (pageIndex == 1) {
                    WrappedText.drawText(g, "}", 120, 277, textImage);
                    WrappedText.drawText(g, "{", 120, 271, textImage);
                    textBox.setText("", "5-tugmasi bilan to'pni urishga hozirlab olasiz.", 30);
                    textBox.drawLines(g, 115, 15, 13, hintImage, textImage);
                    textBox.setText("", "Keyin 5-tugmasi,3 va 1 tugmalari bilan zarba berasiz.", 30);
                    textBox.drawLines(g, 150, 15, 13, hintImage, textImage);
                    textBox.setText("", "1-tugmasi uzoq chap burchakka to'pni yunaltiradi.", 30);
                    textBox.drawLines(g, 195, 15, 13, hintImage, textImage);
                    textBox.setText("", "3-tugmasi uzoq o'ng burchakka to'pni uradi.", 30);
                    textBox.drawLines(g, 235, 15, 13, hintImage, textImage);
                }
                else if (pageIndex == 2) {
                    WrappedText.drawText(g, "{", 120, 271, textImage);
                    textBox.setText("", "Endi o'yin paytida uramiz.", 30);
                    textBox.drawLines(g, 115, 15, 13, hintImage, textImage);
                    textBox.setText("", "5-tugmasi to'g'riga,1-tugmasi uzoq chap burchakka,", 30);
                    textBox.drawLines(g, 150, 15, 13, hintImage, textImage);
                    textBox.setText("", "3-tugmasi uzoq o'ng burchakka,7-tugmasi yaqin chap burchakka,", 30);
                    textBox.drawLines(g, 195, 15, 13, hintImage, textImage);
                    textBox.setText("", "va 9-tugmasi yaqin o'ng burchakka to'pni uradi.", 30);
                    textBox.drawLines(g, 235, 15, 13, hintImage, textImage);
                }
                // draw go back button;
                g.drawImage(backImage, 120, 285, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case LOCAL_HIGH_SCORES: {
                drawFrame(g);
                // draw go back button;
                g.drawImage(backImage, 120, 285, Graphics.TOP | Graphics.HCENTER);
                // Draws a white-bordered black panel, then five rows 18 pixels apart with ranks 1
                // to 5 and constant name and score text. Row i sits at y = 100 + 18i, so the last
                // row is at 172, each with a separator 4 pixels above.
                g.setColor(0xffffff);
                g.fillRect(40, 80, 160, 110);
                g.setColor(0x000000);
                g.fillRect(42, 82, 156, 106);
                g.setColor(0xffffff);
                for (int i = 0; i < 5; i++) {
                    WrappedText.drawText(g, String.valueOf(i + 1), 60, 100 + i * 18, textImage);
                    WrappedText.drawText(g,"0", 160, 100 + i * 18, textImage);
                    WrappedText.drawText(g, "A", 100, 100 + i * 18, textImage);
                    g.drawLine(44, 96 + i * 18, 195, 96 + i * 18);
                }
                WrappedText.drawText(g, "Ism", 100, 87, textImage);
                WrappedText.drawText(g, "Achko", 160, 87, textImage);
                WrappedText.drawText(g, " 5", 60, 87, textImage);
                WrappedText.drawCenteredText(g, "Achkolar", 120, 125, headerImage);
                break;
            }
            case GLOBAL_HIGH_SCORE_INFO: {
                drawFrame(g);
                // draw header;
                WrappedText.drawCenteredText(g, "Dunyo achkosi", 120, 125, fontImage);
                // prepare array and draw string inorder to wrap the string
                textBox.setText("", "Bu yerda siz dunyo achkosini bilib,olishingiz mumki.", 25);
                // draw string
                textBox.drawLines(g, 145, 10, 15, fontImage, textImage);
                // draw continue and back labels;
                WrappedText.drawText(g, "Davomi(*)", 44, 285, textImage);
                WrappedText.drawText(g, "Orqaga(#)", 205, 285, textImage);
                break;
            }
            case ABOUT_INFO: {

                drawFrame(g);
                // draw go back button;
                g.drawImage(backImage, 120, 285, Graphics.TOP | Graphics.HCENTER);
                // draw header;
                WrappedText.drawCenteredText(g, "O'yin haqida", 120, 125, fontImage);
                // prepare array and draw string inorder to wrap the string
                textBox.setText("", "Bu o'yinning versiyasi 1.0.3 lik.                    Bu o'yin 3D formatda ishlangan bo'lib,yaxshi o'yin o'ynasa bo'ladi.Unchalik qiyin emas.Marhamat o'ynab ko'ring.", 25);
                // draw string
                textBox.drawLines(g, 115, 10, 14, fontImage, textImage);
                break;
            }
            case GLOBAL_SCORES_LIST: {
                drawFrame(g);

                // Until the fetch thread stores a result, the wrapped status message is drawn with
                // a null title image.
                if (onlineScores == null) {
                    textBox.setText("", statusMessage, 25);
                    textBox.drawLines(g, 125, 10, 15, null, textImage);
                }

                else {
                    // draw global high scores
                    g.setColor(0xffffff);
                    g.fillRect(40, 150, 160, 115);
                    g.setColor(0x000000);
                    g.fillRect(42, 152, 156, 111);
                    g.setColor(0xffffff);
                    for (int i = 0; i < 5; i++) {
                        // A null entry leaves its row blank, but the separator is still drawn.
                        if (onlineScores[pageIndex + i] != null) {
                            WrappedText.drawText(g, onlineScores[pageIndex + i], 120, 170 + i * 18, textImage);
                        }
                        g.drawLine(44, 166 + i * 18, 195, 166 + i * 18);
                        
                    }
                    WrappedText.drawText(g, "Ism", 100, 157, textImage);
                    WrappedText.drawText(g, "Achko", 160, 157, textImage);
                    WrappedText.drawText(g, "Yo'q", 60, 157, textImage);
                    WrappedText.drawCenteredText(g, "Dunyo achkosi", 120, 125, headerImage);
                    // The arrows mark whether more rows exist: there are none below at page 5 and
                    // none above at page 0.
                    if (pageIndex != 5) {
                        // draw down arrow;
                        WrappedText.drawText(g, "}", 120, 273, textImage);
                    }
                    if (pageIndex != 0) {
                        // draw up arrow;
                        WrappedText.drawText(g, "{", 120, 268, textImage);
                    }

                }
                break;
            }
            case COURT_CHOICE:
                drawCourtChoice(g);
                break;
            case ROUND_INTRO:{
                drawRoundIntro(g);
                break;
            }
            case GAMES_WON:
                drawGamesWon(g);
                break;
            case SOUND_OPTIONS_INTRODUCTION: {
                // draw sound question background
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 240, 320);
                // The labels are drawn only together with the image, so without sound.png the
                // screen is plain white yet still accepts the answer keys.
                if (soundImage != null) {
                    // draw sound options message
                    g.drawImage(soundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    this.midlet.boldFont.drawString(g, "Ha(*)", 5, 280, Graphics.TOP | Graphics.LEFT);
                    this.midlet.boldFont.drawString(g, "Yo'q(#)", 200, 280, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called only from paint, after the decrement. At loadProgress 0 the fill reaches 100 pixels
     * inside the 101-pixel frame, the state moves to the sound question, and the loading image is
     * released.
     */
    private void drawLoading(Graphics g) {
        // clear screen;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        if (loadingImage != null) {
            // draw base image
            g.drawImage(loadingImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }

        // draw border;
        g.setColor(0x000000);
        g.drawRect(69, 309, 101, 9);
        // draw progress;
        g.setColor(0xff0000);
        g.fillRect(70, 310, (20 - loadProgress)*5, 8);
        if (loadProgress == 0) {
            state = SOUND_OPTIONS_INTRODUCTION;
            loadingImage = null;
        }

    }

    /**
     * Called from the pause menu's continue entry and from state 22. stopGame is called before the
     * pause menu returns to the main menu.
     */
    protected abstract void startGame();

    protected abstract void stopGame();

    /**
     * Used by both menus: drawBackground fills behind them, and drawMenu receives the item array
     * and selected index, whose row paint then highlights with selectImage.
     */
    protected abstract void drawBackground(Graphics g);

    /**
     * Draws the window behind every text screen; paint calls it before the header and body text.
     */
    protected abstract void drawFrame(Graphics g);

    protected abstract void drawMenu(Graphics g, String[] options, int selectedIndex);

    /**
     * Default choice screen: a frame with empty wrapped text, which setText turns into an empty
     * title and one blank line. Subclasses may override it.
     */
    protected void drawPlayerChoice(Graphics g) {
        drawFrame(g);
        // prepare array and draw string inorder to wrap the string
        textBox.setText("", "", 25);
        // draw string
        textBox.drawLines(g, 105, 15, 13, hintImage, textImage);
    }

    /**
     * The four handle*Key hooks receive Canvas game actions, since only direction and FIRE presses
     * reach them.
     */
    protected abstract void handlePlayerChoiceKey(int keycode);

    protected abstract void handleCourtChoiceKey(int keycode);

    protected abstract void drawRoundIntro(Graphics g);

    protected abstract void handleRoundIntroKey(int keyCode);

    protected abstract void drawCourtChoice(Graphics g);

    protected abstract void drawGamesWon(Graphics g);

    protected abstract void handleGamesWonKey(int keyCode);

}
