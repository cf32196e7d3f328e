import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
        implements Runnable, CommandListener {
    byte state = -2;
    boolean ready;
    SoundPlayer sound = new SoundPlayer();
    public byte mode;
    int frame = 0;
    int counter = 0;
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    /**
     * Centers a square area vertically. For a 240x320 screen the offset is (320 - 240) / 2 = 40;
     * it goes negative when the screen is wider than tall.
     */
    public int imageOffsetY = (this.screenHeight - screenWidth) / 2;
    public int imageOffsetX = 0;
    public boolean enableRendering = false;
    boolean upPressed = false;
    boolean downPressed = false;
    boolean rightPressed = false;
    boolean leftPressed = false;
    public byte leftPressCount;
    public byte rightPressCount;
    public long begin;
    public long end;
    boolean moving;
    boolean facingLeft;
    public boolean bossFight;
    Font bigFont = Font.getFont(0, 0, 16);
    Font smallFont = Font.getFont(0, 0, 8);
    Font defaultFont = Font.getDefaultFont();
    StringTable strings;
    public byte phase;
    public byte hundredsDigit;
    public byte onesDigit;
    public byte hurtState;
    public int elapsedTime;
    public boolean hurt;
    public Image backImage;
    public Image backgroundImage;
    public byte world = 1;
    public byte stage = 1;
    public byte bestWorld = 1;
    public byte bestStage = 1;
    TileMap tileMap = new TileMap();
    HouseImages sprites = new HouseImages();
    protected Command okCommand;
    protected Command backCommand;
    public Image titleImage;
    public Image menuImage;
    public boolean soundEnabled;
    public byte lastAction;
    public byte battleFrame;
    public Image bannerImage;
    public boolean bossIntro;
    public boolean bossEnded;
    public int dialogueStep;
    public Image jumpImage;
    protected int menuScroll = 0;
    StringBuffer text;
    com.gemmyplanet.bj.midp.util.TextBox textBox;
    public byte choiceIndex;
    public int helpLineCount;
    public byte waveTimer;
    public Npc[] npcs = new Npc[8];
    public byte wave;
    /**
     * Indexed by wave, which moveForward keeps within 0..4.
     */
    public byte[] counts = new byte[5];
    public byte bonusCounter;
    public byte attackLevel;
    public byte cardCount;
    /**
     * Each row holds a map row, a column and a flag that stays non-zero until checkHits consumes
     * the entry; only the first cardCount rows are examined.
     */
    public int[][] effects = new int[10][3];
    public boolean attackPressed;
    public boolean comboPressed;
    public boolean running;
    public boolean airborne;
    public boolean shooting = false;
    public boolean dashing = false;
    public boolean alarmOn = false;
    public byte facingSide;
    public boolean specialAttack;
    public boolean kickPressed;
    public boolean stunned;
    public boolean finishing;
    public byte lives = 5;
    public int maxPoints;
    public int energy;
    public int health;
    /**
     * Entry 2 selects the speedTable row as comboCounts[2] - 2, so it must be at least 2 whenever
     * running is set.
     */
    public byte[] comboCounts = new byte[4];
    public int scrollColumn;
    public int animFrame;
    public boolean spawning;
    public int playerCol;
    public int playerRow;
    public byte playerWidth;
    public byte standFrame;
    public byte walkFrame;
    public byte attackPhase;
    public byte dashFrame;
    public byte confirmIndex = 0;

    private void moveEnemy(int index) {
        // The tile checked is one column left of the enemy, with its row taken from y minus the
        // 60-pixel top band. Any tile value other than 0, 5 or 7 makes it step down instead of
        // left.
        if (tileMap.maps[world-1][stage-1][(npcs[index].y-60)/tileMap.tileHeight][npcs[index].x/tileMap.tileWidth-1] != 0
                && tileMap.maps[world-1][stage-1][(npcs[index].y-60)/tileMap.tileHeight][npcs[index].x/tileMap.tileWidth-1] != 5
                && tileMap.maps[world-1][stage-1][(npcs[index].y-60)/tileMap.tileHeight][npcs[index].x/tileMap.tileWidth-1] != 7) {
            // Downward steps stop once y reaches screenHeight.
            if (npcs[index].y < screenHeight) npcs[index].y += tileMap.tileHeight;
        } else if (!npcs[index].stopped && npcs[index].x > tileMap.tileWidth) {
            if (stage == 2 && world != 4) {
                // Map position is scrollColumn * tileWidth + x. The range start is compared with
                // that position and the range end with the far edge, which adds the enemy width in
                // columns.
                if (scrollColumn*tileMap.tileWidth + npcs[index].x >= sprites.stage2Ranges[world-1][0]
                    && (scrollColumn + npcs[index].width)*tileMap.tileWidth + npcs[index].x <= sprites.stage2Ranges[world-1][1]) {
                    // The clamp applies only above map row 10; lower rows always step left.
                    if ((npcs[index].y-60)/tileMap.tileHeight < 10) {
                        if (scrollColumn*tileMap.tileWidth + npcs[index].x > sprites.stage2Ranges[world-1][0]) {
                            npcs[index].x -= tileMap.tileWidth;
                        } else
                            npcs[index].x = sprites.stage2Ranges[world-1][0] - scrollColumn * tileMap.tileWidth;
                    } else  npcs[index].x -= tileMap.tileWidth;
                } else {
                    npcs[index].x -= tileMap.tileWidth;
                }
            } else if (stage == 3 && world != 4) {
                // Stage 3 has two ranges per world. When both match, the first one decides the
                // clamp.
                if (scrollColumn*tileMap.tileWidth + npcs[index].x >= sprites.stage3Ranges[world-1][0][0]
                        && (scrollColumn + npcs[index].width)*tileMap.tileWidth + npcs[index].x <= sprites.stage3Ranges[world-1][0][1]
                        || scrollColumn*tileMap.tileWidth + npcs[index].x >= sprites.stage3Ranges[world-1][1][0]
                        && (scrollColumn + npcs[index].width)*tileMap.tileWidth + npcs[index].x <= sprites.stage3Ranges[world-1][1][1]) {
                    if ((npcs[index].y-60)/tileMap.tileHeight < 10) {
                        if (scrollColumn*tileMap.tileWidth + npcs[index].x >= sprites.stage3Ranges[world-1][0][0]
                                && (scrollColumn + npcs[index].width)*tileMap.tileWidth + npcs[index].x <= sprites.stage3Ranges[world-1][0][1]) {
                            if (scrollColumn*tileMap.tileWidth + npcs[index].x > sprites.stage3Ranges[world-1][0][0]) {
                                npcs[index].x -= tileMap.tileWidth;
                            } else {
                                npcs[index].x = sprites.stage3Ranges[world-1][0][0] - scrollColumn * tileMap.tileWidth;
                            }
                        } else if (scrollColumn*tileMap.tileWidth + npcs[index].x >= sprites.stage3Ranges[world-1][1][0]
                                && (scrollColumn + npcs[index].width)*tileMap.tileWidth + npcs[index].x <= sprites.stage3Ranges[world-1][1][1]) {
                            if (scrollColumn*tileMap.tileWidth + npcs[index].x > sprites.stage3Ranges[world-1][1][0]) {
                                npcs[index].x -= tileMap.tileWidth;
                            } else {
                                npcs[index].x = sprites.stage3Ranges[world-1][1][0] - scrollColumn * tileMap.tileWidth;
                            }
                        }
                    } else {
                        npcs[index].x -= tileMap.tileWidth;
                    }
                } else {
                    npcs[index].x -= tileMap.tileWidth;
                }
            } else
                npcs[index].x -= tileMap.tileWidth;
        }
    }

    /**
     * Running jumps by the speed table step plus the player width. stepOnly moves the player one
     * column. Otherwise the map scrolls one column under a fixed player.
     */
    private void moveForward(boolean stepOnly) {
        if (!dashing) walkFrame = 0;
        // The player's right edge never passes column 24.
        if (playerCol + playerWidth < 24)
            if (running) {
                playerCol += tileMap.speedTable[comboCounts[2]-2][1] + playerWidth;
                if (playerCol + playerWidth >= 24)
                    playerCol = 24 - playerWidth;
                checkHits(facingSide);
            } else if (stepOnly) {
                ++playerCol;
                checkHits(facingSide);
            } else {
                ++scrollColumn;
                if (world == 4) animFrame = animFrame < 46 ? animFrame + 1 : 0;
                checkHits(facingSide);
                loadMapBar();
                // Spawns once at every 18th scrolled column; spawning stays set until moveBack
                // clears it at the left edge.
                if (scrollColumn % 18 == 0) if (!spawning) {
                    spawning = true;
                    // counts[wave] is added before wave advances, and attackLevel then reads the
                    // new wave. The guard keeps the index at most 4. After wave 4, wave returns to
                    // 0 and no counters change.
                    if (wave < 4) {
                        waveTimer = 0;
                        bonusCounter += counts[wave++];
                        attackLevel = counts[wave];
                    } else
                        wave = 0;
                    spawnNpcs(world, stage, wave);
                }
            }
    }

    /**
     * Collects effects the player touches. With side 1 the right edge (playerCol + playerWidth)
     * must sit on the effect column; with side 0 playerCol must be one column right of it.
     */
    private void checkHits(byte side) {
        for (int i = 0; i < cardCount; ++i) if (effects[i][2] != 0)
            if (playerCol + side * playerWidth == 1 + effects[i][1] - side
                    && playerRow + 60 / tileMap.tileHeight == effects[i][0]) {
                // Health rises by 5 and is capped at maxPoints. At full health the effect is still
                // consumed.
                if (health < maxPoints) {
                    health = health + 5;
                    if (health > maxPoints) health = maxPoints;
                }
                effects[i][2] = 0;
            }
    }

    private void moveBack() {
        if (!dashing) walkFrame = 8;
        if (playerCol > 0) {
            if (running) {
                playerCol -= tileMap.speedTable[comboCounts[2]-2][1] + playerWidth;
                if (playerCol < 0) playerCol = 0;
                checkHits(facingSide);
            } else {
                playerCol -= 1;
                checkHits(facingSide);
            }
        } else if (attackLevel == 0) {
            spawning = false;
            playerCol = 0;
        }
    }

    /**
     * Lowers speed by one per call toward a floor. The floor is 5 while scrollColumn + twoSpeed is
     * inside a stage range (pixel bounds divided into columns) and 10 elsewhere. In stage 1 or
     * world 4, a speed at or below 10 is set to 10, so lower values rise. In stages 2 and 3, a
     * speed already at or below its floor is returned unchanged.
     */
    private int clampSpeed(int speed, int twoSpeed, byte dropHeight) {
        if (stage != 1 && world != 4) {
            if (stage == 2) {
                if (scrollColumn + twoSpeed >= sprites.stage2Ranges[world-1][0]/tileMap.tileWidth
                    && scrollColumn + twoSpeed + dropHeight <= sprites.stage2Ranges[world-1][1]/tileMap.tileWidth) {
                    if (speed > 5) {
                        --speed;
                    }
                } else {
                    if (speed > 10) {
                        --speed;
                    }
                }
            } else if (scrollColumn + twoSpeed >= sprites.stage3Ranges[world-1][0][0]/tileMap.tileWidth
                        && scrollColumn + twoSpeed + dropHeight <= sprites.stage3Ranges[world-1][0][1]/tileMap.tileWidth
                || scrollColumn + twoSpeed >= sprites.stage3Ranges[world-1][1][0]/tileMap.tileWidth
                        && scrollColumn + twoSpeed + dropHeight <= sprites.stage3Ranges[world-1][1][1]/tileMap.tileWidth) {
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
        // Number keys are matched before getGameAction, so 2, 4, 5, 6 and 8 act directly. Only
        // other keys go through the game action mapping.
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
            // A shot costs 5 energy and needs strictly more than 5.
            if (energy > 5 && !kickPressed && !stunned && !airborne && !finishing) {
                energy -= 5;
                shooting = true;
            }
        } else if (keyCode == KEY_NUM1) {
            // Key 1 kicks only while facing left and key 3 only while facing right.
            if (facingLeft) {
                kickPressed = true;
            }
        } else if (keyCode == KEY_NUM3) {
            if (!facingLeft) {
                kickPressed = true;
            }
        } else if (keyCode == KEY_STAR) {
            // In state 1 sound is toggled through menu entry 2 instead.
            if (state != 1) {
                soundEnabled = !soundEnabled;
                if (soundEnabled) {
                    sound.play(mode);
                } else
                    sound.stop();
            }
        } else if (keyCode == KEY_POUND) {
            // The special attack costs a third of maxPoints, e.g. 30 of 90.
            if (energy >= maxPoints / 3 && !kickPressed && !stunned && !airborne && !finishing && !shooting
                    && !moving) {
                energy -= maxPoints / 3;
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

    /**
     * Repeats count as fresh presses, so they also feed the double-tap counters.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        // Releasing any key clears every direction flag, not just the released key's.
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        moving = false;
        kickPressed = false;
        standFrame = (byte) (facingLeft ? 5 : 0);
    }

    /**
     * State 0 goes to the menu (state 1), and the menu's lastAction picks the next state. States 4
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
            switch (lastAction) {
                // Case 0 resets world and stage to 1 before resetLevel. Case 1 keeps the current
                // world and stage. Both enter state 9 with ready cleared.
                case 0:
                    world = 1;
                    stage = 1;
                    resetLevel();
                    lives = 5;
                    state = 9;
                    sound.release();
                    setCommand(0, "");
                    setCommand(1, "");
                    ready = false;
                    releaseTitleImages();
                    break;
                case 1:
                    resetLevel();
                    lives = 5;
                    state = 9;
                    sound.release();
                    ready = false;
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
            if (bossFight) {
                // The step is incremented before the limit check. In world 1, phase 0 shows
                // begin.1.1 to begin.1.4, and the fifth confirm ends the phase.
                ++dialogueStep;
                if (phase == 0) {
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
                            // Text keys are built as "begin.<world>.<step>", e.g. "begin.2.3".
                            total = 1;
                            break;
                    }
                    if (dialogueStep > total) {
                        bossFight = false;
                        phase = 1;
                        dialogueStep = 0;
                        text = null;
                        return;
                    }
                    text = null;
                    text = new StringBuffer(strings.get("begin." +world+"."+dialogueStep));
                    // Even and odd steps flip which of bossIntro and bossEnded is set. Worlds 3
                    // and 4 use the opposite parity from worlds 1 and 2.
                    if (dialogueStep % 2 == 0) {
                        bossIntro = (world == 1 || world == 2);
                        bossEnded = !bossIntro;
                    } else {
                        bossIntro = (world == 3 || world == 4);
                        bossEnded = !bossIntro;
                    }
                } else if (phase == 1) {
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
                            // With a total of 0, the first confirm in phase 1 starts the fight
                            // without showing a fight line.
                            total = 0;
                            break;
                    }

                    if (dialogueStep > total) {
                        bossFight = false;
                        phase = 2;
                        dialogueStep = 0;
                        sound.play(-1);
                        // mode is kept equal to the track just started, so the star key resumes
                        // the same one.
                        mode = -1;
                        text = null;
                        startFight();
                        return;
                    }

                    text = null;
                    text = new StringBuffer(strings.get("fight." +world+"."+dialogueStep));
                } else if (phase == 2) {
                    // The closing dialogue ends after step 3; progress is saved before the state
                    // changes.
                    if (dialogueStep > 3) {
                        text = null;
                        phase = 0;
                        dialogueStep = 0;

                        saveProgress();

                        wave = 0;

                        state = 3;
                        return;
                    }
                    text = null;

                    text = new StringBuffer(strings.get("fight_over."  + world+"."+dialogueStep));
                    textBox = new com.gemmyplanet.bj.midp.util.TextBox(20, text, smallFont, 0xffffff);
                    // bannerImage must be loaded before this phase, since its width is subtracted
                    // from 220.
                    textBox.setWidth(220 - bannerImage.getWidth());

                    if (dialogueStep % 2 == 0) {
                        bossIntro = false;
                        bossEnded = true;
                    } else {
                        bossIntro = true;
                        bossEnded = false;
                    }
                }
            } else
            if (!shooting && !stunned && !airborne && !finishing) {
                this.attackPressed = true;
            }
        } else if (state == 5 || state == 4) {
            sound.release();
            sound.load("/sound/menu.mid");
            state = 9;
            ready = true;
        }
    }

    private void updateMenuCursor() {
        // Maps a menu entry to its frame. Entries 0 and 1 map to themselves, entry 2 to 2 or 3 by
        // sound state, and entries 3 and 4 to 4 and 5.
        battleFrame = (byte) (lastAction < 2 ? lastAction : lastAction == 2 ? (soundEnabled ? 2 : 3) : (lastAction+1));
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
        // A command is rebuilt only when its label changes. Null or empty text removes it, and
        // slots other than 0 and 1 are ignored.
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
        // Resetting the opposite counter means only consecutive taps of the same key can make a
        // dash.
        rightPressCount = 0;
        if (state == 0) {
            soundEnabled = !soundEnabled;
        } else if (state == 1) {
            if (lastAction > 0) {
                lastAction--;
                updateMenuCursor();
            } else {
                lastAction = 4;
                battleFrame = (byte) (lastAction + 1);
            }
        } else if (!running && !airborne && !shooting && !bossFight && !stunned && !finishing
                && !dashing && !alarmOn) {
            if (facingLeft) {
                leftPressed = true;
                moving = true;
                walkFrame = 8;
                attackPhase = 0;
                facingSide = 0;
                facingLeft = true;
                attackPhase = 3;
                leftPressCount = 0;
            }else {
                // a second tap within 300 ms starts a dash, a slower one turns around
                if(leftPressCount == 0) {
                    begin = System.currentTimeMillis();
                    leftPressCount++;
                }else if(leftPressCount == 1) {
                    end = System.currentTimeMillis();
                    leftPressCount++;
                    if (end - begin < 300) {
                        dashing = true;
                        dashFrame = 0;
                        leftPressCount = 0;
                    }
                    begin = 0;
                    end = 0;
                }else {
                    leftPressCount = 0;
                }
                if(leftPressCount == 2){
                    if (!dashing) {
                        leftPressed = true;
                        moving = true;
                        walkFrame = 8;
                        attackPhase = 0;
                        facingSide = 0;
                        facingLeft = true;
                        attackPhase = 3;
                        leftPressCount = 0;
                    }
                }
            }
        }
        // These resets run in every state, menus included.
        attackPressed = false;
        comboPressed = false;
        walkFrame = 0;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
    }

    private void moveRight() {
        leftPressCount = 0;
        if (state == 0) {
            soundEnabled = !soundEnabled;
        } else if (state == 1) {
            if (lastAction < 4) {
                lastAction++;
                updateMenuCursor();
            } else {
                lastAction = 0;
                battleFrame = 0;
            }
        } else if (!running && !airborne && !shooting && !bossFight && !stunned && !finishing
                && !dashing && !alarmOn) {
            if (facingLeft) {
                // a second tap within 300 ms starts a dash, a slower one turns around
                if(rightPressCount == 0) {
                    begin = System.currentTimeMillis();
                    rightPressCount++;
                }else if(rightPressCount == 1) {
                    end = System.currentTimeMillis();
                    rightPressCount++;
                    if (end - begin < 300) {
                        dashing = true;
                        // The right dash starts at frame 3, the left one at frame 0.
                        dashFrame = 3;
                        rightPressCount = 0;
                    }
                    begin = 0;
                    end = 0;
                }else {
                    rightPressCount = 0;
                }
                if(rightPressCount == 2 && !dashing) {
                    rightPressed = true;
                    moving = true;
                    walkFrame = 0;
                    facingLeft = false;
                    attackPhase = 0;
                    facingSide = 1;
                    rightPressCount = 0;
                }
            }else{
                rightPressed = true;
                moving = true;
                walkFrame = 0;
                facingLeft = false;
                attackPhase = 0;
                facingSide = 1;
                rightPressCount = 0;
            }
        }
        attackPressed = false;
        comboPressed = false;
        walkFrame = 0;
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
            if (!attackPressed && !running && !airborne && !shooting && !bossFight && !stunned && !finishing
                    && !alarmOn) {
                upPressed = true;
                moving = true;
                attackPressed = false;
                comboPressed = false;
                walkFrame = 0;
            }
            // During a boss fight choiceIndex stays within 0..3.
            if (bossFight && choiceIndex > 0) {
                --choiceIndex;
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
            // Scrolling stops at helpLineCount - 6; with six or fewer lines it never moves.
            if (menuScroll < helpLineCount - 6) {
                menuScroll++;
            }
        } else if (state == 2) {
            if (!attackPressed && !running && !airborne && !shooting && !bossFight && !stunned && !finishing
                    && !alarmOn) {
                downPressed = true;
                moving = true;
                attackPressed = false;
                comboPressed = false;
                walkFrame = 0;
            }
            if (bossFight && choiceIndex < 3) {
                ++choiceIndex;
            }
        }
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
    }


    /**
     * The record holds four single digits: best world, best stage, resume world, resume stage. For
     * example, "2313" resumes world 1 stage 3. A parse failure leaves the fields partly assigned.
     */
    private void loadProgress() {//读取游戏进度记录Read the game progress
        try {
            if (GameMidlet.instance.store.readRecord("fury" ,1) != "") {
                String s = GameMidlet.instance.store.readRecord("fury" ,1);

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
            // Writes only when the stage beats the stored best, so replaying an earlier stage
            // saves nothing.
            if (world > bestWorld || (world == bestWorld && stage > bestStage)) {
                bestWorld = world;
                bestStage = stage;
                buffer.append(bestWorld);
                buffer.append(bestStage);
                // The resume point is the next stage, or stage 1 of the next world after stage 3.
                // World 1 stage 2 over a best of 1/1 stores "1213".
                if (stage == 3) {
                    if (world < 4) {
                        buffer.append(world + 1);
                    }
                    buffer.append(1);
                } else {
                    buffer.append(world);
                    buffer.append(stage + 1);
                }
                if (GameMidlet.instance.store.readRecord("fury" ,1) != "") {//record1数据是否存在。
                    //记录1数据
                    GameMidlet.instance.store.setRecord("fury" ,1, buffer.toString());

                } else {
                    GameMidlet.instance.store.addRecord("fury" , buffer.toString());
                }
            }
        } catch (Exception e) {
            System.out.println("write result fail");

            e.printStackTrace();
        }
    }
}
