import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.gemmyplanet.bj.midp.util.TextBox;

public final class GameCanvas extends Canvas
    implements Runnable, CommandListener {

  byte state = -2;     // screen drawn by paint()
  boolean ready;
  SoundPlayer sound = new SoundPlayer();
  public byte mode;
  int difficulty = 1;
  int frame = 0;
  int counter = 0;

  /**
   * Field initialisers run once, at construction, so these sizes and everything derived from them
   * stay fixed if the canvas size later changes.
   */
  public int screenWidth = getWidth();
  public int screenHeight = getHeight();
  /**
   * Half the height left over once a square of side screenWidth is centred vertically. For
   * example, 240x320 gives 40. drawBorder uses it to frame that square.
   */
  public int offsetY = (screenHeight - screenWidth) / 2;
  public int scrollOffset = 0;
  public boolean ready2 = false;
  public byte digitTock;
  public boolean bossFight;

  /**
   * Face 0 and style 0 are the system face and plain style. Size 16 is large and 8 is small.
   */
  Font bigFont = Font.getFont(0, 0, 16);
  Font smallFont = Font.getFont(0, 0, 8);
  StringTable strings;
  public byte phase;
  public Image digitImage;
  public int cameraX;
  public int cameraY;
  // —— current level
  public byte world = 1;
  public byte stage = 1;
  TileMap grid = new TileMap();
  HouseImages sprites = new HouseImages();
  public int fadeLevel;
  public Image bgImage;
  public Image[] bgImages = new Image[2];
  public Image coinImage;
  public Image bgImage2;
  public Image cursorImage;
  public int bannerY;

  public byte inputMode = 0;
  public Image battleBackground;
  public Image battleSprite;
  public int battleSpriteWidth;
  public int battleSpriteHeight;
  public Image battleBar;
  public boolean soundEnabled;
  public byte battleFrame;
  public byte barPadding;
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
  public int dialogueStep;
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
  public Image coinImage2;
  public Image blueBg;
  public Image backgroundImage;
  public Image backgroundImage2;
  public Image hpLogo;
  protected int menuScroll = 0;
  StringBuffer text;
  TextBox soundPlayer;

  public byte bonusType;
  public int bonusX;
  public int bonusY;
  public int[] itemCounts = new int[15];
  public boolean blinking;
  public byte blinkTick;
  public Image cursorImage2;
  public Image[] rainImages = new Image[2];
  public byte flipFlag;
  public byte actorSpeed;
  public byte actorLimit = 18;

  public byte cardCount;

  public Image effectImage;
  public int[][] effects = new int[10][3];
  public int cameraTargetY;
  public int cameraSpeed;
  public int score;
  /**
   * Height of the ground below the play band: the 60 px HUD, the 85 px black band (60..145) and a
   * 15 px margin are taken from the screen height. For example, 320 gives 160.
   */
  public final int groundHeight = screenHeight - 60 - 85 - 15;
  public int cameraOffset;
  public int animFrame;
  public boolean spawning;

  private void drawHud(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, 60);
    // This translation is never undone, so everything drawn after it on this Graphics is shifted
    // down 1 px.
    graphics.translate(0, 1);
    graphics.drawImage(furyLogo, 0, 0, 0);
    graphics.drawImage(hudLeftTop, furyLogo.getWidth() + 1, 0, 0);
    graphics.drawImage(hudTop, screenWidth - hudTop.getWidth(), 0, 0);
    graphics.drawImage(hpLogo, furyLogo.getWidth() + 1, hudLeftTop.getHeight() + 1, 0);
    graphics.drawImage(hpBox, furyLogo.getWidth() + 1 + hpLogo.getWidth(), hudTop.getHeight() + 2, 0);
    graphics.drawImage(gunBg, furyLogo.getWidth() + 1 + hpLogo.getWidth(), hudTop.getHeight() + 2 + hpBox.getHeight() + 2, 0);
    graphics.drawImage(gunBox, furyLogo.getWidth() + 1, 60 - blueBg.getHeight() - 1 - gunBox.getHeight(), 0);
    graphics.drawImage(bigGun, furyLogo.getWidth() + 1 + (gunBox.getWidth() - bigGun.getWidth()) / 2, 60 - blueBg.getHeight() - 1 - (gunBox.getHeight() + bigGun.getHeight()) / 2, 0);
    for (int i = 0; i < 3; i++) {
      graphics.drawImage(gun, furyLogo.getWidth() + 1 + hpLogo.getWidth() + i * gun.getWidth(), 60 - blueBg.getHeight() - 1 - gun.getHeight(), 0);
    }
    graphics.drawImage(hudSegment, furyLogo.getWidth() + 1 + hpLogo.getWidth() + 3 * gun.getWidth(), 60 - blueBg.getHeight() - 1 - hudSegment.getHeight(), 0);
    graphics.drawImage(hudRight, screenWidth - hudRight.getWidth(), hudTop.getHeight() + 2, 0);
    graphics.drawImage(hudRightTop, screenWidth - (hudRight.getWidth() + hudRightTop.getWidth()) / 2, hudTop.getHeight() + 2 + (hudRight.getHeight() - hudRightTop.getHeight()) / 2, 0);
    graphics.drawImage(blueBg, 0, 60 - blueBg.getHeight() - 1, 0);
  }

  private void drawTitle(Graphics graphics) {
    graphics.setColor(0xffffff);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(coinImage, 11, bannerY, 0);
    graphics.drawImage(cursorImage, 133, 139, 0);
    if (soundEnabled) {
      graphics.drawImage(bgImage2, 139, 162, 0);
    } else {
      graphics.drawImage(bgImage2, 175, 162, 0);
    }
  }

  protected final void paint(Graphics graphics) {
    if (state == -2) {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.drawImage(bgImage, screenWidth / 2, screenHeight / 2, 3);
      return;
    }
    if (state == -1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.drawImage(bgImages[inputMode], (screenWidth - bgImages[inputMode].getWidth()) / 2, (screenHeight - bgImages[inputMode].getHeight()) / 2, 0);
      // progress bar
      graphics.setColor(0xffffff);
      // The outline is 101 wide and the fill starts 1 px inside, so fadeLevel fills it exactly
      // over the range 0..100.
      graphics.drawRect((screenWidth - 100) / 2, (screenHeight - bgImages[inputMode].getHeight()) / 2 + 80, 101, 6);
      graphics.setColor(0xff0066);
      graphics.fillRect((screenWidth - 100) / 2 + 1, (screenHeight - bgImages[inputMode].getHeight()) / 2 + 81, fadeLevel, 5);
      return;
    }
    if (state == 0) {
      drawTitle(graphics);
      return;
    }
    if (state == 1) {
      drawBattleBackdrop(graphics);
      return;
    }
    if (state == 8) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      // The bottom 15 px are kept free of message text for the scroll arrows.
      graphics.setClip(0, 0, screenWidth, screenHeight - 15);
      drawMessage(graphics, 10, 10);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // scroll arrows
      if (menuScroll < bonusX - 6) {
        graphics.drawRegion(bgImage2, 0, 0, bgImage2.getWidth(), bgImage2.getHeight(), 5, screenWidth / 2 - 5, screenHeight - 2, 40);
      }
      if (menuScroll > 0) {
        graphics.drawRegion(bgImage2, 0, 0, bgImage2.getWidth(), bgImage2.getHeight(), 6, screenWidth / 2 + 5, screenHeight - 2, 36);
      }
      return;
    }
    if (state == 9) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0xffffff);
      graphics.setFont(bigFont);
      graphics.drawString("Loading", screenWidth / 2, screenHeight / 2, 33);
      return;
    }
    if (state == 7) {
      drawConfirm(graphics, "Quit game, sure?\uff1f");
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
      // GAME OVER appears only once ready2 is set; until then only the closing border is drawn.
      if (!ready2) {
        return;
      }
      graphics.setFont(bigFont);
      graphics.setColor(0xffffff);
      graphics.drawString("GAME OVER", screenWidth / 2, (screenHeight - bigFont.getHeight()) / 2, 33);
      return;
    }
    if (state == 6) {
      graphics.setColor(0xff0000);
      graphics.setFont(bigFont);
      graphics.drawString("\u2014PAUSE\u2014", screenWidth / 2, screenHeight / 2, 33);
      return;
    }
    if (state == 4) {
      graphics.setFont(bigFont);
      graphics.setColor(0xffffff);
      graphics.drawString("VERY GOOD", screenWidth / 2, (screenHeight - bigFont.getHeight()) / 2, 33);
    }
  }

  public final void hideNotify() {
  }

  public final void showNotify() {
  }

  private void drawBorder(Graphics graphics) {
    try {
      graphics.setColor(0);
      // scrollOffset grows the black margins inward from every edge. The top and bottom bands also
      // cover offsetY, so the visible area stays the centred square.
      graphics.drawRect(scrollOffset, offsetY + scrollOffset, screenWidth - 2 * scrollOffset, screenHeight - 2 * (scrollOffset + offsetY));
      graphics.fillRect(0, 0, scrollOffset, screenHeight);
      graphics.fillRect(screenWidth - scrollOffset, 0, scrollOffset, screenHeight);
      graphics.fillRect(0, 0, screenWidth, scrollOffset + offsetY);
      graphics.fillRect(0, screenHeight - (scrollOffset + offsetY), screenWidth, scrollOffset + offsetY);
    }
    catch (Exception exception) {
      System.out.println("draw screen err");
    }
  }

  private void drawBattleBackdrop(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(battleBackground, 0, 0, 0);

    // The left bar sits left of the sprite. Transform 2 mirrors the same bar for the right side,
    // and barPadding widens the gap on both sides equally.
    graphics.drawImage(battleBar, 89 - battleBar.getWidth() - 2 * (barPadding + 1), 237 + (battleBar.getHeight() - battleSpriteHeight / 6) / 2, 0);
    graphics.drawRegion(battleBar, 0, 0, battleBar.getWidth(), battleBar.getHeight(), 2, 89 + battleSpriteWidth + 2 * (barPadding + 1), 237 + (battleBar.getHeight() - battleSpriteHeight / 6) / 2, 0);

    graphics.setClip(89, 237, battleSpriteWidth, battleSpriteHeight / 6);
    // battleSprite holds six frames stacked vertically. The clip shows one frame height, and the
    // image is moved up by battleFrame frames, so battleFrame must stay in 0..5.
    graphics.drawImage(battleSprite, 89, 237 - battleFrame * battleSpriteHeight / 6, 0);
  }

  /**
   * The digit image is a strip of ten glyphs, each cameraX/10 wide and cameraY tall. Each of the
   * five cells is clipped to its own width, and the strip is shifted left by digit * cell width so
   * only that glyph shows. For example, with cameraX 100 and score 4271, cell 1 spans 138..148 and
   * the strip is drawn at 128 + (1 - 4) * 10 = 98, so glyph 4 (40..50 in the strip) lands in the
   * cell. Only five digits are shown; the leading digit assumes score stays below 100000.
   */
  private void drawScore(Graphics graphics) {
    graphics.setClip(128, 4, cameraX / 10, cameraY);
    graphics.drawImage(digitImage, 128 - score / 10000 * cameraX / 10, 4, 0);
    graphics.setClip(128 + cameraX / 10, 4, cameraX / 10, cameraY);
    graphics.drawImage(digitImage, 128 + (1 - score / 1000 % 10) * cameraX / 10, 4, 0);
    graphics.setClip(128 + 2 * cameraX / 10, 4, cameraX / 10, cameraY);
    graphics.drawImage(digitImage, 128 + (2 - score % 1000 / 100) * cameraX / 10, 4, 0);
    graphics.setClip(128 + 3 * cameraX / 10, 4, cameraX / 10, cameraY);
    graphics.drawImage(digitImage, 128 + (3 - score % 100 / 10) * cameraX / 10, 4, 0);
    graphics.setClip(128 + 4 * cameraX / 10, 4, cameraX / 10, cameraY);
    graphics.drawImage(digitImage, 128 + (4 - score % 10) * cameraX / 10, 4, 0);
  }

  private void drawPlay(Graphics graphics) {
    try {
      // top bar
      graphics.drawImage(backgroundImage2, 0, 0, 0);
      drawScore(graphics);
      // drawScore leaves the clip on the last digit cell, so the clip must be reset before
      // anything else in the top bar is drawn.
      graphics.setClip(0, 0, screenWidth, 60);
      for (int i = 0; i < cameraSpeed; i++) {
        graphics.drawImage(backgroundImage, 78 + i * backgroundImage.getWidth(), 21, 0);
      }
      for (int i = 0; i < cameraTargetY; i++) {
        graphics.drawImage(coinImage2, 78 + i * coinImage2.getWidth(), 33, 0);
      }
      if (!bossFight) {
        drawDigits(graphics);
      }
      // ground
      graphics.setClip(0, 60, screenWidth, screenHeight - 60);
      if (world != 4) {
        for (int i = 0; i < screenWidth; i++) {
          // The ground image is drawn once per pixel column, anchored bottom-left, so it is
          // stretched across the full width.
          graphics.drawImage(sprites.groundImage, i, screenHeight - groundHeight, 36);
        }
        if (stage == 3) {
          for (int j = 0; j < 2; j++) {
            // Gap x values are in world pixels. cameraOffset counts 10 px steps, so cameraOffset *
            // 10 converts them to screen x. Each gap is 100 px wide and narrowed by bonusY on both
            // sides.
            if (sprites.gaps[world - 1][j][0] - cameraOffset * 10 <= screenWidth) {
              graphics.setColor(0x545454);
              graphics.fillRect(sprites.gaps[world - 1][j][0] - cameraOffset * 10 + bonusY, 60, 100 - 2 * bonusY, screenHeight);
            }
          }

        }
      }
      // Obstacles are confined to the 100 px band starting below the HUD.
      graphics.setClip(0, 60, screenWidth, 100);
      graphics.setColor(0);
      graphics.fillRect(0, 60, screenWidth, 85);
      // —— obstacles
      for (int k = 0; k < sprites.obstacleCounts[world - 1][stage - 1]; k++) {
        if (itemCounts[k] - cameraOffset * 10 < screenWidth && itemCounts[k] - cameraOffset * 10 >= -sprites.obstacles[world - 1][stage - 1][k][2]) {
          drawCell(sprites.obstacles[world - 1][stage - 1][k][0], k, graphics, itemCounts[k] - cameraOffset * 10);
        }
      }
      // ground
      graphics.setClip(0, 60, screenWidth, screenHeight - 60);
      if (world == 4) {
        for (int i = 0; i < 5; i++) {
          for (int i1 = 0; i1 < 2; i1++) {
            // Three rows, each alternating two tiles five times. The start is 200 px off screen
            // and moves left with animFrame. Each lower row is shifted right by the widths of the
            // first tiles of the rows above it.
            graphics.drawImage(sprites.floorImages[0][i1], -200 - animFrame + i1 * sprites.floorImages[0][0].getWidth() + i * (sprites.floorImages[0][0].getWidth() + sprites.floorImages[0][1].getWidth()), 145, 0);
            graphics.drawImage(sprites.floorImages[1][i1], -200 - animFrame + sprites.floorImages[0][0].getWidth() + i1 * sprites.floorImages[1][0].getWidth() + i * (sprites.floorImages[1][0].getWidth() + sprites.floorImages[1][1].getWidth()), 145 + sprites.floorImages[0][0].getHeight(), 0);
            graphics.drawImage(sprites.floorImages[2][i1], -200 - animFrame + sprites.floorImages[0][0].getWidth() + sprites.floorImages[1][0].getWidth() + i1 * sprites.floorImages[2][0].getWidth() + i * (sprites.floorImages[2][0].getWidth() + sprites.floorImages[2][1].getWidth()), 145 + sprites.floorImages[0][0].getHeight() + sprites.floorImages[1][0].getHeight(), 0);
          }
        }
      } else {
        graphics.setColor(0x545454);
        graphics.fillRect(0, 145 + bonusY, screenWidth, groundHeight);
        graphics.setColor(0x848484);
        // 25 lane dashes 45 px apart scroll at the same 10 px per cameraOffset step as the
        // obstacles.
        for (int k = 0; k < 25; k++) {
          graphics.fillRect(5 + k * 45 - cameraOffset * 10, screenHeight - (groundHeight + 3) / 2, 25, 3);
        }
      }
      // effects
      for (int l = 0; l < cardCount; l++) {
        if (effects[l][2] == 0) {
          continue;
        }
        if (!spawning && actorSpeed != 0) {
          // The column moves during paint, so the effect's speed depends on how often the canvas
          // repaints. A column below zero frees the slot.
          effects[l][1] -= cameraOffset - (actorSpeed - 1) * actorLimit;
        }
        if (effects[l][1] >= 0) {
          graphics.drawImage(effectImage, effects[l][1] * grid.tileWidth, effects[l][0] * grid.tileHeight, 36);
        } else {
          effects[l][2] = 0;
        }
      }
      drawScene(graphics);
      if (blinking && blinkTick % 2 == 0) {
        graphics.drawImage(cursorImage2, screenWidth / 3, screenHeight / 2, 36);
      }
      if (world == 2) {
        drawTiles(graphics);
      }
      drawSpeech(graphics);
    }
    catch (Exception exception) {
      exception.printStackTrace();
      System.out.println("paint play err");
    }
  }

  private void drawTiles(Graphics graphics) {
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 4; j++) {
        graphics.drawImage(rainImages[flipFlag], i * rainImages[flipFlag].getWidth(), j * rainImages[flipFlag].getHeight(), 0);
      }

    }

  }

  private void drawSpeech(Graphics graphics) {
    if (!bossFight) {
      return;
    }
    try {
      if (phase < 3) {
        if (phase == 1) {
          graphics.setClip(0, 0, screenWidth, screenHeight);
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(bossImageA, 76, screenHeight - 62, 40);
          if (world == 2) {
            graphics.drawImage(bossImageC, 127, 28, 0);
          } else {
            graphics.drawImage(bossImageB, 141, screenHeight - 62, 36);
          }
          graphics.drawImage(bossImageD, 83, 9, 0);
          // The line is fetched only while text is null. A new dialogue line appears only after
          // text is set back to null.
          if (text == null) {
            text = new StringBuffer(strings.get("fight." + world + "." + dialogueStep));
          }
          // A new TextBox is built on every paint from the cached buffer.
          soundPlayer = new TextBox(20, text, smallFont, 0xffffff);
          soundPlayer.setWidth(220 - bannerImage.getWidth());
          graphics.setClip(0, screenHeight - bannerImage.getHeight(), screenWidth, bannerImage.getHeight());
          // Subtracting 10 * bonusType scrolls the text upward in 10 px steps.
          soundPlayer.draw(graphics, bannerImage.getWidth() + 3, (screenHeight - bannerImage.getHeight()) + 1 - 10 * bonusType, 220 - bannerImage.getWidth(), menuScroll, 20, 2, 1);
          return;
        }
        for (int i = 0; i < 2; i++) {
          graphics.drawImage(enemyImageA, 0, screenHeight - i * (bannerImage.getHeight() + enemyImageA.getHeight()), 36);
          graphics.drawImage(enemyImageB, i * (screenWidth - enemyImageB.getWidth()), screenHeight, 36);
        }

        if (phase == 0 || phase == 2) {
          graphics.setColor(0x314f8a);
          graphics.fillRect(enemyImageB.getWidth(), (screenHeight - bannerImage.getHeight()) - enemyImageA.getHeight(), screenWidth - 2 * enemyImageB.getWidth(), bannerImage.getHeight() - enemyImageA.getHeight());
          graphics.setColor(0);
          graphics.fillRect(enemyImageB.getWidth(), (screenHeight - enemyImageA.getHeight()) - 2 * (smallFont.getHeight() + 1), screenWidth - 2 * enemyImageB.getWidth(), 2 * (smallFont.getHeight() + 1));
        }
        if (bossIntro || bossEnded) {
          if (bossIntro) {
            graphics.drawImage(bannerImage, 0, screenHeight - enemyImageA.getHeight(), 36);
            graphics.drawImage(enemyImageE, 0, screenHeight - enemyImageA.getHeight(), 36);
          } else if (bossEnded) {
            graphics.drawImage(bannerImage, screenWidth, screenHeight - enemyImageA.getHeight(), 40);
            graphics.drawImage(enemyImageD, screenWidth, screenHeight - enemyImageA.getHeight(), 40);
          }
        }
        if (phase == 0) {
          if (text == null) {
            text = new StringBuffer(strings.get("begin." + world + "." + dialogueStep));
          }
          soundPlayer = new TextBox(20, text, smallFont, 0xffffff);
          soundPlayer.setWidth(220 - bannerImage.getWidth());
          graphics.setClip(0, (screenHeight - enemyImageA.getHeight()) - 2 * (smallFont.getHeight() + 2), screenWidth, enemyImageA.getHeight() + 2 * (smallFont.getHeight() + 2));
          // The speaker side alternates with dialogueStep parity. In worlds 1 and 2, even steps
          // place text right of the portrait at banner width + 3, and odd steps at x 3. Other
          // worlds and phase 2 use the opposite sides.
          if (world == 1 || world == 2) {
            soundPlayer.draw(graphics, (1 - dialogueStep % 2) * (bannerImage.getWidth() + 3) + dialogueStep % 2 * 3, ((screenHeight - enemyImageA.getHeight()) - 2 * (smallFont.getHeight() + 1)) - 10 * bonusType, 220 - bannerImage.getWidth(), menuScroll, 20, 2, 1);
          } else {
            soundPlayer.draw(graphics, dialogueStep % 2 * (bannerImage.getWidth() + 3) + dialogueStep % 2 * 3, ((screenHeight - enemyImageA.getHeight()) - 2 * (smallFont.getHeight() + 1)) - 10 * bonusType, 220 - bannerImage.getWidth(), menuScroll, 20, 2, 1);
          }
        } else if (phase == 2) {
          if (text == null) {
            text = new StringBuffer(strings.get("fight_over." + world + "." + dialogueStep));
          }
          soundPlayer = new TextBox(20, text, smallFont, 0xffffff);
          soundPlayer.setWidth(220 - bannerImage.getWidth());
          graphics.setClip(0, (screenHeight - enemyImageA.getHeight()) - 2 * (smallFont.getHeight() + 2), screenWidth, enemyImageA.getHeight() + 2 * (smallFont.getHeight() + 2));
          soundPlayer.draw(graphics, dialogueStep % 2 * (bannerImage.getWidth() + 3) + dialogueStep % 2 * 3, ((screenHeight - enemyImageA.getHeight()) - 2 * (smallFont.getHeight() + 1)) - 10 * bonusType, 220 - bannerImage.getWidth(), menuScroll, 20, 2, 1);
        }
        return;
      }
    }
    catch (Exception exception) {
      System.out.println("draw speak err");
      exception.printStackTrace();
    }
    return;

  }

  private void setMessage(String s, Font font) {
    text = new StringBuffer(s);
    soundPlayer = new TextBox(60, text, font, 0xffffff);
    soundPlayer.setWidth(220);
    // Stored so the message screen can decide which scroll arrows to show.
    bonusX = soundPlayer.getLineCount();
  }

  private void drawMessage(Graphics graphics, int i, int j) {
    soundPlayer.draw(graphics, i, j, 220, menuScroll, 20, 2, 0);
  }
}
