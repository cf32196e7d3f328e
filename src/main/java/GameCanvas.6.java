import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Canvas for the play screen. All playfield drawing here is clipped to y >= 60, the band below the
 * top 60 pixels.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    
    byte state = -2;
    boolean ready;
    SoundPlayer sound = new SoundPlayer();
    public byte mode;
    int difficulty = 1;

    int counter = 0;
    /**
     * Width and height are read once, at construction. With 240x320 the offsetY below is (320 -
     * 240) / 2 = 40. It goes negative when the screen is wider than it is tall.
     */
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    public int offsetY = (screenHeight - screenWidth) / 2;
    boolean finished2 = false;
    public byte digitTick, digitTock;
    public long startTime, currentTime;
    boolean cloudActive;
    boolean facingLeft;

    TileMap grid = new TileMap();
    /**
     * Indexed by each NPC's sprite byte, so sprite must stay within 0..4.
     */
    public Image[] attackImages = new Image[5];
    /**
     * Entries 0..2 are the pose icon chosen in drawSpriteIcons. Entry 3 is the extra icon repeated
     * after it.
     */
    public Image[] bossFireImages = new Image[4];
    // 固定格子尺寸
    public int cellWidth = 40;

    /**
     * counts[wave] is the loop bound over this array, so no count may exceed 8.
     */
    public Npc[] npcs = new Npc[8];

    public byte actorCount = 1;
    public byte wave;
    public byte[] counts = new byte[5];

    public Image cloudImage, bulletImage, fightImage, 
    fireImage, attackImage, keyImage, blastImage, restImage, flameImage;
    public Image[] barImages = new Image[2];
    public Image bulletImage2;

    public byte endingType;
    public boolean bossDefeated;
    public boolean attackReady;
    public boolean dropRunning;
    public boolean airborne;
    public byte actionState = 0;
    public boolean fastMode2 = false;

    public boolean dying = false;
    public boolean alarmFlash = false;
    public boolean hurt;
    public boolean aboutFlag;
    public boolean finishing;
    public byte fireState;
    public byte iceState;
    public boolean comboFlag;
    /**
     * Here [0] is a row, [1] a column and [2] a tile image index plus 2, so [2] must be at least
     * 2.
     */
    public byte[] comboCounts = new byte[4];
    public int comboTimer, bulletHeight, comboStep, comboMax, attackHeight, comboCooldown, comboBase;
    /**
     * Fields initialise in textual order, so screenHeight is already set. A height of 320 gives
     * 320 - 160 = 160.
     */
    public final int groundHeight = screenHeight - 60 - (80 + 5) - 15;
    public int playerCol, playerRow;
    public byte facingStep;
    public byte dirMode;
    public byte bulletFrame;
    public byte animStep;
    public byte attackPhase;
    public byte dashDir;

    // 在NPC上方绘制状态图标，pose大于0时追加额外图标
    private void drawSpriteIcons(Graphics g, byte npcIndex) {

        g.setClip(0, 60, screenWidth, screenHeight - 60);

        // An even pose gives icon 0, pose 1 gives icon 1, and any other odd pose gives icon 2. So
        // 3 gives 2, 4 gives 0, and -1 also gives 2.
        int optionId = npcs[npcIndex].pose % 2 == 0 ? 0 : (npcs[npcIndex].pose == 1 ? 1 : 2);
        if (npcs[npcIndex].flipped) {
            g.drawImage(bossFireImages[optionId], npcs[npcIndex].posX, npcs[npcIndex].posY - 42, Graphics.RIGHT | Graphics.VCENTER);
        } else {
            g.drawRegion(bossFireImages[optionId],
                    0, 0,
                    bossFireImages[optionId].getWidth(),
                    bossFireImages[optionId].getHeight(),
                    Sprite.TRANS_MIRROR,
                    npcs[npcIndex].posX + npcs[npcIndex].cells * grid.tileWidth - 7, npcs[npcIndex].posY - 42,
                    Graphics.LEFT | Graphics.VCENTER);
        }
        if (npcs[npcIndex].pose > 0) {
            byte chainp2;
            int offset;
            // Poses 1 and 2 add that many extra icons. Pose 3 and above add two icons shifted one
            // more tile outward. Icons are spaced by their width plus 10.
            if (npcs[npcIndex].pose < 3) {
                chainp2 = npcs[npcIndex].pose;
                offset = 0;
            } else {
                chainp2 = 2;
                offset = 1;
            }
            for (int i = 0; i < chainp2; i++) {
                if (npcs[npcIndex].flipped) {
                    g.drawImage(bossFireImages[3], npcs[npcIndex].posX - bossFireImages[optionId].getWidth() - i * (bossFireImages[3].getWidth() + 10) - offset * grid.tileWidth, npcs[npcIndex].posY - 42, Graphics.RIGHT | Graphics.VCENTER);
                } else {
                    g.drawRegion(bossFireImages[3],
                            0, 0,
                            bossFireImages[3].getWidth(),
                            bossFireImages[3].getHeight(),
                            Sprite.TRANS_MIRROR,
                            npcs[npcIndex].posX + npcs[npcIndex].cells * grid.tileWidth + bossFireImages[optionId].getWidth() + i * (bossFireImages[3].getWidth() + 10) + offset * grid.tileWidth, npcs[npcIndex].posY - 42,
                            Graphics.LEFT | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Clips to one frame of the strip. Both branches show the last source frame: the flipped
     * branch shifts the strip left by frameCount - 1 frames, and mirroring puts that frame first.
     * With frameCount 3 and width 90 the shift is 60.
     */
    private void drawSpriteSegment(Graphics g, byte sourceIndex, int frameCount) {
        byte baseOffset = getDirection(sourceIndex);
        byte barIndex = npcs[sourceIndex].sprite;

        g.setClip(npcs[sourceIndex].posX + baseOffset * cellWidth, npcs[sourceIndex].posY - attackImages[barIndex].getHeight(),
                attackImages[barIndex].getWidth() / frameCount, attackImages[barIndex].getHeight());
        if (npcs[sourceIndex].flipped) {
            g.drawImage(attackImages[barIndex], npcs[sourceIndex].posX - (frameCount - 1) * attackImages[barIndex].getWidth() / frameCount + baseOffset * cellWidth, npcs[sourceIndex].posY, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        g.drawRegion(attackImages[barIndex], 0, 0, attackImages[barIndex].getWidth(), attackImages[barIndex].getHeight(), Sprite.TRANS_MIRROR, npcs[sourceIndex].posX + baseOffset * cellWidth, npcs[sourceIndex].posY, Graphics.BOTTOM | Graphics.LEFT);
    }

    private void drawSpriteFlipped(Graphics g, byte npcIndex) {
        byte npcDirection = getDirection(npcIndex);

        int frameCount;
        byte mathFactor;
        byte posAdjustFactor;
        // Sprites 2 and 3 are three-frame strips offset by actorCount frames. Other strips have
        // two frames. An actorCount outside 0..2 shifts the strip out of the clip, so nothing is
        // drawn.
        if (npcs[npcIndex].sprite != 2 && npcs[npcIndex].sprite != 3) {
            frameCount = 2;
            mathFactor = 1;
            posAdjustFactor = 0;
        } else {
            frameCount = 3;
            mathFactor = actorCount;
            posAdjustFactor = actorCount;
        }

        byte sourceIndex = npcs[npcIndex].sprite;

        g.setClip(npcs[npcIndex].posX + npcDirection * cellWidth, npcs[npcIndex].posY - attackImages[sourceIndex].getHeight(),
                attackImages[sourceIndex].getWidth() / frameCount, attackImages[sourceIndex].getHeight());
        if (npcs[npcIndex].flipped) {
            g.drawImage(attackImages[sourceIndex], npcs[npcIndex].posX - mathFactor * attackImages[sourceIndex].getWidth() / frameCount + npcDirection * cellWidth, npcs[npcIndex].posY, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        g.drawRegion(attackImages[sourceIndex], 0, 0, attackImages[sourceIndex].getWidth(), attackImages[sourceIndex].getHeight(), Sprite.TRANS_MIRROR, npcs[npcIndex].posX - posAdjustFactor * attackImages[sourceIndex].getWidth() / frameCount + npcDirection * cellWidth, npcs[npcIndex].posY, Graphics.BOTTOM | Graphics.LEFT);
    }

    // 按玩家当前状态绘制对应的动画帧，朝左时镜像绘制
    private void drawEffects(Graphics g) {
        // If an exception is thrown, the final clip reset is skipped and the clip stays as last
        // set.
        try {
            // Only one pose is drawn per frame, in this priority order: drop, fight, cloud,
            // airborne or dying, blast, rest or hurt, flame, then idle.
            if (dropRunning) {
                if (facingLeft) {
                    if (attackPhase == 3) {
                        // Mirroring reverses the four-frame strip, so facing left with phase 3
                        // shows the same source frame as facing right with phase 0. Only that
                        // frame sits on the player cell. Other phases use the comboCounts cell.
                        g.setClip(playerCol * 10, 60 + playerRow * 10 - comboMax, fireImage.getWidth() / 4, comboMax);
                        g.drawRegion(fireImage, 0, 0, fireImage.getWidth(), fireImage.getHeight(), Sprite.TRANS_MIRROR, -attackPhase * fireImage.getWidth() / 4 + playerCol * 10, 60 + playerRow * 10 - bulletHeight, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.setClip(comboCounts[1] * grid.tileWidth - 10, 60 + comboCounts[0] * grid.tileHeight - grid.tileImages[comboCounts[2] - 2].getHeight() + 10, fireImage.getWidth() / 4, comboMax);
                        // An anchor of 0 means TOP | LEFT.
                        g.drawRegion(fireImage, 0, 0, fireImage.getWidth(), fireImage.getHeight(), Sprite.TRANS_MIRROR, -attackPhase * fireImage.getWidth() / 4 + comboCounts[1] * grid.tileWidth - 10, 60 + comboCounts[0] * grid.tileHeight - grid.tileImages[comboCounts[2] - 2].getHeight() + 10, 0);
                    }
                } else {
                    if (attackPhase == 0) {
                        g.setClip(playerCol * 10, 60 + playerRow * 10 - comboMax, fireImage.getWidth() / 4, comboMax);
                        g.drawImage(fireImage, -attackPhase * fireImage.getWidth() / 4 + playerCol * 10, 60 + playerRow * 10 - bulletHeight, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.setClip(comboCounts[1] * grid.tileWidth - 10, 60 + playerRow * grid.tileHeight - grid.tileImages[comboCounts[2] - 2].getHeight() + 10, fireImage.getWidth() / 4, comboMax);
                        g.drawImage(fireImage, -attackPhase * fireImage.getWidth() / 4 + comboCounts[1] * grid.tileWidth - 10, 60 + comboCounts[0] * grid.tileHeight - grid.tileImages[comboCounts[2] - 2].getHeight() + 10, 0);
                    }
                }
            }
            else if (attackReady) {
                byte adjustedPhase = 0;
                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;

                if (facingLeft) {
                    left = playerCol * 10 - 15 - 8;
                    top = 60 + playerRow * 10;
                    bottom = comboStep;
                    right = fightImage.getWidth() / 6;
                    // Mirrored six-frame strip. An animStep of 0..3 is used as is, and 4, 5, 6 map
                    // to 5, 4, 5.
                    adjustedPhase = (animStep > 3) ? (byte) (5 - (animStep % 2)) : animStep;
                } else {
                    left = playerCol * 10 + 8;
                    top = 60 + playerRow * 10;
                    bottom = comboStep;
                    right = fightImage.getWidth() / 6;
                    // An animStep of 0..4 alternates between frames 0 and 1. From 5 on it maps to
                    // animStep - 3, so 5 gives 2 and 7 gives 4.
                    adjustedPhase = (animStep < 5) ? (byte) (animStep % 2) : (byte)(animStep - 3);
                }

                // 统一绘制战斗动画
                g.setClip(left,top - bottom,right,bottom);
                if (facingLeft) {
                    g.drawRegion(fightImage, 0, 0, fightImage.getWidth(), fightImage.getHeight(), Sprite.TRANS_MIRROR, -adjustedPhase * fightImage.getWidth() / 6 + playerCol * 10 - 15 - 8, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    g.drawImage(fightImage, -(byte) adjustedPhase * fightImage.getWidth() / 6 + playerCol * 10 + 8, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                if (cloudActive) {
                    g.setClip(playerCol * 10, 60 + playerRow * 10 - comboTimer, cloudImage.getWidth() / 6, comboTimer);
                    if (facingLeft) {
                        g.drawRegion(cloudImage, 0, 0, cloudImage.getWidth(), cloudImage.getHeight(), Sprite.TRANS_MIRROR, -(byte) dirMode * cloudImage.getWidth() / 6 + playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.drawImage(cloudImage, -(byte) dirMode * cloudImage.getWidth() / 6 + playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else if (airborne || dying) {
                    g.setClip(playerCol * 10, 60 + playerRow * 10 - attackHeight, attackImage.getWidth() / 4, attackHeight);
                    // With actionState 0 and not dying, nothing is drawn. The clip is still reset
                    // afterwards.
                    if (actionState == 1 || actionState == 3 || (!facingLeft && dying)) {
                        g.drawImage(attackImage, -(byte) dashDir * attackImage.getWidth() / 4 + playerCol * grid.tileWidth, 60 + playerRow * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (actionState == 2 || actionState == 4 || (facingLeft && dying)) {
                        g.drawRegion(attackImage, 0, 0, attackImage.getWidth(), attackImage.getHeight(), Sprite.TRANS_MIRROR, -(byte) dashDir * attackImage.getWidth() / 4 + playerCol * grid.tileWidth, 60 + playerRow * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    g.setClip(0, 60, screenWidth, screenHeight - 60);
                } else if (aboutFlag) {
                    // Drawn without a frame clip, so the whole image shows inside the playfield
                    // clip.
                    g.drawImage(blastImage, playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                } else if (finishing || hurt) {
                    // The clip is comboBase wide. With comboFlag the first comboBase columns of
                    // the image show. Otherwise the image is shifted left and columns
                    // comboBase..2*comboBase show.
                    g.setClip(playerCol * 10, 60 + playerRow * 10 - comboCooldown, comboBase, comboCooldown);
                    if (comboFlag) {
                        g.drawImage(restImage, playerCol * 10, 60 + playerRow * 10 - comboCooldown, 0);
                    } else {
                        g.drawImage(restImage, playerCol * 10 - comboBase, 60 + playerRow * 10 - comboCooldown, 0);
                    }
                    if (hurt) {
                        // Two rows of three bar frames, with frames selected by endingType in
                        // 0..4. The first row steps right and down, and the second steps left and
                        // down.
                        for (int i = 0; i < 3; i++) {
                            g.setClip(i * 20, screenHeight - groundHeight / 2 - 30 + i * 10 - barImages[0].getHeight(), barImages[0].getWidth() / 5, barImages[0].getHeight());
                            g.drawImage(barImages[0], i * 20 - endingType * barImages[0].getWidth() / 5, screenHeight - groundHeight / 2 - 30 + i * 10, Graphics.BOTTOM | Graphics.LEFT);
                            g.setClip(40 - i * 20, screenHeight - groundHeight / 2 + 10 + i * 10 - barImages[0].getHeight(), barImages[0].getWidth() / 5, barImages[0].getHeight());
                            g.drawImage(barImages[0], 40 - i * 20 - endingType * barImages[0].getWidth() / 5, screenHeight - groundHeight / 2 + 10 + i * 10, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        g.setClip(40 + barImages[0].getWidth() / 5, screenHeight - groundHeight / 2 - barImages[1].getHeight(), barImages[1].getWidth() / 5, barImages[1].getHeight());
                        g.drawImage(barImages[1], 40 + barImages[0].getWidth() / 5 - endingType * barImages[1].getWidth() / 5, screenHeight - groundHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
                        if (bossDefeated) {
                            g.setClip(0, 60, screenWidth, screenHeight - 60);
                            g.drawImage(bulletImage2, 40 + 2 * barImages[0].getWidth() / 5 + 12, screenHeight - groundHeight / 2 - 39, 0);
                            // Each (2j - 1) * i * 10 gives y offsets of -i*10 and +i*10. When i is
                            // 0 both draws land on the same spot.
                            for (int i = 0; i < 3; i++) {
                                for (int j = 0; j < 2; j++) {
                                    g.drawImage(bulletImage2, 40 + barImages[0].getWidth() / 5 + 12 - i * 20, screenHeight - groundHeight / 2 - 39 + (2 * j - 1) * i * 10, 0);
                                }
                            }
                        }
                    }
                    g.setClip(0, 60, screenWidth, screenHeight - 60);
                } else if (fastMode2) {
                    // States 0, 1 and 20 carry no flame. States 2..10 give a distance of 0..8 and
                    // 11..19 give 8..0, so the flame goes out and comes back. Both 10 and 11 give
                    // 8.
                    if (fireState != 0 && fireState != 1 && fireState != 20) {
                        if (fireState <= 10) {
                            iceState = (byte) (fireState - 2);
                        } else {
                            iceState = (byte) (19 - fireState);
                        }
                        if (facingLeft) {
                            // Drawn only while the column is not negative. The hit test below
                            // still runs when it is.
                            if (playerCol - iceState >= 0)
                            {
                                g.drawImage(flameImage, (playerCol - iceState) * grid.tileWidth, 60 + playerRow * grid.tileHeight - 34, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            // 火焰所在格子与NPC重叠时标记其受击
                            for (int i = 0; i < counts[wave]; i++) {
                                // A hit needs the flame column inside [npc column, npc column +
                                // cells) and an exact y match with the player row. NPCs in status
                                // 7 or 5 are never hit.
                                if (playerCol - iceState >= npcs[i].posX / grid.tileWidth && playerCol - iceState < npcs[i].posX / grid.tileWidth + npcs[i].cells && 60 + playerRow * grid.tileHeight == npcs[i].posY && npcs[i].status != 7 && npcs[i].status != 5) {
                                    npcs[i].status = 4;
                                    animStep = 1;
                                }
                            }
                        } else {
                            // Facing right, the flame starts facingStep columns past the player
                            // and is drawn only up to column 24.
                            if (playerCol + iceState + facingStep <= 24)
                            {
                                g.drawImage(flameImage, (playerCol + facingStep + iceState) * grid.tileWidth, 60 + playerRow * grid.tileHeight - 34, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            for (int i = 0; i < counts[wave]; i++) {
                                if (playerCol + facingStep + iceState >= npcs[i].posX / grid.tileWidth && playerCol + facingStep + iceState < npcs[i].posX / grid.tileWidth + npcs[i].cells && 60 + playerRow * grid.tileHeight == npcs[i].posY && npcs[i].status != 7 && npcs[i].status != 5) {
                                    npcs[i].status = 4;
                                    animStep = 1;
                                }
                            }
                        }
                    }
                    g.setClip(playerCol * 10, 60 + playerRow * 10 - keyImage.getHeight(), keyImage.getWidth() / 3, keyImage.getHeight());

                    if (facingLeft) {
                        // A mirrored three-frame strip, so positions 2, 1, 0 are source frames 0,
                        // 1, 2. This matches the right-facing choice below.
                        int prevFrameMoveInfo = (fireState == 0 || fireState == 20) ? 2 : (fireState == 1 ? 1 : 0);
                        g.drawRegion(keyImage, 0, 0, keyImage.getWidth(), keyImage.getHeight(), Sprite.TRANS_MIRROR, -prevFrameMoveInfo * keyImage.getWidth() / 3 + playerCol * grid.tileWidth, 60 + playerRow * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        byte chargepInfo;
                        if (fireState == 0 || fireState == 20) {
                            chargepInfo = 0;
                        } else if (fireState == 1) {
                            chargepInfo = 1;
                        } else {
                            chargepInfo = 2;
                        }
                        g.drawImage(keyImage, -chargepInfo * keyImage.getWidth() / 3 + playerCol * grid.tileWidth, 60 + playerRow * grid.tileHeight, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    // While alarmFlash is set, the idle pose is not drawn at all.
                    if (!alarmFlash) {
                        g.setClip(playerCol * 10, 60 + playerRow * 10 - bulletHeight, bulletImage.getWidth() / 2, bulletHeight);
                        // 转身请求保持300毫秒后才改变朝向
                        if ((!facingLeft && digitTick == 1) || (facingLeft && digitTock == 1)) {
                            currentTime = System.currentTimeMillis();
                            if (currentTime - this.startTime >= 300) {
                                facingLeft = !facingLeft;
                                digitTick = 0;
                                digitTock = 0;
                            }
                        }
                        if (facingLeft) {
                            g.drawRegion(bulletImage, 0, 0, bulletImage.getWidth(), bulletImage.getHeight(), Sprite.TRANS_MIRROR, -bulletFrame * bulletImage.getWidth() / 2 + playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.drawImage(bulletImage, -bulletFrame * bulletImage.getWidth() / 2 + playerCol * 10, 60 + playerRow * 10, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }
            }
            // Restores the full playfield clip for the next draw.
            g.setClip(0, 60, screenWidth, screenHeight - 60); // 重置裁剪区域
        } catch (Exception e) {
            System.out.println("draw fury err");
            // 防止绘制异常导致游戏崩溃
        }
    }
}
