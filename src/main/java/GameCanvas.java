import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	byte state = -2;
	boolean busy;
	GameData gameData = new GameData();
	public byte menuState;
	int cameraTargetY = 1;
	int frame = 0;
	int tick = 0;
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();
	/**
	 * Half of the height left over once a square the width of the screen is taken out, e.g. 320
	 * high and 240 wide gives 40. Computed once, from the size the canvas reports when the object
	 * is built.
	 */
	public int verticalMargin = (this.screenHeight - screenWidth) / 2;
	public int scrollOffset = 0;
	public boolean ready2 = false;
	boolean finished2 = false;
	boolean redrawNeeded = false;
	boolean loadingDone = false;
	boolean soundEnabled = false;
	boolean vibrationEnabled = false;
	public byte digitTick;
	public byte digitTock;
	public long startTime;
	public long lastTime;
	public long elapsedTime;
	boolean active;
	boolean facingLeft;
	public boolean introDone;
	Font largeFont = Font.getFont(0, 0, 16);
	Font smallFont = Font.getFont(0, 0, 8);
	Font defaultFont = Font.getDefaultFont();
	StringTable strings;
	public byte mode;
	public byte hits;
	public byte hundredsDigit;
	public byte onesDigit;
	public int bonusScore;
	public boolean finished;
	public Image pauseImage;
	public Image menuImage;
	public int menuX;
	public int menuY;
	public int menuIndex;
	Random random = new Random();
	public byte world = 1;
	public byte stage = 1;
	public byte area = 1;
	public byte bestStage = 1;
	TileMap grid = new TileMap();
	HouseImages sprites = new HouseImages();
	public byte animPhase = 0;
	public byte ammo = 0;
	public byte blinkA = 0;
	public byte attackState = 0;
	public byte blinkPhase = 0;
	public byte frameIndex = 0;
	public boolean bossActive = false;
	public byte bossPhase = 0;
	public byte shotCount = 0;
	public byte bossHits = 0;
	public byte bossTimer = 0;
	public boolean pauseFlag;
	protected Command okCommand;
	protected Command backCommand;
	public Image boxTop;
	public Image boxBottom;
	public Image boxLeft;
	public Image boxRight;
	public Image boxCorner;
	public Graphics graphicsBuffer;
	public int fadeLevel;
	public Image bgImage;
	public Image[] bgImages = new Image[2];
	public Image bgImage2;
	public Image cursorImage;
	public Image titleImage;
	public int bannerY;
	public boolean musicOn;
	public byte inputMode = 0;
	public boolean showHelp = true;
	public boolean fastMode = false;
	public Image battleSprite;
	public Image battleBackground;
	public int battleSpriteWidth;
	public int battleSpriteHeight;
	public Image battleBar;
	public boolean battleOver;
	public byte lastAction;
	public byte battleFrame;
	public byte barPadding;
	public Image bannerImage;
	public Image bossImageA;
	public Image bossImageB;
	public Image bossImageC;
	public Image shadowImage;
	public Image hudImage;
	public Image hpBarImage;
	public Image mpBarImage;
	public Image digitImage;
	public boolean bossIntro;
	public boolean bossEnded;
	public int dialogueStep;
	public Image tileImage;
	public Image wallImage;
	public Image doorImage;
	public Image floorImage;
	public Image itemImage;
	public Image keyImage;
	public Image heartImage;
	public Image starImage;
	public Image coinImage;
	public Image iconImage;
	public Image frameImage;
	public Image panelImage;
	public Image dialogImage;
	public Image faceImage;
	public Image arrowImage;
	public Image gaugeImage;
	public Image endingImage;
	protected int menuScroll = 0;
	StringBuffer text;
	com.gemmyplanet.bj.midp.util.Vibrator vibrator;
	public byte bonusType;
	public int bonusX;
	public int bonusY;
	public int[] rankScores = new int[15];
	public int[][] particles = new int[10][4];
	public boolean blinking;
	public byte blinkTick;
	public Image blinkImage;
	public Image[] lifeImages = new Image[2];
	public byte flipFlag;
	/**
	 * Four groups of three lists of three-value entries. Each list is padded with {-1,-1,-1}
	 * entries to 29 or 30 entries, so the lists differ in length and none should be read as a
	 * fixed size.
	 */
	public int[][][][] mapLayouts = {{{{16,12,1},{12,20,0},{15,32,0},{18,34,1},{13,42,1},{16,44,0},{18,50,0},{15,52,0},{14,62,1},{16,66,0},{18,72,1},{15,74,0},{12,78,0},{15,82,1},{17,90,1},{15,92,0},{13,96,1},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{14,107,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{12,20,0},{16,12,1},{15,32,0},{14,34,1},{13,42,0},{16,44,1},{18,50,1},{15,52,0},{14,62,0},{16,66,1},{18,72,0},{17,74,1},{12,78,2},{15,82,1},{17,90,1},{14,92,0},{13,96,0},{16,100,0},{17,102,2},{19,105,1},{15,105,0},{18,106,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{12,20,0},{16,12,0},{15,32,1},{14,33,0},{13,42,1},{16,44,0},{18,50,0},{16,52,0},{14,62,1},{16,66,0},{18,72,0},{17,74,1},{12,78,0},{15,82,1},{17,90,1},{16,91,1},{13,96,4},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{18,102,0},{16,106,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}}},
							{{{14,18,1},{16,20,1},{15,30,1},{13,31,0},{15,36,1},{13,43,0},{16,48,1},{18,54,1},{16,60,1},{14,62,1},{18,66,1},{15,70,0},{15,80,1},{12,88,1},{17,90,0},{14,92,1},{13,98,1},{16,102,1},{17,105,1},{19,100,1},{15,105,0},{12,102,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{14,26,1},{16,26,1},{15,32,1},{13,34,0},{13,42,0},{16,44,1},{18,46,1},{17,50,0},{14,60,1},{16,65,1},{18,70,0},{13,71,1},{12,78,1},{15,82,0},{17,85,1},{18,88,0},{13,96,1},{16,100,1},{17,102,1},{19,105,1},{15,106,0},{14,108,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{12,20,0},{16,12,1},{15,32,1},{14,33,0},{13,42,1},{16,44,0},{18,50,0},{16,52,1},{14,62,1},{16,66,1},{18,72,0},{17,74,0},{12,78,0},{15,82,1},{17,90,1},{16,91,1},{13,96,3},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{18,102,0},{16,106,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}}},
							 {{{14,18,1},{16,20,1},{15,30,1},{13,31,1},{13,43,0},{16,48,1},{18,54,1},{17,55,0},{16,60,1},{14,62,1},{18,66,0},{15,70,1},{15,80,0},{12,88,1},{17,90,1},{14,92,1},{13,98,1},{16,102,1},{17,105,1},{19,100,1},{15,105,0},{12,102,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{14,26,1},{16,26,1},{15,32,1},{13,34,0},{13,42,0},{16,44,1},{18,46,1},{17,50,0},{14,60,1},{16,65,1},{18,70,0},{13,71,1},{12,78,1},{15,82,0},{17,85,1},{18,88,0},{13,96,1},{16,100,1},{17,102,1},{19,105,1},{15,106,0},{14,108,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
							 {{12,20,0},{16,12,0},{15,32,1},{14,33,1},{13,42,1},{16,44,0},{18,50,0},{16,52,0},{14,62,1},{16,66,1},{18,72,0},{17,74,0},{12,78,0},{15,82,1},{17,90,1},{16,91,1},{13,96,4},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{18,102,0},{16,106,1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}}},
							{{{14,18,1},{16,20,1},{15,30,1},{13,31,0},{13,43,0},{16,48,1},{18,54,1},{17,55,0},{16,60,1},{14,62,1},{18,66,0},{15,70,0},{15,80,0},{12,88,1},{17,90,1},{14,92,1},{13,98,1},{16,102,1},{17,105,1},{19,100,1},{15,105,0},{12,102,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
								 {{14,26,1},{16,26,1},{15,32,1},{13,34,0},{13,42,0},{16,44,1},{18,46,1},{17,50,0},{14,60,1},{16,65,1},{18,70,0},{13,71,1},{12,78,1},{15,82,0},{17,85,0},{18,88,0},{13,96,1},{16,100,1},{17,102,1},{19,105,1},{15,106,0},{14,108,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}},
								 {{12,20,0},{16,12,0},{15,32,1},{14,33,1},{13,42,1},{16,44,0},{18,50,0},{16,52,0},{14,62,0},{16,66,0},{18,72,0},{17,74,1},{12,78,0},{15,82,1},{17,90,1},{16,91,1},{13,96,4},{16,100,0},{17,102,1},{19,105,0},{15,105,1},{18,102,0},{16,106,0},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1}}}};
	public boolean flashOn = false;
	public byte mapScrollSpeed = 10;
	/**
	 * Five rows of eight values each.
	 */
	public int[][] enemySpawnTable = { { 30, 1, 2, 1, 4, 1, 2, 4 },
			{ 30, 2, 0, 1, 3, 2, 2, 7 }, { 60, 1, 2, 3, 7, 4, 2, 3 },
			{ 150, 1, 3, 5, 10, 10, 5, 10 }, { 300, 2, 3, 8, 5, 15, 2, 4 } };
	public Image[] moveImages = new Image[5];
	public Image[] stopImages = new Image[5];
	public Image[] fightImages = new Image[5];
	public Image[] attackImages = new Image[5];
	public Image[] eventImages = new Image[2];
	public Image[] bossFireImages = new Image[4];
	public int cellWidth = 40;
	public Image[] arrowImages = new Image[2];
	public Image[] burstImages = new Image[3];
	public Image effectImage;
	public Npc[] npcs = new Npc[8];
	public byte[] actorType = new byte[8];
	public byte[] actorX = new byte[8];
	public byte[] actorY = new byte[8];
	public byte actorCount = 1;
	public byte[] actorFlags = new byte[8];
	public byte wave;
	public byte actorSpeed;
	public byte actorLimit = 18;
	public byte[] counts = new byte[5];
	public byte bonusCounter;
	public byte attackLevel;
	public byte cardCount;
	public Image cardImage;
	public int[][] effects = new int[10][3];
	public Image iceImage;
	public Image fireImage;
	public Image comboImage;
	public Image alarmImage;
	public Image deathImage;
	public Image winImage;
	public Image loseImage;
	public Image pauseBoxImage;
	public Image creditsImage;
	public Image[] alarmImages = new Image[2];
	public Image gameOverImage;
	public byte endingType;
	public boolean endingShown;
	public boolean bossDefeated;
	public int creditsTimer;
	public boolean attackReady;
	public boolean blockReady;
	public boolean dropRunning;
	public boolean airborne;
	public byte actionState = 0;
	public boolean fastMode2 = false;
	public boolean dying = false;
	public boolean alarmOn = false;
	public boolean alarmFlash = false;
	public byte lifeCount;
	public boolean hurt;
	public boolean jumping;
	public boolean aboutFlag;
	public boolean finishing;
	public boolean resumeWait;
	public byte hurtFrames = 5;
	public int deathTimer;
	public int hurtTimer;
	public int comboTimer;
	public byte fireState;
	public byte iceState;
	public int score;
	public byte comboLevel;
	public int attackTimer = 0;
	public boolean comboFlag;
	public byte[] comboCounts = new byte[4];
	public int playerX;
	public int playerY;
	public int targetX;
	public int targetY;
	public int velocityX;
	public int velocityY;
	public int jumpHeight;
	/**
	 * Fixed at construction as screenHeight minus 160, e.g. 320 gives 160.
	 */
	public final int groundHeight = this.screenHeight - 60 - 85 - 15;
	public int cameraOffset;
	public int animFrame;
	public boolean spawning;
	public int spawnTimer;
	public int playerRow;
	public byte attackHeight;
	public byte facingStep;
	public byte attackPhase;
	public byte moveStep;
	public byte moveTimer;
	public byte idleTimer;
	public byte pauseTimer = 0;

  /**
   * Order matters: resetPlayerState runs before newGame, so where both set mode, introDone,
   * bossIntro and bossEnded, newGame's values win. The thread starts last, so run sees every field
   * and the string table already set.
   */
  public GameCanvas(Display display) { 
    try {
      this.bgImage = Image.createImage("/img/MLColorSmall.png");
      for (int i = 0; i < 2; i++) {
        this.bgImages[i] = Image.createImage("/img/logo_" + i + ".png");
      }
      loadCommonImages();
      resetPlayerState();
      newGame();
      this.state = -2;
      setCommandListener(this);
      this.finished2 = true;
      this.strings = new StringTable(GameMidlet.instance, "/data/speak.txt");
      new Thread(this).start();
    }
    catch (Exception e) {
      System.out.println("GameCanvas err");
    }
  }

  /**
   * Resets the run for the current world and stage. On stages other than 1 it leaves mode
   * unchanged.
   */
  private void newGame() { 
    alarmOn = false;
    alarmFlash = false;
    dying = false;
    digitTick = 0;
    digitTock = 0;
    score = 0;
    cameraOffset = 0;
    animFrame = 0;
    cameraTargetY = 1;
    wave = 0;
    actorSpeed = 0;
    facingStep = 0;
    attackPhase = 0;
    moveStep = 2;
    moveStep = 0;
    moveTimer = 0;
    idleTimer = 0;
    lifeCount = 1;
    playerRow = 14;
    spawnTimer = 0;
    attackHeight = 4;
    comboLevel = 0;
    grid.initLevel(world, stage);
    spawning = true;
    resumeWait = false;
    active = false;
    facingLeft = false;
    attackReady = false;
    blockReady = false;
    dropRunning = false;
    airborne = false;
    aboutFlag = false;
    finishing = false;
    hurt = false;
    endingType = 0;
    endingShown = false;
    bossDefeated = false;
    creditsTimer = 10;
    comboFlag = false;
    iceState = 0;
    fireState = 0;
    bonusCounter = 0;
    // Entries 0 to 3 start at 4. Entry 4 starts at 7 on stage 3 and at 6 on every other stage.
    for (int i = 0; i < 5; i++) {
      if (i == 4) {
        if (stage == 3) {
          counts[4] = 7;
        }
        else {
          counts[4] = 6;
        }
      }
      else {
        counts[i] = 4;
      }
    }
    blinking = false;
    blinkTick = 0;
    // Copied after the loop, so it always starts at 4.
    attackLevel = counts[0];

    // Needs the grid initialised for this world and stage and cameraOffset at 0, both set above,
    // so the window is filled from column 0.
    loadMapBar();
    for (int i = 0; i < 4; i++) {
      comboCounts[i] = 0;
    }
    hurtTimer = 0;
    // World 2 starts with bossIntro set, world 1 with both flags clear, and any other world with
    // bossEnded already set.
    if (world == 2) {
      bossIntro = true;
      bossEnded = false;
    }
    else if (world == 1) {
      bossIntro = false;
      bossEnded = false;
    }
    else {
      bossIntro = false;
      bossEnded = true;
    }
    if (stage == 1) {
      introDone = true;
      mode = 0;
    }
    else {
      // On later stages the intro text is dropped and the intro is marked as not yet shown.
      text = null;
      introDone = false;
    }
  }

  /**
   * For stage 1 mode becomes 0 with the intro done. On any other stage mode becomes 3 and the
   * intro is still pending.
   */
  private void resetPlayerState() { 
    lastAction = 0;
    fadeLevel = 0;
    cardCount = 0;
    battleFrame = 0;
    barPadding = 0;
    hundredsDigit = 0;
    onesDigit = 0;
    hits = 0;
    bonusScore = 0;
    if (stage == 1) {
      this.mode = 0;
      introDone = true;
    }
    else {
      this.mode = 3;
      text = null;
      introDone = false;
    }
    finished = false;
    bossIntro = false;
    bossEnded = false;
    dialogueStep = 0;
    bannerY = 102;
    musicOn = false;
    flipFlag = 0;
  }

  private void clearPendingInput() { 
    ready2 = false;
    scrollOffset = 0;
  }

  // Copies the level's objects that fall inside the visible 24-column window into the tile map
  private void loadMapBar() { 
    // objectCounts is a flat array holding three stages per world, e.g. world 2, stage 3 reads
    // index 5.
    for (int i = 0; i < grid.objectCounts[(world - 1) * 3 + (stage - 1)]; i++) {
      try {
        // Object starts inside the window. Its type is written across its width, and the column
        // just past its end is set back to 0.
        if (grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset >= 0 && grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset <= 24) {
          // Example: column 12, width 2, cameraOffset 0 fills columns 12 and 13 and clears column
          // 14.
          for (int m = 0; m < grid.objectSizes[(grid.objects[(world - 1)][(stage - 1)][i][2] - 2)][1]; m++) {
            grid.tiles[(world - 1)][(stage - 1)][grid.objects[(world - 1)][(stage - 1)][i][0]][(grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset + m)] = grid.objects[(world - 1)][(stage - 1)][i][2];
          }
          grid.tiles[(world - 1)][(stage - 1)][grid.objects[(world - 1)][(stage - 1)][i][0]][(grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset + grid.objectSizes[(grid.objects[(world - 1)][(stage - 1)][i][2] - 2)][1])] = 0;
        }
        else if ((grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset >= -grid.objectSizes[(grid.objects[(world - 1)][(stage - 1)][i][2] - 2)][1]) && (grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset < 0)) {
          grid.tiles[(world - 1)][(stage - 1)][grid.objects[(world - 1)][(stage - 1)][i][0]][(grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset + grid.objectSizes[(grid.objects[(world - 1)][(stage - 1)][i][2] - 2)][1])] = 0;
        }
        else if ((grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset >= -4) && (grid.objects[(world - 1)][(stage - 1)][i][1] - cameraOffset > 24)) {
			return;
		}
      }
      catch (Exception localException) {
        System.out.println("change map bar");
      }
    }
  }
}
