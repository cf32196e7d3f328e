/*
 * Runs a side-scrolling street brawler on a MIDP Canvas. A thread in run advances a byte state
 * machine once per tick and repaints, paint draws whatever that state shows, and the key handlers
 * and soft-key commands move between states. The states are splash (-2), loading (-1), sound
 * choice (0), menu (1), play (2), stage-clear border (3), final screen (4), game over (5), pause
 * (6), quit question (7), help (8) and level loading (9). During play the grid's occupancy array
 * is the shared collision map: player steps, NPC movers and the punch test read it, and loadMapBar
 * rewrites it as the camera scrolls. NPCs fill eight reusable slots wave by wave from
 * spawnLayouts, and state 9 must load a level's images and street layout before state 2 paints it.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.gemmyplanet.bj.midp.util.TextBox;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	/**
	 * Screen state read by paint, run, commandAction and the key handlers, each of which branches
	 * on it, so a new screen needs a branch in all of them. The initial -2 shows the splash first,
	 * and the constructor sets -2 again after its loading is done.
	 */
	byte state = -2;
	/**
	 * Tells state 9 which way to go on its next tick. When set, it frees the street and boss
	 * images, reloads the title images and returns to the menu. When clear, it loads the current
	 * world and stage and starts play.
	 */
	boolean backToMenu;
	SoundPlayer sound = new SoundPlayer();
	/**
	 * Repeat count given to the sound player for the track now loaded, kept so that the star key
	 * can restart that same track with the same count. It is -1 after the play or boss track is
	 * loaded and 1 after the game-over and stage-complete tracks.
	 */
	public byte loopCount;
	/**
	 * Serves as the tick counter: run adds one per pass and wraps it to 0 above 10000. Every
	 * periodic effect tests tickCount % n, so code that resets it (state changes, the alarm) also
	 * shifts the phase of all of them.
	 */
	int tickCount = 1;
	/**
	 * One counter shared by all flashing NPCs. updateNpcs adds one for each flashing NPC it
	 * visits, so two flashing NPCs make it climb twice as fast and the count of 30 that ends a
	 * flash comes sooner.
	 */
	int flashCounter = 0;
	/**
	 * Counts even ticks of the grace period after a respawn, during which run skips
	 * checkAttackHits. It goes back to 0 when resumeWait clears.
	 */
	int resumeTimer = 0;
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();
	/**
	 * Vertical slack above and below a centred square as wide as the screen. For a 240 by 320
	 * screen it is (320 - 240) / 2 = 40, and drawBorder adds it to the top and bottom bands.
	 */
	public int offsetY = (this.screenHeight - screenWidth) / 2;
	/**
	 * Thickness of the black bands that drawBorder paints inward from each edge. run adds 10 every
	 * other tick in states 3 and 5 until it reaches half the screen width. resetBorder and the
	 * stage change in run set it back to 0.
	 */
	public int borderInset = 0;
	public boolean borderClosed = false;
	/**
	 * Loop condition for run. It is set in the constructor just before the thread starts, and no
	 * method here clears it.
	 */
	boolean running = false;
	// Movement flags for up, down, right and left.
	boolean upPressed = false;
	boolean downPressed = false;
	boolean rightPressed = false;
	boolean leftPressed = false;
	/**
	 * Taps of the left key counted while facing right, for the double-tap test in moveLeft. A
	 * value of 1 means a first tap is waiting, and drawPlayer's idle pose turns the player once
	 * that tap is 300 ms old. rightTaps does the same for the right key while facing left.
	 */
	public byte leftTaps;
	public byte rightTaps;
	/**
	 * Time of the first tap of a possible double tap, from System.currentTimeMillis. moveLeft and
	 * moveRight compare the second tap against it, and drawPlayer compares the clock against it to
	 * time the turn.
	 */
	public long tapTime;
	public long lastTime;
	/**
	 * Scratch timestamp for the tap tests, zeroed after each second tap.
	 */
	public long currentTime;
	boolean walking;
	boolean facingLeft;
	/**
	 * Set while a conversation is on screen. run then skips every play update, drawPlay hides the
	 * clock and draws the speech on top, and the OK key advances the text instead of punching.
	 */
	public boolean inDialogue;
	Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// Default device font.
	Font defaultFont = Font.getDefaultFont();
	/**
	 * Dialogue and help text looked up by keys built from a prefix, the world and the step, for
	 * example begin.2.1. The constructor creates it from the speak data file before the thread
	 * starts.
	 */
	StringTable strings;
	/**
	 * Which conversation drawSpeech and confirm are in: 0 is the stage opening, 1 the talk before
	 * the boss and 2 the talk after it. With values of 3 or more, drawSpeech draws nothing.
	 */
	public byte dialoguePhase;
	public byte minutesDigit;
	public byte tenSecondsDigit;
	public byte secondsDigit;
	/**
	 * Ticks counted during play outside dialogue. advanceClock runs each time it reaches a
	 * multiple of 20, so the readout advances about once a second at the loop's 50 ms sleep.
	 */
	public int clockTicks;
	/**
	 * Set once the readout would pass its last minute; run then stops calling advanceClock.
	 */
	public boolean clockStopped;
	/**
	 * Glyph strip for the play clock, drawn through one-cell clips by drawDigits.
	 */
	public Image timeDigits;
	/**
	 * Glyph strip for the score, ten glyphs wide, drawn through one-cell clips by drawScore.
	 */
	public Image scoreDigits;
	public int scoreDigitsWidth;
	public int scoreDigitsHeight;
	public int timeDigitsWidth;
	/**
	 * Picks a random starting direction, 0 or 1, for NPC types other than 3 and 4 in spawnNpcs.
	 */
	Random random = new Random();
	// —— current level
	public byte world = 1;
	// Stage number within the world, 1-based.
	public byte stage = 1;
	/**
	 * Furthest world reached, read from the record store by loadProgress and raised by
	 * saveProgress. Together with bestStage it decides whether a cleared stage counts as new
	 * progress.
	 */
	public byte bestWorld = 1;
	public byte bestStage = 1;
	// Tile map data.
	TileMap grid = new TileMap();
	/**
	 * Street building images, segment layouts and the pixel bounds of the stage 2 and 3 zones for
	 * the current world. computeSegments and drawCell read its layouts, and the movers read its
	 * zone bounds.
	 */
	HouseImages sprites = new HouseImages();
	/**
	 * Animation frames for street details, advanced by updateTimers during play and read by
	 * drawCell. faciaFrame cycles 0 to 2, and the next four flip between 0 and 1 together every
	 * other tick.
	 */
	public byte faciaFrame = 0;
	public byte bankLogoFrame = 0;
	public byte coffeeFrame = 0;
	public byte kfcWallFrame = 0;
	public byte counterFrame = 0;
	public byte barFrame = 0;
	/**
	 * Direction and position of the sliding bar on tile type 5. barSlide runs from 0 to 8 and
	 * back, and drawItem shifts the bar 5 pixels per step, a travel of 40 pixels.
	 */
	public boolean barSlidingBack = false;
	public byte barSlide = 0;
	/**
	 * Frame of the two-frame cat drawn by drawCat, flipped every 30 ticks.
	 */
	public byte catFrame = 0;
	public boolean bossActive = false;
	/**
	 * Frame of the three-frame flash on tile type 3, moving back and forth between 0 and 2 every
	 * third tick as flashRising directs.
	 */
	public byte flashFrame = 0;
	/**
	 * Frame of the four-frame icon drawn above tile types 8 to 10, cycling every third tick.
	 */
	public byte iconFrame = 0;
	public byte bossHits = 0;
	public byte bossTimer = 0;
	public boolean flashRising;
	/**
	 * Current left and right soft-key commands. setCommand replaces the object when the label
	 * changes, so commandAction must compare against these fields and not against a Command saved
	 * earlier.
	 */
	protected Command okCommand;
	protected Command backCommand;
	/**
	 * Edge pieces of the message board, cut from boardImage by loadCommonImages. drawFrame tiles
	 * boxTop and boxBottom every 10 pixels across, and boxLeft and boxRight every 10 pixels down.
	 */
	public Image boxTop;
	public Image boxBottom;
	public Image boxLeft;
	public Image boxRight;
	public Image boardImage;
	/**
	 * Scratch Graphics reused while cutting the board pieces; each assignment targets a different
	 * piece image.
	 */
	public Graphics graphicsBuffer;
	/**
	 * Width in pixels of the loading bar fill in state -1, from 0 to 100.
	 */
	public int loadingPercent;
	public Image splashImage;
	/**
	 * Two loading-screen logos. logoIndex picks the one state -1 shows, and it switches to 1
	 * during loading.
	 */
	public Image[] logoImages = new Image[2];
	public Image musicImage;
	public Image musicPointer;
	public Image onOffImage;
	public Image titleImage;
	/**
	 * Vertical position of the music picture on the sound-choice screen. It swings between 102 and
	 * 110 for as long as state 0 lasts.
	 */
	public int musicY;
	public boolean musicRising;
	public byte logoIndex = 0;
	/**
	 * Cleared after the first pass through state -1, so progress and title images load only once.
	 */
	public boolean firstLoadPending = true;
	/**
	 * When set, loadTitleImages skips its progress repaints and sleeps, and releases the sound
	 * before it loads the menu track.
	 */
	public boolean fastMode = false;
	public Image menuImage;
	public Image titleBackground;
	/**
	 * Size of the whole menu strip. drawMenu divides menuHeight by 6 to get the height of one
	 * entry.
	 */
	public int menuWidth;
	public int menuHeight;
	public Image menuPointer;
	/**
	 * Whether music plays. It is toggled from the sound-choice screen, the menu and the star key.
	 * Every sound.play call in this class runs only while it is true.
	 */
	public boolean soundEnabled;
	/**
	 * Selected menu entry, 0 to 4. Entry 0 starts from world 1 stage 1, 1 starts at the loaded
	 * world and stage, 2 toggles sound, 3 shows help and 4 asks whether to quit.
	 */
	public byte menuIndex;
	/**
	 * Frame of the six-frame menu strip shown for menuIndex, set by updateMenuCursor. Entry 2 owns
	 * two frames, one for each sound setting.
	 */
	public byte menuFrame;
	/**
	 * Flips every other tick in the menu, so the gap between the pointer bars and the entry
	 * alternates between 2 and 4 pixels.
	 */
	public byte pointerShift;
	public Image speakUpBankImage;
	public Image speakBankImage;
	public Image speakBoxImage;
	public Image womanImage;
	public Image furySmallImage;
	public Image furyLargeImage;
	public Image voidoidImage;
	public Image tRexImage;
	public Image sharpImage;
	/**
	 * Choose the portrait drawSpeech shows: leftSpeaking shows furySmallImage at the left,
	 * rightSpeaking shows womanImage at the right. Left wins when both are set.
	 */
	public boolean leftSpeaking;
	public boolean rightSpeaking;
	/**
	 * Step within the current conversation, used in the text key and to alternate speakers.
	 * confirm advances it and sets it back to 0 when a conversation ends.
	 */
	public int dialogueStep;
	public Image furyLogo;
	public Image scoreLogo;
	public Image timeLogo;
	public Image mapBox;
	public Image smallMap;
	public Image scoreBox;
	public Image hpBox;
	public Image bigGun;
	public Image gun;
	public Image gunBox;
	public Image gunBg;
	public Image hpState;
	public Image gunState;
	public Image blueBg;
	public Image hpBg;
	public Image hudImage;
	public Image hpLogo;
	/**
	 * First visible line handed to textBox.draw, for the help screen, where moveUp and moveDown
	 * change it, and for the dialogue text.
	 */
	protected int menuScroll = 0;
	/**
	 * Text of the current message. drawSpeech rebuilds it from strings when it is null, so setting
	 * it to null makes the next paint load the line for the new step.
	 */
	StringBuffer text;
	TextBox textBox;
	/**
	 * Extra upward scroll of the dialogue text in 10-pixel steps. moveDown raises it and moveUp
	 * lowers it, and confirm does not reset it between lines.
	 */
	public byte dialogueScroll;
	/**
	 * Line count of the help text, from setMessage. The help screen scrolls while menuScroll is
	 * below helpLineCount - 6, so six lines fit on screen.
	 */
	public int helpLineCount;
	/**
	 * Height of the footpath image, used to narrow the stage 3 gaps and to start the grey ground
	 * below the street band. In world 4 it is not updated.
	 */
	public int footpathHeight;
	/**
	 * Pixel x of each street segment's left edge, measured from the start of the stage. drawPlay
	 * subtracts cameraOffset * 10 to place the segment on screen.
	 */
	public int[] segmentStarts = new int[15];
	/**
	 * One row per segment: brick width, brick height, bricks across and brick rows.
	 * computeBrickGrid fills it and resetSegments zeroes it.
	 */
	public int[][] brickGrids = new int[10][4];
	/**
	 * Set when a wave ends. drawPlay shows the GO image on even blinkTick values, and run stops
	 * the blinking once blinkTick reaches 8.
	 */
	public boolean blinking;
	public byte blinkTick;
	public Image goImage;
	/**
	 * Two rain frames for world 2, swapped every other tick by updateTimers.
	 */
	public Image[] rainImages = new Image[2];
	public byte rainFrame;
	/**
	 * NPC start positions indexed by world, stage and entry, each entry holding a row, a column
	 * and a type. spawnNpcs reads them in order from waveStart, and an entry whose row is -1 ends
	 * the list early.
	 */
	public int[][][][] spawnLayouts = {{{{16,12,1},{12,20,0},{15,32,0},{18,34,1},{13,42,1},{16,44,0},{18,50,0},{15,52,0},{14,62,1},{16,66,0},{18,72,1},{15,74,0},{12,78,0},{15,82,1},{17,90,1},{15,92,0},{13,96,1},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{14,107,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{12,20,0},{16,12,1},{15,32,0},{14,34,1},{13,42,0},{16,44,1},{18,50,1},{15,52,0},{14,62,0},{16,66,1},{18,72,0},{17,74,1},{12,78,2},{15,82,1},{17,90,1},{14,92,0},{13,96,0},{16,100,0},{17,102,2},{19,105,1},{15,105,0},{18,106,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{12,20,0},{16,12,0},{15,32,1},{14,33,0},{13,42,1},{16,44,0},{18,50,0},{16,52,0},{14,62,1},{16,66,0},{18,72,0},{17,74,1},{12,78,0},{15,82,1},{17,90,1},{16,91,1},{13,96,4},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{18,102,0},{16,106,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}}},
							{{{14,18,1},{16,20,1},{15,30,1},{13,31,0},{15,36,1},{13,43,0},{16,48,1},{18,54,1},{16,60,1},{14,62,1},{18,66,1},{15,70,0},{15,80,1},{12,88,1},{17,90,0},{14,92,1},{13,98,1},{16,102,1},{17,105,1},{19,100,1},{15,105,0},{12,102,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{14,26,1},{16,26,1},{15,32,1},{13,34,0},{13,42,0},{16,44,1},{18,46,1},{17,50,0},{14,60,1},{16,65,1},{18,70,0},{13,71,1},{12,78,1},{15,82,0},{17,85,1},{18,88,0},{13,96,1},{16,100,1},{17,102,1},{19,105,1},{15,106,0},{14,108,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{12,20,0},{16,12,1},{15,32,1},{14,33,0},{13,42,1},{16,44,0},{18,50,0},{16,52,1},{14,62,1},{16,66,1},{18,72,0},{17,74,0},{12,78,0},{15,82,1},{17,90,1},{16,91,1},{13,96,3},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{18,102,0},{16,106,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}}},
							 {{{14,18,1},{16,20,1},{15,30,1},{18,14,13},{13,43,0},{16,48,1},{18,54,1},{17,55,0},{16,60,1},{14,62,1},{18,66,0},{15,70,1},{15,80,0},{12,88,1},{17,90,1},{14,92,1},{13,98,1},{16,102,1},{17,105,1},{19,100,1},{15,105,0},{12,102,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{14,26,1},{16,26,1},{15,32,1},{13,34,0},{13,42,0},{16,44,1},{18,46,1},{17,50,0},{14,60,1},{16,65,1},{18,70,0},{13,71,1},{12,78,1},{15,82,0},{17,85,1},{18,88,0},{13,96,1},{16,100,1},{17,102,1},{19,105,1},{15,106,0},{14,108,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{12,20,0},{16,12,0},{15,32,1},{14,33,1},{13,42,1},{16,44,0},{18,50,0},{16,52,0},{14,62,1},{16,66,1},{18,72,0},{17,74,0},{12,78,0},{15,82,1},{17,90,1},{16,91,1},{13,96,4},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{18,102,0},{16,106,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}}},
							{{{14,18,1},{16,20,1},{15,30,1},{13,31,0},{13,43,0},{16,48,1},{18,54,1},{17,55,0},{16,60,1},{14,62,1},{18,66,0},{15,70,0},{15,80,0},{12,88,1},{17,90,1},{14,92,1},{13,98,1},{16,102,1},{17,105,1},{19,100,1},{15,105,0},{12,102,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
								 {{14,26,1},{16,26,1},{15,32,1},{13,34,0},{13,42,0},{16,44,1},{18,46,1},{17,50,0},{14,60,1},{16,65,1},{18,70,0},{13,71,1},{12,78,1},{15,82,0},{17,85,0},{18,88,0},{13,96,1},{16,100,1},{17,102,1},{19,105,1},{15,106,0},{14,108,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
								 {{12,20,0},{16,12,0},{15,32,1},{14,33,1},{13,42,1},{16,44,0},{18,50,0},{16,52,0},{14,62,0},{16,66,0},{18,72,0},{17,74,1},{12,78,0},{15,82,1},{17,90,1},{16,91,1},{13,96,4},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{18,102,0},{16,106,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}}}};
	/**
	 * Shared blink phase for flashing NPCs, toggled by updateNpcs. While it is true, drawNpc skips
	 * a flashing NPC's body.
	 */
	public boolean flashOn = false;
	/**
	 * Number of block slots per stage that drawItem and punchConnects scan.
	 */
	public byte blockSlots = 10;
	/**
	 * One row per NPC type 0 to 4. Beyond the six values spawnNpcs copies into each Npc, column 6
	 * is how many three-tick counts state 6 waits before attacking and column 7 is the number of
	 * attack frames. checkAttackHits also reads columns 2 and 4 as distances in tiles, and drawNpc
	 * uses column 0 as the base for its flash and recoil thresholds.
	 */
	public int[][] enemySpawnTable = { { 30, 1, 2, 1, 4, 1, 2, 4 },
			{ 30, 2, 0, 1, 3, 2, 2, 7 }, { 60, 1, 2, 3, 7, 4, 2, 3 },
			{ 150, 1, 3, 5, 10, 10, 5, 10 }, { 300, 2, 3, 8, 5, 15, 2, 4 } };
	/**
	 * Sprite strips indexed by NPC type. As the clip widths in drawNpc show, moveImages hold four
	 * frames side by side and stopImages hold two.
	 */
	public Image[] moveImages = new Image[5];
	public Image[] stopImages = new Image[5];
	public Image[] fightImages = new Image[5];
	/**
	 * Indexed by each NPC's type byte, so type must stay within 0..4.
	 */
	public Image[] hitImages = new Image[5];
	/**
	 * Head and link images of the type 0 NPC's fire chain.
	 */
	public Image[] fireImages = new Image[2];
	/**
	 * Entries 0..2 are the pose icon chosen in drawBossFire. Entry 3 is the extra icon repeated
	 * after it.
	 */
	public Image[] bossFireImages = new Image[4];
	// 固定格子尺寸
	public int cellWidth = 40;
	/**
	 * Light and laser images for the type 3 NPC's attack, loaded by loadDragonImages and freed by
	 * releaseDragonImages.
	 */
	public Image[] lightImages = new Image[2];
	public Image[] laserImages = new Image[3];
	/**
	 * Projectile bar of the type 1 NPC's attack, a four-frame strip.
	 */
	public Image npcFireImage;
	/**
	 * waveSizes[wave] is how many of these 8 slots are used, so it must not exceed 8.
	 */
	public Npc[] npcs = new Npc[8];
	/**
	 * Per-slot animation frames, indexed like npcs: walkFrames 0 to 3, idleFrames 0 or 1,
	 * fightFrames 0 to 3.
	 */
	public byte[] walkFrames = new byte[8];
	public byte[] idleFrames = new byte[8];
	public byte[] fightFrames = new byte[8];
	/**
	 * Recoil frame shared by every NPC in state 7. updateNpcs moves it from 1 to 0 or 2, and sets
	 * it back to 1 when a recoil ends or an NPC is removed.
	 */
	public byte recoilFrame = 1;
	/**
	 * Per-slot count of death blinks. updateNpcs raises it every other tick and removes the NPC
	 * once it reaches 5.
	 */
	public byte[] deathBlinks = new byte[8];
	/**
	 * Current wave, 0 to 4, used as the index into waveSizes.
	 */
	public byte wave;
	/**
	 * Waves cleared in this stage, capped at 4. drawPlay uses it to shift pickups while the camera
	 * scrolls.
	 */
	public byte wavesCleared;
	/**
	 * Columns of camera travel between waves. moveForward spawns the next wave when cameraOffset
	 * reaches a multiple of this value.
	 */
	public byte waveColumns = 18;
	/**
	 * NPC count per wave, set by newGame.
	 */
	public byte[] waveSizes = new byte[5];
	/**
	 * Index in the stage's spawnLayouts list where the current wave begins. moveForward adds the
	 * size of each finished wave.
	 */
	public byte waveStart;
	/**
	 * NPCs of the current wave still alive. removeNpc ends the wave when it reaches 0.
	 */
	public byte npcsLeft;
	/**
	 * Number of rows of pickups in use.
	 */
	public byte pickupCount;
	public Image hpStartImage;
	/**
	 * Each row holds a map row, a column and a flag that stays non-zero until collectPickups consumes
	 * the entry; only the first pickupCount rows are examined.
	 */
	public int[][] pickups = new int[10][3];
	public Image runImage;
	public Image standImage;
	public Image fightImage;
	public Image jumpImage;
	public Image hitImage;
	public Image throwImage;
	public Image deadImage;
	public Image restImage;
	public Image frisbeeImage;
	/**
	 * Five-frame strips for the special attack, framed by killFrame.
	 */
	public Image[] killImages = new Image[2];
	public Image bulletImage;
	/**
	 * Special attack state. killFrame opens and closes the strips, killShown marks the open phase,
	 * bulletsShown flips on each step of that phase and killTimer counts those steps.
	 */
	public byte killFrame;
	public boolean killShown;
	public boolean bulletsShown;
	public int killTimer;
	/**
	 * punching runs the punch animation. punchConnected records whether punchConnects found a
	 * target on the last step, which lets the punch play in full.
	 */
	public boolean punching;
	public boolean punchConnected;
	/**
	 * vaulting runs the jump over an object. knockedBack is set while a hit pushes or jolts the
	 * player.
	 */
	public boolean vaulting;
	public boolean knockedBack;
	/**
	 * Kind of knock-back. Values 1 and 2 push the player left and right through updatePlayer, 3
	 * and 4 are flinches that do not move the player, and 0 means none.
	 */
	public byte actionState = 0;
	public boolean throwing = false;
	public boolean dashing = false;
	/**
	 * While alarmOn is set, health drains and the direction keys are refused. alarmFlash toggles
	 * with each drain and hides the idle player.
	 */
	public boolean alarmOn = false;
	public boolean alarmFlash = false;
	/**
	 * 1 when facing right and 0 when facing left, used as a multiplier in the vault probe and in
	 * collectPickups.
	 */
	public byte facingSide;
	public boolean specialAttack;
	public boolean vaultPressed;
	public boolean dying;
	public boolean respawning;
	public boolean resumeWait;
	/**
	 * Spare lives. A death that finds 0 left ends the game.
	 */
	public byte lives = 5;
	/**
	 * Length of the health and energy bars, set from the HUD images in loadHudImages.
	 */
	public int gaugeMax;
	/**
	 * Energy for throws and the special attack, earned from kills and capped at gaugeMax.
	 */
	public int energy;
	public int health;
	/**
	 * Progress of the frisbee throw. drawPlayer turns it into the frisbee's distance and the body
	 * frame.
	 */
	public byte throwStep;
	public byte frisbeeDistance;
	/**
	 * Score, raised by removeNpc and capped at 99999.
	 */
	public int score;
	/**
	 * Counts type 1 hits in a row. On the third, checkAttackHits turns a flinch into a push where
	 * its branch allows, and hits from other types reset it.
	 */
	public byte comboCount;
	/**
	 * Even ticks spent in the dying pose. After 16 of them the player respawns or the game ends.
	 */
	public int deathTimer = 0;
	public boolean restBlink;
	/**
	 * Data for the vault in progress: row, anchor column, tile value and width of the object being
	 * jumped. drawPlayer, moveForward and moveBack read it.
	 */
	public byte[] vaultTarget = new byte[4];
	public int runHeight;
	public int standHeight;
	public int fightHeight;
	public int jumpHeight;
	public int hitHeight;
	public int restHeight;
	public int restWidth;
	/**
	 * Height below the street band: the screen height less the 60-pixel HUD, the 85-pixel street
	 * band and 15 more pixels. It is 160 on a 320-pixel screen.
	 */
	public final int groundHeight = this.screenHeight - 60 - 85 - 15;
	// Horizontal camera offset, in tiles.
	public int cameraOffset;
	/**
	 * Scroll of the world 4 floor tiles. It moves with each camera step and takes values 0 to 46
	 * before wrapping.
	 */
	public int floorShift;
	/**
	 * While set, rightward steps move the player. While clear, they scroll the camera and in time
	 * spawn the next wave.
	 */
	public boolean waveActive;
	// Player column and row in the tile grid.
	public int playerCol;
	public int playerRow;
	/**
	 * Number of columns the player occupies, 4 from newGame. Collision checks test the cells from
	 * playerCol to playerCol + playerWidth.
	 */
	public byte playerWidth;
	// Cycles through 0..5 while the player is walking.
	public byte runFrame;
	/**
	 * Two-frame idle pose that run flips on even ticks while the player stands.
	 */
	public byte idleFrame;
	/**
	 * Punch and turn animation step, 0 to 8. It counts up facing right and down facing left, so 0
	 * and 8 are the rest values.
	 */
	public byte animStep;
	/**
	 * Vault frame, 0 to 4 facing right or 3 to -1 facing left.
	 */
	public byte vaultFrame;
	/**
	 * Frame of the hit and dash strip, 0 to 3.
	 */
	public byte dashFrame;
	/**
	 * Where the quit question came from. With 1 it came from the menu and Back returns there; with
	 * 2 it came from an end screen and Back is ignored.
	 */
	public byte confirmIndex = 0;

  /**
   * Order matters: resetPlayerState runs before newGame, so where both set dialoguePhase, inDialogue,
   * leftSpeaking and rightSpeaking, newGame's values win. The thread starts last, so run sees every field
   * and the string table already set.
   */
  public GameCanvas(Display display) { 
    try {
      // The splash and logos load first because paint shows them in states -2 and -1 before run
      // loads the rest.
      this.splashImage = Image.createImage("/img/MLColorSmall.png");
      for (int i = 0; i < 2; i++) {
        this.logoImages[i] = Image.createImage("/img/logo_" + i + ".png");
      }
      // The board pieces and the music pointer serve the quit question, the help arrows and the
      // sound-choice screen, so they load before any of those can appear.
      loadCommonImages();
      resetPlayerState();
      newGame();
      this.state = -2;
      // From here on, soft-key events arrive in commandAction.
      setCommandListener(this);
      this.running = true;
      // The string table must exist before run reaches state 9, which reads it for the first line
      // of dialogue.
      this.strings = new StringTable(GameMidlet.instance, "/data/speak.txt");
      new Thread(this).start();
    }
    catch (Exception e) {
      System.out.println("GameCanvas err");
    }
  }

  /**
   * Resets the run for the current world and stage. On stages other than 1 it leaves dialoguePhase
   * unchanged.
   */
  private void newGame() { 
    // Clears the movement, animation and combat flags, puts the player at row 14, column 0 facing
    // right, reloads the level grid and sets the wave sizes; score, cameraOffset and the wave
    // counters start from 0. Lives, health and the clock are not touched here.
    alarmOn = false;
    alarmFlash = false;
    dashing = false;
    leftTaps = 0;
    rightTaps = 0;
    score = 0;
    cameraOffset = 0;
    floorShift = 0;
    // tickCount restarts at 1, so every tickCount % n timer starts its phase afresh with the
    // stage.
    tickCount = 1;
    wave = 0;
    wavesCleared = 0;
    runFrame = 0;
    idleFrame = 0;
    animStep = 0;
    vaultFrame = 0;
    dashFrame = 0;
    facingSide = 1;
    playerRow = 14;
    playerCol = 0;
    playerWidth = 4;
    comboCount = 0;
    // initLevel must run before loadMapBar below, which writes into this world and stage's
    // occupancy.
    grid.initLevel(world, stage);
    waveActive = true;
    resumeWait = false;
    walking = false;
    facingLeft = false;
    punching = false;
    punchConnected = false;
    vaulting = false;
    knockedBack = false;
    dying = false;
    respawning = false;
    specialAttack = false;
    killFrame = 0;
    killShown = false;
    bulletsShown = false;
    killTimer = 10;
    restBlink = false;
    frisbeeDistance = 0;
    throwStep = 0;
    waveStart = 0;
    // Waves 0 to 3 hold four NPCs and wave 4 six, or seven on stage 3. A stage therefore spawns 22
    // or 23 NPCs, the number of entries in each spawnLayouts list before its -1 rows.
    for (int i = 0; i < 5; i++) {
      if (i == 4) {
        if (stage == 3) {
          waveSizes[4] = 7;
        }
        else {
          waveSizes[4] = 6;
        }
      }
      else {
        waveSizes[i] = 4;
      }
    }
    blinking = false;
    blinkTick = 0;
    // npcsLeft starts at the size of wave 0.
    npcsLeft = waveSizes[0];

    // Fills the occupancy rows for the first 24 columns, since cameraOffset is 0 at this point.
    loadMapBar();
    for (int i = 0; i < 4; i++) {
      vaultTarget[i] = 0;
    }
    // Energy starts empty on every stage, so throws and the special attack wait for kills.
    energy = 0;
    // World 2 starts with leftSpeaking set, world 1 with both flags clear, and any other world with
    // rightSpeaking already set.
    if (world == 2) {
      leftSpeaking = true;
      rightSpeaking = false;
    }
    else if (world == 1) {
      leftSpeaking = false;
      rightSpeaking = false;
    }
    else {
      leftSpeaking = false;
      rightSpeaking = true;
    }
    if (stage == 1) {
      inDialogue = true;
      dialoguePhase = 0;
    }
    else {
      text = null;
      inDialogue = false;
    }
  }

  /**
   * For stage 1 dialoguePhase becomes 0 and the opening dialogue shows. On any other stage
   * dialoguePhase becomes 3 and no dialogue shows.
   */
  private void resetPlayerState() { 
    // Resets the menu, loading, pickup and clock fields. The constructor calls it before newGame.
    menuIndex = 0;
    loadingPercent = 0;
    pickupCount = 0;
    menuFrame = 0;
    pointerShift = 0;
    tenSecondsDigit = 0;
    secondsDigit = 0;
    minutesDigit = 0;
    clockTicks = 0;
    if (stage == 1) {
      this.dialoguePhase = 0;
      inDialogue = true;
    }
    else {
      this.dialoguePhase = 3;
      text = null;
      inDialogue = false;
    }
    clockStopped = false;
    leftSpeaking = false;
    rightSpeaking = false;
    dialogueStep = 0;
    // musicY starts at 102 with musicRising clear, so the picture moves down first.
    musicY = 102;
    musicRising = false;
    rainFrame = 0;
  }

  private void resetBorder() { 
    // Reopens the border so that the next closing in state 3 or 5 starts from the edges.
    borderClosed = false;
    borderInset = 0;
  }

  // Copies the level's objects that fall inside the visible 24-column window into the tile map
  private void loadMapBar() { 
    // objectCounts is flattened as (world - 1) * 3 + (stage - 1), three stages per world. Each
    // object entry holds a row, a map column and a tile value, and objectSizes[value - 2][1] is
    // the object's width in columns.
    for (int i = 0; i < grid.objectCounts[(world - 1) * 3 + (stage - 1)]; i++) {
      try {
        // An object that starts in view writes its tile value into each column it covers and
        // clears the column just past its right end, which it covered before a one-column scroll.
        // For example, with cameraOffset 3, an object at column 10 with width 2 fills screen
        // columns 7 and 8 and clears 9.
        if (grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset >= 0 && grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset <= 24) {
          for (int m = 0; m < grid.objectSizes[(grid.objects[(world - 1)][(stage - 1)][i][2] - 2)][1]; m++) {
            grid.occupancy[(world - 1)][(stage - 1)][grid.objects[(world - 1)][(stage - 1)][i][0]][(grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset + m)] = grid.objects[(world - 1)][(stage - 1)][i][2];
          }
          grid.occupancy[(world - 1)][(stage - 1)][grid.objects[(world - 1)][(stage - 1)][i][0]][(grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset + grid.objectSizes[(grid.objects[(world - 1)][(stage - 1)][i][2] - 2)][1])] = 0;
        }
        else if ((grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset >= -grid.objectSizes[(grid.objects[(world - 1)][(stage - 1)][i][2] - 2)][1]) && (grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset < 0)) {
          grid.occupancy[(world - 1)][(stage - 1)][grid.objects[(world - 1)][(stage - 1)][i][0]][(grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset + grid.objectSizes[(grid.objects[(world - 1)][(stage - 1)][i][2] - 2)][1])] = 0;
        }
        else if ((grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset >= -4) && (grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset > 24)) {
			return;
		}
      }
      catch (Exception localException) {
        // A bad index for one object is printed and the loop moves on to the next object.
        System.out.println("change map bar");
      }
    }
  }

   private void loadCommonImages() {
      try {
         this.boardImage = Image.createImage("/img/msgboard.png");
         // cut the edge pieces of the message board into separate images
         this.boxTop = Image.createImage(10, 5);
         this.graphicsBuffer = this.boxTop.getGraphics();
         this.graphicsBuffer.drawImage(this.boardImage, -5, 0, 0);
         this.boxBottom = Image.createImage(10, 5);
         this.graphicsBuffer = this.boxBottom.getGraphics();
         this.graphicsBuffer.drawImage(this.boardImage, -5, -15, 0);
         this.boxLeft = Image.createImage(5, 10);
         this.graphicsBuffer = this.boxLeft.getGraphics();
         this.graphicsBuffer.drawImage(this.boardImage, 0, -5, 0);
         this.boxRight = Image.createImage(5, 10);
         this.graphicsBuffer = this.boxRight.getGraphics();
         this.graphicsBuffer.drawImage(this.boardImage, -15, -5, 0);
         this.musicPointer = Image.createImage("/img/music_point.png");
         this.repaint();
      } catch (Exception e) {
         System.out.println("load common image fail");
      }
   }

   private void releaseBackground() {
      // Drops the splash, logo and sound-choice pictures once the menu opens. States -2, -1 and 0
      // are entered only on the way to the menu, so they never need these pictures again.
      this.splashImage = null;

      for(int index = 0; index < 2; ++index) {
         this.logoImages[index] = null;
      }

      this.musicImage = null;
      this.onOffImage = null;
   }

   /**
    * Each branch sets both soft-key labels for the state it enters. In state 1, menuIndex is the
    * selected menu entry.
    */
   public final void commandAction(Command command, Displayable displayable) {
      // OK soft key. Each state handles it and returns, except help (state 8), which skips the
      // state checks and falls through to the block at the end that goes back to the menu.
      if(command == this.okCommand) {
         if(this.state == 0) {
            // Leaving the sound choice makes the same transition as pressing 5 in confirm.
            this.releaseBackground();
            this.setCommand(0, "Ok");
            this.setCommand(1, "Exit");
            this.state = 1;
            if(this.soundEnabled) {
               this.sound.play(1);
            }
            return;
         }

         if(this.state == 1) {
            switch(this.menuIndex) {
            // Starting a game clears both soft keys, so no command can fire while state 9 loads
            // the level.
            case 0:
               this.world = 1;
               this.stage = 1;
               this.newGame();
               this.lives = 5;
               this.state = 9;
               this.sound.release();
               this.setCommand(0, "");
               this.setCommand(1, "");
               this.backToMenu = false;
               this.releaseTitleImages();
               return;
            case 1:
               this.newGame();
               this.lives = 5;
               this.state = 9;
               this.sound.release();
               this.backToMenu = false;
               this.releaseTitleImages();
               this.setCommand(0, "");
               this.setCommand(1, "");
               return;
            case 2:
               // Toggles sound and redraws the entry through updateMenuCursor, which has one frame
               // for each sound setting.
               this.soundEnabled = !this.soundEnabled;
               if(this.soundEnabled) {
                  this.sound.play(1);
               } else {
                  this.sound.stop();
               }

               this.updateMenuCursor();
               return;
            case 3:
               // Opens help with the text scrolled to the top. The left key becomes Title, which
               // leads back to the menu.
               this.setMessage(this.strings.get("explain.show"), this.defaultFont);
               this.menuScroll = 0;
               this.setCommand(0, "Title");
               this.setCommand(1, "");
               this.state = 8;
               return;
            case 4:
               // confirmIndex 1 lets Back on the question return to the menu.
               this.setCommand(0, "Ok");
               this.setCommand(1, "Back");
               this.confirmIndex = 1;
               this.state = 7;
               return;
            default:
               return;
            }
         }

         if(this.state == 7) {
            // Ok on the quit question ends the application, wherever the question came from.
            this.sound.release();
            GameMidlet.quit();
            return;
         }

         if(this.state != 8) {
            // During a conversation the Pause key does nothing; state 2 only pauses outside
            // dialogue.
            if(this.state == 2 && !this.inDialogue) {
               this.setCommand(0, "Continue");
               this.setCommand(1, "Title");
               this.state = 6;
               this.sound.stop();
               return;
            }

            if(this.state == 6) {
               // Continue resumes play and restarts sound with repeat count -1 when it is enabled.
               this.setCommand(0, "Pause");
               this.setCommand(1, "");
               this.state = 2;
               if(this.soundEnabled) {
                  this.sound.play(-1);
               }
               return;
            }

            // From states 4 and 5, OK reloads the menu music and enters state 9 with backToMenu set.
            // Starting a game enters state 9 with backToMenu cleared.
            if(this.state != 5 && this.state != 4) {
               return;
            }

            // Releases the current track and loads the menu track. State 9, with backToMenu set,
            // then rebuilds the title screen and plays that track.
            this.sound.release();
            this.sound.load("/sound/menu.mid");
            this.state = 9;
            this.backToMenu = true;
            return;
         }

         // Leaving help drops the text, resets the scroll and restores the menu keys.
         this.text = null;
         this.menuScroll = 0;
         this.setCommand(0, "Ok");
         this.setCommand(1, "Exit");
         this.state = 1;
      } else if(command == this.backCommand) {
         // Back on the sound choice turns sound off and goes to the menu without starting music.
         if(this.state == 0) {
            this.soundEnabled = false;
            this.state = 1;
            this.setCommand(0, "Ok");
            this.setCommand(1, "Exit");
            return;
         }

         // Back on the menu asks whether to quit, and stops the music meanwhile.
         if(this.state == 1) {
            this.setCommand(0, "Ok");
            this.setCommand(1, "Back");
            this.confirmIndex = 1;
            this.state = 7;
            if(this.soundEnabled) {
               this.sound.stop();
            }
         } else if(this.state == 7) {
            // Back in state 7 returns to the menu when the question came from the menu (confirmIndex 1);
            // after GAME OVER or the end (confirmIndex 2) it is ignored and only Ok, quitting, leaves.
            if(this.confirmIndex == 1) {
               this.setCommand(0, "Ok");
               this.setCommand(1, "Exit");
               this.state = 1;
               if(this.soundEnabled) {
                  this.sound.play(1);
               }
            } else if(this.confirmIndex == 2) {
               return;
            }
         } else if(this.state == 6) {
            this.sound.release();
            this.sound.load("/sound/menu.mid");
            this.state = 9;
            this.backToMenu = true;
         } else if(this.state == 5 || this.state == 4) {
            this.setCommand(0, "Ok");
            this.setCommand(1, "Back");
            this.confirmIndex = 2;
            this.state = 7;
         }
      }
   }

   /**
    * Fills segmentStarts and brickGrids for each layout row of this world and stage, and loads
    * each row's building images through sprites.loadType. It stops at 10 rows or at the first row
    * whose type is not positive.
    */
   private void computeSegments() {
      int offset = 0;

      for(int row = 0; row < 10 && this.sprites.layouts[this.world - 1][this.stage - 1][row][0] > 0; ++row) {
         this.sprites.loadType(this.sprites.layouts[this.world - 1][this.stage - 1][row][0]);

         // sum the lengths of all preceding segments
         for(int prev = row; prev > 0; --prev) {
            // Each row sums the widths of all earlier rows again, which is why offset is zeroed
            // after use. Widths of 40, 60 and 80 give starts of 0, 40 and 100.
            offset += this.sprites.layouts[this.world - 1][this.stage - 1][prev - 1][2];
         }

         this.segmentStarts[row] = offset;
         offset = 0;
         this.computeBrickGrid(row);
      }
   }

   private void computeBrickGrid(int row) {
      // Entry [1] picks the brick image. A value of 0 means no bricks; any other value minus one,
      // after Math.abs, indexes sprites.bricks.
      if(this.sprites.layouts[this.world - 1][this.stage - 1][row][1] == 0) {
         for(int col = 0; col < 4; ++col) {
            this.brickGrids[row][col] = 0;
         }

      } else {
         this.brickGrids[row][0] = this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][row][1]) - 1].getWidth();
         this.brickGrids[row][1] = this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][row][1]) - 1].getHeight();
         // Bricks across is the segment width divided by the brick width, rounded down; a 60-pixel
         // segment of 8-pixel bricks gets 7.
         this.brickGrids[row][2] = this.sprites.layouts[this.world - 1][this.stage - 1][row][2] / this.brickGrids[row][0];
         // A negative brick entry limits the wall to 4 rows. A positive one fills the 85-pixel
         // street band, for example 85 / 6 = 14 rows of 6-pixel bricks.
         if(this.sprites.layouts[this.world - 1][this.stage - 1][row][1] < 0) {
            this.brickGrids[row][3] = 4;
         } else {
            this.brickGrids[row][3] = 85 / this.brickGrids[row][1];
         }

      }
   }

   private void resetSegments() {
      // Zeroes each row's brick grid and releases its building images, stopping at the first row
      // whose type is not positive. That row's grid is also zeroed before the loop breaks.
      for(int row = 0; row < 10; ++row) {
         for(int col = 0; col < 4; ++col) {
            this.brickGrids[row][col] = 0;
         }

         if(this.sprites.layouts[this.world - 1][this.stage - 1][row][0] <= 0) {
            break;
         }

         this.sprites.releaseType(this.sprites.layouts[this.world - 1][this.stage - 1][row][0]);
      }
   }

   private void drawTitleBox(Graphics graphics, String message) {
      // A box 60 pixels tall, centred vertically and inset 10 pixels from each side, filled with
      // colour 0.
      this.drawFrame(graphics, 10, this.screenHeight / 2 - 30, this.screenWidth - 20, 60, 0);
      graphics.setColor(16777215);
      graphics.setFont(this.defaultFont);
      // The y value centres one line of the default font vertically on
      // the screen.
      graphics.drawString(message, this.screenWidth / 2, (this.screenHeight - this.defaultFont.getHeight()) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
   }

   private void drawFrame(Graphics graphics, int x, int y, int width, int height, int color) {
      // Frames narrower or shorter than 10 pixels are refused with a message and nothing is drawn,
      // because the 5-pixel borders on each side would overlap.
      if(width < 10) {
         System.out.println("width must >10 ");
      } else if(height < 10) {
         System.out.println("height must >10 ");
      } else {
         int pos;
         // Top and bottom pieces step by 10 from x + 5 while they start before the right border.
         // With width 100 they start at x + 5 through x + 85 and cover x + 5 to x + 95.
         for(pos = x + 5; pos < x + width - 5; pos += 10) {
            graphics.drawImage(this.boxTop, pos, y, 0);
            graphics.drawImage(this.boxBottom, pos, y + height - 5, 0);
         }

         for(pos = y + 5; pos < y + height - 5; pos += 10) {
            graphics.drawImage(this.boxLeft, x, pos, 0);
            graphics.drawImage(this.boxRight, x + width - 5, pos, 0);
         }

         // The inside is filled after the edges, and the corners come last, each clipped to its
         // own 5 by 5 square of the board.
         graphics.setColor(color);
         graphics.fillRect(x + 5, y + 5, width - 10, height - 10);
         // corners are clipped out of the full board image
         graphics.setClip(x, y, 5, 5);
         graphics.drawImage(this.boardImage, x, y, 0);
         graphics.setClip(x + width - 5, y, 5, 5);
         // Each anchor puts the matching corner of the board image on the frame corner.
         graphics.drawImage(this.boardImage, x + width, y, Graphics.TOP | Graphics.RIGHT);
         graphics.setClip(x, y + height - 5, 5, 5);
         graphics.drawImage(this.boardImage, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
         graphics.setClip(x + width - 5, y + height - 5, 5, 5);
         graphics.drawImage(this.boardImage, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
         // The clip goes back to the whole screen for whatever is drawn next.
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      }
   }

   /**
    * Each image is loaded only if missing. Unless fastMode is set, loadingPercent rises by 10 twice,
    * then jumps to 100, with a repaint and a 50 ms sleep each time that block the calling thread.
    */
   private void loadTitleImages() {
      try {
         if(this.titleBackground == null) {
            // Images are kept only until releaseTitleImages drops them when a game starts, so each
            // return to the menu loads them again.
            this.titleBackground = Image.createImage("/img/title.png");
         }

         if(!this.fastMode) {
            this.loadingPercent += 10;
            this.repaint();
            Thread.sleep(50L);
         }

         if(this.menuImage == null) {
            this.menuImage = Image.createImage("/img/menu.png");
         }

         this.menuWidth = this.menuImage.getWidth();
         this.menuHeight = this.menuImage.getHeight();
         // Speech images for the current stage load here too, so they are ready when the menu
         // starts a stage 1 or 3.
         this.loadSpeakImages();
         if(!this.fastMode) {
            this.loadingPercent += 10;
            this.repaint();
            Thread.sleep(50L);
            this.logoIndex = 1;
         }

         if(this.menuPointer == null) {
            this.menuPointer = Image.createImage("/img/point.png");
         }

         if(!this.fastMode) {
            this.loadingPercent = 100;
            this.repaint();
            Thread.sleep(50L);
         } else {
            this.sound.release();
         }

         // The menu track is loaded but not played; the state changes that follow start it when
         // soundEnabled is set.
         this.sound.load("/sound/menu.mid");
      } catch (Exception e) {
         System.out.println("load title err");
      }
   }

   private void releaseTitleImages() {
      // Frees the menu pictures once play begins; loadTitleImages reloads any that are null.
      this.titleBackground = null;
      this.menuImage = null;
      this.menuPointer = null;
   }

   private void loadHudImages() {
      // Loads the HUD pieces, measures the digit strips and the gauge, and draws the static HUD
      // into hudImage. It runs on every entry to state 9, so each level load refills health to
      // gaugeMax.
      try {
         this.furyLogo = Image.createImage("/img/state/fury_logo.png");
         this.scoreLogo = Image.createImage("/img/state/score_logo.png");
         this.timeLogo = Image.createImage("/img/state/time_logo.png");
         this.mapBox = Image.createImage("/img/state/s_map_box.png");
         this.smallMap = Image.createImage("/img/state/small_map.png");
         this.scoreBox = Image.createImage("/img/state/score_commbox.png");
         this.hpBox = Image.createImage("/img/state/HP_commbox.png");
         this.bigGun = Image.createImage("/img/state/big_gun.png");
         this.gun = Image.createImage("/img/state/gun.png");
         this.gunBox = Image.createImage("/img/state/gun_commbox.png");
         this.gunBg = Image.createImage("/img/state/gun_bg.png");
         this.hpState = Image.createImage("/img/state/HP_state.png");
         this.gunState = Image.createImage("/img/state/gun_state.png");
         this.blueBg = Image.createImage("/img/state/blue_bg.png");
         this.hpBg = Image.createImage("/img/state/HP_bg.png");
         this.hpLogo = Image.createImage("/img/state/hp_logo.png");
         this.timeDigits = Image.createImage("/img/time.png");
         this.timeDigitsWidth = this.timeDigits.getWidth();
         this.scoreDigits = Image.createImage("/img/source.png");
         this.scoreDigitsWidth = this.scoreDigits.getWidth();
         this.scoreDigitsHeight = this.scoreDigits.getHeight();
         // The number of HP cells that fit in the HP box, minus two; a box 60 wide with cells 6
         // wide gives 8. health starts at the same value.
         this.gaugeMax = this.hpBox.getWidth() / this.hpState.getWidth() - 2;
         this.health = this.gaugeMax;
         // pre-render the static HUD, then drop the pieces it was built from
         this.hudImage = Image.createImage(this.screenWidth, 60);
         this.drawHud(this.hudImage.getGraphics());
         // Only pieces drawn into the HUD image are dropped. gun, hpState, gunState,
         // hpBg, timeDigits and scoreDigits stay loaded.
         this.furyLogo = null;
         this.scoreLogo = null;
         this.timeLogo = null;
         this.mapBox = null;
         this.smallMap = null;
         this.scoreBox = null;
         this.hpBox = null;
         this.bigGun = null;
         this.gunBox = null;
         this.gunBg = null;
         this.blueBg = null;
         this.hpLogo = null;
      } catch (Exception e) {
      }

   }

   private void releaseLargeSpeakImages() {
      this.furyLargeImage = null;
      this.sharpImage = null;
      this.tRexImage = null;
      this.voidoidImage = null;
   }

   /**
    * Only stages 1 and 3 touch these images; other stages return at once and leave earlier ones
    * loaded. Stage 1 drops the large portraits. Stage 3 also loads one per world: tRexImage for
    * world 2, voidoidImage otherwise.
    */
   private void loadSpeakImages() {
      try {
         if(this.stage != 1 && this.stage != 3) {
            return;
         }

         if(this.speakUpBankImage == null) {
            this.speakUpBankImage = Image.createImage("/img/speak/speak_up_bank.png");
         }

         if(this.speakBankImage == null) {
            this.speakBankImage = Image.createImage("/img/speak/speak_bank.png");
         }

         if(this.speakBoxImage == null) {
            this.speakBoxImage = Image.createImage("/img/speak/speak_box.png");
         }

         if(this.furySmallImage == null) {
            this.furySmallImage = Image.createImage("/img/speak/fury_small.png");
         }

         if(this.womanImage == null) {
            this.womanImage = Image.createImage("/img/speak/woman.png");
         }

         if(this.stage != 3) {
            this.furyLargeImage = null;
            this.sharpImage = null;
            this.tRexImage = null;
            this.voidoidImage = null;
            return;
         }

         if(this.furyLargeImage == null) {
            this.furyLargeImage = Image.createImage("/img/speak/fury_large.png");
         }

         if(this.sharpImage == null) {
            this.sharpImage = Image.createImage("/img/speak/sharp.png");
         }

         if(this.world == 2) {
            if(this.tRexImage != null) {
               return;
            }

            this.tRexImage = Image.createImage("/img/speak/T-Rex.png");
         } else {
            if(this.voidoidImage != null) {
               return;
            }

            this.voidoidImage = Image.createImage("/img/speak/Voidoid.png");
         }
      } catch (Exception e) {
         System.out.println("load speak img err");
      }
   }

   private void loadFuryImages() {
      try {
         // Loads the player's strips and records the heights drawPlayer anchors them by. It runs
         // on every entry to state 9 and replaces the images loaded before.
         this.runImage = Image.createImage("/img/man_run.png");
         this.runHeight = this.runImage.getHeight();
         this.standImage = Image.createImage("/img/man_stop.png");
         this.standHeight = this.standImage.getHeight();
         this.fightImage = Image.createImage("/img/fury_Fight.png");
         this.fightHeight = this.fightImage.getHeight();
         this.jumpImage = Image.createImage("/img/man_jump.png");
         this.jumpHeight = this.jumpImage.getHeight();
         this.hitImage = Image.createImage("/img/by_attack.png");
         this.hitHeight = this.hitImage.getHeight();
         this.throwImage = Image.createImage("/img/reng.png");
         this.deadImage = Image.createImage("/img/man_dead.png");
         this.restImage = Image.createImage("/img/man_rest.png");
         this.restHeight = this.restImage.getHeight();
         // The rest image holds two frames side by side, so restWidth is the width of one frame.
         this.restWidth = this.restImage.getWidth() / 2;
         this.frisbeeImage = Image.createImage("/img/frisbee.png");

         for(int index = 0; index < 2; ++index) {
            this.killImages[index] = Image.createImage("/img/kill_" + index + ".png");
         }

         this.bulletImage = Image.createImage("/img/bullet.png");
      } catch (Exception e) {
         System.out.println("load fury image fail");
      }

   }

   private void loadNpcImages() {
      int npcKinds = 0;

      try {
         // World 2 uses NPC kinds 0-1, and worlds 1, 3 and 4 use kinds 0-2 (world 1 stage 2 has
         // kind 2). Any other world loads no NPC sprites but still spawns. Rain frames are loaded
         // only for world 2.
         switch(this.world) {
         case 1:
            npcKinds = 3;
            break;
         case 2:
            for(int index = 0; index < 2; ++index) {
               if(this.rainImages[index] == null) {
                  this.rainImages[index] = Image.createImage("/img/rain" + index + ".png");
               }
            }

            npcKinds = 2;
            break;
         case 3:
            npcKinds = 3;
            break;
         case 4:
            npcKinds = 3;
            break;
         default:
            break;
         }

         int kind;
         for(kind = 0; kind < npcKinds; ++kind) {
            // No stop image is loaded for kind 2. drawNpc draws types 2 and 3 in their idle states
            // from moveImages instead.
            if(kind != 2 && this.stopImages[kind] == null) {
               this.stopImages[kind] = Image.createImage("/img/npc/npc_" + kind + "_stop.png");
            }

            if(this.fightImages[kind] == null) {
               this.fightImages[kind] = Image.createImage("/img/npc/npc_" + kind + "_fight.png");
            }

            if(this.hitImages[kind] == null) {
               this.hitImages[kind] = Image.createImage("/img/npc/npc_" + kind + "_by_attack.png");
            }

            if(this.moveImages[kind] == null) {
               this.moveImages[kind] = Image.createImage("/img/npc/npc_" + kind + "_move.png");
            }
         }

         for(kind = 0; kind < 2; ++kind) {
            if(this.fireImages[kind] == null) {
               this.fireImages[kind] = Image.createImage("/img/npc/fire_" + kind + ".png");
            }
         }

         if(this.npcFireImage == null) {
            this.npcFireImage = Image.createImage("/img/npc/npc_1_fire.png");
         }

         if(this.hpStartImage == null) {
            this.hpStartImage = Image.createImage("/img/HP_start.png");
         }

         // spawnNpcs reads waveStart and cameraOffset, so both are zeroed before the first wave
         // is placed.
         this.loopCount = -1;
         this.waveStart = 0;
         this.cameraOffset = 0;
         this.spawnNpcs(this.world, this.stage, (byte) 0);
      } catch (Exception e) {
         System.out.println("load npc err");
      }

   }

   /**
    * Places up to waveSizes[wave] NPCs from the stage's spawnLayouts entries, starting at entry
    * waveStart and stopping early at an entry whose first value is -1. Slots are always filled
    * from 0, so waveSizes[wave] must stay at or below 8. Slots past the last one filled keep whatever
    * NPC they held before.
    */
   private void spawnNpcs(byte worldNo, byte stageNo, byte wave) {
      try {
         for(int index = 0; index < this.waveSizes[wave] && this.spawnLayouts[worldNo - 1][stageNo - 1][index + this.waveStart][0] != -1; ++index) {
            // Positions in pixels: x is the entry's column minus cameraOffset, times
            // grid.tileHeight, and y is the row times grid.tileWidth plus the 60-pixel HUD band.
            // With both sizes at 10, an entry at row 16, column 12 with cameraOffset 0 lands at x
            // 120, y 220.
            int x = (this.spawnLayouts[worldNo - 1][stageNo - 1][index + this.waveStart][1] - this.cameraOffset) * this.grid.tileHeight;
            int y = this.spawnLayouts[worldNo - 1][stageNo - 1][index + this.waveStart][0] * this.grid.tileWidth + 60;
            // The slot's animation counters restart, so a reused slot does not keep the previous
            // NPC's frames.
            this.walkFrames[index] = 0;
            this.fightFrames[index] = 0;
            this.deathBlinks[index] = 0;
            this.idleFrames[index] = 0;
            byte rawType;
            byte type;
            boolean special;
            int grade;
            // types 13 and 14 are special variants of types 2 and 4
            if((rawType = (byte) this.spawnLayouts[worldNo - 1][stageNo - 1][index + this.waveStart][2]) == 13) {
               type = 2;
               special = true;
               grade = 1;
            } else if(rawType == 14) {
               type = 4;
               special = true;
               grade = 1;
            } else {
               type = (byte) this.spawnLayouts[worldNo - 1][stageNo - 1][index + this.waveStart][2];
               special = false;
               grade = 2;
            }

            // Columns 0 to 5 are read as hp, speed, reach, damage, delay and points. Speed, damage
            // and delay are narrowed to byte, so those columns must stay within -128..127.
            int hp = this.enemySpawnTable[type][0];
            byte speed = (byte) this.enemySpawnTable[type][1];
            int reach = this.enemySpawnTable[type][2];
            byte damage = (byte) this.enemySpawnTable[type][3];
            byte delay = (byte) this.enemySpawnTable[type][4];
            int points = this.enemySpawnTable[type][5];
            // Types other than 3 and 4 start with a random 0 or 1. Math.abs of the smallest int
            // stays negative but is even, so the remainder is still 0.
            byte direction = type != 3 && type != 4 ? (byte) (Math.abs(this.random.nextInt()) % 2) : (byte) 0;
            // Each slot gets a fresh Npc. grade is 1 for the special variants and 2 for the
            // others.
            this.npcs[index] = new Npc(x, y, (byte) 3, (byte) 2, true, type, (byte) grade, hp, speed, reach, damage, delay, (byte) 0, (byte) 0,
                  points, false, special, direction, false);
         }

         // Wave 4 is the last index of waveSizes. On stage 3 it switches to the boss music and boss
         // state after the NPCs are placed.
         if(wave == 4 && this.stage == 3) {
            this.inDialogue = true;
            this.leftSpeaking = false;
            this.rightSpeaking = false;
            this.dialoguePhase = 1;
            this.sound.release();
            this.sound.load("/sound/boss.mid");
            this.loopCount = -1;
         }
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("creat npc err");
      }

   }

  private void drawHud(Graphics graphics) {
    // Draws into hudImage once per level load. The pieces are placed from each other's sizes, and
    // translate(0, 1) lowers the whole layout by one pixel; drawPlay later draws health, energy,
    // score and clock over the finished image.
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, 60);
    graphics.translate(0, 1);
    graphics.drawImage(furyLogo, 0, 0, 0);
    graphics.drawImage(scoreLogo, furyLogo.getWidth() + 1, 0, 0);
    graphics.drawImage(scoreBox, screenWidth - scoreBox.getWidth(), 0, 0);
    graphics.drawImage(hpLogo, furyLogo.getWidth() + 1, scoreLogo.getHeight() + 1, 0);
    graphics.drawImage(hpBox, furyLogo.getWidth() + 1 + hpLogo.getWidth(), scoreBox.getHeight() + 2, 0);
    graphics.drawImage(gunBg, furyLogo.getWidth() + 1 + hpLogo.getWidth(), scoreBox.getHeight() + 2 + hpBox.getHeight() + 2, 0);
    graphics.drawImage(gunBox, furyLogo.getWidth() + 1, 60 - blueBg.getHeight() - 1 - gunBox.getHeight(), 0);
    graphics.drawImage(bigGun, furyLogo.getWidth() + 1 + (gunBox.getWidth() - bigGun.getWidth()) / 2, 60 - blueBg.getHeight() - 1 - (gunBox.getHeight() + bigGun.getHeight()) / 2, 0);
    // Three small gun icons in a row after the HP logo, with the time logo after them.
    for (int i = 0; i < 3; i++) {
      graphics.drawImage(gun, furyLogo.getWidth() + 1 + hpLogo.getWidth() + i * gun.getWidth(), 60 - blueBg.getHeight() - 1 - gun.getHeight(), 0);
    }
    graphics.drawImage(timeLogo, furyLogo.getWidth() + 1 + hpLogo.getWidth() + 3 * gun.getWidth(), 60 - blueBg.getHeight() - 1 - timeLogo.getHeight(), 0);
    graphics.drawImage(mapBox, screenWidth - mapBox.getWidth(), scoreBox.getHeight() + 2, 0);
    graphics.drawImage(smallMap, screenWidth - (mapBox.getWidth() + smallMap.getWidth()) / 2, scoreBox.getHeight() + 2 + (mapBox.getHeight() - smallMap.getHeight()) / 2, 0);
    // The blue strip along the bottom of the 60-pixel band, one pixel above its edge.
    graphics.drawImage(blueBg, 0, 60 - blueBg.getHeight() - 1, 0);
  }

  private void drawSoundChoice(Graphics graphics) {
    // The pointer sits under one half of onOffImage: at x 139 while sound is on and 175 while it
    // is off. moveLeft, moveRight and the Back key change the setting.
    graphics.setColor(0xffffff);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(musicImage, 11, musicY, 0);
    graphics.drawImage(onOffImage, 133, 139, 0);
    if (soundEnabled) {
      graphics.drawImage(musicPointer, 139, 162, 0);
    } else {
      graphics.drawImage(musicPointer, 175, 162, 0);
    }
  }

  protected final void paint(Graphics graphics) {
    // Draws only the current state, and every branch returns, so the order of the tests does not
    // matter. States 6 and 4 draw only their text.
    if (state == -2) {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }
    if (state == -1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      // The logo is centred, and the progress bar sits 80 pixels below the logo's top.
      graphics.drawImage(logoImages[logoIndex], (screenWidth - logoImages[logoIndex].getWidth()) / 2, (screenHeight - logoImages[logoIndex].getHeight()) / 2, 0);
      // progress bar
      graphics.setColor(0xffffff);
      // The outline is 101 wide and the fill starts 1 px inside, so loadingPercent fills it exactly
      // over the range 0..100.
      graphics.drawRect((screenWidth - 100) / 2, (screenHeight - logoImages[logoIndex].getHeight()) / 2 + 80, 101, 6);
      graphics.setColor(0xff0066);
      graphics.fillRect((screenWidth - 100) / 2 + 1, (screenHeight - logoImages[logoIndex].getHeight()) / 2 + 81, loadingPercent, 5);
      return;
    }
    if (state == 0) {
      drawSoundChoice(graphics);
      return;
    }
    if (state == 1) {
      drawMenu(graphics);
      return;
    }
    if (state == 8) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      // The help text is clipped 15 pixels short of the bottom, leaving room for the scroll
      // arrows.
      graphics.setClip(0, 0, screenWidth, screenHeight - 15);
      drawMessage(graphics, 10, 10);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // scroll arrows
      if (menuScroll < helpLineCount - 6) {
        // The pointer turned 90 degrees, left of centre, shown while lines remain below the six on
        // screen.
        graphics.drawRegion(musicPointer, 0, 0, musicPointer.getWidth(), musicPointer.getHeight(), Sprite.TRANS_ROT90, screenWidth / 2 - 5, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
      }
      if (menuScroll > 0) {
        // The pointer turned 270 degrees, right of centre, shown once the text has scrolled.
        graphics.drawRegion(musicPointer, 0, 0, musicPointer.getWidth(), musicPointer.getHeight(), Sprite.TRANS_ROT270, screenWidth / 2 + 5, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
      }
      return;
    }
    if (state == 9) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0xffffff);
      graphics.setFont(bigFont);
      graphics.drawString("Loading", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
      return;
    }
    if (state == 7) {
      drawTitleBox(graphics, "Quit game, sure?\uff1f");
      return;
    }
    if (state == 2) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      drawPlay(graphics);
      return;
    }
    if (state == 3) {
      drawBorder(graphics);
      return;
    }
    if (state == 5) {
      drawBorder(graphics);
      // GAME OVER appears only once borderClosed is set; until then only the closing border is drawn.
      if (!borderClosed) {
        return;
      }
      graphics.setFont(bigFont);
      graphics.setColor(0xffffff);
      graphics.drawString("GAME OVER", screenWidth / 2, (screenHeight - bigFont.getHeight()) / 2, Graphics.BOTTOM | Graphics.HCENTER);
      return;
    }
    if (state == 6) {
      graphics.setColor(0xff0000);
      graphics.setFont(bigFont);
      graphics.drawString("\u2014PAUSE\u2014", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
      return;
    }
    if (state == 4) {
      graphics.setFont(bigFont);
      graphics.setColor(0xffffff);
      graphics.drawString("VERY GOOD", screenWidth / 2, (screenHeight - bigFont.getHeight()) / 2, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  /**
   * Empty: when the canvas is hidden, the game loop keeps running and the sound keeps its state.
   */
  public final void hideNotify() {
  }

  public final void showNotify() {
  }

  private void drawBorder(Graphics graphics) {
    try {
      graphics.setColor(0);
      // borderInset grows the black margins inward from every edge. The top and bottom bands also
      // cover offsetY, so the visible area stays the centred square.
      graphics.drawRect(borderInset, offsetY + borderInset, screenWidth - 2 * borderInset, screenHeight - 2 * (borderInset + offsetY));
      graphics.fillRect(0, 0, borderInset, screenHeight);
      graphics.fillRect(screenWidth - borderInset, 0, borderInset, screenHeight);
      graphics.fillRect(0, 0, screenWidth, borderInset + offsetY);
      graphics.fillRect(0, screenHeight - (borderInset + offsetY), screenWidth, borderInset + offsetY);
    }
    catch (Exception exception) {
      System.out.println("draw screen err");
    }
  }

  private void drawMenu(Graphics graphics) {
    // The menu entries are one strip drawn through a clip at 89, 237, with the pointer bars on
    // both sides of it.
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(titleBackground, 0, 0, 0);

    // The left bar sits left of the sprite. The mirrored bar is drawn on the right side,
    // and pointerShift widens the gap on both sides equally.
    graphics.drawImage(menuPointer, 89 - menuPointer.getWidth() - 2 * (pointerShift + 1), 237 + (menuHeight / 6 - menuPointer.getHeight()) / 2, 0);
    graphics.drawRegion(menuPointer, 0, 0, menuPointer.getWidth(), menuPointer.getHeight(), Sprite.TRANS_MIRROR, 89 + menuWidth + 2 * (pointerShift + 1), 237 + (menuHeight / 6 - menuPointer.getHeight()) / 2, 0);

    graphics.setClip(89, 237, menuWidth, menuHeight / 6);
    // menuImage holds six frames stacked vertically. The clip shows one frame height, and the
    // image is moved up by menuFrame frames, so menuFrame must stay in 0..5.
    graphics.drawImage(menuImage, 89, 237 - menuFrame * menuHeight / 6, 0);
  }

  /**
   * The digit image is a strip of ten glyphs, each scoreDigitsWidth/10 wide and scoreDigitsHeight tall. Each of the
   * five cells is clipped to its own width, and the strip is shifted left by digit * cell width so
   * only that glyph shows. For example, with scoreDigitsWidth 100 and score 4271, cell 1 spans 138..148 and
   * the strip is drawn at 128 + (1 - 4) * 10 = 98, so glyph 4 (40..50 in the strip) lands in the
   * cell. Only five digits are shown; the leading digit assumes score stays below 100000.
   */
  private void drawScore(Graphics graphics) {
    graphics.setClip(128, 4, scoreDigitsWidth / 10, scoreDigitsHeight);
    graphics.drawImage(scoreDigits, 128 - score / 10000 * scoreDigitsWidth / 10, 4, 0);
    graphics.setClip(128 + scoreDigitsWidth / 10, 4, scoreDigitsWidth / 10, scoreDigitsHeight);
    graphics.drawImage(scoreDigits, 128 + (1 - score / 1000 % 10) * scoreDigitsWidth / 10, 4, 0);
    graphics.setClip(128 + 2 * scoreDigitsWidth / 10, 4, scoreDigitsWidth / 10, scoreDigitsHeight);
    graphics.drawImage(scoreDigits, 128 + (2 - score % 1000 / 100) * scoreDigitsWidth / 10, 4, 0);
    graphics.setClip(128 + 3 * scoreDigitsWidth / 10, 4, scoreDigitsWidth / 10, scoreDigitsHeight);
    graphics.drawImage(scoreDigits, 128 + (3 - score % 100 / 10) * scoreDigitsWidth / 10, 4, 0);
    graphics.setClip(128 + 4 * scoreDigitsWidth / 10, 4, scoreDigitsWidth / 10, scoreDigitsHeight);
    graphics.drawImage(scoreDigits, 128 + (4 - score % 10) * scoreDigitsWidth / 10, 4, 0);
  }

  private void drawPlay(Graphics graphics) {
    try {
      // top bar
      graphics.drawImage(hudImage, 0, 0, 0);
      drawScore(graphics);
      graphics.setClip(0, 0, screenWidth, 60);
      // One HP cell per point of health and one gun cell per point of energy, starting at x 78.
      // Health above gaugeMax draws extra cells.
      for (int i = 0; i < health; i++) {
        graphics.drawImage(hpBg, 78 + i * hpBg.getWidth(), 21, 0);
      }
      for (int i = 0; i < energy; i++) {
        graphics.drawImage(gunState, 78 + i * gunState.getWidth(), 33, 0);
      }
      if (!inDialogue) {
        drawDigits(graphics);
      }
      // ground
      graphics.setClip(0, 60, screenWidth, screenHeight - 60);
      if (world != 4) {
        for (int i = 0; i < screenWidth; i++) {
          // The footpath image is drawn at every x, one pixel apart, with its bottom at y 160 on
          // any screen, since screenHeight - groundHeight is 60 + 85 + 15.
          graphics.drawImage(sprites.footpath, i, screenHeight - groundHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (stage == 3) {
          for (int j = 0; j < 2; j++) {
            // Gap x values are in world pixels. cameraOffset counts 10 px steps, so cameraOffset *
            // 10 converts them to screen x. Each gap is 100 px wide and narrowed by footpathHeight on both
            // sides.
            if (sprites.offsets[world - 1][j][0] - cameraOffset * 10 <= screenWidth) {
              graphics.setColor(0x545454);
              graphics.fillRect(sprites.offsets[world - 1][j][0] - cameraOffset * 10 + footpathHeight, 60, 100 - 2 * footpathHeight, screenHeight);
            }
          }

        }
      }
      // The street band is clipped to y 60 to 160 and blanked before the buildings are drawn.
      graphics.setClip(0, 60, screenWidth, 100);
      graphics.setColor(0);
      graphics.fillRect(0, 60, screenWidth, 85);
      // —— obstacles
      for (int k = 0; k < sprites.padding[world - 1][stage - 1]; k++) {
        // A segment is drawn while its left edge is left of the screen's right edge and its right
        // edge has not scrolled off the left; cameraOffset * 10 turns columns into pixels.
        if (segmentStarts[k] - cameraOffset * 10 < screenWidth && segmentStarts[k] - cameraOffset * 10 >= -sprites.layouts[world - 1][stage - 1][k][2]) {
          drawCell(sprites.layouts[world - 1][stage - 1][k][0], k, graphics, segmentStarts[k] - cameraOffset * 10);
        }
      }
      // ground
      graphics.setClip(0, 60, screenWidth, screenHeight - 60);
      if (world == 4) {
        for (int i = 0; i < 5; i++) {
          for (int i1 = 0; i1 < 2; i1++) {
            // Three rows, each alternating two tiles five times. The start is 200 px off screen
            // and moves left with floorShift. Each lower row is shifted right by the widths of the
            // first tiles of the rows above it.
            graphics.drawImage(sprites.floors[0][i1], -200 - floorShift + i1 * sprites.floors[0][0].getWidth() + i * (sprites.floors[0][0].getWidth() + sprites.floors[0][1].getWidth()), 145, 0);
            graphics.drawImage(sprites.floors[1][i1], -200 - floorShift + sprites.floors[0][0].getWidth() + i1 * sprites.floors[1][0].getWidth() + i * (sprites.floors[1][0].getWidth() + sprites.floors[1][1].getWidth()), 145 + sprites.floors[0][0].getHeight(), 0);
            graphics.drawImage(sprites.floors[2][i1], -200 - floorShift + sprites.floors[0][0].getWidth() + sprites.floors[1][0].getWidth() + i1 * sprites.floors[2][0].getWidth() + i * (sprites.floors[2][0].getWidth() + sprites.floors[2][1].getWidth()), 145 + sprites.floors[0][0].getHeight() + sprites.floors[1][0].getHeight(), 0);
          }
        }
      } else {
        // Outside world 4 the ground is a grey fill below the footpath with 25 dashes 45 pixels
        // apart that move with the camera.
        graphics.setColor(0x545454);
        graphics.fillRect(0, 145 + footpathHeight, screenWidth, groundHeight);
        graphics.setColor(0x848484);
        for (int k = 0; k < 25; k++) {
          graphics.fillRect(5 + k * 45 - cameraOffset * 10, screenHeight - (groundHeight + 3) / 2, 25, 3);
        }
      }
      // pickups
      for (int l = 0; l < pickupCount; l++) {
        if (pickups[l][2] == 0) {
          continue;
        }
        // While the camera scrolls between waves, each paint lowers the pickup's column by
        // cameraOffset minus the scroll start of the last cleared wave, (wavesCleared - 1) *
        // waveColumns.
        if (!waveActive && wavesCleared != 0) {
          pickups[l][1] -= cameraOffset - (wavesCleared - 1) * waveColumns;
        }
        // A column that has gone negative marks the pickup as spent, so it is not drawn again.
        if (pickups[l][1] >= 0) {
          graphics.drawImage(hpStartImage, pickups[l][1] * grid.tileWidth, pickups[l][0] * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else {
          pickups[l][2] = 0;
        }
      }
      // drawScene draws objects, NPCs and the player row by row, so lower rows are drawn over
      // higher ones.
      drawScene(graphics);
      if (blinking && blinkTick % 2 == 0) {
        graphics.drawImage(goImage, screenWidth / 3, screenHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
      }
      // Rain and speech go last so that they cover the scene.
      if (world == 2) {
        drawRain(graphics);
      }
      drawSpeech(graphics);
    }
    catch (Exception exception) {
      exception.printStackTrace();
      System.out.println("paint play err");
    }
  }

  private void drawRain(Graphics graphics) {
    // Tiles the current rain frame in three columns and four rows from the top-left corner,
    // covering the HUD as well.
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 4; j++) {
        graphics.drawImage(rainImages[rainFrame], i * rainImages[rainFrame].getWidth(), j * rainImages[rainFrame].getHeight(), 0);
      }

    }

  }

  private void drawSpeech(Graphics graphics) {
    if (!inDialogue) {
      return;
    }
    try {
      // Phase 1 fills the screen with the boss portraits and returns early; phases 0 and 2 draw
      // over the play scene.
      if (dialoguePhase < 3) {
        if (dialoguePhase == 1) {
          graphics.setClip(0, 0, screenWidth, screenHeight);
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(furyLargeImage, 76, screenHeight - 62, Graphics.BOTTOM | Graphics.RIGHT);
          if (world == 2) {
            graphics.drawImage(tRexImage, 127, 28, 0);
          } else {
            graphics.drawImage(voidoidImage, 141, screenHeight - 62, Graphics.BOTTOM | Graphics.LEFT);
          }
          graphics.drawImage(sharpImage, 83, 9, 0);
          if (text == null) {
            // The text is built once per step and kept in text, so each key press that sets text
            // to null loads the next line on the following paint.
            text = new StringBuffer(strings.get("fight." + world + "." + dialogueStep));
          }
          // A new TextBox is made on every paint from the current text.
          textBox = new TextBox(20, text, smallFont, 0xffffff);
          textBox.setWidth(220 - speakBoxImage.getWidth());
          graphics.setClip(0, screenHeight - speakBoxImage.getHeight(), screenWidth, speakBoxImage.getHeight());
          // Subtracting 10 * dialogueScroll scrolls the text upward in 10 px steps.
          textBox.draw(graphics, speakBoxImage.getWidth() + 3, (screenHeight - speakBoxImage.getHeight()) + 1 - 10 * dialogueScroll, 220 - speakBoxImage.getWidth(), menuScroll, 20, 2, 1);
          return;
        }
        // Frame pieces: speakUpBank strips stacked at the left from the bottom up, and speakBank
        // at the bottom left and bottom right corners.
        for (int i = 0; i < 2; i++) {
          graphics.drawImage(speakUpBankImage, 0, screenHeight - i * (speakBoxImage.getHeight() + speakUpBankImage.getHeight()), Graphics.BOTTOM | Graphics.LEFT);
          graphics.drawImage(speakBankImage, i * (screenWidth - speakBankImage.getWidth()), screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (dialoguePhase == 0 || dialoguePhase == 2) {
          graphics.setColor(0x314f8a);
          // A blue panel behind the speakers, then a black band two text lines tall just above the
          // bottom strip, where the text is drawn.
          graphics.fillRect(speakBankImage.getWidth(), (screenHeight - speakBoxImage.getHeight()) - speakUpBankImage.getHeight(), screenWidth - 2 * speakBankImage.getWidth(), speakBoxImage.getHeight() - speakUpBankImage.getHeight());
          graphics.setColor(0);
          graphics.fillRect(speakBankImage.getWidth(), (screenHeight - speakUpBankImage.getHeight()) - 2 * (smallFont.getHeight() + 1), screenWidth - 2 * speakBankImage.getWidth(), 2 * (smallFont.getHeight() + 1));
        }
        // The left speaker's portrait sits at the bottom left and the right speaker's at the
        // bottom right, each over its own speakBox.
        if (leftSpeaking || rightSpeaking) {
          if (leftSpeaking) {
            graphics.drawImage(speakBoxImage, 0, screenHeight - speakUpBankImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(furySmallImage, 0, screenHeight - speakUpBankImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
          } else if (rightSpeaking) {
            graphics.drawImage(speakBoxImage, screenWidth, screenHeight - speakUpBankImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(womanImage, screenWidth, screenHeight - speakUpBankImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
          }
        }
        if (dialoguePhase == 0) {
          if (text == null) {
            // Opening lines come from the key begin.<world>.<step>.
            text = new StringBuffer(strings.get("begin." + world + "." + dialogueStep));
          }
          textBox = new TextBox(20, text, smallFont, 0xffffff);
          textBox.setWidth(220 - speakBoxImage.getWidth());
          graphics.setClip(0, (screenHeight - speakUpBankImage.getHeight()) - 2 * (smallFont.getHeight() + 2), screenWidth, speakUpBankImage.getHeight() + 2 * (smallFont.getHeight() + 2));
          if (world == 1 || world == 2) {
            textBox.draw(graphics, (1 - dialogueStep % 2) * (speakBoxImage.getWidth() + 3) + dialogueStep % 2 * 3, ((screenHeight - speakUpBankImage.getHeight()) - 2 * (smallFont.getHeight() + 1)) - 10 * dialogueScroll, 220 - speakBoxImage.getWidth(), menuScroll, 20, 2, 1);
          } else {
            textBox.draw(graphics, dialogueStep % 2 * (speakBoxImage.getWidth() + 3) + (1 - dialogueStep % 2) * 3, ((screenHeight - speakUpBankImage.getHeight()) - 2 * (smallFont.getHeight() + 1)) - 10 * dialogueScroll, 220 - speakBoxImage.getWidth(), menuScroll, 20, 2, 1);
          }
        } else if (dialoguePhase == 2) {
          if (text == null) {
            text = new StringBuffer(strings.get("fight_over." + world + "." + dialogueStep));
          }
          textBox = new TextBox(20, text, smallFont, 0xffffff);
          textBox.setWidth(220 - speakBoxImage.getWidth());
          graphics.setClip(0, (screenHeight - speakUpBankImage.getHeight()) - 2 * (smallFont.getHeight() + 2), screenWidth, speakUpBankImage.getHeight() + 2 * (smallFont.getHeight() + 2));
          textBox.draw(graphics, dialogueStep % 2 * (speakBoxImage.getWidth() + 3) + (1 - dialogueStep % 2) * 3, ((screenHeight - speakUpBankImage.getHeight()) - 2 * (smallFont.getHeight() + 1)) - 10 * dialogueScroll, 220 - speakBoxImage.getWidth(), menuScroll, 20, 2, 1);
        }
        return;
      }
    }
    catch (Exception exception) {
      System.out.println("draw speak err");
      exception.printStackTrace();
    }
    // Phases 3 and above reach this point without drawing anything.
    return;

  }

  private void setMessage(String s, Font font) {
    // Wraps the help text to 220 pixels with a TextBox and records its line count for the scroll
    // limits.
    text = new StringBuffer(s);
    textBox = new TextBox(60, text, font, 0xffffff);
    textBox.setWidth(220);
    helpLineCount = textBox.getLineCount();
  }

  private void drawMessage(Graphics graphics, int i, int j) {
    // Draws the help text from line menuScroll at the given position, 220 pixels wide.
    textBox.draw(graphics, i, j, 220, menuScroll, 20, 2, 0);
  }

    private void drawScene(Graphics g) {
        // stages 2 and 3 start drawing at row 0, except in world 4
        int startIndex = 10;
        if ((this.stage == 2 || this.stage == 3) && this.world != 4) {
            startIndex = 0;
        }
        // Rows are walked from top to bottom, and within a row the objects, then the NPCs, then
        // the player are drawn, so anything on a lower row covers what lies above it.
        for (int row = startIndex; row < 20; ++row) {
            for (int i = 0; i < this.grid.objectCounts[(this.world - 1) * 3 + (this.stage - 1)]; ++i) {
                // Objects are drawn only within columns -4 to 24 of the camera and only on the row
                // being drawn.
                if (this.grid.objects[this.world - 1][this.stage - 1][i][1] - this.cameraOffset < -4 || this.grid.objects[this.world - 1][this.stage - 1][i][1] - this.cameraOffset > 24 || row != this.grid.objects[this.world - 1][this.stage - 1][i][0]) continue;
                this.drawItem(g, i);
            }
            if (this.npcsLeft > 0 && this.waveActive) {
                byte j = 0;
                while (j < this.waveSizes[this.wave]) {
                    // An NPC's row is its y less the 60-pixel HUD, divided by the tile height.
                    if (row == (this.npcs[j].y - 60) / this.grid.tileHeight) {
                        this.drawNpc(g, j);
                    }
                    j++;
                }
            }
            if (row == this.playerRow) {
                this.drawPlayer(g);
            }
        }
        g.setClip(0, 60, this.screenWidth, this.screenHeight - 60);
    }

    private void drawItem(Graphics g, int index) {
        g.setClip(0, 60, this.screenWidth, this.screenHeight - 60);
        try {
            // Values above 10 are breakable blocks, which exist only from world 2 on. Their block
            // table is indexed from world 2, so world 1 draws nothing for them.
            if (this.grid.objects[this.world - 1][this.stage - 1][index][2] > 10) {
                if (this.world > 1) {
                    for (int i = 0; i < this.blockSlots; ++i) {
                        // A block slot matches when it is in use and lies at the object's row and
                        // column.
                        if (this.grid.blocks[this.world - 2][this.stage - 1][i][0] == 0 || this.grid.blocks[this.world - 2][this.stage - 1][i][0] != this.grid.objects[this.world - 1][this.stage - 1][index][0] || this.grid.blocks[this.world - 2][this.stage - 1][i][1] != this.grid.objects[this.world - 1][this.stage - 1][index][1]) continue;
                        // Block state 0 draws images[9] and stops. State 1 draws images[8] and
                        // moves to state 2 once the punch reaches its hit frame. State 2 removes
                        // the sprite below.
                        if (this.grid.blocks[this.world - 2][this.stage - 1][i][3] == 0) {
                            int j = 0;
                            g.drawImage(this.grid.images[9], (this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                            return;
                        }
                        if (this.grid.blocks[this.world - 2][this.stage - 1][i][3] != 1) continue;
                        g.drawImage(this.grid.images[8], (this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                        // A left-facing punch counts animStep down from 8, so this test holds from
                        // its first connected steps. A right-facing one counts up from 0 and must
                        // reach 5.
                        if (this.facingLeft ? this.animStep >= 2 && this.punchConnected : this.animStep >= 5 && this.punchConnected) {
                            this.grid.blocks[this.world - 2][this.stage - 1][i][3] = 2;
                        }
                        if (this.grid.blocks[this.world - 2][this.stage - 1][i][3] != 2) continue;
                        // Value 12 leaves a pickup: a new pickups row is written, and the object's
                        // three cells are cleared in the occupancy map so the player can walk
                        // there.
                        if (this.grid.objects[this.world - 1][this.stage - 1][index][2] == 12) {
                            ++this.pickupCount;
                            // pickups has 10 slots, so pickupCount must stay at or below 10. Each
                            // slot holds a screen row (top band rows plus sprite row), a column
                            // relative to the camera plus one, and a flag.
                            this.pickups[this.pickupCount - 1][0] = 60 / this.grid.tileHeight + this.grid.objects[this.world - 1][this.stage - 1][index][0];
                            this.pickups[this.pickupCount - 1][1] = this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset + 1;
                            this.pickups[this.pickupCount - 1][2] = 1;
                            for (int j = 0; j < 3; ++j) {
                                this.grid.occupancy[this.world - 1][this.stage - 1][this.grid.objects[this.world - 1][this.stage - 1][index][0]][this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset + j] = 0;
                            }
                            // Moving the object to row 0 hides it for good, because a block slot
                            // with row 0 counts as unused and never matches.
                            this.grid.objects[this.world - 1][this.stage - 1][index][0] = 0;
                            continue;
                        }
                        // Values above 12 release a boxed NPC that stands at the block's cell, and
                        // hide the block.
                        if (this.grid.objects[this.world - 1][this.stage - 1][index][2] > 12) {
                            for (int j = 0; j < this.waveSizes[this.wave]; ++j) {
                                if (this.npcs[j].x != (this.grid.blocks[this.world - 2][this.stage - 1][i][1] - this.cameraOffset) * this.grid.tileWidth || this.npcs[j].y - 60 != this.grid.blocks[this.world - 2][this.stage - 1][i][0] * this.grid.tileHeight || !this.npcs[j].boxed) continue;
                                if (this.npcs[j].boxed) {
                                    this.npcs[j].boxed = false;
                                    this.grid.objects[this.world - 1][this.stage - 1][index][0] = 0;
                                }
                                return;
                            }
                            continue;
                        }
                        // Any other broken block just clears its three cells and hides itself.
                        for (int j = 0; j < 3; ++j) {
                            this.grid.occupancy[this.world - 1][this.stage - 1][this.grid.objects[this.world - 1][this.stage - 1][index][0]][this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset + j] = 0;
                        }
                        this.grid.objects[this.world - 1][this.stage - 1][index][0] = 0;
                    }
                    return;
                }
                return;
            }
            if (this.grid.objects[this.world - 1][this.stage - 1][index][2] == 0) return;
            // Plain objects, values 2 to 10.
            byte type = this.grid.objects[this.world - 1][this.stage - 1][index][2];
            // Types 2 to 10 map to images 0 to 8. The y value is the tile's bottom edge.
            g.drawImage(this.grid.images[type - 2], (this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
            if (type == 5) {
                // grid.barImage holds two frames side by side. The clip shows one, barFrame picks
                // which, and barSlide slides it 5 px per step.
                g.setClip((this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + this.barSlide * 5, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - this.grid.barImage.getHeight(), this.grid.barImage.getWidth() / 2, this.grid.barImage.getHeight());
                if (this.barSlidingBack) {
                    g.drawRegion(this.grid.barImage, 0, 0, this.grid.barImage.getWidth(), this.grid.barImage.getHeight(), Sprite.TRANS_MIRROR, (this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth - this.barFrame * this.grid.barImage.getWidth() / 2 + this.barSlide * 5, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    return;
                }
                g.drawImage(this.grid.barImage, (this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth - this.barFrame * this.grid.barImage.getWidth() / 2 + this.barSlide * 5, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                return;
            }
            if (type == 3) {
                g.drawImage(this.grid.markerImage, (this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + 10, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
                // flashImage holds three frames and flashFrame picks one. The clip and the image
                // share the same top-left.
                g.setClip((this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + 15, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - 30, this.grid.flashImage.getWidth() / 3, this.grid.flashImage.getHeight());
                g.drawImage(this.grid.flashImage, (this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + 15 - this.flashFrame * this.grid.flashImage.getWidth() / 3, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - 30, 0);
                return;
            }
            // Values 2, 4, 6 and 7 end with the base image.
            if (type < 8) return;
            // Types 8 and up get an iconImage frame (four frames, picked by iconFrame) above the
            // base image. Type 8 sits 42 px right and 3 px lower, type 9 sits 25 px right and 10
            // px lower.
            int iconX = type == 8 ? 42 : (type == 9 ? 25 : 0);
            int iconY = 10;
            if (type == 8) {
                iconY = 3;
            }
            g.setClip((this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + iconX, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - this.grid.images[type - 2].getHeight() - this.grid.iconImage.getHeight() + iconY, this.grid.iconImage.getWidth() / 4, this.grid.iconImage.getHeight());
            g.drawImage(this.grid.iconImage, (this.grid.objects[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + iconX - this.iconFrame * this.grid.iconImage.getWidth() / 4, 60 + this.grid.objects[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - this.grid.images[type - 2].getHeight() - this.grid.iconImage.getHeight() + iconY, 0);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached only after an exception, since every path through the try returns.
        System.out.println("draw bar err");
    }

    private byte getDirection(byte npcIndex) {
        // Returns the horizontal shift direction used when drawing: -1 or 1 for a type 3 NPC
        // facing left or right, 0 for every other type.
        if (this.npcs[npcIndex].type == 3) {
            if (this.npcs[npcIndex].facingLeft) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    
    /**
     * Draws slot i according to its state. Some states change npc state, timer, flashing and the
     * shared flashCounter, so repeating a paint call also advances the game.
     */
    private void drawNpc(Graphics g, byte i) {
    	
    	// Prints the type 3 NPC's x and the player's pixel x on every draw.
    	if (npcs[i].type == 3)
    	{
    		System.out.println("npc_x=" + npcs[i].x);
        	System.out.println("man_x="+ playerCol * 10);
    	}
    	
    	try {
			
        // Boxed and dead NPCs are not drawn, but the clip is still reset below.
        if (!npcs[i].boxed && !npcs[i].dead) {

        switch (npcs[i].state) {
            case 1:
            case 6:
                // States 1 and 6 are idle. Types 2 and 3 have no stop strip, so they show the
                // first move frame.
                if (npcs[i].type == 2 || npcs[i].type == 3) 
                {
                    byte type = npcs[i].type;
                    byte dir = getDirection(i);
                
                    g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - moveImages[type].getHeight(), moveImages[type].getWidth() / 4, moveImages[type].getHeight());
                    // The same as not (flashing and flashOn): a flashing NPC disappears on the off
                    // half of the blink.
                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                        if (npcs[i].facingLeft) {
                        	
                            g.drawImage(moveImages[type], npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            
                        } else {
                            // Mirroring reverses the four-frame strip, so shifting it left by
                            // three frames brings the mirrored first frame into the clip.
                            g.drawRegion(moveImages[type], 0, 0, moveImages[type].getWidth(), moveImages[type].getHeight(), Sprite.TRANS_MIRROR, -3 * moveImages[type].getWidth() / 4 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                } else {
                	// stopImages have 2 columns, and idleFrames[i] selects which one is shown.
                	g.setClip(npcs[i].x, npcs[i].y - stopImages[npcs[i].type].getHeight(), stopImages[npcs[i].type].getWidth() / 2, stopImages[npcs[i].type].getHeight());
                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                        if (npcs[i].facingLeft) {
                            g.drawImage(stopImages[npcs[i].type], -idleFrames[i] * stopImages[npcs[i].type].getWidth() / 2 + npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.drawRegion(stopImages[npcs[i].type], 0, 0, stopImages[npcs[i].type].getWidth(), stopImages[npcs[i].type].getHeight(), Sprite.TRANS_MIRROR, -idleFrames[i] * stopImages[npcs[i].type].getWidth() / 2 + npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }
                break;

            // Walking uses the four-frame move strip at walkFrames[i].
            case 2:
                {
                    byte type = npcs[i].type;
                    byte dir = getDirection(i);
                 
                    g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - moveImages[type].getHeight(), moveImages[type].getWidth() / 4, moveImages[type].getHeight());
                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                        if (npcs[i].facingLeft) {
                            // Here the move column comes from walkFrames[i] instead of a fixed
                            // frame.
                            g.drawImage(moveImages[type], -walkFrames[i] * moveImages[type].getWidth() / 4 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.drawRegion(moveImages[type], 0, 0, moveImages[type].getWidth(), moveImages[type].getHeight(), Sprite.TRANS_MIRROR, -walkFrames[i] * moveImages[type].getWidth() / 4 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }
                break;

            case 3:
                // State 3 is the attack. Types 1, 2 and 3 have their own drawing here, and types 0
                // and 4 share the code after this block.
                if (npcs[i].type != 0 && npcs[i].type != 4) {
                    if (npcs[i].type == 1) {
                    	
                        g.setClip(npcs[i].x, npcs[i].y - fightImages[npcs[i].type].getHeight(), fightImages[npcs[i].type].getWidth() / 2, fightImages[npcs[i].type].getHeight());
                        if (npcs[i].facingLeft) {
                            // Facing left, frame 0 shows the right half of the two-frame sheet,
                            // and later frames show the left half with the projectile bar above.
                            if (npcs[i].frame == 0) {
                                g.drawImage(fightImages[1], npcs[i].x - fightImages[1].getWidth() / 2, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                g.drawImage(fightImages[1], npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);

                                // Bar column is 5 - frame, so the bar only draws up to
                                // frame 5. For example, frame 3 shows column 2, a shift of
                                // 2 quarters.
                                if (5 - npcs[i].frame >= 0) {
                                    g.setClip(npcs[i].x - 20, npcs[i].y - fightImages[1].getHeight() - 10, npcFireImage.getWidth() / 4, npcFireImage.getHeight());
                                    g.drawImage(npcFireImage, -(5 - npcs[i].frame) * npcFireImage.getWidth() / 4 + npcs[i].x - 20, npcs[i].y - fightImages[1].getHeight() - 10, 0);
                                }
                            }
                        } else {
                            if (npcs[i].frame == 0) {
                                // Facing right, the same two halves show, mirrored: frame 0 is
                                // anchored at x and later frames at x plus half the sheet.
                                g.drawRegion(fightImages[1], 0, 0, fightImages[1].getWidth(), fightImages[1].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                // Mirrored drawing is anchored on the right edge at x plus half
                                // the sheet width. The bar column then counts from the right as
                                // frame - 2.
                                g.drawRegion(fightImages[1], 0, 0, fightImages[1].getWidth(), fightImages[1].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fightImages[1].getWidth() / 2, npcs[i].y, Graphics.BOTTOM | Graphics.RIGHT);
                                if (npcs[i].frame - 2 <= 3) {
                                    g.setClip(npcs[i].x + fightImages[1].getWidth() / 2 - npcFireImage.getWidth() / 4, npcs[i].y - fightImages[1].getHeight() - 10, npcFireImage.getWidth() / 4, npcFireImage.getHeight());
                                    g.drawRegion(npcFireImage, 0, 0, npcFireImage.getWidth(), npcFireImage.getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fightImages[1].getWidth() / 2 - (npcs[i].frame - 2) * npcFireImage.getWidth() / 4, npcs[i].y - fightImages[1].getHeight() - 10, Graphics.TOP | Graphics.RIGHT);
                                }
                            }
                        }
                    } else {
                        if (npcs[i].type == 2) {
                            byte dir = getDirection(i);
                            g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - fightImages[npcs[i].type].getHeight(), fightImages[npcs[i].type].getWidth() / 3, fightImages[npcs[i].type].getHeight());

                            // Type 2's fight strip has three columns, and frame 3 reuses column 2.
                            byte column = npcs[i].frame == 3 ? (byte) 2 : npcs[i].frame;

                            // Drawing is skipped only while the NPC is flashing and the blink is
                            // in its off phase.
                            if (npcs[i].flashing && (!npcs[i].flashing || flashOn)) {
                                break;
                            }
                            if (npcs[i].facingLeft) {
                                g.drawImage(fightImages[npcs[i].type], -column * fightImages[npcs[i].type].getWidth() / 3 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            } else {

                                g.drawRegion(fightImages[npcs[i].type], 0, 0, fightImages[npcs[i].type].getWidth(), fightImages[npcs[i].type].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x - column * fightImages[npcs[i].type].getWidth() / 3 + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            
              
                        } else {
                            if (npcs[i].type == 3) {
                                byte dir = getDirection(i);
                                if (npcs[i].frame != 0 && npcs[i].frame != 1 && npcs[i].frame != 9) 
                                {
                                    g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - fightImages[3].getHeight(), fightImages[3].getWidth() / 2, fightImages[3].getHeight());
                                    if (npcs[i].facingLeft) {
                                        if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                                            g.drawImage(fightImages[3], -(npcs[i].frame % 2) * fightImages[3].getWidth() / 2 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                        }
                                        // even frames add a burst effect
                                        if (npcs[i].frame % 2 == 0) {
                                            // Frames 2, 4, 6 and 8 pick laser images 0, 1, 2 and
                                            // 2.
                                            byte laser = npcs[i].frame / 2 == 4 ? (byte) 2 : (byte) (npcs[i].frame / 2 - 1);
                                            g.setClip(0, 60, screenWidth, screenHeight - 60);
                                            g.drawImage(laserImages[laser], npcs[i].x + 16 + dir * cellWidth, npcs[i].y - fightImages[3].getHeight() + 32, Graphics.TOP | Graphics.RIGHT);
                                        }
                                    } else {
                                        if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                                            g.drawRegion(fightImages[3], 0, 0, fightImages[3].getWidth(), fightImages[3].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                        }
                                        if (npcs[i].frame % 2 == 0) {
                                            byte laser = npcs[i].frame / 2 == 4 ? (byte) 2 : (byte) (npcs[i].frame / 2 - 1);
                                            g.setClip(0, 60, screenWidth, screenHeight - 60);
                                            g.drawRegion(laserImages[laser], 0, 0, laserImages[laser].getWidth(), laserImages[laser].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fightImages[3].getWidth() / 2 - 16 + dir * cellWidth, npcs[i].y - fightImages[3].getHeight() + 32, Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                    break;
                                }
                                // Frames 0, 1 and 9 show the first move frame, and frames 0 and 1
                                // add light images 0 and 1.
                                g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - moveImages[3].getHeight(), moveImages[3].getWidth() / 4, fightImages[3].getHeight());

                                if (npcs[i].facingLeft) {
                                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                                        g.drawImage(moveImages[3], npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                    }
                                    if (npcs[i].frame != 0 && npcs[i].frame != 1) {
                                        break;
                                    }
                                    g.setClip(0, 60, screenWidth, screenHeight - 60);
                                    // lightImages has two entries, so only frames 0 and 1 reach
                                    // here.
                                    g.drawImage(lightImages[npcs[i].frame], npcs[i].x + 16 + dir * cellWidth, npcs[i].y - fightImages[3].getHeight() + 16, Graphics.HCENTER | Graphics.VCENTER);
                                    break;
                                }
                                if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                                    g.drawRegion(moveImages[3], 0, 0, moveImages[3].getWidth(), moveImages[3].getHeight(), Sprite.TRANS_MIRROR, -3 * moveImages[3].getWidth() / 4 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                if (npcs[i].frame != 0 && npcs[i].frame != 1) {
                                    break;
                                }
                                g.setClip(0, 60, screenWidth, screenHeight - 60);
                                g.drawRegion(lightImages[npcs[i].frame], 0, 0, lightImages[npcs[i].frame].getWidth(), lightImages[npcs[i].frame].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + moveImages[3].getWidth() / 4 - 16 + dir * cellWidth, npcs[i].y - fightImages[3].getHeight() + 16, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }

                    }
                    break;
                }
                // Types 0 and 4 draw one full fight image, alternating with move column 2 as
                // fightFrames[i] flips. The fire chain or the boss icons are then drawn with the
                // clip opened to the play area.
                g.setClip(npcs[i].x, npcs[i].y - fightImages[npcs[i].type].getHeight(), fightImages[npcs[i].type].getWidth(), fightImages[npcs[i].type].getHeight());
                if (npcs[i].facingLeft) {
                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                        // When fightFrames[i] is 0, move column 2 is shown instead of the fight image.
                        if (fightFrames[i] == 0) {
                            g.drawImage(moveImages[npcs[i].type], -2 * moveImages[npcs[i].type].getWidth() / 4 + npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.drawImage(fightImages[npcs[i].type], npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                    g.setClip(0, 60, screenWidth, screenHeight - 60);
                    // Type 0's fire chain shows its head from frame 1 on and adds one more link
                    // per frame.
                    if (npcs[i].type == 0) {
                        if (npcs[i].frame != 0) {
                            g.drawImage(fireImages[0], npcs[i].x, npcs[i].y - 32, Graphics.BOTTOM | Graphics.RIGHT);
                            // The head image is followed by links for k = 2 up to frame - 1,
                            // each spaced by link width + 5 and centred vertically on the head.
                            // For example, frame 5 draws 3 links.
                            for (int k = 2; k < npcs[i].frame; k++) {
                                g.drawImage(fireImages[1], npcs[i].x - fireImages[0].getWidth() - (k - 1) * (fireImages[1].getWidth() + 5), npcs[i].y - 32 - (fireImages[0].getHeight() - fireImages[1].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
                            }
                        }
                        break;
                    }
                    if (npcs[i].type == 4) {
                        drawBossFire(g, i);
                    }
                    break;
                }
                if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                    if (fightFrames[i] == 0) {
                        g.drawRegion(moveImages[npcs[i].type], 0, 0, moveImages[npcs[i].type].getWidth(), moveImages[npcs[i].type].getHeight(), Sprite.TRANS_MIRROR, -moveImages[npcs[i].type].getWidth() / 4 + npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.drawRegion(fightImages[npcs[i].type], 0, 0, fightImages[npcs[i].type].getWidth(), fightImages[npcs[i].type].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 60, screenWidth, screenHeight - 60);
                if (npcs[i].type == 0) {
                    if (npcs[i].frame != 0) {
                        g.drawRegion(fireImages[0], 0, 0, fireImages[0].getWidth(), fireImages[0].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fightImages[npcs[i].type].getWidth(), npcs[i].y - 32, Graphics.BOTTOM | Graphics.LEFT);
                        for (int k = 2; k < npcs[i].frame; k++) {
                            g.drawRegion(fireImages[1], 0, 0, fireImages[1].getWidth(), fireImages[1].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fireImages[0].getWidth() + (k - 1) * (fireImages[1].getWidth() + 5), npcs[i].y - 32 - (fireImages[0].getHeight() - fireImages[1].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
                            // stop once the chain reaches the player's cell on the same row
                            if (npcs[i].y == 60 + playerRow * grid.tileHeight && npcs[i].x + fireImages[0].getWidth() + (k - 1) * (fireImages[1].getWidth() + 5) >= playerCol * grid.tileWidth) {
                                break;
                            }
                        }
                    }
                    break;
                }
                // Type 4 adds the boss fire icons.
                if (npcs[i].type == 4) {
                    drawBossFire(g, i);
                }
                break;
                

            case 4:
                {
                byte dir = getDirection(i);
                byte type = npcs[i].type;
                    
                    // State 4 is being hit. With an even animStep and no bullets on screen, the
                    // NPC is drawn in its move pose and sent back to state 1. A hit therefore
                    // lasts only for draws where animStep is odd or the bullets are shown.
                    if (animStep % 2 != 1 && !bulletsShown)
                    {
                        if (npcs[i].hp > 0) {
                            g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - moveImages[type].getHeight(), moveImages[type].getWidth() / 4, moveImages[type].getHeight());
                            if (npcs[i].facingLeft) {
                                g.drawImage(moveImages[type], npcs[i].x - 2 * moveImages[type].getWidth() / 4 + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                g.drawRegion(moveImages[type], 0, 0, moveImages[type].getWidth(), moveImages[type].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x - moveImages[type].getWidth() / 4 + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            npcs[i].state = 1;
                        }
                        break;
                    }
                        
                    	// Types 2 and 3 have three hit frames, the others two.
                    	int divisor = (npcs[i].type != 2 && npcs[i].type != 3) ? 2 : 3;
                        g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - hitImages[type].getHeight(), hitImages[type].getWidth() / divisor, hitImages[type].getHeight());
                        if (npcs[i].hp > 0) 
                        {
                            int column = 0;
                            // While throwing, the timer drops by 5 per draw. The modulo checks below
                            // then only fire when the timer lands exactly on a multiple, e.g.
                            // period 150 checks 120, 90, 75, 60, 30.
                            npcs[i].hp -= throwing ? 5 : 1;
                            // Types 3 and 4 flash every period/5 ticks, e.g. 150/5 = 30 for type
                            // 3. This also restarts the shared flashCounter.
                            if ((type == 3 || type == 4) && npcs[i].hp > 0 && npcs[i].hp % (enemySpawnTable[type][0] / 5) == 0) 
                            {
                                npcs[i].flashing = true;
                                npcs[i].state = 3;
                                flashCounter = 0;
                            }
                            // At each multiple of half the base hp the NPC recoils in state 7
                            // instead of being drawn; with a base of 30 this happens at hp 15.
                            // Reaching exactly 0 here draws hit column 1.
                            if (npcs[i].hp % (enemySpawnTable[type][0] / 2) == 0) 
                            {
                                column = 1;
                                if (npcs[i].hp > 0) 
                                {
                                    npcs[i].state = 7;
                                    break;
                                }
                            }
                          
                            if (npcs[i].facingLeft) 
                            {
                            		   g.drawImage(hitImages[type], npcs[i].x - column * hitImages[type].getWidth() / divisor + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            }
                            // Mirrored, the frame shift is one column for two-frame strips and two
                            // for three-frame strips, plus 15 pixels.
                            int offset = npcs[i].type != 2 && npcs[i].type != 3 ? 1 : 2;
                            g.drawRegion(hitImages[type], 0, 0, hitImages[type].getWidth(), hitImages[type].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x - offset * hitImages[type].getWidth() / divisor - 15 + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            break;
                        }
                        // hp at or below 0 sends the NPC to state 5, the death blinks.
                        npcs[i].state = 5;
                }
                break;
                case 5:
                // Drawn only when deathBlinks is even.
                if (deathBlinks[i] % 2 == 0) {
                    if (npcs[i].type != 2 && npcs[i].type != 3)
                    {
                        drawDyingNpc(g, i, 2);
                        break;
                    }
                    drawDyingNpc(g, i, 3);
                }
                break;
            case 7:
                drawRecoilingNpc(g, i);
                break;
            default:
                break;
        }
        }


        // The clip goes back to the play area below the HUD for the next drawing.
        g.setClip(0, 60, screenWidth, screenHeight - 60);
    } 
    catch (Exception e) 
    {
    	// Prints the failing NPC's type and state.
    	System.out.println("type=" + npcs[i].type);
    	System.out.println("state=" + npcs[i].state);
    	System.out.println("draw npc err");
        e.printStackTrace();
        }
        }

    // 在NPC上方绘制状态图标，pose大于0时追加额外图标
    private void drawBossFire(Graphics g, byte npcIndex) {

        g.setClip(0, 60, screenWidth, screenHeight - 60);

        // Even frames use icon 0, frame 1 uses icon 1 and the other odd frames use icon 2.
        int optionId = npcs[npcIndex].frame % 2 == 0 ? 0 : (npcs[npcIndex].frame == 1 ? 1 : 2);
        if (npcs[npcIndex].facingLeft) {
            g.drawImage(bossFireImages[optionId], npcs[npcIndex].x, npcs[npcIndex].y - 42, Graphics.RIGHT | Graphics.VCENTER);
        } else {
            g.drawRegion(bossFireImages[optionId],
                    0, 0,
                    bossFireImages[optionId].getWidth(),
                    bossFireImages[optionId].getHeight(),
                    Sprite.TRANS_MIRROR,
                    npcs[npcIndex].x + npcs[npcIndex].width * grid.tileWidth - 7, npcs[npcIndex].y - 42,
                    Graphics.LEFT | Graphics.VCENTER);
        }
        if (npcs[npcIndex].frame > 0) {
            byte extraIcons;
            int offset;
            // Frames 1 and 2 add that many copies of icon 3. Frame 3 and above add two, moved one
            // tile farther out.
            if (npcs[npcIndex].frame < 3) {
                extraIcons = npcs[npcIndex].frame;
                offset = 0;
            } else {
                extraIcons = 2;
                offset = 1;
            }
            for (int i = 0; i < extraIcons; i++) {
                if (npcs[npcIndex].facingLeft) {
                    // Copies step away from the NPC by their own width plus 10 pixels.
                    g.drawImage(bossFireImages[3], npcs[npcIndex].x - bossFireImages[optionId].getWidth() - i * (bossFireImages[3].getWidth() + 10) - offset * grid.tileWidth, npcs[npcIndex].y - 42, Graphics.RIGHT | Graphics.VCENTER);
                } else {
                    g.drawRegion(bossFireImages[3],
                            0, 0,
                            bossFireImages[3].getWidth(),
                            bossFireImages[3].getHeight(),
                            Sprite.TRANS_MIRROR,
                            npcs[npcIndex].x + npcs[npcIndex].width * grid.tileWidth + bossFireImages[optionId].getWidth() + i * (bossFireImages[3].getWidth() + 10) + offset * grid.tileWidth, npcs[npcIndex].y - 42,
                            Graphics.LEFT | Graphics.VCENTER);
                }
            }
        }
    }

    private void drawDyingNpc(Graphics g, byte index, int frameCount) {
        // Shows the last frame of the hit strip. Facing left the strip shifts by frameCount - 1
        // frames; mirrored, the last frame already sits at the strip's start, so no shift is
        // needed.
        byte dir = getDirection(index);
        byte type = npcs[index].type;

        g.setClip(npcs[index].x + dir * cellWidth, npcs[index].y - hitImages[type].getHeight(),
                hitImages[type].getWidth() / frameCount, hitImages[type].getHeight());
        if (npcs[index].facingLeft) {
            g.drawImage(hitImages[type], npcs[index].x - (frameCount - 1) * hitImages[type].getWidth() / frameCount + dir * cellWidth, npcs[index].y, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        g.drawRegion(hitImages[type], 0, 0, hitImages[type].getWidth(), hitImages[type].getHeight(), Sprite.TRANS_MIRROR, npcs[index].x + dir * cellWidth, npcs[index].y, Graphics.BOTTOM | Graphics.LEFT);
    }

    private void drawRecoilingNpc(Graphics g, byte npcIndex) {
        byte dir = getDirection(npcIndex);

        int frameCount;
        byte shift;
        byte mirroredShift;
        // Sprites 2 and 3 are three-frame strips offset by recoilFrame frames. Other strips have
        // two frames. A recoilFrame outside 0..2 shifts the strip out of the clip, so nothing is
        // drawn.
        if (npcs[npcIndex].type != 2 && npcs[npcIndex].type != 3) {
            frameCount = 2;
            shift = 1;
            mirroredShift = 0;
        } else {
            frameCount = 3;
            shift = recoilFrame;
            mirroredShift = recoilFrame;
        }

        byte type = npcs[npcIndex].type;

        g.setClip(npcs[npcIndex].x + dir * cellWidth, npcs[npcIndex].y - hitImages[type].getHeight(),
                hitImages[type].getWidth() / frameCount, hitImages[type].getHeight());
        if (npcs[npcIndex].facingLeft) {
            g.drawImage(hitImages[type], npcs[npcIndex].x - shift * hitImages[type].getWidth() / frameCount + dir * cellWidth, npcs[npcIndex].y, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        g.drawRegion(hitImages[type], 0, 0, hitImages[type].getWidth(), hitImages[type].getHeight(), Sprite.TRANS_MIRROR, npcs[npcIndex].x - mirroredShift * hitImages[type].getWidth() / frameCount + dir * cellWidth, npcs[npcIndex].y, Graphics.BOTTOM | Graphics.LEFT);
    }

    // 按玩家当前状态绘制对应的动画帧，朝左时镜像绘制
    private void drawPlayer(Graphics g) {
        try {
            // Only one pose is drawn per frame, in this priority order: vault, punch, run,
            // knocked back or dashing, dead, respawn or special attack, throw, then idle.
            if (vaulting) {
                if (facingLeft) {
                    if (vaultFrame == 3) {
                        // Mirroring reverses the four-frame strip, so facing left with vaultFrame 3
                        // shows the same source frame as facing right with vaultFrame 0. Only that
                        // frame sits on the player cell. Other frames use the vaultTarget cell.
                        g.setClip(playerCol * 10, 60 + playerRow * 10 - jumpHeight, jumpImage.getWidth() / 4, jumpHeight);
                        g.drawRegion(jumpImage, 0, 0, jumpImage.getWidth(), jumpImage.getHeight(), Sprite.TRANS_MIRROR, -vaultFrame * jumpImage.getWidth() / 4 + playerCol * 10, 60 + playerRow * 10 - standHeight, Graphics.LEFT | Graphics.TOP);
                    } else {
                        // Airborne frames are clipped at the object being vaulted: its column
                        // times the tile width less 10 across, and its image top plus 10 down.
                        g.setClip(vaultTarget[1] * grid.tileWidth - 10, 60 + vaultTarget[0] * grid.tileHeight - grid.images[vaultTarget[2] - 2].getHeight() + 10, jumpImage.getWidth() / 4, jumpHeight);
                        g.drawRegion(jumpImage, 0, 0, jumpImage.getWidth(), jumpImage.getHeight(), Sprite.TRANS_MIRROR, -vaultFrame * jumpImage.getWidth() / 4 + vaultTarget[1] * grid.tileWidth - 10, 60 + vaultTarget[0] * grid.tileHeight - grid.images[vaultTarget[2] - 2].getHeight() + 10, 0);
                    }
                } else {
                    if (vaultFrame == 0) {
                        g.setClip(playerCol * 10, 60 + playerRow * 10 - jumpHeight, jumpImage.getWidth() / 4, jumpHeight);
                        g.drawImage(jumpImage, -vaultFrame * jumpImage.getWidth() / 4 + playerCol * 10, 60 + playerRow * 10 - standHeight, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.setClip(vaultTarget[1] * grid.tileWidth - 10, 60 + vaultTarget[0] * grid.tileHeight - grid.images[vaultTarget[2] - 2].getHeight() + 10, jumpImage.getWidth() / 4, jumpHeight);
                        g.drawImage(jumpImage, -vaultFrame * jumpImage.getWidth() / 4 + vaultTarget[1] * grid.tileWidth - 10, 60 + vaultTarget[0] * grid.tileHeight - grid.images[vaultTarget[2] - 2].getHeight() + 10, 0);
                    }
                }
            }
            else if (punching) {
                byte fightFrame = 0;
                int left = 0;
                int top = 0;
                int width = 0;
                int height = 0;

                if (facingLeft) {
                    // Facing left the clip starts 23 pixels left of the player's column, facing
                    // right 8 pixels to the right of it.
                    left = playerCol * 10 - 15 - 8;
                    top = 60 + playerRow * 10;
                    height = fightHeight;
                    width = fightImage.getWidth() / 6;
                    // Facing left, animStep 0 to 3 is the frame itself and higher steps alternate
                    // frames 4 and 5. Facing right, steps below 5 alternate frames 0 and 1 and
                    // steps 5 to 8 map to frames 2 to 5. A blocked punch, which stops at 4,
                    // therefore only alternates two frames.
                    fightFrame = (animStep > 3) ? (byte) (5 - (animStep % 2)) : animStep;
                } else {
                    left = playerCol * 10 + 8;
                    top = 60 + playerRow * 10;
                    height = fightHeight;
                    width = fightImage.getWidth() / 6;
                    fightFrame = (animStep < 5) ? (byte) (animStep % 2) : (byte)(animStep - 3);
                }

                // 统一绘制战斗动画
                g.setClip(left,top - height,width,height);
                if (facingLeft) {
                    g.drawRegion(fightImage, 0, 0, fightImage.getWidth(), fightImage.getHeight(), Sprite.TRANS_MIRROR, -fightFrame * fightImage.getWidth() / 6 + playerCol * 10 - 15 - 8, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    g.drawImage(fightImage, -fightFrame * fightImage.getWidth() / 6 + playerCol * 10 + 8, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                if (walking) {
                    // Six-frame run strip at runFrame.
                    g.setClip(playerCol * 10, 60 + playerRow * 10 - runHeight, runImage.getWidth() / 6, runHeight);
                    if (facingLeft) {
                        g.drawRegion(runImage, 0, 0, runImage.getWidth(), runImage.getHeight(), Sprite.TRANS_MIRROR, -runFrame * runImage.getWidth() / 6 + playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.drawImage(runImage, -runFrame * runImage.getWidth() / 6 + playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else if (knockedBack || dashing) {
                    g.setClip(playerCol * 10, 60 + playerRow * 10 - hitHeight, hitImage.getWidth() / 4, hitHeight);
                    // With actionState 0 and not dashing, nothing is drawn. The clip is still reset
                    // afterwards.
                    if (actionState == 1 || actionState == 3 || (!facingLeft && dashing)) {
                        g.drawImage(hitImage, -dashFrame * hitImage.getWidth() / 4 + playerCol * grid.tileWidth, 60 + playerRow * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (actionState == 2 || actionState == 4 || (facingLeft && dashing)) {
                        g.drawRegion(hitImage, 0, 0, hitImage.getWidth(), hitImage.getHeight(), Sprite.TRANS_MIRROR, -dashFrame * hitImage.getWidth() / 4 + playerCol * grid.tileWidth, 60 + playerRow * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    g.setClip(0, 60, screenWidth, screenHeight - 60);
                } else if (dying) {
                    // Dead pose, drawn without a clip.
                    g.drawImage(deadImage, playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                } else if (respawning || specialAttack) {
                    // The clip is restWidth wide. With restBlink the first restWidth columns of
                    // the image show. Otherwise the image is shifted left and columns
                    // restWidth..2*restWidth show.
                    g.setClip(playerCol * 10, 60 + playerRow * 10 - restHeight, restWidth, restHeight);
                    if (restBlink) {
                        g.drawImage(restImage, playerCol * 10, 60 + playerRow * 10 - restHeight, 0);
                    } else {
                        g.drawImage(restImage, playerCol * 10 - restWidth, 60 + playerRow * 10 - restHeight, 0);
                    }
                    if (specialAttack) {
                        // Two rows of three bar frames, with frames selected by killFrame in
                        // 0..4. The first row steps right and down, and the second steps left and
                        // down.
                        for (int i = 0; i < 3; i++) {
                            g.setClip(i * 20, screenHeight - groundHeight / 2 - 30 + i * 10 - killImages[0].getHeight(), killImages[0].getWidth() / 5, killImages[0].getHeight());
                            g.drawImage(killImages[0], i * 20 - killFrame * killImages[0].getWidth() / 5, screenHeight - groundHeight / 2 - 30 + i * 10, Graphics.BOTTOM | Graphics.LEFT);
                            g.setClip(40 - i * 20, screenHeight - groundHeight / 2 + 10 + i * 10 - killImages[0].getHeight(), killImages[0].getWidth() / 5, killImages[0].getHeight());
                            g.drawImage(killImages[0], 40 - i * 20 - killFrame * killImages[0].getWidth() / 5, screenHeight - groundHeight / 2 + 10 + i * 10, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        g.setClip(40 + killImages[0].getWidth() / 5, screenHeight - groundHeight / 2 - killImages[1].getHeight(), killImages[1].getWidth() / 5, killImages[1].getHeight());
                        g.drawImage(killImages[1], 40 + killImages[0].getWidth() / 5 - killFrame * killImages[1].getWidth() / 5, screenHeight - groundHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
                        if (bulletsShown) {
                            g.setClip(0, 60, screenWidth, screenHeight - 60);
                            g.drawImage(bulletImage, 40 + 2 * killImages[0].getWidth() / 5 + 12, screenHeight - groundHeight / 2 - 39, 0);
                            for (int i = 0; i < 3; i++) {
                                for (int j = 0; j < 2; j++) {
                                    g.drawImage(bulletImage, 40 + killImages[0].getWidth() / 5 + 12 - i * 20, screenHeight - groundHeight / 2 - 39 + (2 * j - 1) * i * 10, 0);
                                }
                            }
                        }
                    }
                    g.setClip(0, 60, screenWidth, screenHeight - 60);
                } else if (throwing) {
                    // States 0, 1 and 20 carry no frisbee. States 2..10 give a distance of 0..8 and
                    // 11..19 give 8..0, so the frisbee goes out and comes back. Both 10 and 11 give
                    // 8.
                    if (throwStep != 0 && throwStep != 1 && throwStep != 20) {
                        if (throwStep <= 10) {
                            frisbeeDistance = (byte) (throwStep - 2);
                        } else {
                            frisbeeDistance = (byte) (19 - throwStep);
                        }
                        if (facingLeft) {
                            if (playerCol - frisbeeDistance >= 0)
                            {
                                g.drawImage(frisbeeImage, (playerCol - frisbeeDistance) * grid.tileWidth, 60 + playerRow * grid.tileHeight - 34, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            // 火焰所在格子与NPC重叠时标记其受击
                            for (int i = 0; i < waveSizes[wave]; i++) {
                                // A hit needs the frisbee column inside [npc column, npc column +
                                // cells) and an exact y match with the player row. NPCs in status
                                // 7 or 5 are never hit.
                                if (playerCol - frisbeeDistance >= npcs[i].x / grid.tileWidth && playerCol - frisbeeDistance < npcs[i].x / grid.tileWidth + npcs[i].width && 60 + playerRow * grid.tileHeight == npcs[i].y && npcs[i].state != 7 && npcs[i].state != 5) {
                                    npcs[i].state = 4;
                                    animStep = 1;
                                }
                            }
                        } else {
                            // Facing right, the frisbee starts playerWidth columns past the player
                            // and is drawn only up to column 24.
                            if (playerCol + frisbeeDistance + playerWidth <= 24)
                            {
                                g.drawImage(frisbeeImage, (playerCol + playerWidth + frisbeeDistance) * grid.tileWidth, 60 + playerRow * grid.tileHeight - 34, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            for (int i = 0; i < waveSizes[wave]; i++) {
                                if (playerCol + playerWidth + frisbeeDistance >= npcs[i].x / grid.tileWidth && playerCol + playerWidth + frisbeeDistance < npcs[i].x / grid.tileWidth + npcs[i].width && 60 + playerRow * grid.tileHeight == npcs[i].y && npcs[i].state != 7 && npcs[i].state != 5) {
                                    npcs[i].state = 4;
                                    animStep = 1;
                                }
                            }
                        }
                    }
                    // Body frame of the throw, from a three-frame strip.
                    g.setClip(playerCol * 10, 60 + playerRow * 10 - throwImage.getHeight(), throwImage.getWidth() / 3, throwImage.getHeight());

                    if (facingLeft) {
                        // Mirroring reverses the three frames, so these numbers pick the same
                        // pictures as the right-facing 0, 1 and 2: rest, step 1, and the frisbee
                        // in flight.
                        int throwFrame = (throwStep == 0 || throwStep == 20) ? 2 : (throwStep == 1 ? 1 : 0);
                        g.drawRegion(throwImage, 0, 0, throwImage.getWidth(), throwImage.getHeight(), Sprite.TRANS_MIRROR, -throwFrame * throwImage.getWidth() / 3 + playerCol * grid.tileWidth, 60 + playerRow * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        byte throwFrame;
                        if (throwStep == 0 || throwStep == 20) {
                            throwFrame = 0;
                        } else if (throwStep == 1) {
                            throwFrame = 1;
                        } else {
                            throwFrame = 2;
                        }
                        g.drawImage(throwImage, -throwFrame * throwImage.getWidth() / 3 + playerCol * grid.tileWidth, 60 + playerRow * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    // During the alarm, the idle player is hidden on alternate flashes.
                    if (!alarmFlash) {
                        g.setClip(playerCol * 10, 60 + playerRow * 10 - standHeight, standImage.getWidth() / 2, standHeight);
                        // 转身请求保持300毫秒后才改变朝向
                        if ((!facingLeft && leftTaps == 1) || (facingLeft && rightTaps == 1)) {
                            currentTime = System.currentTimeMillis();
                            if (currentTime - this.tapTime >= 300) {
                                facingLeft = !facingLeft;
                                leftTaps = 0;
                                rightTaps = 0;
                            }
                        }
                        if (facingLeft) {
                            g.drawRegion(standImage, 0, 0, standImage.getWidth(), standImage.getHeight(), Sprite.TRANS_MIRROR, -idleFrame * standImage.getWidth() / 2 + playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.drawImage(standImage, -idleFrame * standImage.getWidth() / 2 + playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }
            }
            g.setClip(0, 60, screenWidth, screenHeight - 60); // 重置裁剪区域
        } catch (Exception e) {
            System.out.println("draw fury err");
            // 防止绘制异常导致游戏崩溃
        }
    }

    // Draws one street building of the given type, starting at horizontal offset v.
    private void drawCell(int cellType, int cellIdx, Graphics g, int v) {
        // The street band runs from y 60 down to the footpath line at y 145, and each case lays
        // its details over the brick grid drawn first. layouts entry [2] serves as the cell width
        // throughout. world and stage are 1-based, and cellIdx must be below 10 to index
        // brickGrids.
        int floorRow;
        int rowIdx;
        // A zero brick entry skips the brick background. Otherwise its absolute value minus one
        // picks the image, so the sign does not change the bricks. The grid uses
        // brickGrids[cellIdx] placed top-left from y 60. With steps of 8 and 5 and a 3 by 4 grid,
        // bricks start at x v, v + 8 and v + 16, and at y 60, 65, 70 and 75.
        if (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][1] != 0) {
            for (floorRow = 0; floorRow < this.brickGrids[cellIdx][3]; ++floorRow) {
                // Type 9 skips its top brick row.
                if (cellType == 9 && floorRow == 0) continue;
                for (rowIdx = 0; rowIdx < this.brickGrids[cellIdx][2]; ++rowIdx) {
                    g.drawImage(this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][1]) - 1], v + rowIdx * this.brickGrids[cellIdx][0], 60 + floorRow * this.brickGrids[cellIdx][1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        switch (cellType) {
            case 1: {
                try {
                    // Two rows of three yellow windows. Each column starts one brick further in
                    // and one window width apart. The rows sit three and six brick heights above
                    // the footpath line at 145, and the upper one is raised by a window height as
                    // well.
                    for (floorRow = 0; floorRow < 2; ++floorRow) {
                        for (rowIdx = 0; rowIdx < 3; ++rowIdx) {
                            g.drawImage(this.sprites.yellowWindows, v + (rowIdx + 1) * this.brickGrids[cellIdx][0] + rowIdx * this.sprites.yellowWindows.getWidth(), 145 - 3 * (floorRow + 1) * this.brickGrids[cellIdx][1] - floorRow * this.sprites.yellowWindows.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                // Black door centred in the cell, standing three brick heights above the footpath,
                // with a solid band filling those three brick rows below it.
                g.drawImage(this.sprites.blackDoor, v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.blackDoor.getWidth()) / 2, 145 - 3 * this.brickGrids[cellIdx][1], Graphics.BOTTOM | Graphics.LEFT);
                if (this.world == 1) {
                    // The band colour depends on whether the world is 1.
                    g.setColor(1447446);
                } else {
                    g.setColor(5395026);
                }
                g.fillRect(v, 145 - 3 * this.brickGrids[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 3 * this.brickGrids[cellIdx][1]);
                this.drawCat(g, v);
                break;
            }
            case 3: {
                // Door frame and centred door on the footpath line, an animated facia beside them,
                // and a colour block above the frame.
                g.drawImage(this.sprites.hairDoorFrame, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.sprites.hairShopDoor, v + (this.sprites.hairDoorFrame.getWidth() - this.sprites.hairShopDoor.getWidth()) / 2, 145, Graphics.BOTTOM | Graphics.LEFT);
                g.setClip(v - this.sprites.hairShopFacia[0].getWidth() / 3, 148 - this.sprites.hairShopFacia[0].getHeight(), this.sprites.hairShopFacia[0].getWidth() / 3, this.sprites.hairShopFacia[0].getHeight());
                // The clip is a window one third of the facia wide that ends at v. The strip's
                // bottom-right corner goes to v + faciaFrame * width / 3, so faciaFrame 0, 1 and 2
                // show the third, second and first frame. With a 60 px strip, faciaFrame 1 puts the
                // right edge at v + 20 and shows pixels 20 to 39.
                g.drawImage(this.sprites.hairShopFacia[0], v + this.faciaFrame * this.sprites.hairShopFacia[0].getWidth() / 3, 148, Graphics.BOTTOM | Graphics.RIGHT);
                g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                g.setColor(5196955);
                // Colour block from the band top down to the top of the door frame.
                g.fillRect(v, 60, this.sprites.hairDoorFrame.getWidth(), 85 - this.sprites.hairDoorFrame.getHeight());
                g.drawImage(this.sprites.hairShopFacia[1], v + 1, 145 - this.sprites.hairDoorFrame.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 4: {
                g.setColor(0);
                // The cell is blackened, then the two ATM parts are stacked, centred and 2 pixels
                // apart.
                g.fillRect(v, 60, this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 85);
                g.drawImage(this.sprites.atm[1], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.atm[1].getWidth()) / 2, 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.sprites.atm[0], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.atm[0].getWidth()) / 2, 145 - this.sprites.atm[1].getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
                g.setClip(v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.bankLogo.getWidth() / 2) / 2, 60, this.sprites.bankLogo.getWidth() / 2, 22);
                // With bankLogoFrame 0 the logo's left edge lands on the clip's left edge, so the left half
                // shows. bankLogoFrame 1 shifts the logo left by half its width, so the right half shows.
                // For a 40 px cell and a 32 px logo, the clip starts at v + 12 and the logo at v +
                // 12 or v - 4.
                g.drawImage(this.sprites.bankLogo, v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (1 + 2 * this.bankLogoFrame) * this.sprites.bankLogo.getWidth() / 2) / 2, 71, Graphics.LEFT | Graphics.VCENTER);
                g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                break;
            }
            case 5: {
                // Two by two red windows starting two bricks in, with rows two and four brick
                // heights above 145, the upper also raised by a window height.
                for (floorRow = 0; floorRow < 2; ++floorRow) {
                    for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                        g.drawImage(this.sprites.redWindows, v + (rowIdx + 2) * this.brickGrids[cellIdx][0] + rowIdx * this.sprites.redWindows.getWidth(), 145 - 2 * (floorRow + 1) * this.brickGrids[cellIdx][1] - floorRow * this.sprites.redWindows.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                break;
            }
            case 6: {
                // Green wall on the footpath line, then the cat.
                g.drawImage(this.sprites.greenWall, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                this.drawCat(g, v);
                break;
            }
            case 7: {
                // An extra brick row offset by half a brick, two brick heights down. Then windows
                // one brick in with a door header centred above them, and pink windows two by two
                // from the right edge.
                for (rowIdx = 0; rowIdx < this.brickGrids[cellIdx][2] + 1; ++rowIdx) {
                    g.drawImage(this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][1]) - 1], v + rowIdx * this.brickGrids[cellIdx][0] - this.brickGrids[cellIdx][0] / 2, 60 + 2 * this.brickGrids[cellIdx][1], 0);
                }
                g.drawImage(this.sprites.fColourWindows, v + this.brickGrids[cellIdx][0], 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.sprites.fColourDoorHeader, v + this.brickGrids[cellIdx][0] - (this.sprites.fColourDoorHeader.getWidth() - this.sprites.fColourWindows.getWidth()) / 2, 60 + 2 * this.brickGrids[cellIdx][1] + this.brickGrids[cellIdx][1] / 2, 0);
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 2; ++floorRow) {
                        g.drawImage(this.sprites.pinkWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (floorRow + 1) * this.brickGrids[cellIdx][0] - floorRow * this.sprites.redWindows.getWidth(), 145 - 2 * (rowIdx + 1) * this.brickGrids[cellIdx][1] - this.brickGrids[cellIdx][1] / 2 - rowIdx * this.sprites.pinkWindows.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
                break;
            }
            case 8: {
                g.drawImage(this.sprites.brownDoor, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 9: {
                // A half-brick offset row one brick down, then three brown windows stepping left
                // from the right edge, four brick heights down.
                for (rowIdx = 0; rowIdx < this.brickGrids[cellIdx][2] + 1; ++rowIdx) {
                    g.drawImage(this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][1]) - 1], v + rowIdx * this.brickGrids[cellIdx][0] - this.brickGrids[cellIdx][0] / 2, 60 + this.brickGrids[cellIdx][1], 0);
                }
                for (rowIdx = 0; rowIdx < 3; ++rowIdx) {
                    g.drawImage(this.sprites.brownWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (rowIdx + 1) * this.brickGrids[cellIdx][0] - this.brickGrids[cellIdx][0] / 2 - rowIdx * this.sprites.brownWindows.getWidth(), 60 + 4 * this.brickGrids[cellIdx][1], Graphics.TOP | Graphics.RIGHT);
                }
                break;
            }
            case 10: {
                // kfcTablet is drawn at every pixel across the cell's width, forming the top band.
                // Windows mirror from both ends below it, and the doors meet at the centre.
                g.setClip(0, 60, this.screenWidth, 85);
                for (rowIdx = 0; rowIdx < this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2]; ++rowIdx) {
                    g.drawImage(this.sprites.kfcTablet, v + rowIdx, 60, 0);
                }
                for (rowIdx = 0; rowIdx < 3; ++rowIdx) {
                    // Three kfcWindows from each end, a quarter brick apart, 4 pixels below the
                    // tablet band.
                    g.drawImage(this.sprites.kfcWindows, v + this.brickGrids[cellIdx][0] / 2 + rowIdx * (this.sprites.kfcWindows.getWidth() + this.brickGrids[cellIdx][0] / 4), 60 + this.sprites.kfcTablet.getHeight() + 4, 0);
                    g.drawImage(this.sprites.kfcWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0] / 2 - rowIdx * (this.sprites.kfcWindows.getWidth() + this.brickGrids[cellIdx][0] / 4), 60 + this.sprites.kfcTablet.getHeight() + 4, Graphics.TOP | Graphics.RIGHT);
                }
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    // Two doors meet at the cell centre. Beside each, a half-width clip shows one
                    // half of kfcRedWall, with four kfcBlackWall rows below it.
                    g.drawImage(this.sprites.kfcDoor[rowIdx], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 + (rowIdx - 1) * this.sprites.kfcDoor[0].getWidth(), 145, Graphics.BOTTOM | Graphics.LEFT);
                    g.setClip(v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.sprites.kfcDoor[0].getWidth() + (rowIdx - 1) * this.sprites.kfcRedWall[0].getWidth() / 2 + rowIdx * 2 * this.sprites.kfcDoor[0].getWidth(), 145 - this.sprites.kfcDoor[0].getHeight(), this.sprites.kfcRedWall[0].getWidth() / 2, this.sprites.kfcRedWall[rowIdx].getHeight());
                    // kfcWallFrame 0 or 1 shifts the wall left by half its width inside the half-width
                    // clip, choosing which half of kfcRedWall[rowIdx] shows beside each door.
                    g.drawImage(this.sprites.kfcRedWall[rowIdx], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.sprites.kfcDoor[0].getWidth() + (rowIdx - 1 - this.kfcWallFrame) * this.sprites.kfcRedWall[0].getWidth() / 2 + rowIdx * 2 * this.sprites.kfcDoor[0].getWidth(), 145 - this.sprites.kfcDoor[0].getHeight(), 0);
                    g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                    for (floorRow = 0; floorRow < 4; ++floorRow) {
                        g.drawImage(this.sprites.kfcBlackWall, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.sprites.kfcDoor[0].getWidth() + (rowIdx - 1) * this.sprites.kfcRedWall[0].getWidth() / 2 + rowIdx * 2 * this.sprites.kfcDoor[0].getWidth(), 145 - this.sprites.kfcDoor[0].getHeight() + this.sprites.kfcRedWall[0].getHeight() + floorRow * this.sprites.kfcBlackWall.getHeight(), 0);
                    }
                }
                break;
            }
            case 11: {
                // Two rows of three yellow windows, stepped by a window height plus one and a half
                // bricks, with the lower row four brick heights above 145.
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 3; ++floorRow) {
                        g.drawImage(this.sprites.yellowWindows, v + this.brickGrids[cellIdx][0] + floorRow * (this.sprites.yellowWindows.getHeight() + (this.brickGrids[cellIdx][0] + this.brickGrids[cellIdx][0] / 2)), 145 - 4 * this.brickGrids[cellIdx][1] - rowIdx * (this.sprites.yellowWindows.getHeight() + 2 * this.brickGrids[cellIdx][1]), Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                // fColourWindows centred under the header at the bottom left.
                g.drawImage(this.sprites.fColourWindows, v + (this.sprites.fColourDoorHeader.getWidth() - this.sprites.fColourWindows.getWidth()) / 2, 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.sprites.fColourDoorHeader, v, 145 - this.sprites.fColourWindows.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 12: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    // Two brown windows straddle the top edge of the band at y 60.
                    g.drawImage(this.sprites.brownWindows, v + this.brickGrids[cellIdx][0] + rowIdx * (this.sprites.brownWindows.getWidth() + 2 * this.brickGrids[cellIdx][1]), 60 - this.sprites.brownWindows.getHeight() / 2, 0);
                }
                g.setColor(5526612);
                // The grey block starts below brickGrids[cellIdx][3] rows and reaches 145 plus the
                // footpath height. With 4 rows of 10 px it starts at y 100 and is 45 px plus the
                // footpath height tall.
                g.fillRect(v, 60 + this.brickGrids[cellIdx][3] * this.brickGrids[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 85 + this.sprites.footpath.getHeight() - this.brickGrids[cellIdx][3] * this.brickGrids[cellIdx][1]);
                for (rowIdx = 0; rowIdx < 85 + this.sprites.footpath.getHeight() - this.brickGrids[cellIdx][3] * this.brickGrids[cellIdx][1] - 3; ++rowIdx) {
                    // TRANS_MIRROR_ROT270 and TRANS_MIRROR_ROT90 stand the footpath edge
                    // upright. Drawing it once per pixel row builds the
                    // left and right kerbs down the grey block, stopping 3 px short of its bottom.
                    g.drawRegion(this.sprites.footpath, 0, 0, this.sprites.footpath.getWidth(), this.sprites.footpath.getHeight(), Sprite.TRANS_MIRROR_ROT270, v, 60 + this.brickGrids[cellIdx][3] * this.brickGrids[cellIdx][1] + rowIdx, 0);
                    g.drawRegion(this.sprites.footpath, 0, 0, this.sprites.footpath.getWidth(), this.sprites.footpath.getHeight(), Sprite.TRANS_MIRROR_ROT90, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 60 + this.brickGrids[cellIdx][3] * this.brickGrids[cellIdx][1] + rowIdx, Graphics.TOP | Graphics.RIGHT);
                }
                g.drawImage(this.sprites.corner, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + 2, 145 + this.sprites.footpath.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                // The left corner is the right one mirrored.
                g.drawRegion(this.sprites.corner, 0, 0, this.sprites.corner.getWidth(), this.sprites.corner.getHeight(), Sprite.TRANS_MIRROR, v - 2, 145 + this.sprites.footpath.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 13: {
                // Two rows of three brown windows from the left, the door and its header at the
                // right end, and a hairShopFacia[0] image placed half a brick less 20 pixels past
                // the cell's width.
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 3; ++floorRow) {
                        g.drawImage(this.sprites.brownWindows, v + (floorRow + 1) * this.brickGrids[cellIdx][0] + floorRow * this.sprites.brownWindows.getWidth(), 145 - 2 * this.brickGrids[cellIdx][1] - rowIdx * (2 * this.brickGrids[cellIdx][1] + this.sprites.brownWindows.getHeight()), Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.drawImage(this.sprites.hairShopDoor, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (this.sprites.fColourDoorHeader.getWidth() - this.sprites.hairShopDoor.getWidth()) / 2, 145, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage(this.sprites.fColourDoorHeader, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 145 - this.sprites.hairShopDoor.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage(this.sprites.hairShopFacia[0], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + this.brickGrids[cellIdx][0] / 2 - 20, 145, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 14: {
                // bg211 and bg212, drawn at every pixel across, form two bands: one ending at the
                // bottom of ding211 and one starting 4 pixels lower. dingUp211 then tiles the
                // width of ding211, centred.
                for (rowIdx = 0; rowIdx < this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2]; ++rowIdx) {
                    g.drawImage(this.sprites.bg211, v + rowIdx, 60 + this.sprites.ding211.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(this.sprites.bg212, v + rowIdx, 60 + this.sprites.ding211.getHeight() + 4, 0);
                }
                for (rowIdx = 0; rowIdx < this.sprites.ding211.getWidth() / this.sprites.dingUp211.getWidth(); ++rowIdx) {
                    g.drawImage(this.sprites.dingUp211, v + rowIdx * this.sprites.dingUp211.getWidth() + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.ding211.getWidth()) / 2, 60 + this.sprites.ding211.getHeight(), 0);
                }
                g.drawImage(this.sprites.ding211, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60, Graphics.TOP | Graphics.HCENTER);
                // Two door211 images meet at the centre line, one anchored by its right edge and
                // one by its left.
                g.drawImage(this.sprites.door211, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage(this.sprites.door211, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, Graphics.BOTTOM | Graphics.LEFT);
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    // Two windows211 from each end, one brick height above 145.
                    g.drawImage(this.sprites.windows211, v + this.brickGrids[cellIdx][0] + rowIdx * (this.brickGrids[cellIdx][0] + this.sprites.windows211.getWidth()), 145 - this.brickGrids[cellIdx][1], Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(this.sprites.windows211, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0] - rowIdx * (this.brickGrids[cellIdx][0] + this.sprites.windows211.getWidth()), 145 - this.brickGrids[cellIdx][1], Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;
            }
            case 15: {
                g.drawImage(this.sprites.drink212, v, 60, 0);
                break;
            }
            case 16: {
                // A 16-pixel band across the top with cafeFloor centred in it and cafeWall just
                // outside both ends.
                g.setColor(15298438);
                g.fillRect(v, 60, this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 16);
                g.drawImage(this.sprites.cafeFloor, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 68, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.sprites.cafeWall, v + 2, 60, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.sprites.cafeWall, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 60, 0);
                // cafeSign one brick in from the left on the footpath line, with cafeBar beside
                // it.
                g.drawImage(this.sprites.cafeSign, v + this.brickGrids[cellIdx][0], 145, Graphics.BOTTOM | Graphics.LEFT);
                // The sign is mirrored, and below it the bar, so the right side matches
                // the left.
                g.drawRegion(this.sprites.cafeSign, 0, 0, this.sprites.cafeSign.getWidth(), this.sprites.cafeSign.getHeight(), Sprite.TRANS_MIRROR, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0], 145, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage(this.sprites.cafeBar, v + this.brickGrids[cellIdx][0] + this.sprites.cafeSign.getWidth(), 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawRegion(this.sprites.cafeBar, 0, 0, this.sprites.cafeBar.getWidth(), this.sprites.cafeBar.getHeight(), Sprite.TRANS_MIRROR, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0] - this.sprites.cafeSign.getWidth(), 145, Graphics.BOTTOM | Graphics.RIGHT);
                g.setClip(v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.sprites.cafeCounter.getWidth() / 2, 141 - this.sprites.cafeCounter.getHeight(), this.sprites.cafeCounter.getWidth() / 2, this.sprites.cafeCounter.getHeight());
                // The two half-width clips on either side of the cell centre show the mirrored
                // counter on the left and the plain one on the right. counterFrame moves both
                // images away from the centre by half a width, so 0 and 1 pick which half shows in
                // each window, and the two sides stay mirror images of each other.
                g.drawRegion(this.sprites.cafeCounter, 0, 0, this.sprites.cafeCounter.getWidth(), this.sprites.cafeCounter.getHeight(), Sprite.TRANS_MIRROR, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 + this.counterFrame * this.sprites.cafeCounter.getWidth() / 2, 141, Graphics.BOTTOM | Graphics.RIGHT);
                g.setClip(v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 141 - this.sprites.cafeCounter.getHeight(), this.sprites.cafeCounter.getWidth() / 2, this.sprites.cafeCounter.getHeight());
                g.drawImage(this.sprites.cafeCounter, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.counterFrame * this.sprites.cafeCounter.getWidth() / 2, 141, Graphics.BOTTOM | Graphics.LEFT);
                g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                g.drawImage(this.sprites.unusedImage, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145 - this.sprites.cafeBar.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            case 17:
            case 18: {
                // Type 18 is type 17 with the frame and net mirrored and the cat added.
                g.drawImage(this.sprites.basketWindows, v + this.brickGrids[cellIdx][0], 60, 0);
                g.drawImage(this.sprites.basketWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0], 60, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.sprites.bastDoor, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60 + 5 * this.brickGrids[cellIdx][1], Graphics.TOP | Graphics.HCENTER);
                if (cellType == 17) {
                    g.drawImage(this.sprites.bastFrame, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(this.sprites.net, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }
                g.drawRegion(this.sprites.bastFrame, 0, 0, this.sprites.bastFrame.getWidth(), this.sprites.bastFrame.getHeight(), Sprite.TRANS_MIRROR, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawRegion(this.sprites.net, 0, 0, this.sprites.net.getWidth(), this.sprites.net.getHeight(), Sprite.TRANS_MIRROR, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                this.drawCat(g, v);
                break;
            }
            case 19: {
                // title217 centred at the top, windows217 one brick in from each side, roof217
                // under the title, a one-brick colour band three brick heights up and door217
                // centred.
                g.drawImage(this.sprites.title217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.sprites.windows217, v + this.brickGrids[cellIdx][0], 60 + this.sprites.title217.getHeight() + 3 * this.brickGrids[cellIdx][1] / 2, 0);
                g.drawImage(this.sprites.windows217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0], 60 + this.sprites.title217.getHeight() + 3 * this.brickGrids[cellIdx][1] / 2, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.sprites.roof217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60 + this.sprites.title217.getHeight(), Graphics.TOP | Graphics.HCENTER);
                g.setColor(12106171);
                g.fillRect(v, 145 - 3 * this.brickGrids[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], this.brickGrids[cellIdx][1]);
                g.drawImage(this.sprites.door217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145 - this.brickGrids[cellIdx][1] / 2, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            case 20: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    // Two rows of widows218[0], half a brick in from each side.
                    g.drawImage(this.sprites.widows218[0], v + this.brickGrids[cellIdx][0] / 2, 145 - (rowIdx + 1) * (2 * this.brickGrids[cellIdx][1] + this.sprites.widows218[0].getHeight()), 0);
                    g.drawImage(this.sprites.widows218[0], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0] / 2, 145 - (rowIdx + 1) * (2 * this.brickGrids[cellIdx][1] + this.sprites.widows218[0].getHeight()), Graphics.TOP | Graphics.RIGHT);
                }
                g.drawImage(this.sprites.blank218, v + 3 * this.brickGrids[cellIdx][0], 60 + this.brickGrids[cellIdx][1], 0);
                g.drawImage(this.sprites.blank218, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - 3 * this.brickGrids[cellIdx][0], 60 + this.brickGrids[cellIdx][1], Graphics.TOP | Graphics.RIGHT);
                // color218, drawn at every pixel across nine bricks less 6 pixels, forms a band
                // between the two blank218 pieces.
                for (rowIdx = 0; rowIdx < 9 * this.brickGrids[cellIdx][0] - 6; ++rowIdx) {
                    g.drawImage(this.sprites.color218, v + 3 * this.brickGrids[cellIdx][0] + 3 + rowIdx, 60 + this.brickGrids[cellIdx][1], 0);
                }
                g.setClip(v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.coffee.getWidth() / 2) / 2, 60 + this.brickGrids[cellIdx][1] + (this.sprites.color218.getHeight() - this.sprites.coffee.getHeight()) / 2, this.sprites.coffee.getWidth() / 2, this.sprites.coffee.getHeight());
                // The image is centred at cell centre + width / 4 when coffeeFrame is 0 and at centre -
                // width / 4 when it is 1. The half-width clip then shows the left or the right
                // half of the coffee image, so coffeeFrame is expected to be 0 or 1.
                g.drawImage(this.sprites.coffee, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 + (1 - 2 * this.coffeeFrame) * this.sprites.coffee.getWidth() / 4, 60 + this.brickGrids[cellIdx][1] + this.sprites.color218.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                // title218[0] centred under the band, then alternating [1] and [0] pieces outward
                // on both sides.
                g.drawImage(this.sprites.title218[0], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60 + this.brickGrids[cellIdx][1] + this.sprites.color218.getHeight(), Graphics.TOP | Graphics.HCENTER);
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.title218[1], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.title218[0].getWidth()) / 2 - rowIdx * (this.sprites.title218[1].getWidth() + this.sprites.title218[0].getWidth()), 60 + this.brickGrids[cellIdx][1] + this.sprites.color218.getHeight(), Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(this.sprites.title218[1], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + this.sprites.title218[0].getWidth()) / 2 + rowIdx * (this.sprites.title218[1].getWidth() + this.sprites.title218[0].getWidth()), 60 + this.brickGrids[cellIdx][1] + this.sprites.color218.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.sprites.title218[0], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.title218[0].getWidth()) / 2 - (rowIdx + 1) * (this.sprites.title218[1].getWidth() + this.sprites.title218[0].getWidth()), 60 + this.brickGrids[cellIdx][1] + this.sprites.color218.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.sprites.title218[0], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + this.sprites.title218[0].getWidth()) / 2 + (rowIdx + 1) * (this.sprites.title218[1].getWidth() + this.sprites.title218[0].getWidth()), 60 + this.brickGrids[cellIdx][1] + this.sprites.color218.getHeight(), Graphics.TOP | Graphics.RIGHT);
                }
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    // Two widows218[1] on each side of the centre line, standing on the footpath
                    // line.
                    g.drawImage(this.sprites.widows218[1], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - rowIdx * this.sprites.widows218[1].getWidth(), 145, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawImage(this.sprites.widows218[1], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 + rowIdx * this.sprites.widows218[1].getWidth(), 145, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            }
            case 21: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 2; ++floorRow) {
                        // Two by two widows228 mirrored from each end, pillars on either side of
                        // the centred door228, and roof217 two brick heights down.
                        g.drawImage(this.sprites.widows228, v + (rowIdx + 1) * (this.brickGrids[cellIdx][0] + this.sprites.widows228.getWidth()), 145 - (floorRow + 1) * (2 * this.brickGrids[cellIdx][1] + this.sprites.widows228.getHeight()), Graphics.TOP | Graphics.RIGHT);
                        g.drawImage(this.sprites.widows228, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (rowIdx + 1) * (this.brickGrids[cellIdx][0] + this.sprites.widows228.getWidth()), 145 - (floorRow + 1) * (2 * this.brickGrids[cellIdx][1] + this.sprites.widows228.getHeight()), Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.drawImage(this.sprites.door228, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(this.sprites.pillar228, v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.door228.getWidth()) / 2, 145, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage(this.sprites.pillar228, v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + this.sprites.door228.getWidth()) / 2, 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.sprites.roof217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60 + 2 * this.brickGrids[cellIdx][1], Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 22: {
                g.drawImage(this.sprites.wall318, v, 60, 0);
                break;
            }
            case 23: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 3; ++floorRow) {
                        // In each of two rows, three blackWindows411 step from the left by a
                        // window width plus a brick, and one more sits at the right end.
                        g.drawImage(this.sprites.blackWindows411, v + this.brickGrids[cellIdx][0] + floorRow * (this.sprites.blackWindows411.getWidth() + this.brickGrids[cellIdx][0]), 60 + rowIdx * (this.sprites.blackWindows411.getHeight() + this.brickGrids[cellIdx][1]), 0);
                    }
                    g.drawImage(this.sprites.blackWindows411, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0], 60 + rowIdx * (this.sprites.blackWindows411.getHeight() + this.brickGrids[cellIdx][1]), Graphics.TOP | Graphics.RIGHT);
                }
                g.drawImage(this.sprites.down411, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.sprites.door411, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - 3 * this.brickGrids[cellIdx][0], 145, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 24: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    // Two blankWall[0] pieces, then two blankWall[1] pieces, across the top, and a
                    // colour band two brick widths tall above 145.
                    g.drawImage(this.sprites.blankWall[0], v + rowIdx * this.sprites.blankWall[0].getWidth(), 60, 0);
                    g.drawImage(this.sprites.blankWall[1], v + 2 * this.sprites.blankWall[0].getWidth() + rowIdx * this.sprites.blankWall[1].getWidth(), 60, 0);
                }
                g.setColor(3820106);
                g.fillRect(v, 145 - 2 * this.brickGrids[cellIdx][0], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 2 * this.brickGrids[cellIdx][0]);
                break;
            }
            case 25:
            case 27: {
                // Both types start with the sky image and the same band as type 24.
                g.drawImage(this.sprites.sky, v, 60, 0);
                g.setColor(3820106);
                g.fillRect(v, 145 - 2 * this.brickGrids[cellIdx][0], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 2 * this.brickGrids[cellIdx][0]);
                if (cellType == 25) {
                    for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                        for (floorRow = 0; floorRow < 2; ++floorRow) {
                            // Two columns of the two pipe images, starting one brick left of the
                            // cell.
                            g.drawImage(this.sprites.pipes[floorRow], v - this.brickGrids[cellIdx][0] + rowIdx * (this.sprites.pipes[0].getWidth() + this.brickGrids[cellIdx][0]), 60 + floorRow * this.sprites.pipes[0].getHeight(), 0);
                        }
                    }
                    // Type 25 ends here and skips the stove, handrail
                    // and chimney of type 27.
                    g.drawRegion(this.sprites.stove, 0, 0, this.sprites.stove.getWidth(), this.sprites.stove.getHeight(), Sprite.TRANS_ROT90, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 145 - this.brickGrids[cellIdx][1], Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
                // The stove is mirrored, centred on the cell for type 27.
                g.drawRegion(this.sprites.stove, 0, 0, this.sprites.stove.getWidth(), this.sprites.stove.getHeight(), Sprite.TRANS_MIRROR, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(this.sprites.handrail, v, 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.sprites.chimney, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 145, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 26: {
                // Two by two upperWindows from the right edge, a six-piece ladder one brick in
                // capped at its foot by a piece turned 180 degrees, and smokePipe beside it.
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 2; ++floorRow) {
                        g.drawImage(this.sprites.upperWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0] - rowIdx * (this.sprites.upperWindows.getWidth() + 2 * this.brickGrids[cellIdx][0]), 60 + floorRow * (this.sprites.upperWindows.getHeight() + 3 * this.brickGrids[cellIdx][1]), Graphics.TOP | Graphics.RIGHT);
                    }
                }
                for (rowIdx = 0; rowIdx < 6; ++rowIdx) {
                    g.drawImage(this.sprites.ladder, v + this.brickGrids[cellIdx][0], 145 - (rowIdx + 1) * this.sprites.ladder.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                }
                g.drawRegion(this.sprites.ladder, 0, 0, this.sprites.ladder.getWidth(), this.sprites.ladder.getHeight(), Sprite.TRANS_ROT180, v + this.brickGrids[cellIdx][0], 145, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.sprites.smokePipe, v + 3 * this.brickGrids[cellIdx][0] / 2 + this.sprites.ladder.getWidth(), 60, 0);
                break;
            }
            case 28: {
                // Six shed images above twelve iron images on the footpath line.
                g.drawImage(this.sprites.sky, v, 60, 0);
                for (rowIdx = 0; rowIdx < 6; ++rowIdx) {
                    g.drawImage(this.sprites.shed, v + rowIdx * this.sprites.shed.getWidth(), 145 - this.sprites.iron.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                }
                for (rowIdx = 0; rowIdx < 12; ++rowIdx) {
                    g.drawImage(this.sprites.iron, v + rowIdx * this.sprites.iron.getWidth(), 145, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            }
            case 29: {
                g.drawImage(this.sprites.upperWindows, v - 3 * this.brickGrids[cellIdx][0], 60 - 2 * this.brickGrids[cellIdx][1], 0);
                g.drawImage(this.sprites.upperWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - 3 * this.brickGrids[cellIdx][0], 60 - 2 * this.brickGrids[cellIdx][1], Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.sprites.door411, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(this.sprites.smokePipe, v + this.brickGrids[cellIdx][0] / 2, 60, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 30: {
                // A three-brick colour band above 145, with the handrail one brick in from the
                // right end.
                g.setColor(3951179);
                g.fillRect(v, 145 - 3 * this.brickGrids[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 3 * this.brickGrids[cellIdx][1]);
                g.drawImage(this.sprites.handrail, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.brickGrids[cellIdx][0], 145 - this.brickGrids[cellIdx][1], Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 31: {
                // The same band, with two stoves a stove width plus a brick apart.
                g.setColor(3951179);
                g.fillRect(v, 145 - 3 * this.brickGrids[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 3 * this.brickGrids[cellIdx][1]);
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.stove, v + 2 * this.brickGrids[cellIdx][0] + rowIdx * (this.sprites.stove.getWidth() + this.brickGrids[cellIdx][0]), 145, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
    }

    // 计时数字逐位进位，到上限后停止计时
    private void advanceClock() {
        // Digits roll like a clock. secondsDigit runs 0–9 and carries into tenSecondsDigit, which runs
        // 0–5 and carries into minutesDigit (0–9). Once minutesDigit would pass 9, the readout freezes
        // at 9, 5, 9 and clockStopped stops further calls from run.
        if (secondsDigit < 9) {
            secondsDigit++;
            // clockTicks is cleared only on this branch. run calls here whenever clockTicks is a multiple of
            // 20, so the period stays 20 ticks either way.
            clockTicks = 0;
        } else {
            secondsDigit = 0;
            if (tenSecondsDigit < 5) {
                tenSecondsDigit++;
            } else {
                tenSecondsDigit = 0;
                if (minutesDigit < 9) {
                    minutesDigit++;
                } else {
                    clockStopped = true;
                    minutesDigit = 9;
                    secondsDigit = 9;
                    tenSecondsDigit = 5;
                }
            }
        }
    }
    private void drawDigits(Graphics g) {
        // timeDigits is a strip of 11 equal cells, each timeDigitsWidth/11 wide. Each clip exposes one
        // cell and the strip is shifted so the chosen glyph lands in it. With 22-pixel cells and
        // minutesDigit 3, the strip starts at 157 - 66 = 91.
        g.setClip(157, 45, timeDigitsWidth / 11, timeDigits.getHeight());
        g.drawImage(timeDigits, 157 - minutesDigit * timeDigitsWidth / 11, 45, 0);
        g.setClip(157 + timeDigitsWidth / 11, 45, timeDigitsWidth / 11, timeDigits.getHeight());
        // The second cell always shows glyph 9 of the strip, between the minute digit and the
        // seconds.
        g.drawImage(timeDigits, 157 - 9 * timeDigitsWidth / 11, 45, 0);
        g.setClip(157 + 2 * timeDigitsWidth / 11, 45, timeDigitsWidth / 11, timeDigits.getHeight());
        g.drawImage(timeDigits, 157 + (2 - tenSecondsDigit) * (timeDigitsWidth / 11), 45, 0);
        g.setClip(157 + 3 * timeDigitsWidth / 11, 45, timeDigitsWidth / 11, timeDigits.getHeight());
        g.drawImage(timeDigits, 157 + (3 - secondsDigit) * (timeDigitsWidth / 11), 45, 0);
    }

  
    private void loadMusicImages() {
        try {
            // Sound-choice pictures, loaded just before state 0 opens and dropped by
            // releaseBackground.
            musicImage = Image.createImage("/img/music.png");//音乐
            onOffImage = Image.createImage("/img/ON_OFF.png");//音乐开关
            musicPointer = Image.createImage("/img/music_point.png");//音乐滑块
        } catch (Exception e) {}
    }
    /**
     * Advances the street and effect animations. run calls it once per tick during play outside
     * dialogue.
     */
    private void updateTimers() {
        // Periods in ticks are 2 for this block, 30 for catFrame, 3 for iconFrame and flashFrame,
        // and 20 for counterFrame.
        if (tickCount % 2 == 0) {
            if (world == 2) {
                if (rainFrame == 0) {
                    rainFrame = 1;
                } else {
                    rainFrame = 0;
                }
            }
            // faciaFrame cycles 0, 1, 2. barSlide rises to 8 and falls to 0, spending one extra
            // tick at each end while the direction flips.
            if (faciaFrame < 2) {
                faciaFrame++;
            } else {
                faciaFrame = 0;
            }
            if (bankLogoFrame == 0) {
                bankLogoFrame = 1;
                coffeeFrame = 1;
                kfcWallFrame = 1;
                barFrame = 1;
            } else {
                bankLogoFrame = 0;
                coffeeFrame = 0;
                kfcWallFrame = 0;
                barFrame = 0;
            }
            if (barSlidingBack) {
                if (barSlide > 0) {
                    barSlide--;
                } else {
                    barSlidingBack = false;
                }
            } else {
                if (barSlide < 8) {
                    barSlide++;
                } else {
                    barSlidingBack = true;
                }
            }
        }
        if (tickCount % 30 == 0) {
            if (catFrame == 0) {
                catFrame = 1;
            } else {
                catFrame = 0;
            }
        }
        if (tickCount % 3 == 0) {
            if (iconFrame < 3) {
                iconFrame++;
            } else {
                iconFrame = 0;
            }
            if (flashRising) {
                // flashFrame ping-pongs between 0 and 2 the same way, with flashRising holding the
                // direction.
                if (flashFrame < 2) {
                    flashFrame++;
                } else {
                    flashRising = false;
                }
            } else {
                if (flashFrame > 0) {
                    flashFrame--;
                } else {
                    flashRising = true;
                }
            }
        }
        if (tickCount % 20 == 0) {
            if (counterFrame == 0) {
                counterFrame = 1;
            } else {
                counterFrame = 0;
            }
        }
    }
    /**
     * Thread body started by the constructor. Timed state changes happen here, while keys and
     * commands change states from the event thread.
     */
    public final void run() {
        try {
            // Each pass is one tick: handle the state, advance tickCount, sleep 50 ms and
            // repaint, so roughly 20 ticks a second plus the work done. The loop runs only while
            // running is true, so it must be set before the thread starts. Any exception ends
            // the loop and the thread for good.
            while (running) {
                if (state == -2) {
                    // The state holds for 40 ticks, about two seconds. tickCount is cleared so
                    // that state -1 counts its own 20 ticks from zero.
                    if (tickCount % 40 == 0) {
                        state = -1;
                        tickCount = 0;
                    }
                } else if (state == -1) {
        // firstLoadPending keeps this loading to once, although state -1 lasts 20 ticks.
        if (firstLoadPending) {
            // Saved progress is read before the title images load, so menu entry 1 starts where
            // the record store left off.
            loadProgress();
            loadTitleImages();
            logoIndex = 1;
            firstLoadPending = false;
    }
            if (tickCount % 20 == 0) {
                // After 20 ticks of the loading screen, the sound-choice screen opens with Ok and
                // Back.
                loadMusicImages();
                state = 0;
                setCommand(0, "Ok");
                setCommand(1, "Back");
            }
        } else if (state == 0) {
            if (tickCount % 2 == 0) {
                if (musicRising) {
                    // musicY moves back and forth between 102 and 110, one pixel every other
                    // tick.
                    if (musicY > 102) {
                        musicY--;
                    } else {
                        musicRising = false;
                    }
                } else if (musicY < 110) {
                    musicY++;
                } else {
                    musicRising = true;
                }
            }
        } else if (state == 1) {
            if (tickCount % 2 == 0) {
                // Makes the menu pointers pulse every other tick.
                if (pointerShift == 0) {
                    pointerShift = 1;
                } else {
                    pointerShift = 0;
                }
            }
        } else if (state == 9) {
            if (backToMenu) {
                // Returning to the menu frees the street images and both boss sets, reloads the
                // title and plays the menu track the caller loaded.
                resetSegments();
                releaseDragonImages();
                releaseBossImages();
                loadTitleImages();
                setCommand(0, "Ok");
                setCommand(1, "Exit");
                state = 1;
                if (soundEnabled) {
                    sound.play(1);
                }
            } else {
                // Stage 3 swaps in the boss images for this world: world 2 uses the type 3 set and
                // other worlds the type 4 set.
                if (stage == 3) {
                    if (world == 2) {
                        releaseBossImages();
                        loadDragonImages();
                    } else {
                        releaseDragonImages();
                        loadBossImages();
                    }
                    text = null;
                    // The first line of the boss talk is prepared here; the talk itself opens when
                    // wave 4 spawns.
                    text = new StringBuffer(strings.get("fight." + world + ".0"));
                } else if (stage == 1) {
                    releaseDragonImages();
                    releaseBossImages();
                    text = null;
                    // Stage 1 frees both boss sets and prepares the first opening line.
                    text = new StringBuffer(strings.get("begin." + world + ".0"));
                }
                // The level load runs in turn through the HUD, grid reset, base images, bricks,
                // segment layout, player images and NPC images; loadNpcImages also spawns wave 0.
                loadHudImages();
                grid.reset();
                sprites.loadBase();
                // In world 4, footpathHeight keeps its previous value.
                if (world != 4) {
                    footpathHeight = sprites.footpath.getHeight();
                }
                sprites.loadBricks();
                computeSegments();
                loadFuryImages();
                loadNpcImages();
                loadSpeakImages();
                // computeSegments already gives entry 0 a start of 0, and it is set again here.
                segmentStarts[0] = 0;
                setCommand(0, "Pause");
                setCommand(1, "");
                // The previous track stops before the play track is loaded and started.
                sound.stop();
                sound.load("/sound/play.mid");
                if (soundEnabled) {
                    sound.play(-1);
                }
                loopCount = -1;
                // Play starts, and state 2 is drawn on the next repaint.
                state = 2;
            }
        } else if (state == 2) {
            if (!inDialogue) {
                // All play updates stop while inDialogue is set.
                updateTimers();
                clockTicks++;
                if (clockTicks % 20 == 0 && !clockStopped) {
                    advanceClock();
                }
                if (alarmOn) {
                    // The alarm reuses tickCount as its clock. It was set to 1 when the alarm
                    // started, so the alarm lasts about 20 ticks. Every 4 ticks health drops
                    // by one, and if it goes below 0 the alarm ends and the dying sequence
                    // starts.
                    if (tickCount > 20) {
                        alarmOn = false;
                        alarmFlash = false;
                        tickCount = 1;
                    } else if (tickCount % 4 == 0) {
                        alarmFlash = !alarmFlash;
                        health--;
                        if (health < 0) {
                            health = 0;
                            deathTimer = 0;
                            dying = true;
                            knockedBack = false;
                            alarmOn = false;
                            alarmFlash = false;
                            actionState = 0;
                        }
                    }
                }
                if (blinking && tickCount % 4 == 0) {
                    if (blinkTick < 8) {
                        blinkTick++;
                    } else {
                        blinking = false;
                    }
                }
                if (tickCount % 2 == 0) {
                    // After the refill, hit checks are skipped until resumeTimer passes 10, which is
                    // 11 even ticks or about 22 ticks.
                    if (resumeWait) {
                        resumeTimer++;
                        if (resumeTimer > 10) {
                            resumeWait = false;
                            resumeTimer = 0;
                        }
                    } else {
                        checkAttackHits();
                    }
                    // updatePlayer runs on every even tick, the grace period included.
                    updatePlayer();
                    if (knockedBack || dashing) {
                        // actionState 1 (or dashing while facing right) counts dashFrame up to 3, then
                        // rests it at 0. actionState 2 (or dashing facing left) counts down to 0,
                        // then rests it at 3. For a dash, only dashing is cleared; actionState and
                        // knockedBack are left as they are.
                        if (actionState == 1 || !facingLeft && dashing) {
                            if (dashFrame < 3) {
                                dashFrame++;
                            } else {
                                if (dashing) {
                                    dashing = false;
                                } else {
                                    actionState = 0;
                                    knockedBack = false;
                                    facingLeft = false;
                                }
                                dashFrame = 0;
                            }
                        } else if (actionState == 2 || facingLeft && dashing) {
                            if (dashFrame > 0) {
                                dashFrame--;
                            } else {
                                if (dashing) {
                                    dashing = false;
                                } else {
                                    facingLeft = true;
                                    actionState = 0;
                                    knockedBack = false;
                                }
                                dashFrame = 3;
                            }
                        } else if (actionState == 3 || actionState == 4) {
                            // From rest, these last one step: 3 moves dashFrame from 0 to 1 and back
                            // to 0, and 4 moves it from 3 to 2 and back to 3.
                            if (actionState == 3) {
                                dashFrame++;
                                if (dashFrame >= 1) {
                                    dashFrame = 0;
                                    actionState = 0;
                                    knockedBack = false;
                                }
                            } else {
                                dashFrame--;
                                if (dashFrame <= 2) {
                                    dashFrame = 3;
                                    actionState = 0;
                                    knockedBack = false;
                                }
                            }
                        }
                    } else {
                        if (vaulting) {
                            if (facingLeft) {
                                // vaultFrame runs 0 to 4 facing right and calls moveForward, or 3 to
                                // -1 facing left and calls moveBack. It is then left at the start
                                // value for that direction.
                                if (vaultFrame > -1) {
                                    vaultFrame--;
                                    if (vaultFrame == -1) {
                                        moveBack();
                                        vaulting = false;
                                        vaultFrame = 3;
                                    }
                                }
                            } else if (vaultFrame < 4) {
                                vaultFrame++;
                                if (vaultFrame == 4) {
                                    moveForward(waveActive);
                                    vaulting = false;
                                    vaultFrame = 0;
                                }
                            }
                        } else if (punching) {
                            punchConnected = punchConnects();
                            // When punchConnects succeeds, animStep covers the full 0–8 range. When
                            // blocked it only reaches 4 (or falls to 4 from 8) and snaps back, so
                            // the move stops halfway.
                            if (punchConnected) {
                                if (!facingLeft) {
                                    if (animStep < 8) {
                                        animStep++;
                                    } else {
                                        animStep = 0;
                                        punching = false;
                                    }
                                } else if (animStep > 0) {
                                    animStep--;
                                } else {
                                    animStep = 8;
                                    punching = false;
                                }
                            } else if (!facingLeft) {
                                if (animStep < 4) {
                                    animStep++;
                                } else {
                                    animStep = 0;
                                    punching = false;
                                }
                            } else if (animStep > 4) {
                                animStep--;
                            } else {
                                animStep = 8;
                                punching = false;
                            }
                        } else if (throwing) {
                            // throwStep goes 0, 3, …, 21, giving seven ticks of alternating
                            // animStep before the throw ends.
                            if (throwStep < 20) {
                                throwStep += 3;
                                if (animStep == 1) {
                                    animStep = 0;
                                } else {
                                    animStep = 1;
                                }
                            } else {
                                animStep = 0;
                                throwStep = 0;
                                throwing = false;
                            }
                        } else if (dying) {
                            deathTimer++;
                            // deathTimer > 15 means 16 even ticks. A life is taken while
                            // lives is above 0, and the pass that finds it at 0 ends the
                            // game, so a start of 5 allows six of these.
                            if (deathTimer > 15) {
                                dying = false;
                                respawning = true;
                                if (lives > 0) {
                                    lives--;
                                } else {
                                    resetBorder();
                                    setCommand(0, "Title");
                                    setCommand(1, "Exit");
                                    state = 5;
                                    sound.stop();
                                    sound.load("/sound/over.mid");
                                    loopCount = 1;
                                    if (soundEnabled) {
                                        sound.play(1);
                                    }
                                }
                            }
                        } else if (respawning || specialAttack) {
                            restBlink = !restBlink;
                            if (respawning) {
                                // health refills by 3 per step until it reaches
                                // gaugeMax, overshooting by up to 2. resumeWait then starts.
                                if (health < gaugeMax) {
                                    health += 3;
                                } else {
                                    respawning = false;
                                    resumeWait = true;
                                    resumeTimer = 0;
                                }
                            } else if (!killShown) {
                                // The special attack runs in phases. killFrame climbs to 4, then killTimer
                                // counts down 15 steps with hitAllNpcs on every other one.
                                // After that, killFrame falls back to 0 and killTimer is
                                // reloaded to 15 for the next time.
                                if (killFrame < 4) {
                                    killFrame++;
                                } else {
                                    killShown = true;
                                }
                            } else if (killTimer > 0) {
                                bulletsShown = !bulletsShown;
                                if (bulletsShown) {
                                    hitAllNpcs();
                                }
                                killTimer--;
                            } else {
                                bulletsShown = false;
                                if (killFrame > 0) {
                                    killFrame--;
                                } else {
                                    specialAttack = false;
                                    killShown = false;
                                    killFrame = 0;
                                    killTimer = 15;
                                }
                            }
                        } else if (!walking) {
                            if (idleFrame == 0) {
                                idleFrame = 1;
                            } else {
                                idleFrame = 0;
                            }
                            // Standing idle on tile 7 raises the alarm; the check runs on
                            // multiples of 4.
                            if (tickCount % 4 == 0 && grid.occupancy[world - 1][stage - 1][playerRow][playerCol] == 7 && !alarmOn) {
                                alarmOn = true;
                                tickCount = 1;
                            }
                        }
                    }
                }
                // NPCs update only while waveActive and npcsLeft is above 0.
                if (waveActive && npcsLeft > 0) {
                    updateNpcs();
                }
            }
        } else if (state == 3 || state == 5) {
            // Each even tick closes the border by 10 pixels. A 240-pixel screen closes after 12
            // steps, and the next even tick sets borderClosed.
            if (tickCount % 2 == 0 && !borderClosed) {
                if (borderInset < screenWidth / 2) {
                    borderInset += 10;
                } else {
                    borderClosed = true;
                }
            }
            // State 3 moves on once the border has closed. State 5 stays on GAME OVER until a key
            // or command leaves it.
            if (borderClosed && state != 5) {
                if (stage < 3) {
                    // Next stage of the same world: frees this stage's segments and pickups, loads
                    // boss images when the new stage is 3, and rebuilds the street.
                    resetSegments();
                    clearPickups();
                    stage++;
                    if (stage == 3) {
                        if (world == 2) {
                            loadDragonImages();
                        } else {
                            loadBossImages();
                        }
                        loadSpeakImages();
                    }
                    grid.reset();
                    sprites.loadBase();
                    computeSegments();
                    waveStart = 0;
                    cameraOffset = 0;
                    // All eight slots are cleared before spawning, so no slot keeps an NPC from
                    // the previous stage.
                    for (int i = 0; i < 8; i++) {
                        npcs[i] = null;
                    }
                    // Spawning runs before newGame resets the wave sizes, but waveSizes[0] is 4 on
                    // every stage, so the count is the same.
                    spawnNpcs(world, stage, (byte) 0);
                    // newGame then reloads the grid, which rewrites the occupancy for the new
                    // stage.
                    newGame();
                    borderInset = 0;
                    setCommand(0, "Pause");
                    setCommand(1, "");
                    state = 2;
                    sound.stop();
                    sound.load("/sound/play.mid");
                    if (soundEnabled) {
                        sound.play(-1);
                    }
                    loopCount = -1;
                } else if (world < 4) {
                    // Next world at stage 1: frees both boss sets, moves the world on and reloads
                    // the NPC images, which also spawns wave 0.
                    resetSegments();
                    clearPickups();
                    releaseBossImages();
                    releaseDragonImages();
                    world++;
                    stage = 1;
                    grid.reset();
                    sprites.loadBase();
                    computeSegments();
                    loadNpcImages();
                    loadSpeakImages();
                    // Rain images load here, whatever the new world is.
                    for (int i = 0; i < 2; i++) {
                        if (rainImages[i] == null) {
                            rainImages[i] = Image.createImage("/img/rain" + i + ".png");
                        }
                    }
                    newGame();
                    borderInset = 0;
                // Only world 2 starts with leftSpeaking set.
                if (world == 2) {
                    leftSpeaking = true;
                    rightSpeaking = false;
                    } else {
                    leftSpeaking = false;
                    rightSpeaking = true;
                    }
                    setCommand(0, "Pause");
                    setCommand(1, "");
                    state = 2;
                    sound.stop();
                    sound.load("/sound/play.mid");
                    if (soundEnabled) {
                    sound.play(-1);
                }
                loopCount = -1;
                } else {
                    // After stage 3 of world 4 the final screen is shown.
                    state = 4;
                }
            }
        }
        // tickCount wraps to 0 above 10000, and every % test restarts its phase at the wrap.
        if (tickCount > 10000) {
            tickCount = 0;
        } else {
            tickCount++;
        }
        // The 50 ms sleep sets the pace of the game, and repaint asks for a paint after each tick.
        Thread.sleep(50L);
        repaint();
        }
    } catch (Exception e) {
        System.out.println("run err");
        e.printStackTrace();
    }
}
    private void releaseDragonImages() {
        // Frees the type 3 NPC images; loadDragonImages reloads any that are null.
        for (int i = 0; i < 2; i++) {
            lightImages[i] = null;
        }
        fightImages[3] = null;
        for (int i = 0; i < 3; i++) {
            laserImages[i] = null;
        }
        moveImages[3] = null;
        hitImages[3] = null;
    }
   private void loadDragonImages() {
        try {
            for (int i = 0; i < 2; i++) {
                if (lightImages[i] == null) {
                    lightImages[i] = Image.createImage("/img/npc/light_" + i + ".png");
                }
            }
            if (fightImages[3] == null) {
                fightImages[3] = Image.createImage("/img/npc/npc_3_fight.png");
            }
            for (int i = 0; i < 3; i++) {
                if (laserImages[i] == null) {
                    laserImages[i] = Image.createImage("/img/npc/laser_" + i + ".png");
                }
            }
            if (moveImages[3] == null) {
                moveImages[3] = Image.createImage("/img/npc/npc_3_move.png");
            }
            if (hitImages[3] == null) {
                hitImages[3] = Image.createImage("/img/npc/npc_3_by_attack.png");
            }
        } catch (Exception e) {
            System.out.println("load big dargon err");
        }
    }
    private void releaseBossImages() {
        // Frees the type 4 NPC images and the boss fire icons; loadBossImages reloads any that are
        // null.
        for (int i = 0; i < 4; i++) {
            bossFireImages[i] = null;
        }
        moveImages[4] = null;
        fightImages[4] = null;
        stopImages[4] = null;
        hitImages[4] = null;
    }
    private void loadBossImages() {
        try {
            for (int i = 0; i < 4; i++) {
                if (bossFireImages[i] == null) {
                    bossFireImages[i] = Image.createImage("/img/npc/boss_fire_" + i + ".png");
                }
            }
            if (moveImages[4] == null) {
                moveImages[4] = Image.createImage("/img/npc/npc_4_move.png");
            }
            if (fightImages[4] == null) {
                fightImages[4] = Image.createImage("/img/npc/npc_4_fight.png");
            }
            if (hitImages[4] == null) {
                hitImages[4] = Image.createImage("/img/npc/npc_4_by_attack.png");
            }
            if (stopImages[4] == null) {
                stopImages[4] = Image.createImage("/img/npc/npc_4_stop.png");
            }
        } catch (Exception e) {
            System.out.println("load boss err");
        }
    }
    private void clearPickups() {
        pickupCount = 0;
        // Only column 2 of each pickups row is cleared.
        for (int i = 0; i < 10; i++) {
            pickups[i][2] = 0;
        }
    }
	
    private void checkAttackHits() {
        // No hits land while the player is already reacting to one, respawning, dying, in the
        // special attack or dashing.
        if(knockedBack || respawning || dying || specialAttack || dashing) return;
       
        // Visits all eight slots, skipping empty and dead ones.
        for(int i = 0; i<npcs.length; i++){ 
        	
        	if(npcs[i] == null){
        		continue;
        	}
        	
        	int npcX =npcs[i].x, 
        		npcY =npcs[i].y;
        	byte type = npcs[i].type;
        	boolean facesLeft = npcs[i].facingLeft;
        	boolean dead = npcs[i].dead;
        	byte npcState = npcs[i].state;
        	byte npcDamage = npcs[i].damage;
            byte npcFrame = npcs[i].frame;
        	
            if(dead) continue;
        	
             // A hit lands only in the last two attack frames. npcFrame runs up to
             // enemySpawnTable[type][7] - 1, so a 4-frame attack (type 0) hits on frames 2 and 3.
             if(npcState == 3 && npcFrame >= enemySpawnTable[type][7] - 2) {
                 // The NPC must be on the player's row. This test and the ranges below use 10
                 // pixels per tile.
                 if((npcY - 60) / 10 == playerRow) {
                    
                     if(facesLeft) {
                         // Facing left, the NPC hits when the player's right edge in pixels lies
                         // from reach tiles left of it to column 4 tiles right of it. With NPC x
                         // 100, reach 2 and a column 4 value of 4, that is 80 to 140.
                         if((playerCol + playerWidth) * 10 >= npcX - enemySpawnTable[type][2] * 10) {
                             if((playerCol + playerWidth) * 10 <= npcX + enemySpawnTable[type][4] * 10 ){
                            	 knockedBack = true;
                            	 	// The player's step goes to the rest value for his facing, and
                            	 	// any throw is cancelled.
                            	 	animStep = (byte) (facingLeft?8:0);
                            	 	throwing = false;
                            	 	// A hit from an NPC facing left costs its damage once.
                            	 	health -=npcDamage;
                                if(type == 1){ 
                                	comboCount++;
                                	
                                    if(!facingLeft){
                                    	if(comboCount >= 3){
                                    		comboCount = 0;
                                    		actionState = 1; 
                                    		
                                    	}else{
                                    		dashFrame = -1;
                                    		actionState = 3;
                                    		
                                    	}
                                    }else{
                                    	actionState = 4;
                                        dashFrame = 4;
                                    }
                                }else{
                                	comboCount = 0;
                                	  
                                    if(!facingLeft){
                                    	actionState = 1;
                                    }else{
                                    	actionState = 4;
                                        dashFrame = 4;
                                    }
                                }
                             }
                         }
                     } else {
                          if(playerCol * 10 <= npcX + enemySpawnTable[type][4] * 10+enemySpawnTable[type][2] * 10) {
                              if(playerCol * 10 >= npcX) {
                            	  knockedBack = true;
                                  animStep = (byte) (facingLeft?8:0);
                                  throwing = false;
                                  health -=npcDamage * 2; 
                                  
                                  if(type == 1){
                                	  	if(facingLeft){
                                	  		comboCount++;
                                	  	  	if(comboCount >= 3){
                                	  	  		comboCount = 0;
                                	  	  		actionState = 2;
                                	  	  		
                                	  	  	}else{ 
                                    		    dashFrame = 4;
                                    		    actionState = 4;
                                    		  }
                                	  	}else{
                                    			actionState = 3;
                                    			dashFrame = -1;
                                    	} 
                                       }else{ 
                                    	 comboCount = 0;
                                         if(facingLeft){
                                             actionState = 2;
                                         }else{
                                         	actionState = 3;
                                         	dashFrame = -1;
                                         } 
                                     }
                               }
                         }
                     }
                 }
             } 
        	
        	// Runs after each npc, so a value pushed below zero is clamped to 0 and dying is
        	// set before the next npc is tested.
        	if (health < 0) { 
            	health = 0;
             	deathTimer = 0;
              	dying = true;
              	knockedBack = false;
            	actionState = 0;
            }
        }
     
	}

    // The sprite sheet holds two frames side by side; the clip shows one of them.
    private void drawCat(Graphics g,int itemX){
    	// catFrame 0 or 1 shifts the sheet left by half its width; with a 40-pixel sheet, frame
    	// 1 is drawn 20 pixels left so its right half lands in the clip.
    	g.setClip(itemX + 5, 145-sprites.cat.getHeight()+5,sprites.cat.getWidth()/2,sprites.cat.getHeight());
		g.drawImage(sprites.cat,  itemX+ 5-catFrame*sprites.cat.getWidth()/2,  145-sprites.cat.getHeight()+5, 0);
		g.setClip(0,60,screenWidth,  12+73+sprites.footpath.getHeight());
	}
    
    
    /**
     * Npcs in states 5 or 7, flashing or boxed keep their state.
     */
    private void hitAllNpcs(){
        for(byte j = 0; j < waveSizes[wave]; j++) {
            if(npcs[j].state != 7 && npcs[j].state != 5 && !npcs[j].flashing && !npcs[j].boxed) {
                npcs[j].state = 4;
            }
        }
    }
   
	/**
	 * Returns true when a matching object or an npc occupies the target cell, and switches any
	 * such npc to state 4; while knocked back it always returns false.
	 */
	private boolean punchConnects(){
		     
		     if(!knockedBack){ 
		    	if(facingLeft){
		    		if(playerCol  -1 >=0){ 
			    		// Tile values 11 to 14 are checked against objects, which is indexed from
			    		// world 2 and read over its first blockSlots entries. A match marks
			    		// entry [3] as 1 once and returns true; in world 1 such a tile returns
			    		// false.
			    		if(grid.occupancy[world-1][stage-1][playerRow][playerCol-1] >10 && grid.occupancy[world-1][stage-1][playerRow][playerCol-1] <15){
			             	if(world>1){
			     		    	for(byte b = 0;b<blockSlots;b++){
			     		    		if(grid.blocks[world-2][stage-1][b][0] !=0){
			     		     		 if(grid.blocks[world-2][stage-1][b][0] == playerRow  &&   grid.blocks[world-2][stage-1][b][1]+2 - cameraOffset == playerCol-1){
			     		    			 if (grid.blocks[world-2][stage-1][b][3] ==0) {
				     		    			 grid.blocks[world-2][stage-1][b][3] = 1;
				     		    		 }
				     		 			 
			     		     		 return true;
			     		     		 }
			     		    		}
			     		   	      } 
			     			 	} 
			     		}else{
			     	    	byte struck = 0;
	
		            		for(int i = 0;i<waveSizes[wave];i++ ){
		         	         if(npcs[i].y ==  60+playerRow * grid.tileHeight && npcs[i].x  +npcs[i].width * grid.tileWidth >= playerCol * grid.tileWidth  && playerCol >= npcs[i].x /grid.tileWidth){
		            		if(npcs[i].state != 7 && npcs[i].state != 5 && !npcs[i].flashing && !npcs[i].boxed){
		            		npcs[i].state = 4;
		     	           struck +=1;
		            		}
		         	         }
		            		}
	     	    	if(struck >0){ 
			     			return true; 
		     	   		}
			     		} 
		    		}
		    		 
		    	}else{
		    		if(grid.occupancy[world-1][stage-1][playerRow][playerCol+playerWidth] >10 && grid.occupancy[world-1][stage-1][playerRow][playerCol+ playerWidth] <15){
		    	     	if(world>1){
		    		    	for(byte b = 0;b<blockSlots;b++){
		    		    		
		    		    		if(grid.blocks[world-2][stage-1][b][0] == playerRow  && grid.blocks[world-2][stage-1][b][1] - cameraOffset == playerCol+ playerWidth){
		    		    			if (grid.blocks[world-2][stage-1][b][3] ==0) {
			    		    			 grid.blocks[world-2][stage-1][b][3] = 1;
			    		    		 }
		    		    			 
		    		     			return true;
		    		    		}
		    		   	 	 } 
		    			}
		    		}else{
		    	    	byte struck = 0;

		         		for(int i = 0;i<waveSizes[wave];i++ ){
		         	         if(npcs[i].y ==  60+playerRow * grid.tileHeight && npcs[i].x <= ( playerCol+playerWidth) * grid.tileWidth  && playerCol <= npcs[i].x /grid.tileWidth){
		               			if(npcs[i].state != 7 && npcs[i].state != 5 && !npcs[i].flashing && !npcs[i].boxed){
		               		    	npcs[i].state = 4; 
		         	           		struck +=1;
		               		}}}
	    	    	if(struck >0){ 
		    				return true; 
		    			}
		    			    			  
		    		} 
		    	}

		     }   
		     return false;
	}
	
    private void updateNpcs(){
        // Only the first waveSizes[wave] slots are visited, and each must hold an npc, since there is
        // no null check as in checkAttackHits.
        for(byte index = 0 ; index<waveSizes[wave]; index++) {
          if(!npcs[index].dead  && !npcs[index].boxed && !inDialogue){ //movable or not
          	if(npcs[index].flashing){
          		
          			// flashCounter is one shared counter, so it advances once per hidden npc on each
          			// call; the npc reappears on every 30th count and flashOn flips on every even
          			// one.
          			flashCounter++;
          			if(flashCounter % 30==0){
                  		npcs[index].flashing =false;
                  		flashOn =  false;
                  		flashCounter =0;
                  	}else{
                  		if(flashCounter % 2 == 0){
                  		flashOn = ! flashOn;
                  		}
                  	} 
          	}

              turnEnemy(index);
            
              if(npcs[index].state == 1 || npcs[index].state == 6){ 
                  if(npcs[index].state == 1) {
                      // The % tests gate each state step to every Nth value of tickCount. State 1
                      // moves to 2 on multiples of 10; state 6 counts its timer on multiples of 3
                      // and attacks once the timer passes column [6].
                      if(tickCount % 10 == 0) {
                          npcs[index].state = 2;
                      }
                  } else {
                      if(tickCount % 3 == 0) {
                          if(npcs[index].waitTimer < enemySpawnTable[npcs[index].type][6]) {
                              npcs[index].waitTimer++;
                          } else {
                              npcs[index].state = 3;
                              npcs[index].waitTimer = 0;
                          }
                      }
                  }
              } else if(npcs[index].state == 2) {
                  if(tickCount % (4 - npcs[index].speed) == 0) {
                      advanceNpcFrame(index);
                  }
                  if(tickCount % (5 - npcs[index].speed) == 0) {
                      updateEnemy(index);
                  }
              } else if(npcs[index].state == 3) {
                  if(tickCount % 3 == 0) {
                      if(npcs[index].type == 0 || npcs[index].type == 4) {
                          if(fightFrames[index] == 0) {
                              fightFrames[index] = 1;
                          } else {
                              fightFrames[index] = 0;
                          }
                      }
                      if(npcs[index].frame < enemySpawnTable[npcs[index].type][7] - 1) {
                          npcs[index].frame++;
                          if(npcs[index].frame > 0 && npcs[index].type == 2) {
                              if(npcs[index].facingLeft) {
                            	  moveEnemy(index);
                              } else {
                            	  moveEnemyRight(index);
                              }
                          }
                      } else {
                          npcs[index].frame = 0;
                          npcs[index].state = 2;
                      }
                  }
              } else if(npcs[index].state == 7) {
                  if(tickCount % 2 == 0 && (npcs[index].type == 2 || npcs[index].type == 3)) {
                      if(npcs[index].facingLeft) {
                          if(recoilFrame == 1) {
                              recoilFrame = 2;
                          } 
                      } else {
                          if(recoilFrame == 1) {
                              recoilFrame = 0;
                          } 
                      }
                  }
                  if(tickCount % 20 == 0) {
                      npcs[index].state = 1;
                      recoilFrame = 1;
                  }
              } else if(npcs[index].state == 5) {
                  if(deathBlinks[index] < 5) {
                      if(tickCount % 2 == 0) {
                          deathBlinks[index]++;
                      }
                  } else {
                      recoilFrame = 1;
                      removeNpc(index);
                  }
              }
          }
      }
  }
    private void removeNpc(byte slot) {
        try {
        	npcs[slot].dead = true;
            // Reaching 0 ends the wave; score and energy change only while npcsLeft is
            // above 0.
            if(npcsLeft > 0) {
                npcsLeft--;
                score += 5*npcs[slot].points;
                // Score is capped at 99999 and energy at gaugeMax.
                if(score >= 99999) {
                    score = 99999;
                }
                energy  += npcs[slot].points;
                if(energy  > gaugeMax ) {
                	energy  = gaugeMax ;
                }
                
                if(npcs[slot].type == 2){
                    // Each type-2 kill writes one row of pickups, so pickupCount must stay at 10 or
                    // below; the stored column is two cells right of the npc's.
                    pickupCount++;
                    pickups[pickupCount-1][0] = npcs[slot].y / grid.tileHeight;
                    pickups[pickupCount-1][1] = (npcs[slot].x / grid.tileWidth)+2;
                    pickups[pickupCount-1][2] = 1;
                }
                if(npcsLeft == 0) {
                    // wave indexes waveSizes, which has 5 entries, so wave 4 is the last one before
                    // the stage is complete.
                    if(wave < 4) { 
                    	waveActive =false;
                    		} else {
                        wave = 0;
                        sound.release();
                        sound.load("/sound/complete.mid"); 
                        loopCount = 1;
                        if(soundEnabled){
      			     		sound.play(1);
      			     		}
                        if (stage == 3) {
                        	inDialogue = true;
                            leftSpeaking = false;
                            rightSpeaking = false;
                            dialoguePhase = 2;
                          
                        } else {
                            saveProgress();
                            state= 3;
                            
                        }
                        resetBorder();
                    }
                	if (goImage == null) {
                	    try {
                	        goImage = Image.createImage("/img/GO.png");
                	    } catch (Exception e) {
                	    }
                	}
                	
                	
                	blinking = true;
                	
                	
                	if(wavesCleared < 4) {
                        wavesCleared++;}
                                    }
               }
        }catch (Exception e) {
			e.printStackTrace();
			System.out.println("remove npc err");
		}
    }
 
 

    private void advanceNpcFrame(byte slot) {
        switch(npcs[slot].state) {
            case 3:
                if(fightFrames[slot] < 2) {
                    if(fightFrames[slot] == 0) {
                        fightFrames[slot] = 1;
                    } else {
                        fightFrames[slot] = 0;
                    }
                } else {
                    if(fightFrames[slot] == 3) {
                        fightFrames[slot] = 2;
                    } else {
                        fightFrames[slot] = 3;
                    }
                }
                break;
            case 2:
                if(npcs[slot].facingLeft) {
                    if(walkFrames[slot] < 3) {
                        walkFrames[slot]++;
                    } else {
                        walkFrames[slot] = 0;
                    }
                } else {
                    if(walkFrames[slot] > 0) {
                        walkFrames[slot]--;
                    } else {
                        walkFrames[slot] = 3;
                    }
                }
                break;
            case 1:
                if(idleFrames[slot] == 0) {
                    idleFrames[slot] = 1;
                } else {
                    idleFrames[slot] = 0;
                }
        }
    }

    // Moves the player one step in the flagged direction and keeps the camera inside the stage zones.
    private void updatePlayer() {
        if (this.vaulting) {
            return;
        }
        if (this.walking || this.vaultPressed || this.knockedBack || this.dashing) {
            if (this.walking && !this.knockedBack && !this.dying) {
                if (this.facingLeft) {
                    // Wraps 0 to 5 going left and 5 to 0 going right, so runFrame stays in 0..5.
                    this.runFrame = this.runFrame <= 0 ? (byte) 5 : (byte) (this.runFrame - 1);
                } else {
                    this.runFrame = this.runFrame > 4 ? (byte) 0 : (byte) (this.runFrame + 1);
                }
            }
            if (this.vaultPressed) {
                // The probe column is facingSide*(playerWidth+2)-1 past playerCol, and only tile
                // values 2 and 6 start a drop. The same column is written below as
                // facingSide*playerWidth + 2*facingSide - 1.
                if (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.facingSide * (this.playerWidth + 2) - 1] == 2 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.facingSide * (this.playerWidth + 2) - 1] == 6) {
                    this.vaultTarget[0] = (byte) this.playerRow;
                    // tiles is indexed by tile value minus 2, so value 2 reads tiles[0] and value
                    // 6 reads tiles[4]. vaultTarget[1] adds facingSide-1 columns per unit of
                    // tiles[..][1].
                    this.vaultTarget[1] = (byte) (this.playerCol + this.facingSide * this.playerWidth + 2 * this.facingSide - 1 + (this.facingSide - 1) * this.grid.objectSizes[this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.facingSide * this.playerWidth + 2 * this.facingSide - 1] - 2][1]);
                    this.vaultTarget[2] = this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.facingSide * this.playerWidth + 2 * this.facingSide - 1];
                    this.vaultTarget[3] = this.grid.objectSizes[this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.facingSide * this.playerWidth + 2 * this.facingSide - 1] - 2][1];
                    // The landing column must lie in 0..24 and hold a passable tile (0, 5 or 7),
                    // or nothing happens this frame. Example: vaultTarget[1]=10, facingSide=2,
                    // vaultTarget[3]=1 and playerWidth=1 give 10+2+3=15.
                    if (this.vaultTarget[1] + this.facingSide * this.vaultTarget[3] + (2 * this.facingSide - 1) * this.playerWidth < 0 || this.vaultTarget[1] + this.facingSide * this.vaultTarget[3] + (2 * this.facingSide - 1) * this.playerWidth > 24 || (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.vaultTarget[1] + this.facingSide * this.vaultTarget[3] + (2 * this.facingSide - 1) * this.playerWidth] != 0 && this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.vaultTarget[1] + this.facingSide * this.vaultTarget[3] + (2 * this.facingSide - 1) * this.playerWidth] != 5 && this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.vaultTarget[1] + this.facingSide * this.vaultTarget[3] + (2 * this.facingSide - 1) * this.playerWidth] != 7)) {
                        return;
                    }
                    // Sets vaulting once, when the counter reaches playerWidth; a negative
                    // playerWidth leaves it unset. Once it is set, updatePlayer returns at its
                    // first check and updateEnemy moves state 2 NPCs to state 1.
                    for (byte i = 0; i < this.playerWidth + 1; i++) {
                        if (i == this.playerWidth) {
                            this.vaulting = true;
                        }
                    }
                }
            } else if (!this.rightPressed && (!this.knockedBack || this.actionState != 2) && (!this.facingLeft || !this.dashing)) {
                // This is the leftward step. It assigns no playerCol; it calls moveBack() or pins
                // cameraOffset.
                if (this.leftPressed || (this.knockedBack && this.actionState == 1) || (!this.facingLeft && this.dashing)) {
                    try {
                        if (this.playerCol - 1 >= 0 && (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol - 1] == 0 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol - 1] == 5 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol - 1] == 7) && !this.alarmOn) {
                            if (this.stage == 2) {
                                if (this.world != 4) {
                                    // Zone bounds are pixels, converted to columns by dividing by
                                    // tileWidth. Outside the zone, or at row 10 and below, the player
                                    // moves freely.
                                    if (this.cameraOffset + this.playerCol < this.sprites.coords[this.world - 1][0] / this.grid.tileWidth || this.cameraOffset + this.playerCol + this.playerWidth > this.sprites.coords[this.world - 1][1] / this.grid.tileWidth) {
                                        moveBack();
                                    } else {
                                        if (this.playerRow >= 10) {
                                            moveBack();
                                        } else if (this.cameraOffset + this.playerCol <= this.sprites.coords[this.world - 1][0] / this.grid.tileWidth) {
                                            this.cameraOffset = (this.sprites.coords[this.world - 1][0] / this.grid.tileWidth) - this.playerCol;
                                        } else {
                                            moveBack();
                                        }
                                    }
                                } else {
                                    moveBack();
                                }
                            } else {
                                if (this.stage == 3 && this.world != 4) {
                                    if ((this.cameraOffset + this.playerCol < this.sprites.offsets[this.world - 1][0][0] / this.grid.tileWidth || this.cameraOffset + this.playerCol + this.playerWidth > this.sprites.offsets[this.world - 1][0][1] / this.grid.tileWidth) && (this.cameraOffset + this.playerCol < this.sprites.offsets[this.world - 1][1][0] / this.grid.tileWidth || this.cameraOffset + this.playerCol + this.playerWidth > this.sprites.offsets[this.world - 1][1][1] / this.grid.tileWidth)) {
                                        moveBack();
                                    } else {
                                        if (this.playerRow >= 10) {
                                            moveBack();
                                        } else if (this.cameraOffset + this.playerCol >= this.sprites.offsets[this.world - 1][0][0] / this.grid.tileWidth && this.cameraOffset + this.playerCol + this.playerWidth <= this.sprites.offsets[this.world - 1][0][1] / this.grid.tileWidth) {
                                            if (this.cameraOffset + this.playerCol <= this.sprites.offsets[this.world - 1][0][0] / this.grid.tileWidth) {
                                                this.cameraOffset = (this.sprites.offsets[this.world - 1][0][0] / this.grid.tileWidth) - this.playerCol;
                                            } else {
                                                moveBack();
                                            }
                                        } else if (this.cameraOffset + this.playerCol >= this.sprites.offsets[this.world - 1][1][0] / this.grid.tileWidth && this.cameraOffset + this.playerCol + this.playerWidth < this.sprites.offsets[this.world - 1][1][1] / this.grid.tileWidth) {
                                            if (this.cameraOffset + this.playerCol <= this.sprites.offsets[this.world - 1][1][0] / this.grid.tileWidth) {
                                                this.cameraOffset = (this.sprites.offsets[this.world - 1][1][0] / this.grid.tileWidth) - this.playerCol;
                                            } else {
                                                moveBack();
                                            }
                                        }
                                    }
                                } else {
                                    moveBack();
                                }
                            }
                            // Ending a step on tile 7 raises the alarm and resets tickCount to 1.
                            // The tile is read after moveBack() has run.
                            if (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] == 7) {
                                this.alarmOn = true;
                                this.tickCount = 1;
                            }
                        }
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                if (this.upPressed) {
                    if (this.playerRow - 1 < 0) {
                        return;
                    }
                    // The loop reaches its last index only if every one of the playerWidth columns
                    // in the target row passes. So the row changes once, and only with all columns
                    // free; a playerWidth of 0 never moves.
                    for (int i = 0; i < this.playerWidth && (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow - 1][this.playerCol + i] == 0 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow - 1][this.playerCol + i] == 5 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow - 1][this.playerCol + i] == 7 || this.alarmOn); i++) {
                        if (i == this.playerWidth - 1) {
                            this.playerRow--;
                        }
                    }
                    if (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] != 7) {
                        return;
                    }
                } else if (!this.downPressed || this.playerRow >= 19) {
                    return;
                } else {
                    for (int i = 0; i < this.playerWidth && (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow + 1][this.playerCol + i] == 0 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow + 1][this.playerCol + i] == 5 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow + 1][this.playerCol + i] == 7 || this.alarmOn); i++) {
                        if (i == this.playerWidth - 1) {
                            this.playerRow++;
                        }
                    }
                    if (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] != 7) {
                        return;
                    }
                }
                this.alarmOn = true;
                this.tickCount = 1;
            } else if ((this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerWidth + this.playerCol] == 0 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerWidth + this.playerCol] == 5 || this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerWidth + this.playerCol] == 7) && !this.alarmOn) {
                if (this.stage == 2) {
                    if (this.world != 4) {
                        if (this.cameraOffset + this.playerCol < this.sprites.coords[this.world - 1][0] / this.grid.tileWidth || this.cameraOffset + this.playerCol + this.playerWidth > this.sprites.coords[this.world - 1][1] / this.grid.tileWidth) {
                            moveForward(this.waveActive);
                        } else {
                            if (this.playerRow >= 10) {
                                moveForward(this.waveActive);
                            } else if (!fitsWithin(this.cameraOffset + this.playerCol, this.playerWidth, this.sprites.coords[this.world - 1][1])) {
                                this.cameraOffset = (this.sprites.coords[this.world - 1][1] / this.grid.tileWidth) - this.playerCol - this.playerWidth;
                            } else {
                                moveForward(this.waveActive);
                            }
                        }
                    } else {
                        moveForward(this.waveActive);
                    }
                } else {
                    if (this.stage == 3 && this.world != 4) {
                        if ((this.cameraOffset + this.playerCol < this.sprites.offsets[this.world - 1][0][0] / this.grid.tileWidth || this.cameraOffset + this.playerCol + this.playerWidth > this.sprites.offsets[this.world - 1][0][1] / this.grid.tileWidth) && (this.cameraOffset + this.playerCol < this.sprites.offsets[this.world - 1][1][0] / this.grid.tileWidth || this.cameraOffset + this.playerCol + this.playerWidth > this.sprites.offsets[this.world - 1][1][1] / this.grid.tileWidth)) {
                            moveForward(this.waveActive);
                        } else {
                            if (this.playerRow >= 10) {
                                moveForward(this.waveActive);
                            } else if (this.cameraOffset + this.playerCol >= this.sprites.offsets[this.world - 1][0][0] / this.grid.tileWidth && this.cameraOffset + this.playerCol + this.playerWidth <= this.sprites.offsets[this.world - 1][0][1] / this.grid.tileWidth) {
                                if (!fitsWithin(this.cameraOffset + this.playerCol, this.playerWidth, this.sprites.offsets[this.world - 1][0][1])) {
                                    this.cameraOffset = (this.sprites.offsets[this.world - 1][0][1] / this.grid.tileWidth) - this.playerCol - this.playerWidth;
                                } else {
                                    moveForward(this.waveActive);
                                }
                            } else if (this.cameraOffset + this.playerCol >= this.sprites.offsets[this.world - 1][1][0] / this.grid.tileWidth && this.cameraOffset + this.playerCol + this.playerWidth < this.sprites.offsets[this.world - 1][1][1] / this.grid.tileWidth) {
                                if (!fitsWithin(this.cameraOffset + this.playerCol, this.playerWidth, this.sprites.offsets[this.world - 1][1][1])) {
                                    this.cameraOffset = (this.sprites.offsets[this.world - 1][1][1] / this.grid.tileWidth) - this.playerCol - this.playerWidth;
                                } else {
                                    moveForward(this.waveActive);
                                }
                            }
                        }
                    } else {
                        moveForward(this.waveActive);
                    }
                }
                // As on the left step, tile 7 under the player after moveForward() raises the alarm.
                if (this.grid.occupancy[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] == 7) {
                    this.alarmOn = true;
                    this.tickCount = 1;
                }
            }
        }
    }

    // Returns whether a span of columns ends before the column of the given pixel limit.
    private boolean fitsWithin(int column, int width, int limit) {
        if (column + width < limit / this.grid.tileWidth) {
            return true;
        }
        return false;
    }

    // Turns an NPC around once it has passed the player's columns or reached the edge.
    private void turnEnemy(int index) {
        if (this.npcs[index].facingLeft) {
            if (this.npcs[index].state == 4 || this.npcs[index].state == 5 || this.npcs[index].state == 3 || this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) > this.playerCol * this.grid.tileWidth && this.npcs[index].x != 0) {
                return;
            }
            this.npcs[index].facingLeft = false;
            this.idleFrames[index] = 0;
            this.walkFrames[index] = 0;
            this.fightFrames[index] = 0;
        } else if (this.npcs[index].state == 4 || this.npcs[index].state == 5 || this.npcs[index].state == 3 || this.npcs[index].x < (this.playerCol + this.playerWidth) * this.grid.tileWidth && this.npcs[index].x / this.grid.tileWidth + this.npcs[index].width != 24) {
            return;
        } else {
            this.npcs[index].facingLeft = true;
            this.walkFrames[index] = 4;
            this.fightFrames[index] = 2;
        }
    }

    // Enemy movement helper: moves an enemy downward when the tiles below are free.
    private void moveEnemyDown(byte index) {
        for (int i = 0; i < this.npcs[index].width; i++) {
            if (this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight + 1][(this.npcs[index].x / this.grid.tileWidth) + i] != 0 && this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight + 1][(this.npcs[index].x / this.grid.tileWidth) + i] != 5 && this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight + 1][(this.npcs[index].x / this.grid.tileWidth) + i] != 7) {
                return;
            }
            if (i == this.npcs[index].width - 1) {
                if ((this.npcs[index].y - 60) / this.grid.tileHeight < 20) {
                    this.npcs[index].y += this.grid.tileHeight;
                }
            }
        }
    }

    // Enemy movement helper: moves an enemy upward when the tiles above are free, else turns it by its position.
    private void moveEnemyUp(byte index) {
        for (int i = 0; i < this.npcs[index].width; i++) {
            if (this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight - 1][(this.npcs[index].x / this.grid.tileWidth) + i] != 0 && this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight - 1][(this.npcs[index].x / this.grid.tileWidth) + i] != 5 && this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight - 1][(this.npcs[index].x / this.grid.tileWidth) + i] != 7) {
                if (this.npcs[index].x > 0) {
                    this.npcs[index].facingLeft = true;
                    return;
                } else {
                    this.npcs[index].facingLeft = false;
                    return;
                }
            } else if (i == this.npcs[index].width - 1) {
                this.npcs[index].y -= this.grid.tileHeight;
            }
        }
    }

    // Chases the player sideways, or sets the NPC to state 6 once the player is within its reach on the same row.
    private void alignEnemyWithPlayer(byte index) {
        if (this.npcs[index].facingLeft) {
            if (this.npcs[index].x - (this.npcs[index].reach * this.grid.tileWidth) > (this.playerCol + this.playerWidth) * this.grid.tileWidth) {
                moveEnemy(index);
                return;
            } else if (this.npcs[index].x - (this.npcs[index].reach * this.grid.tileWidth) > (this.playerCol + this.playerWidth) * this.grid.tileWidth || this.npcs[index].x < this.playerCol * this.grid.tileWidth || this.npcs[index].y != (this.playerRow * this.grid.tileHeight) + 60) {
                return;
            }
        } else {
            if (this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) + (this.npcs[index].reach * this.grid.tileWidth) < this.playerCol * this.grid.tileWidth) {
                moveEnemyRight(index);
                return;
            } else if (this.npcs[index].x / this.grid.tileWidth + this.npcs[index].width + this.npcs[index].reach < this.playerCol || this.npcs[index].x / this.grid.tileWidth > this.playerCol || this.npcs[index].y != (this.playerRow * this.grid.tileHeight) + 60) {
                return;
            }
        }
        this.npcs[index].state = 6;
    }

    // NPC movement helper: moves the enemy row-wise toward the player's row.
    private void updateEnemyRow(byte index) {
        if (this.npcs[index].y - 60 < this.playerRow * this.grid.tileHeight) {
            moveEnemyDown(index);
        } else if (this.npcs[index].y - 60 > this.playerRow * this.grid.tileHeight) {
            moveEnemyUp(index);
        } else {
            alignEnemyWithPlayer(index);
        }
    }

    // Runs one movement step for an NPC in state 2.
    private void updateEnemy(byte index) {
        if (this.npcs[index].state == 2) {
            // vaulting sends every state 2 NPC to state 1 before it moves; other states are not
            // moved here.
            if (this.vaulting) {
                this.npcs[index].state = 1;
                return;
            } else if (this.npcs[index].mode == 0) {
                updateEnemyRow(index);
                return;
            } else if (this.npcs[index].mode == 1) {
                moveEnemyLeft(index);
                return;
            } else {
                alignEnemyWithPlayer(index);
                return;
            }
        }
    }

    // NPC movement helper: moves an enemy left one step.
    private void moveEnemyLeft(byte index) {
        try {
            // With x below tileWidth the left column is -1 and the read throws; the catch prints the
            // NPC's x and the NPC does not move.
            if (this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight][(this.npcs[index].x / this.grid.tileWidth) - 1] == 0 || this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight][(this.npcs[index].x / this.grid.tileWidth) - 1] == 5 || this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight][(this.npcs[index].x / this.grid.tileWidth) - 1] == 7) {
                if (!this.npcs[index].boxed) {
                    if (this.npcs[index].x > this.grid.tileWidth) {
                        if (this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.playerCol * this.grid.tileWidth) {
                            this.npcs[index].facingLeft = false;
                            updateEnemyRow(index);
                        } else {
                            this.npcs[index].facingLeft = true;
                            if (this.stage == 2 && this.world != 4) {
                                // Zone edges are world pixels; cameraOffset*tileWidth turns the NPC's
                                // screen x into world x. Inside a zone above row 10, the NPC is
                                // snapped onto the left edge instead of passing it. Example: left
                                // bound 64, cameraOffset 2 and tileWidth 8 give x = 48.
                                if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x >= this.sprites.coords[this.world - 1][0] && this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.sprites.coords[this.world - 1][1]) {
                                    if ((this.npcs[index].y - 60) / this.grid.tileHeight < 10) {
                                        if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x > this.sprites.coords[this.world - 1][0]) {
                                            this.npcs[index].x -= this.grid.tileWidth;
                                        } else {
                                            this.npcs[index].x = this.sprites.coords[this.world - 1][0] - (this.cameraOffset * this.grid.tileWidth);
                                        }
                                    } else {
                                        this.npcs[index].x -= this.grid.tileWidth;
                                    }
                                } else {
                                    this.npcs[index].x -= this.grid.tileWidth;
                                }
                            } else if (this.stage != 3 || this.world == 4) {
                                this.npcs[index].x -= this.grid.tileWidth;
                            } else if ((this.cameraOffset * this.grid.tileWidth + this.npcs[index].x >= this.sprites.offsets[this.world - 1][0][0] && this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.sprites.offsets[this.world - 1][0][1]) || (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x >= this.sprites.offsets[this.world - 1][1][0] && this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.sprites.offsets[this.world - 1][1][1])) {
                                if ((this.npcs[index].y - 60) / this.grid.tileHeight < 10) {
                                    if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x >= this.sprites.offsets[this.world - 1][0][0] && this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.sprites.offsets[this.world - 1][0][1]) {
                                        if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x > this.sprites.offsets[this.world - 1][0][0]) {
                                            this.npcs[index].x -= this.grid.tileWidth;
                                        } else {
                                            this.npcs[index].x = this.sprites.offsets[this.world - 1][0][0] - (this.cameraOffset * this.grid.tileWidth);
                                        }
                                    } else if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x >= this.sprites.offsets[this.world - 1][1][0] && this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.sprites.offsets[this.world - 1][1][1]) {
                                        if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x > this.sprites.offsets[this.world - 1][1][0]) {
                                            this.npcs[index].x -= this.grid.tileWidth;
                                        } else {
                                            this.npcs[index].x = this.sprites.offsets[this.world - 1][1][0] - (this.cameraOffset * this.grid.tileWidth);
                                        }
                                    }
                                } else {
                                    this.npcs[index].x -= this.grid.tileWidth;
                                }
                            } else {
                                this.npcs[index].x -= this.grid.tileWidth;
                            }
                        }
                    } else {
                        // At x of tileWidth or less, the NPC turns forward and follows rows.
                        this.npcs[index].facingLeft = false;
                        updateEnemyRow(index);
                    }
                }
            } else if (this.npcs[index].y < this.screenHeight) {
                this.npcs[index].y += this.grid.tileHeight;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("npc_x=" + this.npcs[index].x);
        }
    }

    // NPC movement helper: moves an enemy right one step.
    private void moveEnemyRight(int index) {
        if ((this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight][(this.npcs[index].x / this.grid.tileWidth) + this.npcs[index].width] == 0 || this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight][(this.npcs[index].x / this.grid.tileWidth) + this.npcs[index].width] == 5 || this.grid.occupancy[this.world - 1][this.stage - 1][(this.npcs[index].y - 60) / this.grid.tileHeight][(this.npcs[index].x / this.grid.tileWidth) + this.npcs[index].width] == 7) && !this.npcs[index].boxed) {
            if (this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) < 240) {
                if (this.stage != 2 || this.world == 4) {
                    if (this.stage != 3 || this.world == 4) {
                        this.npcs[index].x += this.grid.tileWidth;
                        return;
                    } else if ((this.cameraOffset * this.grid.tileWidth + this.npcs[index].x < this.sprites.offsets[this.world - 1][0][0] || this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) > this.sprites.offsets[this.world - 1][0][1]) && (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x < this.sprites.offsets[this.world - 1][1][0] || this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) > this.sprites.offsets[this.world - 1][1][1])) {
                        this.npcs[index].x += this.grid.tileWidth;
                        return;
                    } else if ((this.npcs[index].y - 60) / this.grid.tileHeight >= 10) {
                        this.npcs[index].x += this.grid.tileWidth;
                        return;
                    } else if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x >= this.sprites.offsets[this.world - 1][0][0] && this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.sprites.offsets[this.world - 1][0][1]) {
                        if (fitsWithin((this.cameraOffset + (this.npcs[index].x / this.grid.tileWidth)), this.npcs[index].width, this.sprites.offsets[this.world - 1][0][1])) {
                            this.npcs[index].x += this.grid.tileWidth;
                            return;
                        } else {
                            // Snaps so the NPC's world right edge lands on the zone edge. Example:
                            // edge 160, cameraOffset 2, span 3 and tileWidth 8 give x = 160 - 40 =
                            // 120.
                            this.npcs[index].x = this.sprites.offsets[this.world - 1][0][1] - ((this.cameraOffset + this.npcs[index].width) * this.grid.tileWidth);
                            return;
                        }
                    } else if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x >= this.sprites.offsets[this.world - 1][1][0] && this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.sprites.offsets[this.world - 1][1][1]) {
                        if (fitsWithin((this.cameraOffset + (this.npcs[index].x / this.grid.tileWidth)), this.npcs[index].width, this.sprites.offsets[this.world - 1][1][1])) {
                            this.npcs[index].x += this.grid.tileWidth;
                            return;
                        } else {
                            this.npcs[index].x = this.sprites.offsets[this.world - 1][1][1] - ((this.cameraOffset + this.npcs[index].width) * this.grid.tileWidth);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (this.cameraOffset * this.grid.tileWidth + this.npcs[index].x >= this.sprites.coords[this.world - 1][0] && this.cameraOffset * this.grid.tileWidth + this.npcs[index].x + (this.npcs[index].width * this.grid.tileWidth) <= this.sprites.coords[this.world - 1][1]) {
                    if ((this.npcs[index].y - 60) / this.grid.tileHeight >= 10) {
                        this.npcs[index].x += this.grid.tileWidth;
                        return;
                    } else if (fitsWithin((this.cameraOffset + (this.npcs[index].x / this.grid.tileWidth)), this.npcs[index].width, this.sprites.coords[this.world - 1][1])) {
                        this.npcs[index].x += this.grid.tileWidth;
                        return;
                    } else {
                        this.npcs[index].x = this.sprites.coords[this.world - 1][1] - ((this.cameraOffset + this.npcs[index].width) * this.grid.tileWidth);
                        return;
                    }
                } else {
                    this.npcs[index].x += this.grid.tileWidth;
                    return;
                }
            }
        } else if (this.npcs[index].y < this.screenHeight) {
            this.npcs[index].y += this.grid.tileHeight;
        }
    }

    private void moveEnemy(int index) {
        if (grid.occupancy[world-1][stage-1][(npcs[index].y-60)/grid.tileHeight][npcs[index].x/grid.tileWidth-1] != 0
                && grid.occupancy[world-1][stage-1][(npcs[index].y-60)/grid.tileHeight][npcs[index].x/grid.tileWidth-1] != 5
                && grid.occupancy[world-1][stage-1][(npcs[index].y-60)/grid.tileHeight][npcs[index].x/grid.tileWidth-1] != 7) {
            if (npcs[index].y < screenHeight) npcs[index].y += grid.tileHeight;
        } else if (!npcs[index].boxed && npcs[index].x > grid.tileWidth) {
            if (stage == 2 && world != 4) {
                // Map position is cameraOffset * tileWidth + x. The range start is compared with
                // that position and the range end with the far edge, which adds the enemy width in
                // columns.
                if (cameraOffset*grid.tileWidth + npcs[index].x >= sprites.coords[world-1][0]
                    && (cameraOffset + npcs[index].width)*grid.tileWidth + npcs[index].x <= sprites.coords[world-1][1]) {
                    if ((npcs[index].y-60)/grid.tileHeight < 10) {
                        if (cameraOffset*grid.tileWidth + npcs[index].x > sprites.coords[world-1][0]) {
                            npcs[index].x -= grid.tileWidth;
                        } else
                            npcs[index].x = sprites.coords[world-1][0] - cameraOffset * grid.tileWidth;
                    } else  npcs[index].x -= grid.tileWidth;
                } else {
                    npcs[index].x -= grid.tileWidth;
                }
            } else if (stage == 3 && world != 4) {
                if (cameraOffset*grid.tileWidth + npcs[index].x >= sprites.offsets[world-1][0][0]
                        && (cameraOffset + npcs[index].width)*grid.tileWidth + npcs[index].x <= sprites.offsets[world-1][0][1]
                        || cameraOffset*grid.tileWidth + npcs[index].x >= sprites.offsets[world-1][1][0]
                        && (cameraOffset + npcs[index].width)*grid.tileWidth + npcs[index].x <= sprites.offsets[world-1][1][1]) {
                    if ((npcs[index].y-60)/grid.tileHeight < 10) {
                        if (cameraOffset*grid.tileWidth + npcs[index].x >= sprites.offsets[world-1][0][0]
                                && (cameraOffset + npcs[index].width)*grid.tileWidth + npcs[index].x <= sprites.offsets[world-1][0][1]) {
                            if (cameraOffset*grid.tileWidth + npcs[index].x > sprites.offsets[world-1][0][0]) {
                                npcs[index].x -= grid.tileWidth;
                            } else {
                                npcs[index].x = sprites.offsets[world-1][0][0] - cameraOffset * grid.tileWidth;
                            }
                        } else if (cameraOffset*grid.tileWidth + npcs[index].x >= sprites.offsets[world-1][1][0]
                                && (cameraOffset + npcs[index].width)*grid.tileWidth + npcs[index].x <= sprites.offsets[world-1][1][1]) {
                            if (cameraOffset*grid.tileWidth + npcs[index].x > sprites.offsets[world-1][1][0]) {
                                npcs[index].x -= grid.tileWidth;
                            } else {
                                npcs[index].x = sprites.offsets[world-1][1][0] - cameraOffset * grid.tileWidth;
                            }
                        }
                    } else {
                        npcs[index].x -= grid.tileWidth;
                    }
                } else {
                    npcs[index].x -= grid.tileWidth;
                }
            } else
                npcs[index].x -= grid.tileWidth;
        }
    }

    private void moveForward(boolean stepOnly) {
        if (!dashing) animStep = 0;
        if (playerCol + playerWidth < 24)
            if (vaulting) {
                playerCol += grid.objectSizes[vaultTarget[2]-2][1] + playerWidth;
                if (playerCol + playerWidth >= 24)
                    playerCol = 24 - playerWidth;
                collectPickups(facingSide);
            } else if (stepOnly) {
                ++playerCol;
                collectPickups(facingSide);
            } else {
                ++cameraOffset;
                if (world == 4) floorShift = floorShift < 46 ? floorShift + 1 : 0;
                collectPickups(facingSide);
                loadMapBar();
                // Spawns once at every 18th scrolled column; waveActive stays set until moveBack
                // clears it at the left edge.
                if (cameraOffset % waveColumns == 0) if (!waveActive) {
                    waveActive = true;
                    // waveSizes[wave] is added before wave advances, and npcsLeft then reads the
                    // new wave. The guard keeps the index at most 4. After wave 4, wave returns to
                    // 0 and no counters change.
                    if (wave < 4) {
                        blinkTick = 0;
                        waveStart += waveSizes[wave++];
                        npcsLeft = waveSizes[wave];
                    } else
                        wave = 0;
                    spawnNpcs(world, stage, wave);
                }
            }
    }

    /**
     * Collects pickups the player touches. With side 1 the right edge (playerCol + playerWidth)
     * must sit on the effect column; with side 0 playerCol must be one column right of it.
     */
    private void collectPickups(byte side) {
        for (int i = 0; i < pickupCount; ++i) if (pickups[i][2] != 0)
            if (playerCol + side * playerWidth == 1 + pickups[i][1] - side
                    && playerRow + 60 / grid.tileHeight == pickups[i][0]) {
                // Health rises by 5 and is capped at gaugeMax. At full health the effect is still
                // consumed.
                if (health < gaugeMax) {
                    health = health + 5;
                    if (health > gaugeMax) health = gaugeMax;
                }
                pickups[i][2] = 0;
            }
    }

    private void moveBack() {
        if (!dashing) animStep = 8;
        if (playerCol > 0) {
            if (vaulting) {
                playerCol -= grid.objectSizes[vaultTarget[2]-2][1] + playerWidth;
                if (playerCol < 0) playerCol = 0;
                collectPickups(facingSide);
            } else {
                playerCol -= 1;
                collectPickups(facingSide);
            }
        } else if (npcsLeft == 0) {
            waveActive = false;
            playerCol = 0;
        }
    }

    /**
     * Lowers speed by one per call toward a floor. The floor is 5 while cameraOffset + column is
     * inside a stage range (pixel bounds divided into columns) and 10 elsewhere. In stage 1 or
     * world 4, a speed at or below 10 is set to 10, so lower values rise. In stages 2 and 3, a
     * speed already at or below its floor is returned unchanged.
     */
    private int clampSpeed(int speed, int column, byte width) {
        if (stage != 1 && world != 4) {
            if (stage == 2) {
                if (cameraOffset + column >= sprites.coords[world-1][0]/grid.tileWidth
                    && cameraOffset + column + width <= sprites.coords[world-1][1]/grid.tileWidth) {
                    if (speed > 5) {
                        --speed;
                    }
                } else {
                    if (speed > 10) {
                        --speed;
                    }
                }
            } else if (cameraOffset + column >= sprites.offsets[world-1][0][0]/grid.tileWidth
                        && cameraOffset + column + width <= sprites.offsets[world-1][0][1]/grid.tileWidth
                || cameraOffset + column >= sprites.offsets[world-1][1][0]/grid.tileWidth
                        && cameraOffset + column + width <= sprites.offsets[world-1][1][1]/grid.tileWidth) {
                if (speed > 5) {
                    --speed;
                }
            } else if (speed > 10) {
                --speed;
            }
        } else if (speed > 10) {
            --speed;
        } else {
            speed = 10;
        }
        return speed;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == KEY_NUM5) {
            confirm();
        } else if (keyCode == KEY_NUM2) {
            moveUp();
        } else if (keyCode == KEY_NUM8) {
            moveDown();
        } else if (keyCode == KEY_NUM4) {
            moveLeft();
        } else if (keyCode == KEY_NUM6) {
            moveRight();
        } else if (keyCode == KEY_NUM0) {
            if (energy > 5 && !vaultPressed && !dying && !knockedBack && !respawning) {
                energy -= 5;
                throwing = true;
            }
        } else if (keyCode == KEY_NUM1) {
            if (facingLeft) {
                vaultPressed = true;
            }
        } else if (keyCode == KEY_NUM3) {
            if (!facingLeft) {
                vaultPressed = true;
            }
        } else if (keyCode == KEY_STAR) {
            if (state != 1) {
                soundEnabled = !soundEnabled;
                if (soundEnabled) {
                    sound.play(loopCount);
                } else
                    sound.stop();
            }
        } else if (keyCode == KEY_POUND) {
            // The special attack costs a third of gaugeMax, e.g. 30 of 90.
            if (energy >= gaugeMax / 3 && !vaultPressed && !dying && !knockedBack && !respawning && !throwing
                    && !walking) {
                energy -= gaugeMax / 3;
                specialAttack = true;
            }
        } else {
            int gameAction = getGameAction(keyCode);
            if (gameAction == FIRE) {
                confirm();
            } else if (gameAction == UP) {
                moveUp();
            } else if (gameAction == DOWN) {
                moveDown();
            } else if (gameAction == LEFT) {
                moveLeft();
            } else if (gameAction == RIGHT) {
                moveRight();
            }
        }
    }

    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        walking = false;
        vaultPressed = false;
        runFrame = (byte) (facingLeft ? 5 : 0);
    }

    /**
     * State 0 goes to the menu (state 1), and the menu's menuIndex picks the next state. States 4
     * and 5 lead to state 9.
     */
    private void confirm() {//游戏确定键
        if (state == 0) {
            releaseBackground();
            state = 1;
            setCommand(0, "Ok");
            setCommand(1, "Exit");
            if (soundEnabled) sound.play(1);
        } else if (state == 1) {
            switch (menuIndex) {
                // Case 0 resets world and stage to 1 before newGame. Case 1 keeps the current
                // world and stage. Both enter state 9 with backToMenu cleared.
                case 0:
                    world = 1;
                    stage = 1;
                    newGame();
                    lives = 5;
                    state = 9;
                    sound.release();
                    setCommand(0, "");
                    setCommand(1, "");
                    backToMenu = false;
                    releaseTitleImages();
                    break;
                case 1:
                    newGame();
                    lives = 5;
                    state = 9;
                    sound.release();
                    backToMenu = false;
                    releaseTitleImages();
                    setCommand(0, "");
                    setCommand(1, "");
                    break;
                case 2:
                    soundEnabled = !soundEnabled;
                    if (soundEnabled) {
                        sound.play(1);
                    } else
                        sound.stop();

                    updateMenuCursor();

                    break;
                case 3:
                    setMessage(strings.get("explain.show"), defaultFont);
                    menuScroll = 0;
                    setCommand(0, "Title");
                    setCommand(1, "");

                    state = 8;
                    break;
                case 4:
                    setCommand(0, "Ok");
                    setCommand(1, "Back");

                    confirmIndex = 1;
                    state = 7;
                    break;
            }
        } else if (state == 2) {
            if (inDialogue) {
                ++dialogueStep;
                if (dialoguePhase == 0) {
                    byte total = 0;
                    switch (world) {
                        case 1:
                            total = 4;
                            break;
                        case 2:
                            total = 3;
                            break;
                        case 3:
                            total = 2;
                            break;
                        case 4:
                            total = 1;
                            break;
                    }
                    if (dialogueStep > total) {
                        inDialogue = false;
                        dialoguePhase = 1;
                        dialogueStep = 0;
                        text = null;
                        return;
                    }
                    text = null;
                    text = new StringBuffer(strings.get("begin." +world+"."+dialogueStep));
                    // Even and odd steps flip which of leftSpeaking and rightSpeaking is set. Worlds 3
                    // and 4 use the opposite parity from worlds 1 and 2.
                    if (dialogueStep % 2 == 0) {
                        leftSpeaking = (world == 1 || world == 2);
                        rightSpeaking = !leftSpeaking;
                    } else {
                        leftSpeaking = (world == 3 || world == 4);
                        rightSpeaking = !leftSpeaking;
                    }
                } else if (dialoguePhase == 1) {
                    byte total = 0;
                    switch (world) {
                        case 1:
                            total = 1;
                            break;
                        case 2:
                            total = 1;
                            break;
                        case 3:
                            total = 2;
                            break;
                        case 4:
                            total = 0;
                            break;
                    }

                    if (dialogueStep > total) {
                        inDialogue = false;
                        dialoguePhase = 2;
                        dialogueStep = 0;
                        if (soundEnabled) sound.play(-1);
                        // loopCount is kept equal to the track just started, so the star key resumes
                        // the same one.
                        loopCount = -1;
                        text = null;
                        releaseLargeSpeakImages();
                        return;
                    }

                    text = null;
                    text = new StringBuffer(strings.get("fight." +world+"."+dialogueStep));
                } else if (dialoguePhase == 2) {
                    if (dialogueStep > 3) {
                        text = null;
                        dialoguePhase = 0;
                        dialogueStep = 0;

                        saveProgress();

                        wave = 0;

                        state = 3;
                        return;
                    }
                    text = null;

                    text = new StringBuffer(strings.get("fight_over."  + world+"."+dialogueStep));
                    textBox = new TextBox(20, text, smallFont, 0xffffff);
                    // speakBoxImage must be loaded before this phase, since its width is subtracted
                    // from 220.
                    textBox.setWidth(220 - speakBoxImage.getWidth());

                    if (dialogueStep % 2 == 0) {
                        leftSpeaking = false;
                        rightSpeaking = true;
                    } else {
                        leftSpeaking = true;
                        rightSpeaking = false;
                    }
                }
            } else
            if (!throwing && !dying && !knockedBack && !respawning) {
                this.punching = true;
            }
        } else if (state == 5 || state == 4) {
            sound.release();
            sound.load("/sound/menu.mid");
            state = 9;
            backToMenu = true;
        }
    }

    private void updateMenuCursor() {
        menuFrame = (byte) (menuIndex < 2 ? menuIndex : menuIndex == 2 ? (soundEnabled ? 2 : 3) : (menuIndex+1));
    }

    /**
     * Sets a command for this canvas.
     *
     * @param slot
     *            command slot: 0 for left, 1 for right
     * @param text
     *            text for the command
     */
    private void setCommand(int slot, String text) {
        if (slot == 0) {
            if ((text == null) || text.equals("")) {
                if (okCommand != null)
                    removeCommand(okCommand);
                okCommand = null;
            } else {
                if (okCommand == null) {
                    okCommand = new Command(text, Command.OK, 1);
                    addCommand(okCommand);
                } else if (!okCommand.getLabel().equals(text)) {
                    removeCommand(okCommand);
                    okCommand = new Command(text, Command.OK, 1);
                    addCommand(okCommand);
                }
            }
        } else if (slot == 1) {
            if ((text == null) || text.equals("")) {
                if (backCommand != null) {
                    removeCommand(backCommand);
                }
                backCommand = null;
            } else {
                if (backCommand == null) {
                    backCommand = new Command(text, Command.BACK, 2);
                    addCommand(backCommand);
                } else if (!backCommand.getLabel().equals(text)) {
                    removeCommand(backCommand);
                    backCommand = new Command(text, Command.BACK, 2);
                    addCommand(backCommand);
                }
            }
        }
    }

    private void moveLeft() {
        rightTaps = 0;
        if (state == 0) {
            soundEnabled = !soundEnabled;
        } else if (state == 1) {
            if (menuIndex > 0) {
                menuIndex--;
                updateMenuCursor();
            } else {
                menuIndex = 4;
                menuFrame = (byte) (menuIndex + 1);
            }
        } else if (!vaulting && !knockedBack && !throwing && !inDialogue && !dying && !respawning
                && !dashing && !alarmOn) {
            if (facingLeft) {
                leftPressed = true;
                walking = true;
                animStep = 8;
                facingSide = 0;
                facingLeft = true;
                vaultFrame = 3;
                leftTaps = 0;
            }else {
                // a second tap within 300 ms starts a dash, a slower one turns around
                if(leftTaps == 0) {
                    tapTime = System.currentTimeMillis();
                    leftTaps++;
                }else if(leftTaps == 1) {
                    currentTime = System.currentTimeMillis();
                    leftTaps++;
                    if (currentTime - tapTime < 300) {
                        dashing = true;
                        dashFrame = 0;
                        leftTaps = 0;
                    }
                    tapTime = 0;
                    currentTime = 0;
                }else {
                    leftTaps = 0;
                }
                if(leftTaps == 2){
                    if (!dashing) {
                        leftPressed = true;
                        walking = true;
                        animStep = 8;
                        facingSide = 0;
                        facingLeft = true;
                        vaultFrame = 3;
                        leftTaps = 0;
                    }
                }
            }
        }
        // These resets run in every state, menus included. Facing left, the rest frame is 8.
        punching = false;
        punchConnected = false;
        animStep = (byte) (facingLeft ? 8 : 0);
        rightPressed = false;
        upPressed = false;
        downPressed = false;
    }

    private void moveRight() {
        leftTaps = 0;
        if (state == 0) {
            soundEnabled = !soundEnabled;
        } else if (state == 1) {
            if (menuIndex < 4) {
                menuIndex++;
                updateMenuCursor();
            } else {
                menuIndex = 0;
                menuFrame = 0;
            }
        } else if (!vaulting && !knockedBack && !throwing && !inDialogue && !dying && !respawning
                && !dashing && !alarmOn) {
            if (facingLeft) {
                // a second tap within 300 ms starts a dash, a slower one turns around
                if(rightTaps == 0) {
                    tapTime = System.currentTimeMillis();
                    rightTaps++;
                }else if(rightTaps == 1) {
                    currentTime = System.currentTimeMillis();
                    rightTaps++;
                    if (currentTime - tapTime < 300) {
                        dashing = true;
                        dashFrame = 3;
                        rightTaps = 0;
                    }
                    tapTime = 0;
                    currentTime = 0;
                }else {
                    rightTaps = 0;
                }
                if(rightTaps == 2 && !dashing) {
                    rightPressed = true;
                    walking = true;
                    animStep = 0;
                    facingLeft = false;
                    vaultFrame = 0;
                    facingSide = 1;
                    rightTaps = 0;
                }
            }else{
                rightPressed = true;
                walking = true;
                animStep = 0;
                facingLeft = false;
                vaultFrame = 0;
                facingSide = 1;
                rightTaps = 0;
            }
        }
        punching = false;
        punchConnected = false;
        animStep = 0;
        leftPressed = false;
        upPressed = false;
        downPressed = false;
    }

    private void moveUp() {
        if (state == 1) {
            upPressed = true;
        } else if (state == 8) {//列表说明
            if (menuScroll > 0) {
                menuScroll--;
            }
        } else if (state == 2) {
            if (!punching && !vaulting && !knockedBack && !throwing && !inDialogue && !dying && !respawning
                    && !alarmOn) {
                upPressed = true;
                walking = true;
                punching = false;
                punchConnected = false;
                animStep = (byte) (facingLeft ? 8 : 0);
            }
            // During a boss fight dialogueScroll stays within 0..3.
            if (inDialogue && dialogueScroll > 0) {
                --dialogueScroll;
            }
        }
        leftPressed = false;
        rightPressed = false;
        downPressed = false;

    }

    private void moveDown() {
        if (state == 1) {
            downPressed = true;
        } else if (state == 8) {//列表说明
            if (menuScroll < helpLineCount - 6) {
                menuScroll++;
            }
        } else if (state == 2) {
            if (!punching && !vaulting && !knockedBack && !throwing && !inDialogue && !dying && !respawning
                    && !alarmOn) {
                downPressed = true;
                walking = true;
                punching = false;
                punchConnected = false;
                animStep = (byte) (facingLeft ? 8 : 0);
            }
            if (inDialogue && dialogueScroll < 3) {
                ++dialogueScroll;
            }
        }
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
    }


    private void loadProgress() {//读取游戏进度记录Read the game progress
        try {
            if (GameMidlet.instance.recordStore.readRecord("fury" ,1) != "") {
                String s = GameMidlet.instance.recordStore.readRecord("fury" ,1);

                bestWorld = (byte) Integer.parseInt(String.valueOf(s.charAt(0)));
                bestStage = (byte) Integer.parseInt(String.valueOf(s.charAt(1)));
                world = (byte)Integer.parseInt(String.valueOf(s.charAt(2)));
                stage = (byte)Integer.parseInt(String.valueOf(s.charAt(3)));
            } else {
                bestWorld = 1;
                bestStage = 1;
                world = 1;
                stage = 1;
            }
        } catch (Exception e) {
            System.out.println("read rote1 fail");
        }
    }

    private void saveProgress() {
        StringBuffer buffer = new StringBuffer();

        try {//保存游戏进度
            if (world > bestWorld || (world == bestWorld && stage > bestStage)) {
                bestWorld = world;
                bestStage = stage;
                buffer.append(bestWorld);
                buffer.append(bestStage);
                if (stage == 3) {
                    if (world < 4) {
                        buffer.append(world + 1);
                    }
                    buffer.append(1);
                } else {
                    buffer.append(world);
                    buffer.append(stage + 1);
                }
                if (GameMidlet.instance.recordStore.readRecord("fury" ,1) != "") {//record1数据是否存在。
                    //记录1数据
                    GameMidlet.instance.recordStore.setRecord("fury" ,1, buffer.toString());

                } else {
                    GameMidlet.instance.recordStore.addRecord("fury" , buffer.toString());
                }
            }
        } catch (Exception e) {
            System.out.println("write result fail");

            e.printStackTrace();
        }
    }
}
