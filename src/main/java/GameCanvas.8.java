import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * run treats state as: -2 opening wait, -1 one-time loading, 0 and 1 banner screens, 9 stage
     * loading, 2 play, 3 advance to the next stage or world after a scroll, 5 scroll only, 4 after
     * the last world.
     */
    byte state = -2;
    boolean ready;
    SoundPlayer sound = new SoundPlayer();
    public byte mode;
    /**
     * Serves as the tick counter: run adds one per pass and wraps it to 0 above 10000. Every
     * periodic effect tests difficulty % n, so code that resets it (state changes, the alarm) also
     * shifts the phase of all of them.
     */
    int difficulty = 1;
    int counter = 0; //计数器
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    public int scrollOffset = 0;                // 过场滚动
    public boolean ready2 = false;       // 准备就绪
    boolean finished2 = false;
    boolean exiting = false;
    boolean dialogOpen = false;
    boolean bossDefeated2 = false;
    boolean hidden = false;
    public byte digitTick;
    public byte digitTock;
    public long startTime;
    public long elapsedTime;
    public long currentTime;
    boolean active;
    boolean facingLeft;                        // 朝向
    public boolean bossFight;
    Font bigFont = Font.getFont(0, 0, 16);
    Font smallFont = Font.getFont(0, 0, 8);
    Font defaultFont = Font.getDefaultFont();
    StringTable strings;
    public byte hurtState;
    public byte hundredsDigit;
    public byte onesDigit;
    public boolean finished;                 // 计时完成
    public Image backImage;
    public int digitWidth;
    public byte world = 1;                      // 世界
    public byte stage = 1;                      // 阶段
    TileMap grid = new TileMap();
    HouseImages sprites = new HouseImages();
    public byte animPhase = 0;
    public byte ammo = 0;
    public byte blinkA = 0;
    public byte blinkB = 0;
    public byte attackState = 0;
    public byte blinkPhase = 0;
    public boolean fadeUp = false;
    public byte fadeStep = 0;
    public byte frameIndex = 0;
    public byte bossPhase = 0;
    public byte shotCount = 0;
    public boolean pauseFlag;
    public Image coinImage;
    public Image bgImage2;
    public Image cursorImage;
    public int bannerY;
    public boolean musicOn;
    public byte inputMode = 0;
    public boolean introDone = true;                 // 1st time
    public boolean soundEnabled;//声效
    public byte barPadding;
    public boolean bossIntro;
    public boolean bossEnded;
    StringBuffer text;                // 全局文本
    public int bonusY;
    public int[] itemCounts = new int[15];
    public boolean blinking;
    public byte blinkTick;
    public Image[] rainImages = new Image[2];
    public byte flipFlag;
    public Image[] moveImages = new Image[5];//移动帧
    public Image[] stopImages = new Image[5];//停止帧
    public Image[] fightImages = new Image[5];//攻击中帧
    public Image[] attackImages = new Image[5];
    public Image[] bossFireImages = new Image[4];
    public Image[] arrowImages = new Image[2];
    public Image[] burstImages = new Image[3];
    public Npc[] npcs = new Npc[8];
    public byte bonusCounter;
    public byte attackLevel;
    public byte cardCount;
    public int[][] effects = new int[10][3];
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
    public boolean hurt;
    public boolean aboutFlag;
    public boolean finishing;
    public boolean resumeWait;
    public byte initialHealth = 5;          // 主角命值
    public int cameraTargetX;
    public int cameraSpeed;
    public byte fireState;
    public int deathTimer = 0;
    public boolean comboFlag;
    public int cameraOffset;
    public boolean spawning;
    public int playerCol;//玩家的列
    public int playerRow;//玩家的行
    public byte bulletFrame;
    public byte animStep;
    public byte attackPhase;
    public byte dashDir;

    // 计时数字逐位进位，到上限后停止计时
    private void dash() {
        // Digits roll like a clock. onesDigit runs 0–9 and carries into hundredsDigit, which runs
        // 0–6 and carries into hurtState (0–9). Once hurtState would pass 9, the readout freezes
        // at 9, 5, 9 and finished stops further calls from run.
        if (onesDigit < 9) {
            onesDigit++;
            // hits is cleared only on this branch. run calls here whenever hits is a multiple of
            // 20, so the period stays 20 ticks either way.
            hits = 0;
        } else {
            onesDigit = 0;
            if (hundredsDigit < 6) {
                hundredsDigit++;
            } else {
                hundredsDigit = 0;
                if (hurtState < 9) {
                    hurtState++;
                } else {
                    finished = true;
                    hurtState = 9;
                    onesDigit = 9;
                    hundredsDigit = 5;
                }
            }
        }
    }

    public int hits;
    private void drawDigits(Graphics g) {
        // backImage is a strip of 11 equal cells, each digitWidth/11 wide. Each clip exposes one
        // cell and the strip is shifted so the chosen glyph lands in it. With 22-pixel cells and
        // hurtState 3, the strip starts at 157 - 66 = 91.
        g.setClip(157, 45, digitWidth / 11, backImage.getHeight());
        g.drawImage(backImage, 157 - hurtState * digitWidth / 11, 45, 0);
        g.setClip(157 + digitWidth / 11, 45, digitWidth / 11, backImage.getHeight());
        // This cell is fixed: a clip at 157 + w with the strip at 157 - 9w always shows cell 10,
        // the last glyph.
        g.drawImage(backImage, 157 - 9 * digitWidth / 11, 45, 0);
        g.setClip(157 + 2 * digitWidth / 11, 45, digitWidth / 11, backImage.getHeight());
        // Clip k starts at 157 + k·w, so shifting by (k - digit)·w puts glyph number digit under
        // it.
        g.drawImage(backImage, 157 + (2 - hundredsDigit) * (digitWidth / 11), 45, 0);
        g.setClip(157 + 3 * digitWidth / 11, 45, digitWidth / 11, backImage.getHeight());
        g.drawImage(backImage, 157 + (3 - onesDigit) * (digitWidth / 11), 45, 0);
    }

  
    private void loadMusicImages() {
        // Failures are swallowed, and any image not loaded stays null.
        try {
            coinImage = Image.createImage("/img/music.png");//音乐
            cursorImage = Image.createImage("/img/ON_OFF.png");//音乐开关
            bgImage2 = Image.createImage("/img/music_point.png");//音乐滑块
        } catch (Exception e) {}
    }
    private void updateTimers() {
        // Periods in ticks are 2 for this block, 30 for frameIndex, 3 for shotCount and bossPhase,
        // and 20 for attackState.
        if (difficulty % 2 == 0) {
            if (world == 2) {
                if (flipFlag == 0) {
                    flipFlag = 1;
                } else {
                    flipFlag = 0;
                }
            }
            // animPhase cycles 0, 1, 2. fadeStep rises to 8 and falls to 0, spending one extra
            // tick at each end while the direction flips.
            if (animPhase < 2) {
                animPhase++;
            } else {
                animPhase = 0;
            }
            if (ammo == 0) {
                ammo = 1;
                blinkA = 1;
                blinkB = 1;
                blinkPhase = 1;
            } else {
                ammo = 0;
                blinkA = 0;
                blinkB = 0;
                blinkPhase = 0;
            }
            if (fadeUp) {
                if (fadeStep > 0) {
                    fadeStep--;
                } else {
                    fadeUp = false;
                }
            } else {
                if (fadeStep < 8) {
                    fadeStep++;
                } else {
                    fadeUp = true;
                }
            }
        }
        if (difficulty % 30 == 0) {
            if (frameIndex == 0) {
                frameIndex = 1;
            } else {
                frameIndex = 0;
            }
        }
        if (difficulty % 3 == 0) {
            if (shotCount < 3) {
                shotCount++;
            } else {
                shotCount = 0;
            }
            if (pauseFlag) {
                // bossPhase ping-pongs between 0 and 2 the same way, with pauseFlag holding the
                // direction.
                if (bossPhase < 2) {
                    bossPhase++;
                } else {
                    pauseFlag = false;
                }
            } else {
                if (bossPhase > 0) {
                    bossPhase--;
                } else {
                    pauseFlag = true;
                }
            }
        }
        if (difficulty % 20 == 0) {
            if (attackState == 0) {
                attackState = 1;
            } else {
                attackState = 0;
            }
        }
    }
    public final void run() {
        try {
            // Each pass is one tick: handle the state, advance difficulty, sleep 50 ms and
            // repaint, so roughly 20 ticks a second plus the work done. The loop runs only while
            // finished2 is true, so it must be set before the thread starts. Any exception ends
            // the loop and the thread for good.
            while (finished2) {
                if (state == -2) {
                    // The state holds for 40 ticks, about two seconds. difficulty is cleared so
                    // that state -1 counts its own 20 ticks from zero.
                    if (difficulty % 40 == 0) {
                        state = -1;
                        difficulty = 0;
                    }
                } else if (state == -1) {
        // introDone keeps this loading to once, although state -1 lasts 20 ticks.
        if (introDone) {
            loadProgress();
            loadTitleImages();
            inputMode = 1;
            introDone = false;
    }
            if (difficulty % 20 == 0) {
                state = 0;
                loadMusicImages();
            }
        } else if (state == 0) {
            if (difficulty % 2 == 0) {
                if (musicOn) {
                    // bannerY moves back and forth between 102 and 110, one pixel every other
                    // tick.
                    if (bannerY > 102) {
                        bannerY--;
                    } else {
                        musicOn = false;
                    }
                } else if (bannerY < 110) {
                    bannerY++;
                } else {
                    musicOn = true;
                }
            }
        } else if (state == 1) {
            if (difficulty % 2 == 0) {
                if (barPadding == 0) {
                    barPadding = 1;
                } else {
                    barPadding = 0;
                }
            }
        } else if (state == 9) {
            if (ready) {
                clearStage();
                releaseStageImages();
                releaseBossImages();
                loadTitleImages();
                setCommand(0, "Ok");
                setCommand(1, "Exit");
                state = 1;
                if (soundEnabled) {
                    sound.play(1);
                }
            } else {
                // Stage 3 holds the boss. World 2 loads the slot-3 images and frees slot 4, and
                // other worlds do the opposite, so only one set is held at a time. Stage 1 frees
                // both.
                if (stage == 3) {
                    if (world == 2) {
                        releaseBossImages();
                        loadDragonImages();
                    } else {
                        releaseStageImages();
                        loadBossImages();
                    }
                    // The old buffer is unreferenced before the new one is allocated. The key is
                    // built from world, e.g. "fight.2.0".
                    text = null;
                    text = new StringBuffer(strings.get("fight." + world + ".0"));
                } else if (stage == 1) {
                    releaseStageImages();
                    releaseBossImages();
                    text = null;
                    text = new StringBuffer(strings.get("begin." + world + ".0"));
                }
                loadHudImages();
                grid.reset();
                sprites.load();
                // In world 4, bonusY keeps its previous value.
                if (world != 4) {
                    bonusY = sprites.image.getHeight();
                }
                sprites.prepare();
                computeSegments();
                updateNpcs();
                updatePlayerFlags();
                loadSpeakImages();
                itemCounts[0] = 0;
                setCommand(0, "Pause");
                setCommand(1, "");
                sound.stop();
                sound.load("/sound/play.mid");
                if (soundEnabled) {
                    sound.play(-1);
                }
                mode = -1;
                state = 2;
            }
        } else if (state == 2) {
            if (!bossFight) {
                // All play updates stop while bossFight is set.
                updateTimers();
                hits++;
                // At 50 ms per tick, the readout steps about once a second.
                if (hits % 20 == 0 && !finished) {
                    dash();
                }
                if (alarmOn) {
                    // The alarm reuses difficulty as its clock. It was set to 1 when the alarm
                    // started, so the alarm lasts about 20 ticks. Every 4 ticks cameraSpeed drops
                    // by one, and if it goes below 0 the alarm ends and the aboutFlag sequence
                    // starts.
                    if (difficulty > 20) {
                        alarmOn = false;
                        alarmFlash = false;
                        difficulty = 1;
                    } else if (difficulty % 4 == 0) {
                        alarmFlash = !alarmFlash;
                        cameraSpeed--;
                        if (cameraSpeed < 0) {
                            cameraSpeed = 0;
                            deathTimer = 0;
                            aboutFlag = true;
                            airborne = false;
                            alarmOn = false;
                            alarmFlash = false;
                            actionState = 0;
                        }
                    }
                }
                if (blinking && difficulty % 4 == 0) {
                    if (blinkTick < 8) {
                        blinkTick++;
                    } else {
                        blinking = false;
                    }
                }
                if (difficulty % 2 == 0) {
                    // After the refill, hit checks are skipped until counter passes 10, which is
                    // 11 even ticks or about 22 ticks.
                    if (resumeWait) {
                        counter++;
                        if (counter > 10) {
                            resumeWait = false;
                            counter = 0;
                        }
                    } else {
                        checkAttackHits();
                    }
                    updatePlayer();
                    if (airborne || dying) {
                        // actionState 1 (or dying while facing right) counts dashDir up to 3, then
                        // rests it at 0. actionState 2 (or dying facing left) counts down to 0,
                        // then rests it at 3. For dying, only dying is cleared; actionState and
                        // airborne are left as they are.
                        if (actionState == 1 || !facingLeft && dying) {
                            if (dashDir < 3) {
                                dashDir++;
                            } else {
                                if (dying) {
                                    dying = false;
                                } else {
                                    actionState = 0;
                                    airborne = false;
                                    facingLeft = false;
                                }
                                dashDir = 0;
                            }
                        } else if (actionState == 2 || facingLeft && dying) {
                            if (dashDir > 0) {
                                dashDir--;
                            } else {
                                if (dying) {
                                    dying = false;
                                } else {
                                    facingLeft = true;
                                    actionState = 0;
                                    airborne = false;
                                }
                                dashDir = 3;
                            }
                        } else if (actionState == 3 || actionState == 4) {
                            // From rest, these last one step: 3 moves dashDir from 0 to 1 and back
                            // to 0, and 4 moves it from 3 to 2 and back to 3.
                            if (actionState == 3) {
                                dashDir++;
                                if (dashDir >= 1) {
                                    dashDir = 0;
                                    actionState = 0;
                                    airborne = false;
                                }
                            } else {
                                dashDir--;
                                if (dashDir <= 2) {
                                    dashDir = 3;
                                    actionState = 0;
                                    airborne = false;
                                }
                            }
                        }
                    } else {
                        if (dropRunning) {
                            if (facingLeft) {
                                // attackPhase runs 0 to 4 facing right and calls advance, or 3 to
                                // -1 facing left and calls retreat. It is then left at the start
                                // value for that direction.
                                if (attackPhase > -1) {
                                    attackPhase--;
                                    if (attackPhase == -1) {
                                        retreat();
                                        dropRunning = false;
                                        attackPhase = 3;
                                    }
                                }
                            } else if (attackPhase < 4) {
                                attackPhase++;
                                if (attackPhase == 4) {
                                    advance(spawning);
                                    dropRunning = false;
                                    attackPhase = 0;
                                }
                            }
                        } else if (attackReady) {
                            blockReady = canMove();
                            // When canMove succeeds, animStep covers the full 0–8 range. When
                            // blocked it only reaches 4 (or falls to 4 from 8) and snaps back, so
                            // the move stops halfway.
                            if (blockReady) {
                                if (!facingLeft) {
                                    if (animStep < 8) {
                                        animStep++;
                                    } else {
                                        animStep = 0;
                                        attackReady = false;
                                    }
                                } else if (animStep > 0) {
                                    animStep--;
                                } else {
                                    animStep = 8;
                                    attackReady = false;
                                }
                            } else if (!facingLeft) {
                                if (animStep < 4) {
                                    animStep++;
                                } else {
                                    animStep = 0;
                                    attackReady = false;
                                }
                            } else if (animStep > 4) {
                                animStep--;
                            } else {
                                animStep = 8;
                                attackReady = false;
                            }
                        } else if (fastMode2) {
                            // fireState goes 0, 3, …, 21, giving seven ticks of alternating
                            // animStep before fast mode ends.
                            if (fireState < 20) {
                                fireState += 3;
                                if (animStep == 1) {
                                    animStep = 0;
                                } else {
                                    animStep = 1;
                                }
                            } else {
                                animStep = 0;
                                fireState = 0;
                                fastMode2 = false;
                            }
                        } else if (aboutFlag) {
                            deathTimer++;
                            // deathTimer > 15 means 16 even ticks. A life is taken while
                            // initialHealth is above 0, and the pass that finds it at 0 ends the
                            // game, so a start of 5 allows six of these.
                            if (deathTimer > 15) {
                                aboutFlag = false;
                                finishing = true;
                                if (initialHealth > 0) {
                                    initialHealth--;
                                } else {
                                    clearPendingInput();
                                    setCommand(0, "Title");
                                    setCommand(1, "Exit");
                                    state = 5;
                                    sound.stop();
                                    sound.load("/sound/over.mid");
                                    mode = 1;
                                    if (soundEnabled) {
                                        sound.play(1);
                                    }
                                    mode = 1;
                                }
                            }
                        } else if (finishing || hurt) {
                            comboFlag = !comboFlag;
                            if (finishing) {
                                // cameraSpeed refills by 3 per step until it reaches
                                // cameraTargetX, overshooting by up to 2. resumeWait then starts.
                                if (cameraSpeed < cameraTargetX) {
                                    cameraSpeed += 3;
                                } else {
                                    cameraSpeed = cameraSpeed;
                                    finishing = false;
                                    resumeWait = true;
                                    counter = 0;
                                }
                            } else if (!endingShown) {
                                // Hurt runs in phases. endingType climbs to 4, then creditsTimer
                                // counts down 15 steps with moveEnemyLeftAll on every other one.
                                // After that, endingType falls back to 0 and creditsTimer is
                                // reloaded to 15 for the next time.
                                if (endingType < 4) {
                                    endingType++;
                                } else {
                                    endingShown = true;
                                }
                            } else if (creditsTimer > 0) {
                                bossDefeated = !bossDefeated;
                                if (bossDefeated) {
                                    moveEnemyLeftAll();
                                }
                                creditsTimer--;
                            } else {
                                bossDefeated = false;
                                if (endingType > 0) {
                                    endingType--;
                                } else {
                                    hurt = false;
                                    endingShown = false;
                                    endingType = 0;
                                    creditsTimer = 15;
                                }
                            }
                        } else if (!active) {
                            if (bulletFrame == 0) {
                                bulletFrame = 1;
                            } else {
                                bulletFrame = 0;
                            }
                            // Tile value 7 under the player starts the alarm. world and stage are
                            // 1-based, hence the -1 indices. This is checked only every 4th tick
                            // and not while an alarm runs.
                            if (difficulty % 4 == 0 && grid.tiles[world - 1][stage - 1][playerRow][playerCol] == 7 && !alarmOn) {
                                alarmOn = true;
                                difficulty = 1;
                            }
                        }
                    }
                }
                // NPCs update only while spawning and attackLevel is above 0.
                if (spawning && attackLevel > 0) {
                    updateNpcsAll();
                }
            }
        } else if (state == 3 || state == 5) {
            if (difficulty % 2 == 0 && !ready2) {
                // The scroll advances 10 pixels every other tick until half the screen width is
                // covered. In state 5 this is all that happens.
                if (scrollOffset < screenWidth / 2) {
                    scrollOffset += 10;
                } else {
                    ready2 = true;
                }
            }
            if (ready2 && state != 5) {
                // Each world has 3 stages and there are 4 worlds. After stage 3 of world 4, state
                // 4 is entered.
                if (stage < 3) {
                    clearStage();
                    resetCounters();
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
                    sprites.load();
                    computeSegments();
                    bonusCounter = 0;
                    cameraOffset = 0;
                    // All 8 NPC slots are emptied for the new stage.
                    for (int i = 0; i < 8; i++) {
                        npcs[i] = null;
                    }
                    clampSpeed(world, stage, (byte) 0);
                    resetLevel();
                    scrollOffset = 0;
                    setCommand(0, "Pause");
                    setCommand(1, "");
                    state = 2;
                    sound.stop();
                    sound.load("/sound/play.mid");
                    if (soundEnabled) {
                        sound.play(-1);
                    }
                    mode = -1;
                } else if (world < 4) {
                    clearStage();
                    resetCounters();
                    releaseBossImages();
                    releaseStageImages();
                    world++;
                    stage = 1;
                    grid.reset();
                    sprites.load();
                    computeSegments();
                    updatePlayerFlags();
                    loadSpeakImages();
                    for (int i = 0; i < 2; i++) {
                        // Rain images are loaded once and not released here. A failed load throws
                        // out of run and ends the loop, unlike the loaders that catch their own
                        // errors.
                        if (rainImages[i] == null) {
                            rainImages[i] = Image.createImage("/img/rain" + i + ".png");
                        }
                    }
                    resetLevel();
                    scrollOffset = 0;
                // Only world 2 starts with bossIntro set.
                if (world == 2) {
                    bossIntro = true;
                    bossEnded = false;
                    } else {
                    bossIntro = false;
                    bossEnded = true;
                    }
                    setCommand(0, "Pause");
                    setCommand(1, "");
                    state = 2;
                    sound.stop();
                    sound.load("/sound/play.mid");
                    if (soundEnabled) {
                    sound.play(-1);
                }
                mode = -1;
                } else {
                    state = 4;
                }
            }
        }
        // The reset value 0 is a multiple of every period, so all periodic effects fire on that
        // tick.
        if (difficulty > 10000) {
            difficulty = 0;
        } else {
            difficulty++;
        }
        Thread.sleep(50L);
        repaint();
        }
    } catch (Exception e) {
        System.out.println("run err");
        e.printStackTrace();
    }
}
    private void releaseStageImages() {
        // These are the slots loadDragonImages fills. Nulling them drops this canvas's references.
        for (int i = 0; i < 2; i++) {
            arrowImages[i] = null;
        }
        fightImages[3] = null;
        for (int i = 0; i < 3; i++) {
            burstImages[i] = null;
        }
        moveImages[3] = null;
        attackImages[3] = null;
    }
   private void loadDragonImages() {
        try {
            // Each slot is loaded only while null, so repeated calls reload nothing. After an
            // exception, images already loaded stay and later ones stay null.
            for (int i = 0; i < 2; i++) {
                if (arrowImages[i] == null) {
                    arrowImages[i] = Image.createImage("/img/npc/light_" + i + ".png");
                }
            }
            if (fightImages[3] == null) {
                fightImages[3] = Image.createImage("/img/npc/npc_3_fight.png");
            }
            for (int i = 0; i < 3; i++) {
                if (burstImages[i] == null) {
                    burstImages[i] = Image.createImage("/img/npc/laser_" + i + ".png");
                }
            }
            if (moveImages[3] == null) {
                moveImages[3] = Image.createImage("/img/npc/npc_3_move.png");
            }
            if (attackImages[3] == null) {
                attackImages[3] = Image.createImage("/img/npc/npc_3_by_attack.png");
            }
        } catch (Exception e) {
            System.out.println("load big dargon err");
        }
    }
    private void releaseBossImages() {
        // These are the slots loadBossImages fills.
        for (int i = 0; i < 4; i++) {
            bossFireImages[i] = null;
        }
        moveImages[4] = null;
        fightImages[4] = null;
        stopImages[4] = null;
        attackImages[4] = null;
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
            if (attackImages[4] == null) {
                attackImages[4] = Image.createImage("/img/npc/npc_4_by_attack.png");
            }
            if (stopImages[4] == null) {
                stopImages[4] = Image.createImage("/img/npc/npc_4_stop.png");
            }
        } catch (Exception e) {
            System.out.println("load boss err");
        }
    }
    private void resetCounters() {
        cardCount = 0;
        // Only column 2 of each effects row is cleared.
        for (int i = 0; i < 10; i++) {
            effects[i][2] = 0;
        }
    }
}
