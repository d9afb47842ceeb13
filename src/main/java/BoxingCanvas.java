/*
 * Runs a 240x320 MIDP boxing game on one Canvas. paint switches on the integer state to draw each
 * screen: the loading bar, intro, menu, country select, boxer select and versus, fight, round
 * intros, knockdowns, replays, game over and statistics. keyReleased and keyPressed switch on the
 * same state to move between screens, and they hand fight keys to the boxer the human controls. A
 * thread started by startThread asks for a repaint every 80 ms, and several screens step their own
 * animation by reading or bumping frame and the static frameTicks inside paint. Screens change
 * through changeScreen, which blanks the state, drops the old screen's images, loads the new ones
 * and only then sets the new state. Boxer choice lives in static fields that the versus confirm
 * copies into Boxer's sprite ids and BoutConfig before they are reset.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements Runnable so startThread can run the repaint loop in run on its own thread, while the
 * platform calls paint and the key callbacks.
 */
public final class BoxingCanvas extends Canvas implements Runnable {

    /**
     * Shared with the menu, both boxers and the bout record by setController. The key handlers,
     * drawHud and drawGirl read through it, so it must be set before input arrives or the fight
     * HUD is painted.
     */
    private GameController controller;
    /**
     * The three MIDI players are first made in the constructor. playSound closes and replaces
     * them, and stopMusic stops and deallocates all three.
     */
    private Player introPlayer;
    private Player punchPlayer;
    private Player roundPlayer;

    private Image loadingImage;
    private Image introImage;
    private Image menuBackground;
    private Image buttonImage;
    private Image instructionImage;
    /**
     * Index 0 is drawn top-anchored and index 1 bottom-anchored by drawArenaBackground. They are
     * loaded on entry to the fight, round intro and replay states and dropped on leaving a fight
     * or knockdown.
     */
    private Image[] backgrounds;
    private Image gameOverImage;
    private Image gameOverTextImage;
    private Image replayImage;
    /**
     * Ten images from /countdown/0.png to 9.png, loaded on entry to state 16 and dropped on
     * leaving it.
     */
    private Image[] countdownImages;
    /**
     * Nine images, where index r holds /round/round_(r+1).png. drawGirl indexes it directly with
     * clock.round.
     */
    private Image[] roundImages;
    private Image[] starImages;
    private Image girlImage;
    private Image titleImage;
    private Image lostImage;
    private Image wonImage;
    /**
     * Loaded in the constructor and again on each entry to round intro states 8 and 10.
     */
    private Image[] roleImages;
    private Image[] choosePlayerImages;

    private Image menuFont;
    private Image smallFont;

    private Thread thread;
    /**
     * Static horizontal anchor at which the arena and selection backgrounds are drawn centred.
     * Several states reset it to 120, the middle of the 240-pixel width.
     */
    public static int bgX = 120;

    /**
     * Fight sprite arrays. The legs have four frames. The body arrays have 15 slots that are
     * filled from index 1, so slot 0 stays null. The "my" arrays load from the folder of
     * Boxer.leftSpriteId and the "opp" arrays from Boxer.rightSpriteId.
     */
    Image[] oppBodies;
    Image[] myLegs;
    Image[] myBodies;
    Image[] oppLegs;
    /**
     * Both blood arrays load the same /blood0.png to /blood3.png files, again on every entry to
     * states 4 and 18.
     */
    private Image[] oppBloodImages;
    private Image[] playerBloodImages;
    /**
     * Two lamp frames. drawHitEffects picks one with the low bit of a light's state.
     */
    private Image[] lampImages;
    Image spareImage1;
    Image spareImage2;
    Image spareImage3;
    Image spareImage4;
    /**
     * Snapshots of player.x and opponent.x, taken by drawArena on each fight frame. The knockdown
     * and replay screens place fighters and centre the view from these copies, not from the live
     * boxer fields.
     */
    int leftX;
    int rightX;
    private BoxerRenderer playerRenderer;
    private OpponentRenderer opponentRenderer;
    HitEffects hitEffects;

    /**
     * A value of -1 means no overlay is drawn for the player. Values 0 to 3 pick which blood image
     * drawPlayerHit shows, centred on hitX and hitY.
     */
    int hitRegion = -1;
    int hitX = 30;
    int hitY = 30;
    /**
     * Same scheme as hitRegion, but for the overlay drawn by drawOpponentHit at counterX and
     * counterY.
     */
    int counterRegion = -1;
    int counterX = 30;
    int counterY = 30;

    /**
     * Static, yet every constructor replaces it, so the newest canvas's renderer is the one the
     * static reference holds.
     */
    private static TextRenderer textRenderer;
    private Image profileFont;
    MessageBox messageBox;
    BoutRecord boutRecord;

    /**
     * Animation counter for the current screen, with a unit that depends on the state. It sets the
     * width of the wipes in 9, 17, 18 and 25, places the round girl in 8 and 10, may be negative
     * in 10, gates game-over input at 480, is read in thousands by the countdown in 16, and is
     * stepped by paint itself in replays 23 and 24.
     */
    int frame;
    /**
     * The knockdown states keep this between -82 and 0. State 14 clamps it to at most 0 and state
     * 15 to at least -82 after each change.
     */
    int scrollOffset = 0;
    /**
     * Bumped once per drawGirl call. Divided by 3 and taken modulo 2, it makes the star image
     * change every third call.
     */
    private int roundAnim;
    /**
     * Chooses the punch pose for the second stage of replays 23 and 24. Only 3, 4, 6 and 8 are
     * drawn there; any other value leaves both fighters out of that stage.
     */
    int animStep = 3;
    /**
     * Set by paint before drawing in several states: to 0 in wipe 9 and during replays, to 1 in
     * state 18 and to 2 in state 10.
     */
    int leftLayer;
    int rightLayer;
    /**
     * Screen id switched on by paint and both key handlers. State 0 draws nothing, which
     * changeScreen relies on while it swaps images.
     */
    int state;
    /**
     * Read by run on every pass. Setting it to false ends the repaint loop after the current
     * sleep.
     */
    boolean running = true;
    /**
     * While set, drawFight paints only the PAUSE band, over whatever the screen last showed, and
     * skips the arena, fighters and HUD.
     */
    boolean pauseFlag;
    boolean wonOnly;

    /**
     * Builds the collaborators and starts in state 1, the loading bar, with frame 0. It loads the
     * loading and intro images, the text fonts, the lamp and role images and the ten clock digits
     * up front, then creates the three MIDI players.
     */
    BoxingCanvas() {
        this.pauseFlag = false;
        this.wonOnly = false;
        // Full-screen mode gives paint the whole display, which every screen here fills on a fixed
        // 240 by 320 layout.
        super.setFullScreenMode(true);
        this.menu = new OptionsMenu();
        textRenderer = new TextRenderer();
        this.player = new Boxer(1);
        this.opponent = new Boxer(2);
        this.playerRenderer = new BoxerRenderer(this);
        this.opponentRenderer = new OpponentRenderer(this);
        this.countrySelect = new CountrySelect();
        this.messageBox = new MessageBox(textRenderer);
        this.boutRecord = new BoutRecord();
        this.hitEffects = new HitEffects();
        this.state = 1;
        this.frame = 0;
        // loadImage catches its own IOException, so this outer catch only sees one thrown while
        // creating a MIDI player. Such an exception skips the players not yet made, which stay
        // null.
        try {
            this.loadingImage = loadImage("/loading.png");
            this.introImage = loadImage("/intro.png");
            loadImage("/text/Menu1.png");
            this.menuFont = loadImage("/text/Menu2.png");
            this.selectedMenuFont = loadImage("/text/Menu3.png");
            this.statsFont = loadImage("/text/Help1.png");
            this.smallFont = loadImage("/text/Help2.png");
            this.profileFont = loadImage("/text/Help3.png");
            this.lampImages = new Image[2];
            this.lampImages[0] = loadImage("/lamp0.png");
            this.lampImages[1] = loadImage("/lamp1.png");
            this.roleImages = new Image[2];
            this.roleImages[0] = loadImage("/role0.png");
            this.roleImages[1] = loadImage("/role1.png");
            // Ten clock digit images, /panel/0.png to /panel/9.png, indexed by digit value in
            // drawHud.
            this.panelImages = new Image[10];
            for (int i = 0; i < 10; ++i) {
                this.panelImages[i] = loadImage(new StringBuffer().append("/panel/").append(i).append(".png").toString());
            }
            try {
                // The intro player is prefetched and set to loop forever (a loop count of -1)
                // right away. The round and punch players are only created here; playSound
                // prepares replacements when they are played.
                this.introPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/intro.mid"), "audio/midi");
                this.introPlayer.prefetch();
                this.introPlayer.realize();
                this.introPlayer.setLoopCount(-1);
                this.roundPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/round.mid"), "audio/midi");
                this.punchPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/punch.mid"), "audio/midi");
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
        catch (IOException ex) {}
        // Set after the loads so the message box uses smallFont. If that image failed to load, the
        // font is null.
        this.messageBox.font = this.smallFont;
    }

    /**
     * Hands one controller to the menu, both boxers and the bout record, so all of them and this
     * canvas share the same game state.
     */
    final void setController(final GameController controller) {
        this.controller = controller;
        this.menu.setController(controller);
        this.player.setController(controller);
        this.opponent.setController(controller);
        this.boutRecord.controller = controller;
    }

    /**
     * Draws the screen for the current state on each repaint. Some states also change fields here:
     * the selection screen bumps frameTicks and caches images, the replays step frame and call
     * changeScreen themselves, and the knockdowns adjust scrollOffset.
     */
    public final void paint(final Graphics g) {
        switch (this.state) {
            case 0: {
                return;
            }
            case 1: {
                clearWhite(g);
                if (this.loadingImage != null) {
                    g.drawImage(this.loadingImage, 120, 160, 3);
                }
                g.setColor(0, 0, 0);
                g.drawRect(69, 299, 101, 9);
                g.setColor(255, 0, 0);
                // The bar's inside is 100 pixels wide, inside a 101 by 9 outline, and grows 5
                // pixels per frame. So frame 10 fills 50 pixels and frame 20 fills it completely.
                g.fillRect(70, 300, 5 * this.frame, 8);
                return;
            }
            case 2: {
                clearWhite(g);
                if (this.introImage != null) {
                    g.drawImage(this.introImage, 120, 160, 3);
                }
                return;
            }
            case 3: {
                // Clears the hero choice on every menu paint, so the boxer selection screen always
                // opens on slot 0.
                resetSelection();
                g.fillRect(0, 0, 240, 320);
                this.drawMenuBackground(g);
                // Row i sits 30 pixels below row i-1. The button image is top-anchored at y 90+30i
                // behind the selected row only, and every label is drawn at y 99+30i, centred on x
                // 120.
                for (int i = 0; i < this.menu.items.length; ++i) {
                    if (i == this.menu.selectedIndex) {
                        textRenderer.setFont(this.menuFont, 1);
                        g.drawImage(this.buttonImage, 120, 90 + i * 30, 17);
                    }
                    else {
                        textRenderer.setFont(this.menuFont, 1);
                    }
                    textRenderer.drawString(g, this.menu.items[i], 120, 99 + i * 30);
                }
                // The volume widget is drawn only while the third menu item reads "Sound On". Its
                // two images are loaded on first need and then kept.
                if (this.menu.items[2].equals("Sound On")) {
                    if (this.volumeOffImage == null) {
                        this.volumeOffImage = loadImage("/vol0.png");
                    }
                    if (this.volumeOnImage == null) {
                        this.volumeOnImage = loadImage("/vol1.png");
                    }
                    // the filled bar is clipped to the current volume level
                    g.drawImage(this.volumeOffImage, 165, 155, 20);
                    // Example: a volume of 3 gives a clip 15 pixels wide starting at x 174, so
                    // only the left 15 pixels of the filled image cover the empty one.
                    g.setClip(174, 156, OptionsMenu.volume * 5, 20);
                    g.drawImage(this.volumeOnImage, 174, 156, 20);
                    // Restores the full-screen clip so that later drawing, in this paint or the
                    // next, is not cut to the bar.
                    g.setClip(0, 0, 240, 320);
                }
                return;
            }
            case 4: {
                this.drawFight(g);
                return;
            }
            case 5: {
                // Country select shows a 15-letter window of the 26 letters across the top, with
                // arrows at both ends and the current letter's countries listed below.
                final CountrySelect countrySelect = this.countrySelect;
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                textRenderer.setFont(countrySelect.normalFont, 1);
                textRenderer.drawString(g, "select your country", 120, 10);
                for (int i = 0; i < 15; ++i) {
                    // While letterIndex is below 15, letters 0 to 14 show and the chosen one is
                    // highlighted where it stands. From 15 on, the window slides so the chosen
                    // letter always fills the last slot. Example: letterIndex 20 shows letters 6
                    // to 20, with letter 20 highlighted in slot 14 at x 158.
                    if (countrySelect.letterIndex < 15) {
                        if (i == countrySelect.letterIndex) {
                            textRenderer.setFont(countrySelect.selectedFont, 1);
                            textRenderer.drawString(g, countrySelect.letters[i], 18 + i * 10, 30);
                        }
                        else {
                            textRenderer.setFont(countrySelect.normalFont, 1);
                            textRenderer.drawString(g, countrySelect.letters[i], 18 + i * 10, 30);
                        }
                    }
                    else if (i == 14) {
                        textRenderer.setFont(countrySelect.selectedFont, 1);
                        textRenderer.drawString(g, countrySelect.letters[i + (countrySelect.letterIndex - 14)], 18 + i * 10, 30);
                    }
                    else {
                        textRenderer.setFont(countrySelect.normalFont, 1);
                        textRenderer.drawString(g, countrySelect.letters[i + (countrySelect.letterIndex - 14)], 18 + i * 10, 30);
                    }
                }
                g.drawImage(countrySelect.arrowImages[1], 4, 29, 20);
                g.drawImage(countrySelect.arrowImages[0], 230, 29, 20);
                // Lists the chosen letter's countries one per 10 pixels from y 50, centred on x
                // 120, and highlights the one at countryIndex.
                for (int i = 0; i < countrySelect.countries[countrySelect.letterIndex].length; ++i) {
                    if (i == countrySelect.countryIndex) {
                        textRenderer.setFont(countrySelect.selectedFont, 1);
                        textRenderer.drawString(g, countrySelect.countries[countrySelect.letterIndex][i], 120, 50 + i * 10);
                    }
                    else {
                        textRenderer.setFont(countrySelect.normalFont, 1);
                        textRenderer.drawString(g, countrySelect.countries[countrySelect.letterIndex][i], 120, 50 + i * 10);
                    }
                }
                return;
            }
            case 6: {
                g.setClip(0, 0, 240, 320);
                // Phase 0 is the grid for choosing a boxer and phase 3 is the versus screen. Other
                // phase values draw nothing after the clip reset.
                switch (BoxingCanvas.phase) {
                    case 0: {
                        BoxingCanvas.bgX = 120;
                        // When the highlighted slot changed since the last paint, the cached
                        // animation frames are dropped so the block below reloads them for the new
                        // hero.
                        if (BoxingCanvas.selectedHero != BoxingCanvas.lastHero) {
                            this.selectedBodies = null;
                            this.selectedLegs = null;
                            BoxingCanvas.lastHero = BoxingCanvas.selectedHero;
                        }
                        if (this.chooseBackground == null) {
                            this.chooseBackground = loadImage("/bg0.png");
                        }
                        if (this.chooseMask == null) {
                            this.chooseMask = loadImage("/choose/mask.png");
                        }
                        if (this.chooseTitleImage == null) {
                            this.chooseTitleImage = loadImage("/choose/choose_title.png");
                        }
                        if (this.infoBoxImage == null) {
                            this.infoBoxImage = loadImage("/choose/info_box.png");
                        }
                        // Layering order: the background is centred on x 120, then the mask over
                        // the whole screen, the title and the info box.
                        g.drawImage(this.chooseBackground, 120, 0, 17);
                        g.drawImage(this.chooseMask, 0, 0, 20);
                        g.drawImage(this.chooseTitleImage, 120, 20, 17);
                        g.drawImage(this.infoBoxImage, 73, 66, 20);
                        // Loads two body frames and four leg frames from the folder numbered
                        // playerHero+1. Example: hero id 2 reads /p3/body0.png and /p3/leg0.png to
                        // leg3.png.
                        if (this.selectedBodies == null || this.selectedLegs == null) {
                            this.selectedBodies = new Image[2];
                            this.selectedLegs = new Image[4];
                            this.selectedBodies[0] = loadImage(new StringBuffer().append("/p").append(BoxingCanvas.playerHero + 1).append("/body0.png").toString());
                            this.selectedBodies[1] = loadImage(new StringBuffer().append("/p").append(BoxingCanvas.playerHero + 1).append("/body1.png").toString());
                            for (int j = 0; j < this.selectedLegs.length; ++j) {
                                this.selectedLegs[j] = loadImage(new StringBuffer().append("/p").append(BoxingCanvas.playerHero + 1).append("/leg").append(j).append(".png").toString());
                            }
                        }
                        // frameTicks goes up once per paint of this phase, so the idle animation's
                        // speed follows the repaint rate.
                        ++BoxingCanvas.frameTicks;
                        // Body frames alternate every 4 ticks with a 1 px bob. Slots 0, 2, 5 and 7
                        // cycle through all four leg frames, one every 12 ticks, shifted by
                        // fourFrameLegOffsets. The other slots alternate two leg frames in step
                        // with the body, shifted by twoFrameLegOffsets. Example: tick 13 gives body
                        // frame 1 (13 / 4 = 3, which is odd) and leg frame 1 in the four-frame
                        // cycle.
                        if (BoxingCanvas.selectedHero != 0 && BoxingCanvas.selectedHero != 2 && BoxingCanvas.selectedHero != 5 && BoxingCanvas.selectedHero != 7) {
                            g.drawImage(this.selectedBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 13, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 62 : 61, 20);
                            g.drawImage(this.selectedLegs[(int)BoxingCanvas.frameTicks / 4 % 2], 3 + this.twoFrameLegOffsets[(int)BoxingCanvas.frameTicks / 4 % 2], 108, 20);
                        }
                        else {
                            g.drawImage(this.selectedBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 20, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 64 : 63, 20);
                            g.drawImage(this.selectedLegs[(int)BoxingCanvas.frameTicks / 12 % 4], 1 + this.fourFrameLegOffsets[(int)BoxingCanvas.frameTicks / 12 % 4], (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 109 : 108, 20);
                        }
                        textRenderer.setFont(this.smallFont, 2);
                        // Names and stats are indexed by grid slot (selectedHero), while the
                        // images above come from playerHero, the hero id mapped from that slot.
                        textRenderer.drawString(g, this.boxerNames[BoxingCanvas.selectedHero], 153, 72);
                        textRenderer.setFont(this.smallFont, 2);
                        // Labels are drawn in two columns: six rows 14 pixels apart from y 90 at x
                        // near 78, plus DOB and WEIGHT in a second column near x 147.
                        textRenderer.drawString(g, "ORIGIN:", 78 + TextMeasure.width("ORIGIN") / 2, 90);
                        textRenderer.drawString(g, "HEIGHT:", 78 + TextMeasure.width("HEIGHT") / 2, 104);
                        textRenderer.drawString(g, "REACH:", 78 + TextMeasure.width("REACH") / 2, 118);
                        textRenderer.drawString(g, "RECORD:", 78 + TextMeasure.width("RECORD") / 2, 132);
                        textRenderer.drawString(g, "STYLE:", 78 + TextMeasure.width("STYLE") / 2, 146);
                        textRenderer.drawString(g, "SPECIAL:", 78 + TextMeasure.width("SPECIAL") / 2, 160);
                        textRenderer.drawString(g, "DOB:", 147 + TextMeasure.width("DOB") / 2, 90);
                        textRenderer.drawString(g, "WEIGHT:", 147 + TextMeasure.width("WEIGHT") / 2, 104);
                        // Values use profileFont as their font and follow the labels' row order.
                        // Columns 0 to 5 are offset from x 122 by half their measured width; the
                        // DOB and weight values sit at fixed x 200 and 204.
                        textRenderer.setFont(this.profileFont, 2);
                        textRenderer.drawString(g, this.boxerStats[BoxingCanvas.selectedHero][0], 122 + TextMeasure.width(this.boxerStats[BoxingCanvas.selectedHero][0]) / 2, 90);
                        textRenderer.drawString(g, this.boxerStats[BoxingCanvas.selectedHero][1], 122 + TextMeasure.width(this.boxerStats[BoxingCanvas.selectedHero][1]) / 2, 104);
                        textRenderer.drawString(g, this.boxerStats[BoxingCanvas.selectedHero][2], 122 + TextMeasure.width(this.boxerStats[BoxingCanvas.selectedHero][2]) / 2, 118);
                        textRenderer.drawString(g, this.boxerStats[BoxingCanvas.selectedHero][3], 122 + TextMeasure.width(this.boxerStats[BoxingCanvas.selectedHero][3]) / 2, 132);
                        textRenderer.drawString(g, this.boxerStats[BoxingCanvas.selectedHero][4], 122 + TextMeasure.width(this.boxerStats[BoxingCanvas.selectedHero][4]) / 2, 146);
                        textRenderer.drawString(g, this.boxerStats[BoxingCanvas.selectedHero][5], 122 + TextMeasure.width(this.boxerStats[BoxingCanvas.selectedHero][5]) / 2, 160);
                        textRenderer.drawString(g, this.boxerStats[BoxingCanvas.selectedHero][6], 200, 90);
                        textRenderer.drawString(g, this.boxerStats[BoxingCanvas.selectedHero][7], 204, 104);
                        if (this.chooseBoxImage == null) {
                            this.chooseBoxImage = loadImage("/choose/choose_box.png");
                        }
                        // The portraits are static, so they load once and last until the versus
                        // confirm nulls them. Slot j shows body0 of hero Boxer.heroIds[j].
                        if (BoxingCanvas.selectPortraits == null) {
                            BoxingCanvas.selectPortraits = new Image[8];
                            for (int j = 0; j < BoxingCanvas.selectPortraits.length; ++j) {
                                BoxingCanvas.selectPortraits[j] = loadImage(new StringBuffer().append("/p").append(Boxer.heroIds[j] + 1).append("/body0.png").toString());
                            }
                        }
                        // Slots fill a 4 by 2 grid with 60-pixel cells. Example: slot 6 puts its
                        // box at (124, 254) and its portrait at (132, 259).
                        for (int j = 0; j < BoxingCanvas.selectPortraits.length; ++j) {
                            g.drawImage(this.chooseBoxImage, 4 + 60 * (j % 4), 194 + 60 * (j / 4), 20);
                            g.drawImage(BoxingCanvas.selectPortraits[j], 12 + 60 * (j % 4), 199 + 60 * (j / 4), 20);
                        }
                        if (this.selectButtonImage == null) {
                            this.selectButtonImage = loadImage("/choose/btn_select.png");
                        }
                        // The select button image is drawn over the box of the highlighted slot,
                        // using the same cell formula.
                        g.drawImage(this.selectButtonImage, 4 + 60 * (BoxingCanvas.selectedHero % 4), 194 + 60 * (BoxingCanvas.selectedHero / 4), 20);
                        return;
                    }
                    case 3: {
                        this.drawVersus(g);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 7: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // This screen loads the menu background from resources on every paint instead of
                // caching it.
                g.drawImage(loadImage("/menubg.png"), 120, 0, 17);
                if (this.instructionImage != null) {
                    g.drawImage(this.instructionImage, 120, 90, 17);
                }
                return;
            }
            case 8: {
                this.drawFight(g);
                // Round intro: the fight scene, with the round girl sliding over it.
                this.drawGirlSlide(g);
                return;
            }
            case 9: {
                this.leftLayer = 0;
                this.rightLayer = 0;
                this.drawFight(g);
                g.setColor(0, 0, 0);
                // Black wipe from the right edge that grows with frame. Example: frame 60 covers x
                // 180 to 240.
                g.fillRect(240 - this.frame, 0, this.frame, 320);
                return;
            }
            case 10: {
                BoxingCanvas.bgX = 120;
                this.leftLayer = 2;
                this.rightLayer = 2;
                this.drawFight(g);
                // A negative frame means the black cover is still drawn from the left edge, twice
                // as wide as -frame. Example: frame -40 covers 80 pixels. Once frame reaches 0 the
                // girl slide takes over.
                if (this.frame < 0) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, -this.frame << 1, 320);
                    return;
                }
                this.drawGirlSlide(g);
                return;
            }
            case 11: {
                // The winner's image is chosen by health, and a tie goes to the leftSpriteId
                // image. On the first paint the image is only loaded and nothing is drawn; it
                // appears from the next paint on.
                if (this.player.health > this.opponent.health) {
                    if (this.gameOverImage != null) {
                        g.drawImage(this.gameOverImage, 0, 0, 20);
                    }
                    else {
                        this.gameOverImage = loadImage(new StringBuffer().append("/gameover").append(Boxer.rightSpriteId - 1).append(".png").toString());
                    }
                }
                else if (this.gameOverImage != null) {
                    g.drawImage(this.gameOverImage, 0, 0, 20);
                }
                else {
                    this.gameOverImage = loadImage(new StringBuffer().append("/gameover").append(Boxer.leftSpriteId - 1).append(".png").toString());
                }
                // After frame 240 the game-over text drops in, bottom-anchored at y frame-240.
                // Example: frame 300 puts its bottom edge at y 60. From frame 400 it is drawn
                // centred at (120, 160).
                if (this.frame > 240) {
                    if (this.gameOverTextImage != null) {
                        if (this.frame - 240 < 160) {
                            g.drawImage(this.gameOverTextImage, 120, this.frame - 240, 33);
                        }
                        else {
                            g.drawImage(this.gameOverTextImage, 120, 160, 3);
                        }
                    }
                    else {
                        this.gameOverTextImage = loadImage("/game_over.png");
                    }
                }
                g.setColor(0, 0, 0);
                // Black curtain on the left that shrinks as frame rises. From frame 240 its width
                // is zero or less, so nothing is drawn.
                g.fillRect(0, 0, 240 - this.frame, 320);
                return;
            }
            case 12: {
                this.drawMenuBackground(g);
                this.messageBox.draw(g, 100, 10);
                return;
            }
            case 13: {
                this.drawMenuBackground(g);
                if (this.instructionImage != null) {
                    g.drawImage(this.instructionImage, 120, 90, 17);
                }
                return;
            }
            case 14: {
                // Player knockdown: the opponent stands, and the hit overlays and HUD are drawn
                // before the falling player.
                this.drawArenaBackground(g);
                this.drawHitEffects(g, true);
                this.opponentRenderer.draw(g);
                this.drawPlayerHit(g);
                this.drawOpponentHit(g);
                this.drawHud(g);
                // Each stage lasts two frames. Frames 0 and 1 draw two falling poses, one at
                // leftX+25 and one at leftX+15, because case 0 falls through. Frames 2 and 3 draw
                // one falling pose. Frames 4 to 11 draw the player down, and later frames draw no
                // player.
                switch (this.frame / 2) {
                    case 0: {
                        this.playerRenderer.drawFalling(g, this.leftX + 25, 312);
                    }
                    // falls through
                    case 1: {
                        // Moves the view by a third of the gap between leftX and 187. Example:
                        // leftX 100 adds 29, taking -82 to -53.
                        this.scrollOffset += (187 - this.leftX) / 3;
                        this.playerRenderer.drawFalling(g, this.leftX + 15, 312);
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        this.playerRenderer.drawDown(g);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Caps the offset at 0 from above. A positive shift from a left fighter past the
                // middle is cut back to 0.
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                }
                return;
            }
            case 15: {
                this.drawArenaBackground(g);
                this.drawHitEffects(g, true);
                this.playerRenderer.draw(g);
                this.drawPlayerHit(g);
                this.drawOpponentHit(g);
                this.drawHud(g);
                switch (this.frame / 2) {
                    case 0: {
                        this.opponentRenderer.drawFalling(g, this.rightX - 28, 310);
                    }
                    // falls through
                    case 1: {
                        // Mirror of state 14: subtracts a third of the gap between 187 and rightX.
                        // Example: rightX 151 takes 12 off the offset.
                        this.scrollOffset -= (187 - this.rightX) / 3;
                        this.opponentRenderer.drawFalling(g, this.rightX - 18, 320);
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        this.opponentRenderer.drawDown(g);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Floor of -82 for the opponent knockdown. Together with state 14's cap it keeps
                // scrollOffset within -82 to 0.
                if (this.scrollOffset < -82) {
                    this.scrollOffset = -82;
                }
                return;
            }
            case 16: {
                g.setColor(16777215);
                // Three concentric discs centred on (120, 160), with radii 45, 43 and 39 pixels,
                // form the countdown dial.
                g.fillArc(75, 115, 90, 90, 0, 360);
                g.setColor(16711680);
                g.fillArc(77, 117, 86, 86, 0, 360);
                g.setColor(0);
                g.fillArc(81, 121, 78, 78, 0, 360);
                // frame is read in thousands here. Example: frame 3500 gives 3500/1000 = 3, so
                // countdownImages[4] is drawn centred.
                g.drawImage(this.countdownImages[this.frame / 1000 % 10 + 1], 120, 160, 3);
                return;
            }
            case 17: {
                g.setColor(0, 0, 0);
                g.fillRect(240 - this.frame, 0, this.frame, 320);
                return;
            }
            case 18: {
                this.drawArena(g);
                this.playerRenderer.draw(g);
                this.opponentRenderer.draw(g);
                this.leftLayer = 1;
                this.rightLayer = 1;
                g.setColor(0, 0, 0);
                // The fight is drawn with a black curtain on the left that shrinks by one pixel
                // per frame step.
                g.fillRect(0, 0, 240 - this.frame, 320);
                return;
            }
            case 19: {
                this.drawMenuBackground(g);
                textRenderer.setFont(this.menuFont, 1);
                // Dialog screen: title, message text and star/pound hints. keyReleased maps star
                // to choice 2 and pound to choice 3.
                textRenderer.drawString(g, this.messageBox.title, 120, 95);
                this.messageBox.draw(g, 110, 10);
                textRenderer.setFont(this.smallFont, 2);
                textRenderer.drawString(g, "yes(*)", 25, 300);
                textRenderer.drawString(g, "no(#)", 215, 300);
                return;
            }
            case 20: {
                this.drawMenuBackground(g);
                textRenderer.setFont(this.menuFont, 1);
                textRenderer.drawString(g, this.messageBox.title, 120, 95);
                this.messageBox.draw(g, 110, 10);
                return;
            }
            case 21: {
                this.drawMenuBackground(g);
                textRenderer.setFont(this.menuFont, 1);
                textRenderer.drawString(g, this.messageBox.title, 120, 95);
                this.messageBox.draw(g, 110, 10);
                g.setColor(16777215);
                // Uses the platform's small system font and anchors the hints bottom-left at (0,
                // 320) and bottom-right at (240, 320), so they sit in the screen corners.
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("continue(*)", 0, 320, 36);
                g.drawString("back(#)", 240, 320, 40);
                return;
            }
            case 22: {
                return;
            }
            case 23: {
                // Replay of a knockdown of the player. Both fighters are drawn shifted so that the
                // midpoint between them lands on x 120.
                this.drawArenaBackground(g);
                g.setColor(16777215);
                // centre the replay between both fighters
                final int shift = 120 - (this.leftX + this.rightX) / 2;
                g.translate(shift, 0);
                // frame>>2 is the stage, and each stage lasts four paints: 0 stance, 1 punch and
                // stagger, 2 falling, 3 and 4 down.
                switch (this.frame >> 2) {
                    case 0: {
                        this.opponentRenderer.drawStance(g);
                        this.leftLayer = 0;
                        this.playerRenderer.drawReplayStart(g);
                        break;
                    }
                    case 1: {
                        switch (this.animStep) {
                            case 3: {
                                this.opponentRenderer.drawPunchStep3(g);
                                this.playerRenderer.drawStaggerHigh(g);
                                break;
                            }
                            case 4: {
                                this.opponentRenderer.drawPunchStep4(g);
                                this.leftLayer = 0;
                                this.playerRenderer.drawStaggerHigh(g);
                                break;
                            }
                            case 6: {
                                this.opponentRenderer.drawPunchStep6(g);
                                this.leftLayer = 0;
                                this.playerRenderer.drawStaggerLow(g);
                                break;
                            }
                            case 8: {
                                this.opponentRenderer.drawPunchStep8(g);
                                this.playerRenderer.drawStaggerLow(g);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // Frame 4 is the first paint of the punch stage. It fills the translated
                        // screen with the colour set above to flash the hit.
                        if (this.frame == 4) {
                            g.fillRect(0, 0, 240, 320);
                        }
                        break;
                    }
                    case 2: {
                        this.opponentRenderer.drawStance(g);
                        this.playerRenderer.drawFalling(g, this.leftX + 25, 312);
                        if (this.frame == 4) {
                            g.fillRect(0, 0, 240, 320);
                        }
                        break;
                    }
                    case 3: {
                        this.opponentRenderer.drawStance(g);
                        this.playerRenderer.drawDown(g);
                        if (this.frame == 4) {
                            g.fillRect(0, 0, 240, 320);
                        }
                        break;
                    }
                    case 4: {
                        this.opponentRenderer.drawStance(g);
                        this.playerRenderer.drawDown(g);
                        if (this.frame == 4) {
                            g.fillRect(0, 0, 240, 320);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                g.translate(-shift, 0);
                this.drawButtonPrompt(g);
                drawBorder(g);
                // paint itself steps frame, so the replay takes 17 paints (frames 0 to 16). At
                // frame 16 it resets frame and moves on to the wipe in state 25.
                if (this.frame >> 2 < 4) {
                    ++this.frame;
                    return;
                }
                this.frame = 0;
                this.changeScreen(23, 25);
                return;
            }
            case 24: {
                // Mirror of state 23: the player punches and the opponent staggers, falls and lies
                // down, on the same 17-paint schedule ending in state 25.
                this.drawArenaBackground(g);
                g.setColor(16777215);
                // centre the replay between both fighters
                final int shift = 120 - (this.leftX + this.rightX) / 2;
                g.translate(shift, 0);
                switch (this.frame >> 2) {
                    case 0: {
                        this.playerRenderer.drawStance(g);
                        this.rightLayer = 0;
                        this.opponentRenderer.drawReplayStart(g);
                        break;
                    }
                    case 1: {
                        switch (this.animStep) {
                            case 3: {
                                this.playerRenderer.drawPunchStep3(g);
                                this.opponentRenderer.drawStaggerHigh(g);
                                break;
                            }
                            case 4: {
                                this.playerRenderer.drawPunchStep4(g);
                                this.rightLayer = 0;
                                this.opponentRenderer.drawStaggerHigh(g);
                                break;
                            }
                            case 6: {
                                this.playerRenderer.drawPunchStep6(g);
                                this.rightLayer = 0;
                                this.opponentRenderer.drawStaggerLow(g);
                                break;
                            }
                            case 8: {
                                this.playerRenderer.drawPunchStep8(g);
                                this.opponentRenderer.drawStaggerLow(g);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        if (this.frame == 4) {
                            g.fillRect(0, 0, 240, 320);
                        }
                        break;
                    }
                    case 2: {
                        this.playerRenderer.drawStance(g);
                        this.opponentRenderer.drawFalling(g, this.rightX - 25, 312);
                        if (this.frame == 4) {
                            g.fillRect(0, 0, 240, 320);
                        }
                        break;
                    }
                    case 3: {
                        this.playerRenderer.drawStance(g);
                        this.opponentRenderer.drawDown(g);
                        if (this.frame == 4) {
                            g.fillRect(0, 0, 240, 320);
                        }
                        break;
                    }
                    case 4: {
                        this.playerRenderer.drawStance(g);
                        this.opponentRenderer.drawDown(g);
                        if (this.frame == 4) {
                            g.fillRect(0, 0, 240, 320);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                g.translate(-shift, 0);
                this.drawButtonPrompt(g);
                drawBorder(g);
                if (this.frame >> 2 < 4) {
                    ++this.frame;
                    return;
                }
                this.frame = 0;
                this.changeScreen(24, 25);
                return;
            }
            case 25: {
                g.setColor(0, 0, 0);
                // Black wipe from the right, as in states 9 and 17.
                g.fillRect(240 - this.frame, 0, this.frame, 320);
                return;
            }
            case 26: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                // With wonOnly set only the won image shows. Otherwise won and lost are drawn side
                // by side, then the statistics.
                if (this.wonOnly) {
                    g.drawImage(this.wonImage, 63, 20, 20);
                }
                else {
                    g.drawImage(this.wonImage, 63, 20, 20);
                    g.drawImage(this.lostImage, 114, 20, 20);
                }
                this.drawStats(g);
                return;
            }
            case 27: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                this.drawStats(g);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Asks for a repaint about every 80 ms until running is cleared. An interrupted sleep is
     * printed and the loop goes on.
     */
    public final void run() {
        while (this.running) {
            this.repaint();
            try {
                Thread.sleep(80L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the fight state uses key presses. The other screens act on release in keyReleased.
     */
    public final void keyPressed(final int keyCode) {
        final GameController controller = this.controller;
        final int key = mapKey(keyCode);
        switch (controller.canvas.state) {
            case 2: {
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                // When the human fights from the right side, their boxer is the object in the
                // opponent field, so the keys go there instead of to player.
                if (BoutConfig.playerOnRight) {
                    controller.canvas.opponent.onKeyPressed(key);
                    return;
                }
                controller.canvas.player.onKeyPressed(key);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Most screens move on when a key is released. Keys 5 and 10 act as confirm on most of them,
     * and the dialogs use 15 or 17 and 16 or 18.
     */
    public final void keyReleased(final int keyCode) {
        final GameController controller = this.controller;
        final int key = mapKey(keyCode);
        switch (controller.canvas.state) {
            case 2: {
                switch (key) {
                    // Confirm on the intro sets the menu mode to 0, switches to the menu and then
                    // stops the intro music.
                    case 5:
                    case 10: {
                        controller.canvas.menu.setMode((byte)0);
                        controller.canvas.changeScreen(2, 3);
                        controller.canvas.stopMusic();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 3: {
                controller.canvas.menu.handleKey(key);
                return;
            }
            case 4: {
                if (BoutConfig.playerOnRight) {
                    controller.canvas.opponent.onKeyReleased(key);
                    return;
                }
                controller.canvas.player.onKeyReleased(key);
                return;
            }
            case 5: {
                final CountrySelect countrySelect = controller.canvas.countrySelect;
                switch (key) {
                    case 2:
                    case 11: {
                        // Moving up from the first country wraps to the last. Example: under "d",
                        // with two entries, index 0 goes to 1.
                        countrySelect.countryIndex = (countrySelect.countryIndex <= 0) ? (countrySelect.countryIndex + (countrySelect.countries[countrySelect.letterIndex].length - 1)) : (countrySelect.countryIndex - 1);
                        break;
                    }
                    case 4:
                    case 13: {
                        // Changing letter wraps between 0 and 25 and always restarts at the first
                        // country of the new letter.
                        countrySelect.letterIndex = (countrySelect.letterIndex <= 0) ? (countrySelect.letterIndex + 25) : (countrySelect.letterIndex - 1);
                        countrySelect.countryIndex = 0;
                        break;
                    }
                    case 5:
                    case 10: {
                        // Stores the highlighted country in the bout record and submits it, then
                        // drops the lists and arrows. Painting state 5 needs them again, and
                        // openCountrySelect rebuilds them each time the screen opens.
                        countrySelect.controller.canvas.boutRecord.country = countrySelect.countries[countrySelect.letterIndex][countrySelect.countryIndex];
                        countrySelect.controller.canvas.boutRecord.submitCountry();
                        countrySelect.letters = null;
                        countrySelect.countries = null;
                        countrySelect.arrowImages = null;
                        System.gc();
                        break;
                    }
                    case 6:
                    case 14: {
                        countrySelect.letterIndex = (countrySelect.letterIndex >= 25) ? 0 : (countrySelect.letterIndex + 1);
                        countrySelect.countryIndex = 0;
                        break;
                    }
                    case 8:
                    case 12: {
                        countrySelect.countryIndex = (countrySelect.countryIndex >= countrySelect.countries[countrySelect.letterIndex].length - 1) ? 0 : (countrySelect.countryIndex + 1);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 6: {
                switch (BoxingCanvas.phase) {
                    case 0: {
                        // the eight boxers sit in a 4x2 grid
                        switch (key) {
                            // Up moves to the top row of the same column: slots 4 to 7 become 0 to
                            // 3, and top-row slots stay put.
                            case 2:
                            case 11: {
                                byte slot;
                                switch (BoxingCanvas.selectedHero) {
                                    case 0: {
                                        slot = 0;
                                        break;
                                    }
                                    case 1: {
                                        slot = 1;
                                        break;
                                    }
                                    case 2: {
                                        slot = 2;
                                        break;
                                    }
                                    case 3: {
                                        slot = 3;
                                        break;
                                    }
                                    case 4: {
                                        slot = 0;
                                        break;
                                    }
                                    case 5: {
                                        slot = 1;
                                        break;
                                    }
                                    case 6: {
                                        slot = 2;
                                        break;
                                    }
                                    case 7: {
                                        slot = 3;
                                        break;
                                    }
                                    default: {
                                        slot = 0;
                                        break;
                                    }
                                }
                                BoxingCanvas.selectedHero = slot;
                                BoxingCanvas.playerHero = Boxer.heroIds[BoxingCanvas.selectedHero];
                                break;
                            }
                            // Left moves one column left and stops at column 0: slot 1 goes to 0,
                            // slot 0 stays, and slot 4 stays at 4.
                            case 4:
                            case 13: {
                                byte slot;
                                switch (BoxingCanvas.selectedHero) {
                                    case 0: {
                                        slot = 0;
                                        break;
                                    }
                                    case 1: {
                                        slot = 0;
                                        break;
                                    }
                                    case 2: {
                                        slot = 1;
                                        break;
                                    }
                                    case 3: {
                                        slot = 2;
                                        break;
                                    }
                                    case 4: {
                                        slot = 4;
                                        break;
                                    }
                                    case 5: {
                                        slot = 4;
                                        break;
                                    }
                                    case 6: {
                                        slot = 5;
                                        break;
                                    }
                                    case 7: {
                                        slot = 6;
                                        break;
                                    }
                                    default: {
                                        slot = 0;
                                        break;
                                    }
                                }
                                BoxingCanvas.selectedHero = slot;
                                BoxingCanvas.playerHero = Boxer.heroIds[BoxingCanvas.selectedHero];
                                break;
                            }
                            // Confirm picks the opponent at random from the other group of four
                            // hero ids, then moves to the versus phase with the animation timers
                            // zeroed.
                            case 5:
                            case 10: {
                                controller.canvas.frame = 0;
                                BoxingCanvas.frameTicks = 0L;
                                final Random random = new Random();
                                if (BoxingCanvas.playerHero < 4) {
                                    final int[] opponentIds = {4, 5, 6, 7};
                                    // Math.abs of Integer.MIN_VALUE stays negative, but that value
                                    // is a multiple of 4, so the remainder is 0 and the index
                                    // always lands in 0 to 3.
                                    BoxingCanvas.oppHero = (byte)opponentIds[Math.abs(random.nextInt()) % 4];
                                }
                                else {
                                    final int[] opponentIds = {0, 1, 2, 3};
                                    BoxingCanvas.oppHero = (byte)opponentIds[Math.abs(random.nextInt()) % 4];
                                }
                                BoxingCanvas.phase = 3;
                                System.out.println(new StringBuffer().append("you id=").append(BoxingCanvas.playerHero).toString());
                                System.out.println(new StringBuffer().append("opp id=").append(BoxingCanvas.oppHero).toString());
                                break;
                            }
                            // Right moves one column right and stops at column 3: slot 6 goes to
                            // 7, and slot 7 stays.
                            case 6:
                            case 14: {
                                byte slot;
                                switch (BoxingCanvas.selectedHero) {
                                    case 0: {
                                        slot = 1;
                                        break;
                                    }
                                    case 1: {
                                        slot = 2;
                                        break;
                                    }
                                    case 2: {
                                        slot = 3;
                                        break;
                                    }
                                    case 3: {
                                        slot = 3;
                                        break;
                                    }
                                    case 4: {
                                        slot = 5;
                                        break;
                                    }
                                    case 5: {
                                        slot = 6;
                                        break;
                                    }
                                    case 6: {
                                        slot = 7;
                                        break;
                                    }
                                    case 7: {
                                        slot = 7;
                                        break;
                                    }
                                    default: {
                                        slot = 0;
                                        break;
                                    }
                                }
                                BoxingCanvas.selectedHero = slot;
                                BoxingCanvas.playerHero = Boxer.heroIds[BoxingCanvas.selectedHero];
                                break;
                            }
                            // Down moves to the bottom row of the same column: slots 0 to 3 become
                            // 4 to 7, and bottom-row slots stay put.
                            case 8:
                            case 12: {
                                byte slot;
                                switch (BoxingCanvas.selectedHero) {
                                    case 0: {
                                        slot = 4;
                                        break;
                                    }
                                    case 1: {
                                        slot = 5;
                                        break;
                                    }
                                    case 2: {
                                        slot = 6;
                                        break;
                                    }
                                    case 3: {
                                        slot = 7;
                                        break;
                                    }
                                    case 4: {
                                        slot = 4;
                                        break;
                                    }
                                    case 5: {
                                        slot = 5;
                                        break;
                                    }
                                    case 6: {
                                        slot = 6;
                                        break;
                                    }
                                    case 7: {
                                        slot = 7;
                                        break;
                                    }
                                    default: {
                                        slot = 0;
                                        break;
                                    }
                                }
                                BoxingCanvas.selectedHero = slot;
                                BoxingCanvas.playerHero = Boxer.heroIds[BoxingCanvas.selectedHero];
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        return;
                    }
                    case 3: {
                        switch (key) {
                            case 5:
                            case 10: {
                                // Hero ids below 4 fight from the left. Sprite ids are the hero id
                                // plus 1, matching the /p(hero+1) folders. Example: player hero 5
                                // against opponent 2 puts the player on the right with sprite 6
                                // and the opponent on the left with sprite 3.
                                if (BoxingCanvas.playerHero < 4) {
                                    BoutConfig.playerOnRight = false;
                                    Boxer.leftSpriteId = BoxingCanvas.playerHero + 1;
                                    Boxer.rightSpriteId = BoxingCanvas.oppHero + 1;
                                }
                                else {
                                    BoutConfig.playerOnRight = true;
                                    Boxer.rightSpriteId = BoxingCanvas.playerHero + 1;
                                    Boxer.leftSpriteId = BoxingCanvas.oppHero + 1;
                                }
                                // Returns the screen to phase 0 and drops every image cached by
                                // the selection and versus screens, so the fight has that memory
                                // back.
                                BoxingCanvas.phase = 0;
                                BoxingCanvas.frameTicks = 0L;
                                final BoxingCanvas canvas = controller.canvas;
                                canvas.chooseTitleImage = null;
                                canvas.chooseBackground = null;
                                canvas.chooseMask = null;
                                canvas.infoBoxImage = null;
                                canvas.selectedBodies = null;
                                canvas.selectedLegs = null;
                                BoxingCanvas.selectPortraits = null;
                                canvas.chooseBoxImage = null;
                                canvas.selectButtonImage = null;
                                canvas.effectImages = null;
                                canvas.versusTextImage = null;
                                canvas.versusBodies = null;
                                canvas.versusLegs = null;
                                canvas.panelBackground = null;
                                canvas.versusOppBody = null;
                                canvas.versusPlayerBody = null;
                                // Must come after the sprite ids are copied, because it zeroes
                                // playerHero and oppHero.
                                resetSelection();
                                controller.canvas.changeScreen(6, 7);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 7: {
                switch (key) {
                    case 5:
                    case 10: {
                        controller.canvas.frame = 0;
                        controller.canvas.changeScreen(7, 8);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 11: {
                // Game over ignores keys until frame reaches 480, which is after the text has
                // settled at frame 400.
                if (controller.canvas.frame >= 480) {
                    switch (key) {
                        case 5:
                        case 10: {
                            controller.canvas.frame = 0;
                            controller.canvas.changeScreen(11, 22);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return;
                }
                break;
            }
            case 12: {
                switch (key) {
                    case 5:
                    case 10: {
                        controller.canvas.changeScreen(12, 6);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 13: {
                switch (key) {
                    case 5:
                    case 10: {
                        controller.canvas.changeScreen(13, 3);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 19: {
                switch (key) {
                    case 15:
                    case 17: {
                        // Star (17) or key 15 confirms with choice 2, and pound (18) or key 16
                        // answers with choice 3. What each choice does is up to the controller.
                        controller.handleChoice(2);
                        return;
                    }
                    case 16:
                    case 18: {
                        controller.handleChoice(3);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 20: {
                switch (key) {
                    case 5:
                    case 10: {
                        controller.canvas.changeScreen(20, 3);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 21: {
                switch (key) {
                    case 15:
                    case 17: {
                        // Star (17) or key 15 continues through controller choice 0, and pound
                        // (18) or key 16 goes back to the menu.
                        controller.handleChoice(0);
                        return;
                    }
                    case 16:
                    case 18: {
                        controller.canvas.changeScreen(21, 3);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 26: {
                switch (key) {
                    case 5:
                    case 10: {
                        // Leaving the results screen loads message 3 into the box, then opens the
                        // yes/no dialog, state 19, which shows it.
                        controller.canvas.messageBox.setMessage(3);
                        controller.canvas.changeScreen(26, 19);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 27: {
                switch (key) {
                    case 5:
                    case 10: {
                        controller.canvas.changeScreen(27, 3);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Draws one fight frame: the PAUSE band when paused, otherwise the arena, occasional lamp
     * flashes, both fighters, the hit overlays and the HUD, in that order.
     */
    private void drawFight(final Graphics graphics) {
        if (this.pauseFlag) {
            // The pause band is a stack of horizontal strips, 140 pixels wide, from y 160 to 179,
            // with an outline inset at (52, 162) and PAUSE centred at y 165.
            graphics.setColor(10360603);
            graphics.fillRect(50, 160, 140, 2);
            graphics.setColor(13900064);
            graphics.fillRect(50, 162, 140, 3);
            graphics.setColor(12720158);
            graphics.fillRect(50, 165, 140, 1);
            graphics.setColor(11605788);
            graphics.fillRect(50, 166, 140, 1);
            graphics.setColor(10556955);
            graphics.fillRect(50, 167, 140, 5);
            graphics.setColor(11605788);
            graphics.fillRect(50, 172, 140, 1);
            graphics.setColor(12720158);
            graphics.fillRect(50, 173, 140, 1);
            graphics.setColor(13900064);
            graphics.fillRect(50, 174, 140, 3);
            graphics.setColor(10360603);
            graphics.fillRect(50, 177, 140, 2);
            graphics.setColor(5835791);
            graphics.drawRect(52, 162, 136, 13);
            textRenderer.setFont(this.menuFont, 1);
            textRenderer.drawString(graphics, "PAUSE", 120, 165);
        }
        else {
            this.drawArena(graphics);
            // frameCount counts unpaused fight frames. Every 150th frame draws a random few lamps
            // over the arena.
            ++this.frameCount;
            if (this.frameCount % 150 == 0) {
                this.drawHitEffects(graphics, false);
            }
            // during some player actions the opponent is drawn first so the player stays on top
            if (this.player.action == 7 || this.player.action == 8 || this.player.action == 2 || this.player.action == 3) {
                this.opponentRenderer.draw(graphics);
                this.playerRenderer.draw(graphics);
            }
            else {
                this.playerRenderer.draw(graphics);
                this.opponentRenderer.draw(graphics);
            }
            // The overlays and HUD are drawn after both fighters so they stay on top of them.
            this.drawPlayerHit(graphics);
            this.drawOpponentHit(graphics);
            this.drawHud(graphics);
        }
    }

    /**
     * Covers the whole 240 by 320 screen with RGB 0xFFFFFF before the loading or intro image is
     * drawn.
     */
    private static void clearWhite(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws nothing when the menu background is not loaded, for example after changeScreen dropped
     * it on leaving a menu state.
     */
    private void drawMenuBackground(final Graphics graphics) {
        if (this.menuBackground != null) {
            graphics.drawImage(this.menuBackground, 120, 0, 17);
        }
    }

    /**
     * Clears every static selection field. Callers that need the chosen ids must read them first.
     */
    public static void resetSelection() {
        BoxingCanvas.selectedHero = 0;
        BoxingCanvas.lastHero = 0;
        BoxingCanvas.playerHero = 0;
        BoxingCanvas.oppHero = 0;
    }

    /**
     * Draws the versus screen. It shows both chosen heroes as stills on their fight sides with
     * short names, both idle animations raised higher up, and the pulsing VS title. It reuses the
     * selection screen's cached frames and select button image.
     */
    private void drawVersus(final Graphics graphics) {
        ++BoxingCanvas.frameTicks;
        if (this.chooseBackground == null) {
            this.chooseBackground = loadImage("/bg0.png");
        }
        if (this.panelBackground == null) {
            this.panelBackground = loadImage("/panel/bg.png");
        }
        if (this.chooseMask == null) {
            this.chooseMask = loadImage("/choose/mask.png");
        }
        graphics.drawImage(this.chooseBackground, 120, 0, 17);
        graphics.setColor(16711680);
        graphics.fillRect(0, 0, 240, 30);
        graphics.drawImage(this.panelBackground, 0, 0, 20);
        graphics.drawImage(this.chooseMask, 0, 0, 20);
        if (this.versusOppBody == null) {
            this.versusOppBody = loadImage(new StringBuffer().append("/p").append(BoxingCanvas.oppHero + 1).append("/body0.png").toString());
        }
        if (this.versusPlayerBody == null) {
            this.versusPlayerBody = loadImage(new StringBuffer().append("/p").append(BoxingCanvas.playerHero + 1).append("/body0.png").toString());
        }
        // Hero ids below 4 take the left half. The player's still goes at x 80 or 160, the
        // opponent's on the other side, each bottom-anchored at y 280 with a select button image
        // over it.
        if (BoxingCanvas.playerHero < 4) {
            graphics.drawImage(this.versusOppBody, 160, 280, 33);
            graphics.drawImage(this.versusPlayerBody, 80, 280, 33);
            graphics.drawImage(this.selectButtonImage, 80, 284, 33);
            graphics.drawImage(this.selectButtonImage, 160, 284, 33);
            textRenderer.setFont(this.smallFont, 2);
            // Short names are indexed by hero id, not by grid slot.
            textRenderer.drawString(graphics, this.boxerShortNames[BoxingCanvas.playerHero], 75, 290);
            textRenderer.drawString(graphics, this.boxerShortNames[BoxingCanvas.oppHero], 165, 290);
        }
        else {
            graphics.drawImage(this.versusOppBody, 80, 280, 33);
            graphics.drawImage(this.versusPlayerBody, 160, 280, 33);
            graphics.drawImage(this.selectButtonImage, 160, 284, 33);
            graphics.drawImage(this.selectButtonImage, 80, 284, 33);
            textRenderer.setFont(this.smallFont, 2);
            textRenderer.drawString(graphics, this.boxerShortNames[BoxingCanvas.playerHero], 165, 290);
            textRenderer.drawString(graphics, this.boxerShortNames[BoxingCanvas.oppHero], 75, 290);
        }
        // Prints both hero ids to standard output on every paint of this screen.
        System.out.println(new StringBuffer().append("heroId=").append(BoxingCanvas.playerHero).append(" heroOppId=").append(BoxingCanvas.oppHero).toString());
        // The opponent's animation frames are loaded once from its /p(oppHero+1) folder and kept
        // until the versus confirm drops them.
        if (this.versusBodies == null || this.versusLegs == null) {
            this.versusBodies = new Image[2];
            this.versusLegs = new Image[4];
            this.versusBodies[0] = loadImage(new StringBuffer().append("/p").append(BoxingCanvas.oppHero + 1).append("/body0.png").toString());
            this.versusBodies[1] = loadImage(new StringBuffer().append("/p").append(BoxingCanvas.oppHero + 1).append("/body1.png").toString());
            for (int i = 0; i < this.selectedLegs.length; ++i) {
                this.versusLegs[i] = loadImage(new StringBuffer().append("/p").append(BoxingCanvas.oppHero + 1).append("/leg").append(i).append(".png").toString());
            }
        }
        // Shifts the animated fighters 30 pixels down. The matching translate after them restores
        // the origin for the VS art.
        graphics.translate(0, 30);
        // Left-side fighters sit near x 23 to 30 and right-side ones near x 163 to 170. Hero ids
        // below 4 use the four-frame leg cycle with a 1-pixel leg bob, and higher ids use two leg
        // frames.
        if (BoxingCanvas.playerHero < 4) {
            if (BoxingCanvas.oppHero < 4) {
                graphics.drawImage(this.versusBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 170, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 64 : 63, 20);
                graphics.drawImage(this.versusLegs[(int)BoxingCanvas.frameTicks / 12 % 4], 1 + this.fourFrameLegOffsets[(int)BoxingCanvas.frameTicks / 12 % 4] + 240 - 90, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 109 : 108, 20);
            }
            else {
                graphics.drawImage(this.versusBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 163, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 62 : 61, 20);
                graphics.drawImage(this.versusLegs[(int)BoxingCanvas.frameTicks / 4 % 2], 3 + this.twoFrameLegOffsets[(int)BoxingCanvas.frameTicks / 4 % 2] + 240 - 90, 108, 20);
            }
            if (BoxingCanvas.playerHero < 4) {
                graphics.drawImage(this.selectedBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 30, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 64 : 63, 20);
                graphics.drawImage(this.selectedLegs[(int)BoxingCanvas.frameTicks / 12 % 4], 1 + this.fourFrameLegOffsets[(int)BoxingCanvas.frameTicks / 12 % 4] + 10, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 109 : 108, 20);
            }
            else {
                graphics.drawImage(this.selectedBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 23, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 62 : 61, 20);
                graphics.drawImage(this.selectedLegs[(int)BoxingCanvas.frameTicks / 4 % 2], 3 + this.twoFrameLegOffsets[(int)BoxingCanvas.frameTicks / 4 % 2] + 10, 108, 20);
            }
        }
        else {
            if (BoxingCanvas.oppHero < 4) {
                graphics.drawImage(this.versusBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 30, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 64 : 63, 20);
                graphics.drawImage(this.versusLegs[(int)BoxingCanvas.frameTicks / 12 % 4], 1 + this.fourFrameLegOffsets[(int)BoxingCanvas.frameTicks / 12 % 4] + 10, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 109 : 108, 20);
            }
            else {
                graphics.drawImage(this.versusBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 23, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 62 : 61, 20);
                graphics.drawImage(this.versusLegs[(int)BoxingCanvas.frameTicks / 4 % 2], 3 + this.twoFrameLegOffsets[(int)BoxingCanvas.frameTicks / 4 % 2] + 10, 108, 20);
            }
            if (BoxingCanvas.playerHero < 4) {
                graphics.drawImage(this.selectedBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 170, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 64 : 63, 20);
                graphics.drawImage(this.selectedLegs[(int)BoxingCanvas.frameTicks / 12 % 4], 1 + this.fourFrameLegOffsets[(int)BoxingCanvas.frameTicks / 12 % 4] + 240 - 90, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 109 : 108, 20);
            }
            else {
                graphics.drawImage(this.selectedBodies[(int)BoxingCanvas.frameTicks / 4 % 2], 163, (BoxingCanvas.frameTicks / 4L % 2L == 0L) ? 62 : 61, 20);
                graphics.drawImage(this.selectedLegs[(int)BoxingCanvas.frameTicks / 4 % 2], 3 + this.twoFrameLegOffsets[(int)BoxingCanvas.frameTicks / 4 % 2] + 240 - 90, 108, 20);
            }
        }
        graphics.translate(0, -30);
        if (this.effectImages == null) {
            this.effectImages = new Image[2];
            this.effectImages[0] = loadImage("/choose/effect_0.png");
            this.effectImages[1] = loadImage("/choose/effect_1.png");
        }
        if (this.versusTextImage == null) {
            this.versusTextImage = loadImage("/choose/txt_vs.png");
        }
        // The two effect frames alternate every 4 ticks behind the VS text, both centred on (120,
        // 160).
        graphics.drawImage(this.effectImages[(int)BoxingCanvas.frameTicks / 4 % 2], 120, 160, 3);
        graphics.drawImage(this.versusTextImage, 120, 160, 3);
    }

    /**
     * Draws the health bars under the panel frame, then the two clock digits on top.
     */
    private void drawHud(final Graphics graphics) {
        if (this.hudBackground == null) {
            this.hudBackground = loadImage("/panel/bg.png");
        }
        graphics.setColor(16711680);
        // Bars are a quarter of health wide. The player's grows right from x 41, and the
        // opponent's grows left from x 200. Example: health 320 on both sides gives 80 pixels,
        // spanning 41 to 121 and 120 to 200.
        graphics.fillRect(41, 12, this.player.health >> 2, 17);
        graphics.fillRect(240 - (this.opponent.health >> 2) - 40, 12, this.opponent.health >> 2, 17);
        graphics.drawImage(this.hudBackground, 0, 0, 20);
        // Clock digits are read in milliseconds: time 37000 draws 3 to the left of x 120 and 7
        // from x 120. time/10000 must stay below 10 to index the ten digit images.
        graphics.drawImage(this.panelImages[this.controller.clock.time / 10000], 120 - this.panelImages[0].getWidth(), 10, 20);
        graphics.drawImage(this.panelImages[this.controller.clock.time / 1000 % 10], 120, 10, 20);
    }

    /**
     * Clears to black and draws the backgrounds if loaded. It then snapshots both boxers' x into
     * leftX, rightX and each boxer's lastX for the rest of the frame.
     */
    private void drawArena(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        if (this.backgrounds != null) {
            this.drawArenaBackground(graphics);
        }
        this.leftX = this.player.x;
        this.rightX = this.opponent.x;
        this.player.lastX = this.player.x;
        this.opponent.lastX = this.opponent.x;
    }

    /**
     * While hitRegion is 0 to 3, each paint bumps hitBlinkCount. Each time the count modulo 7
     * equals 5 (counts 5, 12, 19 and so on), a /blood0(region).png image is loaded fresh and drawn
     * 8 pixels left of and 14 pixels above the hit point. Other paints draw the cached image
     * centred there.
     */
    private void drawPlayerHit(final Graphics graphics) {
        switch (this.hitRegion) {
            case 0:
            case 1:
            case 2:
            case 3: {
                ++this.hitBlinkCount;
                if (this.hitBlinkCount % 7 == 5) {
                    graphics.drawImage(loadImage(new StringBuffer().append("/blood0").append(this.hitRegion).append(".png").toString()), this.hitX - 8, this.hitY - 14, 3);
                    System.out.println("hit");
                    return;
                }
                graphics.drawImage(this.playerBloodImages[this.hitRegion], this.hitX, this.hitY, 3);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Same blink scheme for the opponent, on its own counter. The swap happens at count modulo 7
     * equal to 6, offset 4 pixels up, so the two overlays blink on different paints.
     */
    private void drawOpponentHit(final Graphics graphics) {
        switch (this.counterRegion) {
            case 0:
            case 1:
            case 2:
            case 3: {
                ++this.counterBlinkCount;
                if (this.counterBlinkCount % 7 == 6) {
                    graphics.drawImage(loadImage(new StringBuffer().append("/blood0").append(this.counterRegion).append(".png").toString()), this.counterX, this.counterY - 4, 3);
                    System.out.println("blood");
                    return;
                }
                graphics.drawImage(this.oppBloodImages[this.counterRegion], this.counterX, this.counterY, 3);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * With all set, every one of the four lights whose state is 0, 1 or 2 is drawn. Other states
     * hide a light. States 0 and 2 share lamp image 0, and state 1 uses image 1.
     */
    private void drawHitEffects(final Graphics graphics, final boolean all) {
        if (all) {
            for (int i = 0; i < 4; ++i) {
                switch (this.hitEffects.lights[i].state) {
                    case 0:
                    case 1:
                    case 2: {
                        graphics.drawImage(this.lampImages[this.hitEffects.lights[i].state & 0x1], this.hitEffects.lights[i].x, this.hitEffects.lights[i].y, 3);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            return;
        }
        // occasionally only a random few of the lights flash
        final int count = Math.abs(new Random().nextInt()) % 3;
        // count is 0, 1 or 2 and always takes the lights in index order from light 0. If nextInt
        // returns Integer.MIN_VALUE, Math.abs stays negative, count becomes -2 and the loop does
        // not run.
        for (int i = 0; i < count; ++i) {
            switch (this.hitEffects.lights[i].state) {
                case 0:
                case 1:
                case 2: {
                    graphics.drawImage(this.lampImages[this.hitEffects.lights[i].state & 0x1], this.hitEffects.lights[i].x, this.hitEffects.lights[i].y, 3);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Slides the girl in, holds her and slides her out, all from frame. Frames 0 to 59 move her x
     * from 0 to 118. Frames 60 to 180 hold x 120. After that x is 2*frame-240, so frame 200 puts
     * her at 160.
     */
    private void drawGirlSlide(final Graphics graphics) {
        if (this.frame < 60) {
            this.drawGirl(graphics, this.frame << 1);
            return;
        }
        if (this.frame > 180) {
            this.drawGirl(graphics, (this.frame << 1) - 240);
            return;
        }
        this.drawGirl(graphics, 120);
    }

    /**
     * The girl is bottom-centred at x on the screen's bottom edge. The round image and the
     * blinking star sit 45 pixels to her left at y 152 and 138, so the three move together.
     */
    private void drawGirl(final Graphics g, final int x) {
        if (this.girlImage == null) {
            this.girlImage = loadImage("/round/girl.png");
        }
        g.drawImage(this.girlImage, x, 320, 33);
        // clock.round indexes the nine round images directly, so it must be 0 to 8.
        final int round = this.controller.clock.round;
        g.drawImage(this.roundImages[round], x - 45, 152, 20);
        g.drawImage(this.starImages[this.roundAnim / 3 % 2], x - 45, 138, 20);
        ++this.roundAnim;
    }

    /**
     * Draws the title, four labels and the bout numbers. Each number is centred at x 178, the
     * middle of the 40-pixel box drawn behind it at x 158.
     */
    private void drawStats(final Graphics graphics) {
        graphics.drawImage(this.titleImage, 120, 58, 17);
        textRenderer.setFont(this.smallFont, 2);
        textRenderer.drawString(graphics, "no of bout played:", 90, 103);
        textRenderer.drawString(graphics, "no of bout won:", 90, 125);
        textRenderer.drawString(graphics, "no of bout lost:", 90, 150);
        textRenderer.drawString(graphics, "winning percentage:", 90, 175);
        graphics.setColor(16777215);
        graphics.fillRect(158, 101, 40, 10);
        graphics.fillRect(158, 123, 40, 10);
        graphics.fillRect(158, 148, 40, 10);
        graphics.fillRect(158, 173, 40, 10);
        textRenderer.setFont(this.statsFont, 2);
        textRenderer.drawString(graphics, new StringBuffer().append(this.boutRecord.boutsPlayed).toString(), 178, 103);
        textRenderer.drawString(graphics, new StringBuffer().append(this.boutRecord.boutsWon).toString(), 178, 125);
        // Losses are not stored. They are bouts played minus bouts won.
        textRenderer.drawString(graphics, new StringBuffer().append(this.boutRecord.boutsPlayed - this.boutRecord.boutsWon).toString(), 178, 150);
        // The percentage uses integer division and rounds down: 7 wins in 9 bouts gives 700/9 =
        // 77. With no bouts played it shows "00" and skips the division by zero.
        if (this.boutRecord.boutsPlayed != 0) {
            textRenderer.drawString(graphics, new StringBuffer().append(this.boutRecord.boutsWon * 100 / this.boutRecord.boutsPlayed).toString(), 178, 175);
            return;
        }
        textRenderer.drawString(graphics, "00", 178, 175);
    }

    /**
     * The button image is always shown. The replay label is drawn on even frames only, so it
     * blinks during the replays that step frame.
     */
    private void drawButtonPrompt(final Graphics graphics) {
        graphics.drawImage(this.buttonImage, 120, 20, 17);
        if ((this.frame & 0x1) == 0x0) {
            graphics.drawImage(this.replayImage, 120, 30, 17);
        }
    }

    /**
     * Paints a 10-pixel frame along all four screen edges over the replay picture.
     */
    private static void drawBorder(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 10);
        graphics.fillRect(0, 0, 10, 320);
        graphics.fillRect(0, 310, 240, 10);
        graphics.fillRect(230, 0, 10, 320);
    }

    /**
     * Fills the lower half of the screen with a flat colour, then draws background 0 hanging from
     * the top and background 1 resting on y 321, both centred on bgX.
     */
    private void drawArenaBackground(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777165);
        graphics.fillRect(0, 160, 240, 160);
        graphics.drawImage(this.backgrounds[0], BoxingCanvas.bgX, 0, 17);
        graphics.drawImage(this.backgrounds[1], BoxingCanvas.bgX, 321, 33);
    }

    /**
     * Each call starts a new thread on run, so calling it twice gives two repaint loops.
     */
    final void startThread() {
        (this.thread = new Thread(this)).start();
    }

    // maps device key codes to the game's key ids; digits map to 0-9
    private static int mapKey(final int keyCode) {
        // Unmapped codes stay -1, and no handler has a case for -1. Device codes map as -1 and 1
        // to 11, -2 to 12, -3 to 13, -4 to 14, -5 to 10, -6 to 15 and -7 to 16. Star gives 17 and
        // pound gives 18.
        int key = -1;
        switch (keyCode) {
            case -7: {
                key = 16;
                break;
            }
            case -6: {
                key = 15;
                break;
            }
            case -5: {
                key = 10;
                break;
            }
            case -4: {
                key = 14;
                break;
            }
            case -3: {
                key = 13;
                break;
            }
            case -2: {
                key = 12;
                break;
            }
            case -1:
            case 1: {
                key = 11;
                break;
            }
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9: {
                key = keyCode - Canvas.KEY_NUM0;
                break;
            }
            case Canvas.KEY_STAR: {
                key = 17;
                break;
            }
            case Canvas.KEY_POUND: {
                key = 18;
                break;
            }
            default: {
                break;
            }
        }
        return key;
    }

    /**
     * Switches screens in four steps: blank, free the old screen's images, collect garbage, and
     * load the new screen's images. from names the screen being left and state the one entered.
     */
    final void changeScreen(final int from, final int state) {
        // Setting state 0 first means any paint during the swap returns at once and touches no
        // image that is being freed or loaded.
        this.state = 0;
        this.repaint();
        switch (from) {
            // Leaving the loading screen also stops all music and starts the looping intro tune,
            // through sound 1.
            case 1: {
                this.loadingImage = null;
                this.stopMusic();
                this.playSound(1);
                break;
            }
            case 2: {
                this.introImage = null;
                break;
            }
            case 3:
            case 12:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24: {
                this.menuBackground = null;
                this.buttonImage = null;
                break;
            }
            // Leaving a fight or knockdown drops the arena and fighter sprites. Leaving round
            // intro 8 or 10 does not, so going 8 to 4 keeps the fighter frames already loaded.
            case 4:
            case 14:
            case 15: {
                this.backgrounds = null;
                this.myBodies = null;
                this.oppBodies = null;
                this.myLegs = null;
                this.oppLegs = null;
                this.spareImage1 = null;
                this.spareImage2 = null;
                this.spareImage3 = null;
                this.spareImage4 = null;
                break;
            }
            case 6: {
                this.choosePlayerImages = null;
                break;
            }
            case 7: {
                this.instructionImage = null;
                break;
            }
            case 8:
            case 10: {
                this.roundImages = null;
                break;
            }
            case 9: {
                this.oppBloodImages = null;
                this.playerBloodImages = null;
                break;
            }
            case 11: {
                this.gameOverImage = null;
                this.gameOverTextImage = null;
                break;
            }
            case 13: {
                this.instructionImage = null;
                break;
            }
            case 16: {
                this.countdownImages = null;
                break;
            }
            case 26: {
                this.titleImage = null;
                this.lostImage = null;
                this.wonImage = null;
                break;
            }
            case 27: {
                this.titleImage = null;
                this.lostImage = null;
                this.wonImage = null;
                break;
            }
            default: {
                break;
            }
        }
        // Runs between freeing and loading, so the old screen's images can be reclaimed before the
        // new ones are allocated.
        System.gc();
        switch (state) {
            case 3: {
                if (this.menuBackground == null) {
                    this.menuBackground = loadImage("/menubg.png");
                }
                this.buttonImage = loadImage("/btn0.png");
                break;
            }
            case 4:
            case 18: {
                if (this.backgrounds == null) {
                    this.backgrounds = new Image[2];
                    this.backgrounds[0] = loadImage("/bg0.png");
                    this.backgrounds[1] = loadImage("/bg1.png");
                }
                // The blood arrays are rebuilt on every entry to a fight or to state 18, even if
                // they are already loaded.
                this.oppBloodImages = new Image[4];
                for (int i = 0; i < 4; ++i) {
                    this.oppBloodImages[i] = loadImage(new StringBuffer().append("/blood").append(i).append(".png").toString());
                }
                this.playerBloodImages = new Image[4];
                for (int i = 0; i < 4; ++i) {
                    this.playerBloodImages[i] = loadImage(new StringBuffer().append("/blood").append(i).append(".png").toString());
                }
                // Loads only the fighter arrays that are still null, so frames kept from a round
                // intro are reused.
                this.loadFighterImages();
                break;
            }
            case 6: {
                this.choosePlayerImages = new Image[4];
                for (int i = 0; i < 4; ++i) {
                    this.choosePlayerImages[i] = loadImage(new StringBuffer().append("/choose/player").append(i).append(".png").toString());
                }
                break;
            }
            case 7: {
                this.instructionImage = loadImage("/instruction.png");
                break;
            }
            case 8:
            case 10: {
                if (this.backgrounds == null) {
                    this.backgrounds = new Image[2];
                    this.backgrounds[0] = loadImage("/bg0.png");
                    this.backgrounds[1] = loadImage("/bg1.png");
                }
                // The round intro loads the nine round images and two stars, plus the arena and
                // both fighters' legs and bodies if they are missing. Example: leftSpriteId 3
                // reads /p3/leg0.png to leg3.png and /p3/body1.png to body14.png.
                this.roundImages = new Image[9];
                for (int i = 0; i < this.roundImages.length; ++i) {
                    this.roundImages[i] = loadImage(new StringBuffer().append("/round/round_").append(i + 1).append(".png").toString());
                }
                this.starImages = new Image[2];
                for (int i = 0; i < this.starImages.length; ++i) {
                    this.starImages[i] = loadImage(new StringBuffer().append("/round/star_").append(i).append(".png").toString());
                }
                this.roleImages = new Image[2];
                this.roleImages[0] = loadImage("/role0.png");
                this.roleImages[1] = loadImage("/role1.png");
                if (this.myLegs == null) {
                    this.myLegs = new Image[4];
                    this.myLegs[0] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/leg0.png").toString());
                    this.myLegs[1] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/leg1.png").toString());
                    this.myLegs[2] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/leg2.png").toString());
                    this.myLegs[3] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/leg3.png").toString());
                }
                if (this.oppLegs == null) {
                    this.oppLegs = new Image[4];
                    this.oppLegs[0] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/leg0.png").toString());
                    this.oppLegs[1] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/leg1.png").toString());
                    this.oppLegs[2] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/leg2.png").toString());
                    this.oppLegs[3] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/leg3.png").toString());
                }
                if (this.myBodies == null) {
                    this.myBodies = new Image[15];
                    for (int i = 1; i < 15; ++i) {
                        this.myBodies[i] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/body").append(i).append(".png").toString());
                    }
                }
                if (this.oppBodies == null) {
                    this.oppBodies = new Image[15];
                    for (int i = 1; i < 15; ++i) {
                        this.oppBodies[i] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/body").append(i).append(".png").toString());
                    }
                }
                break;
            }
            // Entering the wipe in 25 drops the replay art, then falls into the game-over case,
            // which releases all fight images.
            case 25: {
                this.replayImage = null;
                this.buttonImage = null;
            }
            // falls through
            case 11: {
                this.releaseImages();
                System.gc();
                break;
            }
            case 12:
            case 19:
            case 20:
            case 21: {
                if (this.menuBackground == null) {
                    this.menuBackground = loadImage("/menubg.png");
                }
                break;
            }
            case 13: {
                this.instructionImage = loadImage("/instruction.png");
                this.menuBackground = loadImage("/menubg.png");
                break;
            }
            case 16: {
                this.countdownImages = new Image[10];
                for (int i = 0; i < 10; ++i) {
                    this.countdownImages[i] = loadImage(new StringBuffer().append("/countdown/").append(i).append(".png").toString());
                }
                break;
            }
            case 23:
            case 24: {
                if (this.backgrounds == null) {
                    this.backgrounds = new Image[2];
                    this.backgrounds[0] = loadImage("/bg0.png");
                    this.backgrounds[1] = loadImage("/bg1.png");
                }
                this.loadFighterImages();
                // Replays load the fighters like a fight does, plus the replay label and button
                // drawn by drawButtonPrompt.
                this.replayImage = loadImage("/replay.png");
                this.buttonImage = loadImage("/btn0.png");
                break;
            }
            case 26: {
                this.titleImage = loadImage("/c_title.png");
                this.lostImage = loadImage("/lost.png");
                this.wonImage = loadImage("/won.png");
                break;
            }
            case 27: {
                this.titleImage = loadImage("/c_title.png");
                this.lostImage = loadImage("/lost.png");
                this.wonImage = loadImage("/won.png");
                break;
            }
            default: {
                break;
            }
        }
        // Set last, so paint only sees the new state once its images are in place.
        this.state = state;
    }

    /**
     * Does nothing unless OptionsMenu.soundOn is set. Sounds 1, 2 and 3 close their player and
     * build a fresh one from the MIDI resource, so each play starts from the beginning. The intro
     * loops forever, and every exception, including a missing VolumeControl, is swallowed.
     */
    final void playSound(final int sound) {
        Player player = null;
        if (OptionsMenu.soundOn) {
            try {
                switch (sound) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        this.stopMusic();
                        this.stopMusic();
                        this.introPlayer.close();
                        player = (this.introPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/intro.mid"), "audio/midi"));
                        player.prefetch();
                        player.realize();
                        player.setLoopCount(-1);
                        player.prefetch();
                        player.realize();
                        final VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                        // VolumeControl levels run from 0 to 100. The menu volume is scaled by 20,
                        // so a volume of 3 plays at level 60.
                        volumeControl.setLevel(20 * OptionsMenu.volume);
                        player.setLoopCount(-1);
                        player.start();
                        return;
                    }
                    case 2: {
                        this.stopMusic();
                        this.stopMusic();
                        this.punchPlayer.close();
                        player = (this.punchPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/punch.mid"), "audio/midi"));
                        player.prefetch();
                        player.realize();
                        final VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                        volumeControl.setLevel(20 * OptionsMenu.volume);
                        player.start();
                        return;
                    }
                    case 3: {
                        this.stopMusic();
                        this.stopMusic();
                        this.roundPlayer.close();
                        player = (this.roundPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/round.mid"), "audio/midi"));
                        player.prefetch();
                        player.realize();
                        final VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                        volumeControl.setLevel(20 * OptionsMenu.volume);
                        player.start();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Stops and deallocates all three players inside one try, so the first exception ends the
     * sequence. For example, a failure on introPlayer leaves the punch and round players
     * untouched.
     */
    final void stopMusic() {
        try {
            this.introPlayer.stop();
            this.introPlayer.deallocate();
            this.punchPlayer.stop();
            this.punchPlayer.deallocate();
            this.roundPlayer.stop();
            this.roundPlayer.deallocate();
        }
        catch (Exception ex) {}
    }

    /**
     * Fills the shared country selector with the controller, letters, country lists, arrow images
     * and both fonts, then shows it by setting state 5 directly instead of going through
     * changeScreen.
     */
    final void openCountrySelect() {
        final CountrySelect countrySelect = this.countrySelect;
        countrySelect.controller = this.controller;
        countrySelect.letters = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
        // One list per letter, in the same order as letters, so letterIndex indexes both. Every
        // list ends with "other", and the lists for w and x hold nothing else.
        countrySelect.countries = new String[][] { { "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" }, { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" }, { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" }, { "Denmark", "other" }, { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" }, { "Finland", "France", "other" }, { "Germany", "Ghana", "Greece", "other" }, { "Hong Kong", "Hungary", "other" }, { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, { "Jamaica", "Japan", "Jordan", "other" }, { "Kazakhstan", "Kenya", "Kuwait", "other" }, { "Latvia", "Lebanon", "Libya", "Lithuania", "other" }, { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" }, { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" }, { "Oman", "other" }, { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" }, { "Qatar", "other" }, { "Romania", "Russia", "other" }, { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" }, { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" }, { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" }, { "Venezuela", "Vietnam", "other" }, { "other" }, { "other" }, { "Yemen", "other" }, { "Zambia", "Zimbabwe", "other" } };
        countrySelect.arrowImages = new Image[2];
        try {
            countrySelect.arrowImages[0] = Image.createImage("/text/p0.png");
            countrySelect.arrowImages[1] = Image.createImage("/text/p1.png");
        }
        catch (IOException ex) {}
        countrySelect.normalFont = this.menuFont;
        // Both fonts are borrowed from the canvas: the menu text font for normal rows and
        // selectedMenuFont for the highlighted one.
        countrySelect.selectedFont = this.selectedMenuFont;
        this.state = 5;
    }

    /**
     * Returns the decoded image, or null after printing the path if the resource cannot be read.
     * Callers that draw the result need it to be non-null.
     */
    static Image loadImage(final String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        }
        catch (IOException ex) {
            System.out.println(path);
        }
        return image;
    }

    /**
     * Drops the blood, arena and fighter images so a later fight or replay reloads them for the
     * current sprite ids.
     */
    private void releaseImages() {
        this.oppBloodImages = null;
        this.playerBloodImages = null;
        this.backgrounds = null;
        this.myBodies = null;
        this.oppBodies = null;
        this.myLegs = null;
        this.oppLegs = null;
        this.spareImage1 = null;
        this.spareImage2 = null;
        this.spareImage3 = null;
        this.spareImage4 = null;
    }

    /**
     * Loads the two fighters' leg and body frames from the /p(spriteId) folders, filling only
     * arrays that are null. Body slot 0 is left empty, as in the round intro.
     */
    private void loadFighterImages() {
        if (this.myLegs == null) {
            this.myLegs = new Image[4];
            this.myLegs[0] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/leg0.png").toString());
            this.myLegs[1] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/leg1.png").toString());
            this.myLegs[2] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/leg2.png").toString());
            this.myLegs[3] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/leg3.png").toString());
        }
        if (this.oppLegs == null) {
            this.oppLegs = new Image[4];
            this.oppLegs[0] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/leg0.png").toString());
            this.oppLegs[1] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/leg1.png").toString());
            this.oppLegs[2] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/leg2.png").toString());
            this.oppLegs[3] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/leg3.png").toString());
        }
        if (this.myBodies == null) {
            this.myBodies = new Image[15];
            for (int i = 1; i < 15; ++i) {
                this.myBodies[i] = loadImage(new StringBuffer().append("/p").append(Boxer.leftSpriteId).append("/body").append(i).append(".png").toString());
            }
        }
        if (this.oppBodies == null) {
            this.oppBodies = new Image[15];
            for (int i = 1; i < 15; ++i) {
                this.oppBodies[i] = loadImage(new StringBuffer().append("/p").append(Boxer.rightSpriteId).append("/body").append(i).append(".png").toString());
            }
        }
    }

    private Image selectedMenuFont;
    private Image statsFont;
    private Image[] panelImages;
    Boxer player;
    Boxer opponent;
    OptionsMenu menu;
    CountrySelect countrySelect;
    /**
     * Counts unpaused fight frames in drawFight and sets the 150-frame rhythm of the lamp flashes.
     */
    private int frameCount;
    private Image volumeOffImage;
    private Image volumeOnImage;
    private Image chooseTitleImage;
    private Image chooseBackground;
    private Image chooseMask;
    private Image infoBoxImage;
    /**
     * The selection screen caches the highlighted hero's frames here, and the versus screen reuses
     * them to animate the player.
     */
    private Image[] selectedBodies;
    private Image[] selectedLegs;
    private Image[] versusBodies;
    private Image[] versusLegs;
    private Image panelBackground;
    /**
     * Both offset tables are indexed by the same leg-frame number as the leg image they shift.
     */
    private int[] fourFrameLegOffsets;
    private int[] twoFrameLegOffsets;
    /**
     * Static, so the portraits outlive any one canvas until the versus confirm clears them.
     */
    private static Image[] selectPortraits;
    private Image chooseBoxImage;
    private Image selectButtonImage;
    private Image[] effectImages;
    private Image versusTextImage;
    /**
     * Static idle-animation clock, bumped once per paint by boxer selection and versus. It is
     * zeroed on confirm so the versus animation starts at frame 0.
     */
    public static long frameTicks;
    /**
     * Grid slot 0 to 7, laid out four per row. It indexes the names, stats and portraits and is
     * mapped to a hero id through Boxer.heroIds.
     */
    public static byte selectedHero;
    /**
     * The slot whose frames are cached in selectedBodies and selectedLegs. A mismatch with
     * selectedHero makes the next paint reload them.
     */
    private static byte lastHero;
    /**
     * Hero id, not slot. Ids below 4 fight from the left and ids 4 to 7 from the right, and
     * oppHero is always drawn from the other group.
     */
    public static byte playerHero;
    public static byte oppHero;
    /**
     * 0 while choosing a boxer and 3 on the versus screen. The versus confirm puts it back to 0.
     */
    public static byte phase;
    private Image versusOppBody;
    private Image versusPlayerBody;
    private String[][] boxerStats;
    private String[] boxerNames;
    private String[] boxerShortNames;
    private Image hudBackground;
    /**
     * Per-paint counters for the hit overlays. Their value modulo 7 decides when the fresh blood
     * image replaces the cached one.
     */
    private int hitBlinkCount;
    private int counterBlinkCount;

    {
        // Per-frame x offsets for the leg images: fourFrameLegOffsets for the four-frame leg cycle
        // and twoFrameLegOffsets for the two-frame one.
        this.fourFrameLegOffsets = new int[] { 8, 0, 8, 0 };
        // Two-frame legs shift frame 0 by 18 pixels, and the four-frame cycle shifts frames 0 and
        // 2 by 8. Only indexes 0 and 1 of this array are read, through frameTicks/4%2.
        this.twoFrameLegOffsets = new int[] { 18, 0, 8, 0 };
        // Eight rows, one per grid slot, each with eight strings in the order the info box labels
        // are drawn. Row 0 is the profile shown for slot 0.
        this.boxerStats = new String[][] { { "US", "6''4'", "69''", "W50 KO 10(20%)", "ORTHODOX", "SPEED", "28/02/1982", "188 LBS" }, { "IRE", "6''5'", "67''", "W42 KO 22(55%)", "ORTHODOX", "JAB, SPEED", "14/01/1986", "182 LBS" }, { "RSA", "6''3'", "68''", "W22 KO 12(55%)", "ORTHODOX", "HOOK", "12/07/1979", "184 LBS" }, { "ENG", "6''6'", "77''", "W12 KO  3(25%)", "ORTHODOX", "UPPER CUT", "25/09/1990", "183 LBS" }, { "RUA", "6''7'", "69''", "W30 KO 15(50%)", "ORTHODOX", "JAB", "24/01/1985", "181 LBS" }, { "ENG", "6''7'", "68''", "W40 KO 30(75%)", "ORTHODOX", "HOOK, UPPER CUT", "02/07/1989", "187 LBS" }, { "COL", "6''6'", "69''", "W28 KO 14(50%)", "ORTHODOX", "HOOK", "02/03/1975", "188 LBS" }, { "US", "6''5'", "66''", "W64 KO 48(75%)", "ORTHODOX", "JAB, UPPER CUT", "17/11/1978", "189 LBS" } };
        this.boxerNames = new String[] { "Joe 'The Kid' Jones", "Ryan 'The Lion' O\u2019Brien", "'The Zulu' Sikalu", "Bob 'The Bulldog' Buster", "Igor 'The Count' Draculov", "Prince Jim Armstrong", "Jose 'Butterfly' Ortegas", "'Two Ton' Terry Wilde" };
        // Indexed by hero id, through playerHero and oppHero, on the versus screen.
        this.boxerShortNames = new String[] { "Joe Jones", "Sikalu", "Jim Armstrong", "Terry Wilde", "Ryan O\u2019Brien", "Bob Buster", "Igor Draculov", "Jose Ortegas" };
    }
}
