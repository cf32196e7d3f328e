import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
   byte state = -2;
   boolean ready;
   SoundPlayer sound = new SoundPlayer();
   public byte mode;
   int difficulty = 1;
   int frame = 0;
   int counter = 0;
   public int screenWidth = getWidth();
   public int screenHeight = getHeight();
   /**
    * The vertical margin that centres a square of screen width, e.g. 176x208 gives 16. It is
    * negative on screens wider than tall.
    */
   public int offsetY = (this.screenHeight - screenWidth) / 2;
   public int scrollOffset = 0;
   public boolean ready2 = false;
   boolean finished2 = false;
   boolean exiting = false;
   boolean dialogOpen = false;
   public boolean bossFight;
   javax.microedition.lcdui.Font bigFont = Font.getFont(0, 0, 16);
   javax.microedition.lcdui.Font defaultFont = Font.getDefaultFont();
   StringTable strings;
   public byte phase;
   public byte hurtState;
   public Image backImage;
   public Image digitImage;
   public int cameraX;
   public int cameraY;
   public int digitWidth;
   Random random = new Random();
   public byte world = 1;
   public byte stage = 1;
   TileMap grid = new TileMap();
   HouseImages sprites = new HouseImages();
   protected Command okCommand;
   protected Command backCommand;
   public Image logoImage;
   public Image boxTop;
   public Image boxBottom;
   public Image boxLeft;
   public Image boxRight;
   public Graphics graphicsBuffer;
   public int fadeLevel;
   public Image bgImage;
   public Image[] bgImages = new Image[2];
   public Image coinImage;
   public Image bgImage2;
   public Image cursorImage;
   public byte inputMode = 0;
   public boolean fastMode = false;
   public Image battleBackground;
   public Image battleSprite;
   public int battleSpriteWidth;
   public int battleSpriteHeight;
   public Image battleBar;
   public boolean soundEnabled;
   public byte lastAction;
   public Image enemyImageA;
   public Image enemyImageB;
   public Image bannerImage;
   public Image enemyImageD;
   public Image enemyImageE;
   public Image bossImageA;
   public Image bossImageB;
   public Image bossImageC;
   public Image bossImageD;
   public boolean bossIntro;
   public boolean bossEnded;
   public Image furyLogo;
   public Image hudLeftTop;
   public Image hudSegment;
   public Image hudRight;
   public Image hudRightTop;
   public Image hudTop;
   public Image hpBox;
   public Image bigGun;
   public Image gun;
   public Image gunBox;
   public Image gunBg;
   public Image hpState;
   public Image coinImage2;
   public Image blueBg;
   public Image backgroundImage;
   public Image backgroundImage2;
   public Image hpLogo;
   protected int menuScroll = 0;
   StringBuffer text;
   public int[] itemCounts = new int[15];
   public int[][] itemTable = new int[10][4];
   public Image[] rainImages = new Image[2];
   /**
    * One row per NPC type 0-4. spawnNpcs reads columns 0-5 only.
    */
   public int[][] enemySpawnTable = {{30, 1, 2, 1, 4, 1, 2, 4}, {30, 2, 0, 1, 3, 2, 2, 7}, {60, 1, 2, 3, 7, 4, 2, 3},
         {150, 1, 3, 5, 10, 10, 5, 10}, {300, 2, 3, 8, 5, 15, 2, 4}};
   public Image[] moveImages = new Image[5];
   public Image[] stopImages = new Image[5];
   public Image[] fightImages = new Image[5];
   public Image[] attackImages = new Image[5];
   public Image[] eventImages = new Image[2];
   public Image barImage;
   public Npc[] npcs = new Npc[8];
   public byte[] actorType = new byte[8];
   public byte[] actorX = new byte[8];
   public byte[] actorY = new byte[8];
   public byte[] actorFlags = new byte[8];
   public byte[] counts = new byte[5];
   public byte bonusCounter;
   public Image hpStartImage;
   public Image cloudImage;
   public Image bulletImage;
   public Image fightImage;
   public Image fireImage;
   public Image attackImage;
   public Image keyImage;
   public Image blastImage;
   public Image restImage;
   public Image flameImage;
   public Image[] barImages = new Image[2];
   public Image bulletImage2;
   public byte initialHealth = 5;
   public int cameraTargetX;
   public int cameraSpeed;
   public int comboTimer;
   public int bulletHeight;
   public int comboStep;
   public int comboMax;
   public int attackHeight;
   public int comboCooldown;
   public int comboBase;
   public int cameraOffset;
   public byte climbState = 0;

   private void loadCommonImages() {
      try {
         // The offsets below treat the board image as 20x20 with a 5-pixel border. The top and
         // bottom pieces take the 10-pixel middle of rows 0-4 and 15-19, and the left and right
         // pieces the middle of columns 0-4 and 15-19.
         this.logoImage = Image.createImage("/img/msgboard.png");
         // cut the edge pieces of the message board into separate images
         this.boxTop = Image.createImage(10, 5);
         this.graphicsBuffer = this.boxTop.getGraphics();
         this.graphicsBuffer.drawImage(this.logoImage, -5, 0, 0);
         this.boxBottom = Image.createImage(10, 5);
         this.graphicsBuffer = this.boxBottom.getGraphics();
         this.graphicsBuffer.drawImage(this.logoImage, -5, -15, 0);
         this.boxLeft = Image.createImage(5, 10);
         this.graphicsBuffer = this.boxLeft.getGraphics();
         this.graphicsBuffer.drawImage(this.logoImage, 0, -5, 0);
         this.boxRight = Image.createImage(5, 10);
         this.graphicsBuffer = this.boxRight.getGraphics();
         this.graphicsBuffer.drawImage(this.logoImage, -15, -5, 0);
         this.bgImage2 = Image.createImage("/img/music_point.png");
         this.repaint();
      } catch (Exception e) {
         System.out.println("load common image fail");
      }
   }

   private void releaseBackground() {
      this.bgImage = null;

      for(int index = 0; index < 2; ++index) {
         this.bgImages[index] = null;
      }

      this.coinImage = null;
      this.cursorImage = null;
   }

   /**
    * Each branch sets both soft-key labels for the state it enters. In state 1, lastAction is the
    * selected menu entry.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.okCommand) {
         if(this.state == 0) {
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
            switch(this.lastAction) {
            // Entries 0 and 1 both start play with health 5. Entry 0 first resets to world 1 stage
            // 1, and entry 1 keeps the current world and stage.
            case 0:
               this.world = 1;
               this.stage = 1;
               this.resetLevel();
               this.initialHealth = 5;
               this.state = 9;
               this.sound.release();
               this.setCommand(0, "");
               this.setCommand(1, "");
               this.ready = false;
               this.releaseTitleImages();
               return;
            case 1:
               this.resetLevel();
               this.initialHealth = 5;
               this.state = 9;
               this.sound.release();
               this.ready = false;
               this.releaseTitleImages();
               this.setCommand(0, "");
               this.setCommand(1, "");
               return;
            case 2:
               this.soundEnabled = !this.soundEnabled;
               if(this.soundEnabled) {
                  this.sound.play(1);
               } else {
                  this.sound.stop();
               }

               this.updateMenuCursor();
               return;
            case 3:
               this.setMessage(this.strings.get("explain.show"), this.defaultFont);
               this.menuScroll = 0;
               this.setCommand(0, "Title");
               this.setCommand(1, "");
               this.state = 8;
               return;
            case 4:
               this.setCommand(0, "Ok");
               this.setCommand(1, "Back");
               this.climbState = 1;
               this.state = 7;
               return;
            default:
               return;
            }
         }

         if(this.state == 7) {
            this.sound.release();
            GameMidlet.exitApp();
            return;
         }

         // State 8 falls through to the end of this branch, dropping the text and returning to
         // state 1.
         if(this.state != 8) {
            // Pausing is refused during a boss fight.
            if(this.state == 2 && !this.bossFight) {
               this.setCommand(0, "Continue");
               this.setCommand(1, "Title");
               this.state = 6;
               this.sound.stop();
               return;
            }

            if(this.state == 6) {
               this.setCommand(0, "Pause");
               this.setCommand(1, "");
               this.state = 2;
               if(this.soundEnabled) {
                  this.sound.play(-1);
               }
               return;
            }

            // From states 4 and 5, OK reloads the menu music and enters state 9 with ready set.
            // Starting a game enters state 9 with ready cleared.
            if(this.state != 5 && this.state != 4) {
               return;
            }

            this.sound.release();
            this.sound.load("/sound/menu.mid");
            this.state = 9;
            this.ready = true;
            return;
         }

         this.text = null;
         this.menuScroll = 0;
         this.setCommand(0, "Ok");
         this.setCommand(1, "Exit");
         this.state = 1;
      } else if(command == this.backCommand) {
         if(this.state == 0) {
            // Back from state 0 turns sound off; OK from state 0 keeps the flag as it was.
            this.soundEnabled = false;
            this.state = 1;
            this.setCommand(0, "Ok");
            this.setCommand(1, "Exit");
            return;
         }

         if(this.state == 1) {
            this.setCommand(0, "Ok");
            this.setCommand(1, "Back");
            this.climbState = 1;
            this.state = 7;
            if(this.soundEnabled) {
               this.sound.stop();
            }
         } else if(this.state == 7) {
            // Back in state 7 returns to the menu only when climbState is 1; with 2 it is ignored.
            if(this.climbState == 1) {
               this.setCommand(0, "Ok");
               this.setCommand(1, "Exit");
               this.state = 1;
               if(this.soundEnabled) {
                  this.sound.play(1);
               }
            } else if(this.climbState == 2) {
               return;
            }
         } else if(this.state == 6) {
            this.sound.release();
            this.sound.load("/sound/menu.mid");
            this.state = 9;
            this.ready = true;
         } else if(this.state == 5 || this.state == 4) {
            this.setCommand(0, "Ok");
            this.setCommand(1, "Back");
            this.climbState = 1;
            this.state = 7;
         }
      }
   }

   private void computeSegments() {
      int offset = 0;

      // Stops after 10 rows or at the first row whose type column is 0 or less. World and stage
      // are 1-based.
      for(int row = 0; row < 10 && this.sprites.layouts[this.world - 1][this.stage - 1][row][0] > 0; ++row) {
         this.sprites.loadType(this.sprites.layouts[this.world - 1][this.stage - 1][row][0]);

         // sum the lengths of all preceding segments
         for(int prev = row; prev > 0; --prev) {
            offset += this.sprites.layouts[this.world - 1][this.stage - 1][prev - 1][2];
         }

         // Each segment's start offset, e.g. lengths 40, 60, 30 give 0, 40, 100.
         this.itemCounts[row] = offset;
         offset = 0;
         this.clearTileRow(row);
      }
   }

   private void clearTileRow(int row) {
      // Column 1 of a layout row selects a brick image. 0 means no bricks; otherwise its absolute
      // value minus one indexes sprites.bricks and its sign decides the stack height.
      if(this.sprites.layouts[this.world - 1][this.stage - 1][row][1] == 0) {
         for(int col = 0; col < 4; ++col) {
            this.itemTable[row][col] = 0;
         }

      } else {
         this.itemTable[row][0] = this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][row][1]) - 1].getWidth();
         this.itemTable[row][1] = this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][row][1]) - 1].getHeight();
         // The row holds brick width, brick height, bricks across (length / width, remainder
         // dropped) and bricks high.
         this.itemTable[row][2] = this.sprites.layouts[this.world - 1][this.stage - 1][row][2] / this.itemTable[row][0];
         if(this.sprites.layouts[this.world - 1][this.stage - 1][row][1] < 0) {
            this.itemTable[row][3] = 4;
         } else {
            // Positive entries fit as many bricks as 85 pixels allow, e.g. height 20 gives 4.
            // Negative entries always use 4.
            this.itemTable[row][3] = 85 / this.itemTable[row][1];
         }

      }
   }

   /**
    * Reads the current world and stage to pick the rows, so it must run before they change to
    * release the same types computeSegments loaded. The terminating row is zeroed too.
    */
   private void resetSegments() {
      for(int row = 0; row < 10; ++row) {
         for(int col = 0; col < 4; ++col) {
            this.itemTable[row][col] = 0;
         }

         if(this.sprites.layouts[this.world - 1][this.stage - 1][row][0] <= 0) {
            break;
         }

         this.sprites.releaseType(this.sprites.layouts[this.world - 1][this.stage - 1][row][0]);
      }
   }

   private void drawTitleBox(Graphics graphics, String message) {
      this.drawFrame(graphics, 10, this.screenHeight / 2 - 30, this.screenWidth - 20, 60, 0);
      graphics.setColor(16777215);
      graphics.setFont(this.defaultFont);
      // Anchor 17 is TOP|HCENTER. The y value centres one line of the default font vertically on
      // the screen.
      graphics.drawString(message, this.screenWidth / 2, (this.screenHeight - this.defaultFont.getHeight()) / 2 + 1, 17);
   }

   /**
    * Edges are tiled every 10 pixels, the interior is filled with color, then the four corners are
    * drawn. A width or height under 10 only logs and draws nothing.
    */
   private void drawFrame(Graphics graphics, int x, int y, int width, int height, int color) {
      if(width < 10) {
         System.out.println("width must >10 ");
      } else if(height < 10) {
         System.out.println("height must >10 ");
      } else {
         int pos;
         // The last edge piece can run past the inner edge into a corner cell; width 55, for
         // example, puts a piece at x+45..x+55. The corners are drawn last so they cover that
         // overhang.
         for(pos = x + 5; pos < x + width - 5; pos += 10) {
            graphics.drawImage(this.boxTop, pos, y, 0);
            graphics.drawImage(this.boxBottom, pos, y + height - 5, 0);
         }

         for(pos = y + 5; pos < y + height - 5; pos += 10) {
            graphics.drawImage(this.boxLeft, x, pos, 0);
            graphics.drawImage(this.boxRight, x + width - 5, pos, 0);
         }

         graphics.setColor(color);
         graphics.fillRect(x + 5, y + 5, width - 10, height - 10);
         // corners are clipped out of the full board image
         graphics.setClip(x, y, 5, 5);
         graphics.drawImage(this.logoImage, x, y, 0);
         graphics.setClip(x + width - 5, y, 5, 5);
         // Anchors 24, 36 and 40 are TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, so the matching
         // corner of the board image lands on the frame corner.
         graphics.drawImage(this.logoImage, x + width, y, 24);
         graphics.setClip(x, y + height - 5, 5, 5);
         graphics.drawImage(this.logoImage, x, y + height, 36);
         graphics.setClip(x + width - 5, y + height - 5, 5, 5);
         graphics.drawImage(this.logoImage, x + width, y + height, 40);
         // The clip is reset to the full screen rather than restored, so any clip the caller had
         // set is lost.
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      }
   }

   /**
    * Each image is loaded only if missing. Unless fastMode is set, fadeLevel rises by 10 twice,
    * then jumps to 100, with a repaint and a 50 ms sleep each time that block the calling thread.
    */
   private void loadTitleImages() {
      try {
         if(this.battleBackground == null) {
            this.battleBackground = Image.createImage("/img/title.png");
         }

         if(!this.fastMode) {
            this.fadeLevel += 10;
            this.repaint();
            Thread.sleep(50L);
         }

         if(this.battleSprite == null) {
            this.battleSprite = Image.createImage("/img/menu.png");
         }

         this.battleSpriteWidth = this.battleSprite.getWidth();
         this.battleSpriteHeight = this.battleSprite.getHeight();
         this.loadSpeakImages();
         if(!this.fastMode) {
            this.fadeLevel += 10;
            this.repaint();
            Thread.sleep(50L);
            this.inputMode = 1;
         }

         if(this.battleBar == null) {
            this.battleBar = Image.createImage("/img/point.png");
         }

         if(!this.fastMode) {
            this.fadeLevel = 100;
            this.repaint();
            Thread.sleep(50L);
         } else {
            this.sound.release();
         }

         // An exception in any earlier step skips this load.
         this.sound.load("/sound/menu.mid");
      } catch (Exception e) {
         System.out.println("load title err");
      }
   }

   private void releaseTitleImages() {
      this.battleBackground = null;
      this.battleSprite = null;
      this.battleBar = null;
   }

   private void loadHudImages() {
      try {
         this.furyLogo = Image.createImage("/img/state/fury_logo.png");
         this.hudLeftTop = Image.createImage("/img/state/score_logo.png");
         this.hudSegment = Image.createImage("/img/state/time_logo.png");
         this.hudRight = Image.createImage("/img/state/s_map_box.png");
         this.hudRightTop = Image.createImage("/img/state/small_map.png");
         this.hudTop = Image.createImage("/img/state/score_commbox.png");
         this.hpBox = Image.createImage("/img/state/HP_commbox.png");
         this.bigGun = Image.createImage("/img/state/big_gun.png");
         this.gun = Image.createImage("/img/state/gun.png");
         this.gunBox = Image.createImage("/img/state/gun_commbox.png");
         this.gunBg = Image.createImage("/img/state/gun_bg.png");
         this.hpState = Image.createImage("/img/state/HP_state.png");
         this.coinImage2 = Image.createImage("/img/state/gun_state.png");
         this.blueBg = Image.createImage("/img/state/blue_bg.png");
         this.backgroundImage = Image.createImage("/img/state/HP_bg.png");
         this.hpLogo = Image.createImage("/img/state/hp_logo.png");
         this.backImage = Image.createImage("/img/time.png");
         this.digitWidth = this.backImage.getWidth();
         this.digitImage = Image.createImage("/img/source.png");
         this.cameraX = this.digitImage.getWidth();
         this.cameraY = this.digitImage.getHeight();
         // The number of HP cells that fit in the HP box, minus two; a box 60 wide with cells 6
         // wide gives 8. cameraSpeed starts at the same value.
         this.cameraTargetX = this.hpBox.getWidth() / this.hpState.getWidth() - 2;
         this.cameraSpeed = this.cameraTargetX;
         // pre-render the static HUD, then drop the pieces it was built from
         this.backgroundImage2 = Image.createImage(this.screenWidth, 60);
         this.drawHud(this.backgroundImage2.getGraphics());
         // Only pieces drawn into the HUD image are dropped. gun, hpState, coinImage2,
         // backgroundImage, backImage and digitImage stay loaded.
         this.furyLogo = null;
         this.hudLeftTop = null;
         this.hudSegment = null;
         this.hudRight = null;
         this.hudRightTop = null;
         this.hudTop = null;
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
      this.bossImageA = null;
      this.bossImageD = null;
      this.bossImageC = null;
      this.bossImageB = null;
   }

   /**
    * Only stages 1 and 3 touch these images; other stages return at once and leave earlier ones
    * loaded. Stage 1 drops the large portraits. Stage 3 also loads one per world: bossImageC for
    * world 2, bossImageB otherwise.
    */
   private void loadSpeakImages() {
      try {
         if(this.stage != 1 && this.stage != 3) {
            return;
         }

         if(this.enemyImageA == null) {
            this.enemyImageA = Image.createImage("/img/speak/speak_up_bank.png");
         }

         if(this.enemyImageB == null) {
            this.enemyImageB = Image.createImage("/img/speak/speak_bank.png");
         }

         if(this.bannerImage == null) {
            this.bannerImage = Image.createImage("/img/speak/speak_box.png");
         }

         if(this.enemyImageE == null) {
            this.enemyImageE = Image.createImage("/img/speak/fury_small.png");
         }

         if(this.enemyImageD == null) {
            this.enemyImageD = Image.createImage("/img/speak/woman.png");
         }

         if(this.stage != 3) {
            this.bossImageA = null;
            this.bossImageD = null;
            this.bossImageC = null;
            this.bossImageB = null;
            return;
         }

         if(this.bossImageA == null) {
            this.bossImageA = Image.createImage("/img/speak/fury_large.png");
         }

         if(this.bossImageD == null) {
            this.bossImageD = Image.createImage("/img/speak/sharp.png");
         }

         if(this.world == 2) {
            if(this.bossImageC != null) {
               return;
            }

            this.bossImageC = Image.createImage("/img/speak/T-Rex.png");
         } else {
            if(this.bossImageB != null) {
               return;
            }

            this.bossImageB = Image.createImage("/img/speak/Voidoid.png");
         }
      } catch (Exception e) {
         System.out.println("load speak img err");
      }
   }

   private void loadFuryImages() {
      try {
         this.cloudImage = Image.createImage("/img/man_run.png");
         this.comboTimer = this.cloudImage.getHeight();
         this.bulletImage = Image.createImage("/img/man_stop.png");
         this.bulletHeight = this.bulletImage.getHeight();
         this.fightImage = Image.createImage("/img/fury_Fight.png");
         this.comboStep = this.fightImage.getHeight();
         this.fireImage = Image.createImage("/img/man_jump.png");
         this.comboMax = this.fireImage.getHeight();
         this.attackImage = Image.createImage("/img/by_attack.png");
         this.attackHeight = this.attackImage.getHeight();
         this.keyImage = Image.createImage("/img/reng.png");
         this.blastImage = Image.createImage("/img/man_dead.png");
         this.restImage = Image.createImage("/img/man_rest.png");
         this.comboCooldown = this.restImage.getHeight();
         this.comboBase = this.restImage.getWidth() / 2;
         this.flameImage = Image.createImage("/img/frisbee.png");

         for(int index = 0; index < 2; ++index) {
            this.barImages[index] = Image.createImage("/img/kill_" + index + ".png");
         }

         this.bulletImage2 = Image.createImage("/img/bullet.png");
      } catch (Exception e) {
         System.out.println("load fury image fail");
      }

   }

   /**
    * Each sprite is loaded only when its slot is null, so calling this again for a later stage
    * reuses what is already loaded.
    */
   private void loadNpcImages() {
      int npcKinds = 0;

      try {
         // Worlds 1 and 2 use NPC kinds 0-1, and worlds 3 and 4 use kinds 0-2. Any other world
         // loads no NPC sprites but still spawns. Rain frames are loaded only for world 2.
         switch(this.world) {
         case 1:
            npcKinds = 2;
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
            // Kind 2 has no stop sprite, so stopImages[2] stays null.
            if(kind != 2 && this.stopImages[kind] == null) {
               this.stopImages[kind] = Image.createImage("/img/npc/npc_" + kind + "_stop.png");
            }

            if(this.fightImages[kind] == null) {
               this.fightImages[kind] = Image.createImage("/img/npc/npc_" + kind + "_fight.png");
            }

            if(this.attackImages[kind] == null) {
               this.attackImages[kind] = Image.createImage("/img/npc/npc_" + kind + "_by_attack.png");
            }

            if(this.moveImages[kind] == null) {
               this.moveImages[kind] = Image.createImage("/img/npc/npc_" + kind + "_move.png");
            }
         }

         for(kind = 0; kind < 2; ++kind) {
            if(this.eventImages[kind] == null) {
               this.eventImages[kind] = Image.createImage("/img/npc/fire_" + kind + ".png");
            }
         }

         if(this.barImage == null) {
            this.barImage = Image.createImage("/img/npc/npc_1_fire.png");
         }

         if(this.hpStartImage == null) {
            this.hpStartImage = Image.createImage("/img/HP_start.png");
         }

         // spawnNpcs reads bonusCounter and cameraOffset, so both are zeroed before the first wave
         // is placed.
         this.mode = -1;
         this.bonusCounter = 0;
         this.cameraOffset = 0;
         this.spawnNpcs(this.world, this.stage, (byte) 0);
      } catch (Exception e) {
         System.out.println("load npc err");
      }

   }

   /**
    * Places up to counts[wave] NPCs from the stage's mapLayouts entries, starting at entry
    * bonusCounter and stopping early at an entry whose first value is -1. Slots are always filled
    * from 0, so counts[wave] must stay at or below 8. Slots past the last one filled keep whatever
    * NPC they held before.
    */
   private void spawnNpcs(byte worldNo, byte stageNo, byte wave) {
      try {
         for(int index = 0; index < this.counts[wave] && this.mapLayouts[worldNo - 1][stageNo - 1][index + this.bonusCounter][0] != -1; ++index) {
            // Entry columns are 0 = row, 1 = column, 2 = type. For example, column 12 with
            // cameraOffset 10 and tileHeight 16 gives x = 32. Rows are pushed down by the same 60
            // pixels as the pre-rendered HUD image.
            int x = (this.mapLayouts[worldNo - 1][stageNo - 1][index + this.bonusCounter][1] - this.cameraOffset) * this.grid.tileHeight;
            int y = this.mapLayouts[worldNo - 1][stageNo - 1][index + this.bonusCounter][0] * this.grid.tileWidth + 60;
            this.actorType[index] = 0;
            this.actorY[index] = 0;
            this.actorFlags[index] = 0;
            this.actorX[index] = 0;
            byte rawType;
            byte type;
            boolean special;
            // Special variants get grade 1 and ordinary types grade 2.
            int grade;
            // types 13 and 14 are special variants of types 2 and 4
            if((rawType = (byte) this.mapLayouts[worldNo - 1][stageNo - 1][index + this.bonusCounter][2]) == 13) {
               type = 2;
               special = true;
               grade = 1;
            } else if(rawType == 14) {
               type = 4;
               special = true;
               grade = 1;
            } else {
               // Any other type indexes enemySpawnTable directly, so it must be 0 to 4. Otherwise
               // the lookup throws, the catch below ends the loop, and later slots are left as
               // they were.
               type = (byte) this.mapLayouts[worldNo - 1][stageNo - 1][index + this.bonusCounter][2];
               special = false;
               grade = 2;
            }

            // Columns 0 to 5 are read as hp, speed, power, reach, delay and points. Speed, reach
            // and delay are narrowed to byte, so those columns must stay within -128..127.
            int hp = this.enemySpawnTable[type][0];
            byte speed = (byte) this.enemySpawnTable[type][1];
            int power = this.enemySpawnTable[type][2];
            byte reach = (byte) this.enemySpawnTable[type][3];
            byte delay = (byte) this.enemySpawnTable[type][4];
            int points = this.enemySpawnTable[type][5];
            // Math.abs of Integer.MIN_VALUE stays negative, but that value is even, so the
            // remainder is still 0 or 1. Types 3 and 4 always get direction 0.
            byte direction = type != 3 && type != 4 ? (byte) (Math.abs(this.random.nextInt()) % 2) : (byte) 0;
            this.npcs[index] = new Npc(x, y, (byte) 3, (byte) 2, true, type, (byte) grade, hp, speed, power, reach, delay, (byte) 0, (byte) 0,
                  points, false, special, direction, false);
         }

         // Wave 4 is the last index of counts. On stage 3 it switches to the boss music and boss
         // state after the NPCs are placed.
         if(wave == 4 && this.stage == 3) {
            this.bossFight = true;
            this.bossIntro = false;
            this.bossEnded = false;
            this.phase = 1;
            this.sound.release();
            this.sound.load("/sound/boss.mid");
            this.mode = -1;
         }
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("creat npc err");
      }

   }
}
