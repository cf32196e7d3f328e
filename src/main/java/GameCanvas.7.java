import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    byte state = -2;
    boolean ready;
    public byte mode;
    /**
     * This is read once at construction. The clip rectangles use this value even if the canvas
     * size changes later.
     */
    public int screenWidth = this.getWidth();
    /**
     * This is 1-based: drawCell indexes layouts with world - 1 and stage - 1, so 0 would throw.
     */
    public byte world = 1;
    public byte stage = 1;
    HouseImages sprites = new HouseImages();
    public byte animPhase = 0;
    public byte ammo = 0;
    public byte blinkA = 0;
    public byte blinkB = 0;
    public byte attackState = 0;
    /**
     * Per-cell geometry read by drawCell: [0] column step, [1] row step, [2] column count, [3] row
     * count. There are ten cells at most.
     */
    public int[][] itemTable = new int[10][4];

    // Draws one street building of the given type, starting at horizontal offset v.
    private void drawCell(int cellType, int cellIdx, Graphics g, int v) {
        // The street band runs from y 60 down to the footpath line at y 145, and each case lays
        // its details over the brick grid drawn first. layouts entry [2] serves as the cell width
        // throughout. world and stage are 1-based, and cellIdx must be below 10 to index
        // itemTable. Anchor values are Graphics flag sums: 0 and 20 top-left, 24 top-right, 36
        // bottom-left, 40 bottom-right, 17 top-centre, 33 bottom-centre, 3 centre, 6 left and
        // vertically centred.
        int floorRow;
        int rowIdx;
        // A zero brick entry skips the brick background. Otherwise its absolute value minus one
        // picks the image, so the sign does not change the bricks. The grid uses
        // itemTable[cellIdx] placed top-left from y 60. With steps of 8 and 5 and a 3 by 4 grid,
        // bricks start at x v, v + 8 and v + 16, and at y 60, 65, 70 and 75.
        if (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][1] != 0) {
            for (floorRow = 0; floorRow < this.itemTable[cellIdx][3]; ++floorRow) {
                // Type 9 leaves the top brick row empty; its own offset course is drawn later on
                // the second row.
                if (cellType == 9 && floorRow == 0) continue;
                for (rowIdx = 0; rowIdx < this.itemTable[cellIdx][2]; ++rowIdx) {
                    g.drawImage(this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][1]) - 1], v + rowIdx * this.itemTable[cellIdx][0], 60 + floorRow * this.itemTable[cellIdx][1], 20);
                }
            }
        }
        switch (cellType) {
            case 1: {
                try {
                    for (floorRow = 0; floorRow < 2; ++floorRow) {
                        for (rowIdx = 0; rowIdx < 3; ++rowIdx) {
                            // Windows sit one column step apart, with a step gap before the first,
                            // and floors are stacked three row steps apart. With steps of 5 and a
                            // 20 px tall window, floor 0 ends at y 130 and floor 1 at y 95.
                            g.drawImage(this.sprites.yellowWindows, v + (rowIdx + 1) * this.itemTable[cellIdx][0] + rowIdx * this.sprites.yellowWindows.getWidth(), 145 - 3 * (floorRow + 1) * this.itemTable[cellIdx][1] - floorRow * this.sprites.yellowWindows.getHeight(), 36);
                        }
                    }
                }
                catch (Exception e) {
                    // A failure while drawing the windows is printed, and the case still ends with
                    // its break.
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                g.drawImage(this.sprites.blackDoor, v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.blackDoor.getWidth()) / 2, 145 - 3 * this.itemTable[cellIdx][1], 36);
                if (this.world == 1) {
                    g.setColor(1447446);
                } else {
                    g.setColor(5395026);
                }
                // The door's bottom rests on the top of this fill, which covers the lowest three
                // row steps of the cell. The colour is 0x161616 for world 1 and 0x525252
                // otherwise.
                g.fillRect(v, 145 - 3 * this.itemTable[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 3 * this.itemTable[cellIdx][1]);
                this.drawPlayerIcon(g, v);
                break;
            }
            case 3: {
                g.drawImage(this.sprites.hairDoorFrame, v, 145, 36);
                g.drawImage(this.sprites.hairShopDoor, v + (this.sprites.hairDoorFrame.getWidth() - this.sprites.hairShopDoor.getWidth()) / 2, 145, 36);
                g.setClip(v - this.sprites.hairShopFacia[0].getWidth() / 3, 148 - this.sprites.hairShopFacia[0].getHeight(), this.sprites.hairShopFacia[0].getWidth() / 3, this.sprites.hairShopFacia[0].getHeight());
                // The clip is a window one third of the facia wide that ends at v. The strip's
                // bottom-right corner goes to v + animPhase * width / 3, so animPhase 0, 1 and 2
                // show the third, second and first frame. With a 60 px strip, phase 1 puts the
                // right edge at v + 20 and shows pixels 20 to 39.
                g.drawImage(this.sprites.hairShopFacia[0], v + this.animPhase * this.sprites.hairShopFacia[0].getWidth() / 3, 148, 40);
                // Restore the shared street clip, from y 60 down through the footpath below 145.
                // Every case that narrows the clip has to put this back before later drawing
                // through g.
                g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                g.setColor(5196955);
                g.fillRect(v, 60, this.sprites.hairDoorFrame.getWidth(), 85 - this.sprites.hairDoorFrame.getHeight());
                g.drawImage(this.sprites.hairShopFacia[1], v + 1, 145 - this.sprites.hairDoorFrame.getHeight(), 36);
                break;
            }
            case 4: {
                g.setColor(0);
                g.fillRect(v, 60, this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 85);
                g.drawImage(this.sprites.atm[1], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.atm[1].getWidth()) / 2, 145, 36);
                g.drawImage(this.sprites.atm[0], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.atm[0].getWidth()) / 2, 145 - this.sprites.atm[1].getHeight() - 2, 36);
                g.setClip(v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.bankLogo.getWidth() / 2) / 2, 60, this.sprites.bankLogo.getWidth() / 2, 22);
                // With ammo 0 the logo's left edge lands on the clip's left edge, so the left half
                // shows. Ammo 1 shifts the logo left by half its width, so the right half shows.
                // For a 40 px cell and a 32 px logo, the clip starts at v + 12 and the logo at v +
                // 12 or v - 4.
                g.drawImage(this.sprites.bankLogo, v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (1 + 2 * this.ammo) * this.sprites.bankLogo.getWidth() / 2) / 2, 71, 6);
                g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                break;
            }
            case 5: {
                for (floorRow = 0; floorRow < 2; ++floorRow) {
                    for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                        g.drawImage(this.sprites.redWindows, v + (rowIdx + 2) * this.itemTable[cellIdx][0] + rowIdx * this.sprites.redWindows.getWidth(), 145 - 2 * (floorRow + 1) * this.itemTable[cellIdx][1] - floorRow * this.sprites.redWindows.getHeight(), 36);
                    }
                }
                break;
            }
            case 6: {
                g.drawImage(this.sprites.greenWall, v, 145, 36);
                this.drawPlayerIcon(g, v);
                break;
            }
            case 7: {
                for (rowIdx = 0; rowIdx < this.itemTable[cellIdx][2] + 1; ++rowIdx) {
                    // This is a half-brick offset course. One extra column, starting half a step
                    // left of v, covers both ends. With a step of 8 and 4 columns, five bricks
                    // start at v - 4, v + 4, up to v + 28. This case needs a non-zero brick entry,
                    // since 0 gives index -1 and the array access throws.
                    g.drawImage(this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][1]) - 1], v + rowIdx * this.itemTable[cellIdx][0] - this.itemTable[cellIdx][0] / 2, 60 + 2 * this.itemTable[cellIdx][1], 0);
                }
                g.drawImage(this.sprites.fColourWindows, v + this.itemTable[cellIdx][0], 145, 36);
                g.drawImage(this.sprites.fColourDoorHeader, v + this.itemTable[cellIdx][0] - (this.sprites.fColourDoorHeader.getWidth() - this.sprites.fColourWindows.getWidth()) / 2, 60 + 2 * this.itemTable[cellIdx][1] + this.itemTable[cellIdx][1] / 2, 0);
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 2; ++floorRow) {
                        g.drawImage(this.sprites.pinkWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (floorRow + 1) * this.itemTable[cellIdx][0] - floorRow * this.sprites.redWindows.getWidth(), 145 - 2 * (rowIdx + 1) * this.itemTable[cellIdx][1] - this.itemTable[cellIdx][1] / 2 - rowIdx * this.sprites.pinkWindows.getHeight(), 40);
                    }
                }
                break;
            }
            case 8: {
                g.drawImage(this.sprites.brownDoor, v, 145, 36);
                break;
            }
            case 9: {
                for (rowIdx = 0; rowIdx < this.itemTable[cellIdx][2] + 1; ++rowIdx) {
                    // This is the same half-brick course as type 7, on the second row instead of
                    // the third, and it has the same non-zero brick requirement.
                    g.drawImage(this.sprites.bricks[Math.abs(this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][1]) - 1], v + rowIdx * this.itemTable[cellIdx][0] - this.itemTable[cellIdx][0] / 2, 60 + this.itemTable[cellIdx][1], 0);
                }
                for (rowIdx = 0; rowIdx < 3; ++rowIdx) {
                    g.drawImage(this.sprites.brownWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (rowIdx + 1) * this.itemTable[cellIdx][0] - this.itemTable[cellIdx][0] / 2 - rowIdx * this.sprites.brownWindows.getWidth(), 60 + 4 * this.itemTable[cellIdx][1], 24);
                }
                break;
            }
            case 10: {
                // This clip is narrower than the usual band because it stops at 145, so the tablet
                // strip and windows cannot spill onto the footpath. It stays in force until the
                // first pass of the door loop restores the band.
                g.setClip(0, 60, this.screenWidth, 85);
                // kfcTablet is drawn once per pixel across the cell width, so a narrow image
                // becomes a continuous strip.
                for (rowIdx = 0; rowIdx < this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2]; ++rowIdx) {
                    g.drawImage(this.sprites.kfcTablet, v + rowIdx, 60, 0);
                }
                for (rowIdx = 0; rowIdx < 3; ++rowIdx) {
                    g.drawImage(this.sprites.kfcWindows, v + this.itemTable[cellIdx][0] / 2 + rowIdx * (this.sprites.kfcWindows.getWidth() + this.itemTable[cellIdx][0] / 4), 60 + this.sprites.kfcTablet.getHeight() + 4, 0);
                    g.drawImage(this.sprites.kfcWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0] / 2 - rowIdx * (this.sprites.kfcWindows.getWidth() + this.itemTable[cellIdx][0] / 4), 60 + this.sprites.kfcTablet.getHeight() + 4, 24);
                }
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.kfcDoor[rowIdx], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 + (rowIdx - 1) * this.sprites.kfcDoor[0].getWidth(), 145, 36);
                    g.setClip(v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.sprites.kfcDoor[0].getWidth() + (rowIdx - 1) * this.sprites.kfcRedWall[0].getWidth() / 2 + rowIdx * 2 * this.sprites.kfcDoor[0].getWidth(), 145 - this.sprites.kfcDoor[0].getHeight(), this.sprites.kfcRedWall[0].getWidth() / 2, this.sprites.kfcRedWall[rowIdx].getHeight());
                    // blinkB 0 or 1 shifts the wall left by half its width inside the half-width
                    // clip, choosing which half of kfcRedWall[rowIdx] shows beside each door.
                    g.drawImage(this.sprites.kfcRedWall[rowIdx], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.sprites.kfcDoor[0].getWidth() + (rowIdx - 1 - this.blinkB) * this.sprites.kfcRedWall[0].getWidth() / 2 + rowIdx * 2 * this.sprites.kfcDoor[0].getWidth(), 145 - this.sprites.kfcDoor[0].getHeight(), 0);
                    // setClip replaces the clip rather than intersecting it. The street band must
                    // be restored here, or the black wall tiles below would be cut to the
                    // half-width window.
                    g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                    for (floorRow = 0; floorRow < 4; ++floorRow) {
                        g.drawImage(this.sprites.kfcBlackWall, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.sprites.kfcDoor[0].getWidth() + (rowIdx - 1) * this.sprites.kfcRedWall[0].getWidth() / 2 + rowIdx * 2 * this.sprites.kfcDoor[0].getWidth(), 145 - this.sprites.kfcDoor[0].getHeight() + this.sprites.kfcRedWall[0].getHeight() + floorRow * this.sprites.kfcBlackWall.getHeight(), 0);
                    }
                }
                break;
            }
            case 11: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 3; ++floorRow) {
                        g.drawImage(this.sprites.yellowWindows, v + this.itemTable[cellIdx][0] + floorRow * (this.sprites.yellowWindows.getHeight() + (this.itemTable[cellIdx][0] + this.itemTable[cellIdx][0] / 2)), 145 - 4 * this.itemTable[cellIdx][1] - rowIdx * (this.sprites.yellowWindows.getHeight() + 2 * this.itemTable[cellIdx][1]), 36);
                    }
                }
                g.drawImage(this.sprites.fColourWindows, v + (this.sprites.fColourDoorHeader.getWidth() - this.sprites.fColourWindows.getWidth()) / 2, 145, 36);
                g.drawImage(this.sprites.fColourDoorHeader, v, 145 - this.sprites.fColourWindows.getHeight(), 36);
                break;
            }
            case 12: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.brownWindows, v + this.itemTable[cellIdx][0] + rowIdx * (this.sprites.brownWindows.getWidth() + 2 * this.itemTable[cellIdx][1]), 60 - this.sprites.brownWindows.getHeight() / 2, 0);
                }
                g.setColor(5526612);
                // The grey block starts below itemTable[cellIdx][3] rows and reaches 145 plus the
                // footpath height. With 4 rows of 10 px it starts at y 100 and is 45 px plus the
                // footpath height tall.
                g.fillRect(v, 60 + this.itemTable[cellIdx][3] * this.itemTable[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 85 + this.sprites.footpath.getHeight() - this.itemTable[cellIdx][3] * this.itemTable[cellIdx][1]);
                for (rowIdx = 0; rowIdx < 85 + this.sprites.footpath.getHeight() - this.itemTable[cellIdx][3] * this.itemTable[cellIdx][1] - 3; ++rowIdx) {
                    // Transforms 4 and 7 are TRANS_MIRROR_ROT270 and TRANS_MIRROR_ROT90, which
                    // stand the footpath edge upright. Drawing it once per pixel row builds the
                    // left and right kerbs down the grey block, stopping 3 px short of its bottom.
                    g.drawRegion(this.sprites.footpath, 0, 0, this.sprites.footpath.getWidth(), this.sprites.footpath.getHeight(), 4, v, 60 + this.itemTable[cellIdx][3] * this.itemTable[cellIdx][1] + rowIdx, 0);
                    g.drawRegion(this.sprites.footpath, 0, 0, this.sprites.footpath.getWidth(), this.sprites.footpath.getHeight(), 7, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 60 + this.itemTable[cellIdx][3] * this.itemTable[cellIdx][1] + rowIdx, 24);
                }
                g.drawImage(this.sprites.corner, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + 2, 145 + this.sprites.footpath.getHeight(), 40);
                // Transform 2 is TRANS_MIRROR, so the left corner is the right one flipped.
                g.drawRegion(this.sprites.corner, 0, 0, this.sprites.corner.getWidth(), this.sprites.corner.getHeight(), 2, v - 2, 145 + this.sprites.footpath.getHeight(), 36);
                break;
            }
            case 13: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 3; ++floorRow) {
                        g.drawImage(this.sprites.brownWindows, v + (floorRow + 1) * this.itemTable[cellIdx][0] + floorRow * this.sprites.brownWindows.getWidth(), 145 - 2 * this.itemTable[cellIdx][1] - rowIdx * (2 * this.itemTable[cellIdx][1] + this.sprites.brownWindows.getHeight()), 36);
                    }
                }
                g.drawImage(this.sprites.hairShopDoor, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (this.sprites.fColourDoorHeader.getWidth() - this.sprites.hairShopDoor.getWidth()) / 2, 145, 40);
                g.drawImage(this.sprites.fColourDoorHeader, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 145 - this.sprites.hairShopDoor.getHeight(), 40);
                g.drawImage(this.sprites.hairShopFacia[0], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + this.itemTable[cellIdx][0] / 2 - 20, 145, 36);
                break;
            }
            case 14: {
                // bg211 and bg212 are repeated at every pixel across the cell width, forming two
                // continuous bands under the sign.
                for (rowIdx = 0; rowIdx < this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2]; ++rowIdx) {
                    g.drawImage(this.sprites.bg211, v + rowIdx, 60 + this.sprites.ding211.getHeight(), 36);
                    g.drawImage(this.sprites.bg212, v + rowIdx, 60 + this.sprites.ding211.getHeight() + 4, 0);
                }
                // Integer division means any leftover width narrower than one dingUp211 tile stays
                // uncovered; the run is centred under ding211.
                for (rowIdx = 0; rowIdx < this.sprites.ding211.getWidth() / this.sprites.dingUp211.getWidth(); ++rowIdx) {
                    g.drawImage(this.sprites.dingUp211, v + rowIdx * this.sprites.dingUp211.getWidth() + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.ding211.getWidth()) / 2, 60 + this.sprites.ding211.getHeight(), 0);
                }
                g.drawImage(this.sprites.ding211, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60, 17);
                g.drawImage(this.sprites.door211, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, 40);
                // The same door image is placed once to the left and once to the right of the
                // centre line, making a double door.
                g.drawImage(this.sprites.door211, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, 36);
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.windows211, v + this.itemTable[cellIdx][0] + rowIdx * (this.itemTable[cellIdx][0] + this.sprites.windows211.getWidth()), 145 - this.itemTable[cellIdx][1], 36);
                    g.drawImage(this.sprites.windows211, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0] - rowIdx * (this.itemTable[cellIdx][0] + this.sprites.windows211.getWidth()), 145 - this.itemTable[cellIdx][1], 40);
                }
                break;
            }
            case 15: {
                g.drawImage(this.sprites.storeFront, v, 60, 0);
                break;
            }
            case 16: {
                g.setColor(15298438);
                g.fillRect(v, 60, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 16);
                g.drawImage(this.sprites.cafeFloor, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 68, 3);
                g.drawImage(this.sprites.cafeWall, v + 2, 60, 24);
                g.drawImage(this.sprites.cafeWall, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 60, 0);
                g.drawImage(this.sprites.cafeSign, v + this.itemTable[cellIdx][0], 145, 36);
                // Transform 2 mirrors the sign, and below it the bar, so the right side matches
                // the left.
                g.drawRegion(this.sprites.cafeSign, 0, 0, this.sprites.cafeSign.getWidth(), this.sprites.cafeSign.getHeight(), 2, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0], 145, 40);
                g.drawImage(this.sprites.cafeBar, v + this.itemTable[cellIdx][0] + this.sprites.cafeSign.getWidth(), 145, 36);
                g.drawRegion(this.sprites.cafeBar, 0, 0, this.sprites.cafeBar.getWidth(), this.sprites.cafeBar.getHeight(), 2, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0] - this.sprites.cafeSign.getWidth(), 145, 40);
                g.setClip(v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.sprites.cafeCounter.getWidth() / 2, 141 - this.sprites.cafeCounter.getHeight(), this.sprites.cafeCounter.getWidth() / 2, this.sprites.cafeCounter.getHeight());
                // The two half-width clips on either side of the cell centre show the mirrored
                // counter on the left and the plain one on the right. attackState moves both
                // images away from the centre by half a width, so 0 and 1 pick which half shows in
                // each window, and the two sides stay mirror images of each other.
                g.drawRegion(this.sprites.cafeCounter, 0, 0, this.sprites.cafeCounter.getWidth(), this.sprites.cafeCounter.getHeight(), 2, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 + this.attackState * this.sprites.cafeCounter.getWidth() / 2, 141, 40);
                g.setClip(v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 141 - this.sprites.cafeCounter.getHeight(), this.sprites.cafeCounter.getWidth() / 2, this.sprites.cafeCounter.getHeight());
                g.drawImage(this.sprites.cafeCounter, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - this.attackState * this.sprites.cafeCounter.getWidth() / 2, 141, 36);
                g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                g.drawImage(this.sprites.cafeDecor, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145 - this.sprites.cafeBar.getHeight(), 33);
                break;
            }
            case 17:
            case 18: {
                g.drawImage(this.sprites.basketWindows, v + this.itemTable[cellIdx][0], 60, 0);
                g.drawImage(this.sprites.basketWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0], 60, 24);
                g.drawImage(this.sprites.bastDoor, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60 + 5 * this.itemTable[cellIdx][1], 17);
                if (cellType == 17) {
                    g.drawImage(this.sprites.bastFrame, v, 145, 36);
                    g.drawImage(this.sprites.net, v, 145, 36);
                    break;
                }
                // Type 18 is type 17 mirrored with TRANS_MIRROR, and it also gets the player icon;
                // type 17 breaks out before reaching this.
                g.drawRegion(this.sprites.bastFrame, 0, 0, this.sprites.bastFrame.getWidth(), this.sprites.bastFrame.getHeight(), 2, v, 145, 36);
                g.drawRegion(this.sprites.net, 0, 0, this.sprites.net.getWidth(), this.sprites.net.getHeight(), 2, v, 145, 36);
                this.drawPlayerIcon(g, v);
                break;
            }
            case 19: {
                g.drawImage(this.sprites.roofTop, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60, 17);
                g.drawImage(this.sprites.windows217, v + this.itemTable[cellIdx][0], 60 + this.sprites.roofTop.getHeight() + 3 * this.itemTable[cellIdx][1] / 2, 0);
                g.drawImage(this.sprites.windows217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0], 60 + this.sprites.roofTop.getHeight() + 3 * this.itemTable[cellIdx][1] / 2, 24);
                g.drawImage(this.sprites.roof217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60 + this.sprites.roofTop.getHeight(), 17);
                g.setColor(12106171);
                g.fillRect(v, 145 - 3 * this.itemTable[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], this.itemTable[cellIdx][1]);
                g.drawImage(this.sprites.door217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145 - this.itemTable[cellIdx][1] / 2, 33);
                break;
            }
            case 20: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.widows218[0], v + this.itemTable[cellIdx][0] / 2, 145 - (rowIdx + 1) * (2 * this.itemTable[cellIdx][1] + this.sprites.widows218[0].getHeight()), 0);
                    g.drawImage(this.sprites.widows218[0], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0] / 2, 145 - (rowIdx + 1) * (2 * this.itemTable[cellIdx][1] + this.sprites.widows218[0].getHeight()), 24);
                }
                g.drawImage(this.sprites.blank218, v + 3 * this.itemTable[cellIdx][0], 60 + this.itemTable[cellIdx][1], 0);
                g.drawImage(this.sprites.blank218, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - 3 * this.itemTable[cellIdx][0], 60 + this.itemTable[cellIdx][1], 24);
                // One color218 copy is drawn per pixel across 9 column steps less 6, starting 3 px
                // right of the left blank218. With a step of 8, that is 66 copies starting at v +
                // 27.
                for (rowIdx = 0; rowIdx < 9 * this.itemTable[cellIdx][0] - 6; ++rowIdx) {
                    g.drawImage(this.sprites.color218, v + 3 * this.itemTable[cellIdx][0] + 3 + rowIdx, 60 + this.itemTable[cellIdx][1], 0);
                }
                g.setClip(v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.coffee.getWidth() / 2) / 2, 60 + this.itemTable[cellIdx][1] + (this.sprites.color218.getHeight() - this.sprites.coffee.getHeight()) / 2, this.sprites.coffee.getWidth() / 2, this.sprites.coffee.getHeight());
                // The image is centred at cell centre + width / 4 when blinkA is 0 and at centre -
                // width / 4 when it is 1. The half-width clip then shows the left or the right
                // half of the coffee image, so blinkA is expected to be 0 or 1.
                g.drawImage(this.sprites.coffee, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 + (1 - 2 * this.blinkA) * this.sprites.coffee.getWidth() / 4, 60 + this.itemTable[cellIdx][1] + this.sprites.color218.getHeight() / 2, 3);
                g.setClip(0, 60, this.screenWidth, 85 + this.sprites.footpath.getHeight());
                g.drawImage(this.sprites.title218[0], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60 + this.itemTable[cellIdx][1] + this.sprites.color218.getHeight(), 17);
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.title218[1], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.title218[0].getWidth()) / 2 - rowIdx * (this.sprites.title218[1].getWidth() + this.sprites.title218[0].getWidth()), 60 + this.itemTable[cellIdx][1] + this.sprites.color218.getHeight(), 24);
                    g.drawImage(this.sprites.title218[1], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + this.sprites.title218[0].getWidth()) / 2 + rowIdx * (this.sprites.title218[1].getWidth() + this.sprites.title218[0].getWidth()), 60 + this.itemTable[cellIdx][1] + this.sprites.color218.getHeight(), 20);
                    g.drawImage(this.sprites.title218[0], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.title218[0].getWidth()) / 2 - (rowIdx + 1) * (this.sprites.title218[1].getWidth() + this.sprites.title218[0].getWidth()), 60 + this.itemTable[cellIdx][1] + this.sprites.color218.getHeight(), 20);
                    g.drawImage(this.sprites.title218[0], v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + this.sprites.title218[0].getWidth()) / 2 + (rowIdx + 1) * (this.sprites.title218[1].getWidth() + this.sprites.title218[0].getWidth()), 60 + this.itemTable[cellIdx][1] + this.sprites.color218.getHeight(), 24);
                }
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.widows218[1], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 - rowIdx * this.sprites.widows218[1].getWidth(), 145, 40);
                    g.drawImage(this.sprites.widows218[1], v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2 + rowIdx * this.sprites.widows218[1].getWidth(), 145, 36);
                }
                break;
            }
            case 21: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 2; ++floorRow) {
                        g.drawImage(this.sprites.widows228, v + (rowIdx + 1) * (this.itemTable[cellIdx][0] + this.sprites.widows228.getWidth()), 145 - (floorRow + 1) * (2 * this.itemTable[cellIdx][1] + this.sprites.widows228.getHeight()), 24);
                        g.drawImage(this.sprites.widows228, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - (rowIdx + 1) * (this.itemTable[cellIdx][0] + this.sprites.widows228.getWidth()), 145 - (floorRow + 1) * (2 * this.itemTable[cellIdx][1] + this.sprites.widows228.getHeight()), 20);
                    }
                }
                g.drawImage(this.sprites.door228, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, 33);
                g.drawImage(this.sprites.pillar228, v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.sprites.door228.getWidth()) / 2, 145, 40);
                g.drawImage(this.sprites.pillar228, v + (this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] + this.sprites.door228.getWidth()) / 2, 145, 36);
                g.drawImage(this.sprites.roof217, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 60 + 2 * this.itemTable[cellIdx][1], 17);
                break;
            }
            case 22: {
                g.drawImage(this.sprites.wall318, v, 60, 0);
                break;
            }
            case 23: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 3; ++floorRow) {
                        g.drawImage(this.sprites.blackWindows411, v + this.itemTable[cellIdx][0] + floorRow * (this.sprites.blackWindows411.getWidth() + this.itemTable[cellIdx][0]), 60 + rowIdx * (this.sprites.blackWindows411.getHeight() + this.itemTable[cellIdx][1]), 0);
                    }
                    g.drawImage(this.sprites.blackWindows411, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0], 60 + rowIdx * (this.sprites.blackWindows411.getHeight() + this.itemTable[cellIdx][1]), 24);
                }
                g.drawImage(this.sprites.down411, v, 145, 36);
                g.drawImage(this.sprites.door411, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - 3 * this.itemTable[cellIdx][0], 145, 40);
                break;
            }
            case 24: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.blankWall[0], v + rowIdx * this.sprites.blankWall[0].getWidth(), 60, 0);
                    g.drawImage(this.sprites.blankWall[1], v + 2 * this.sprites.blankWall[0].getWidth() + rowIdx * this.sprites.blankWall[1].getWidth(), 60, 0);
                }
                g.setColor(3820106);
                g.fillRect(v, 145 - 2 * this.itemTable[cellIdx][0], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 2 * this.itemTable[cellIdx][0]);
                break;
            }
            case 25:
            case 27: {
                g.drawImage(this.sprites.sky, v, 60, 0);
                g.setColor(3820106);
                g.fillRect(v, 145 - 2 * this.itemTable[cellIdx][0], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 2 * this.itemTable[cellIdx][0]);
                if (cellType == 25) {
                    for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                        for (floorRow = 0; floorRow < 2; ++floorRow) {
                            g.drawImage(this.sprites.pipes[floorRow], v - this.itemTable[cellIdx][0] + rowIdx * (this.sprites.pipes[0].getWidth() + this.itemTable[cellIdx][0]), 60 + floorRow * this.sprites.pipes[0].getHeight(), 0);
                        }
                    }
                    // Transform 5 is TRANS_ROT90. Type 25 ends here and skips the stove, handrail
                    // and chimney of type 27.
                    g.drawRegion(this.sprites.stove, 0, 0, this.sprites.stove.getWidth(), this.sprites.stove.getHeight(), 5, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 145 - this.itemTable[cellIdx][1], 40);
                    break;
                }
                // Transform 2 mirrors the stove, centred on the cell for type 27.
                g.drawRegion(this.sprites.stove, 0, 0, this.sprites.stove.getWidth(), this.sprites.stove.getHeight(), 2, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, 33);
                g.drawImage(this.sprites.handrail, v, 145, 36);
                g.drawImage(this.sprites.chimney, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 145, 40);
                break;
            }
            case 26: {
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    for (floorRow = 0; floorRow < 2; ++floorRow) {
                        g.drawImage(this.sprites.upperWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0] - rowIdx * (this.sprites.upperWindows.getWidth() + 2 * this.itemTable[cellIdx][0]), 60 + floorRow * (this.sprites.upperWindows.getHeight() + 3 * this.itemTable[cellIdx][1]), 24);
                    }
                }
                for (rowIdx = 0; rowIdx < 6; ++rowIdx) {
                    g.drawImage(this.sprites.ladder, v + this.itemTable[cellIdx][0], 145 - (rowIdx + 1) * this.sprites.ladder.getHeight(), 36);
                }
                // This TRANS_ROT180 copy fills the bottom step. The six upright tiles end one
                // ladder height above 145, and this one sits between that point and 145.
                g.drawRegion(this.sprites.ladder, 0, 0, this.sprites.ladder.getWidth(), this.sprites.ladder.getHeight(), 3, v + this.itemTable[cellIdx][0], 145, 36);
                g.drawImage(this.sprites.smokePipe, v + 3 * this.itemTable[cellIdx][0] / 2 + this.sprites.ladder.getWidth(), 60, 0);
                break;
            }
            case 28: {
                g.drawImage(this.sprites.sky, v, 60, 0);
                for (rowIdx = 0; rowIdx < 6; ++rowIdx) {
                    // The six shed tiles stand on top of the iron row, whose bottom is the 145
                    // line.
                    g.drawImage(this.sprites.shed, v + rowIdx * this.sprites.shed.getWidth(), 145 - this.sprites.iron.getHeight(), 36);
                }
                for (rowIdx = 0; rowIdx < 12; ++rowIdx) {
                    g.drawImage(this.sprites.iron, v + rowIdx * this.sprites.iron.getWidth(), 145, 36);
                }
                break;
            }
            case 29: {
                g.drawImage(this.sprites.upperWindows, v - 3 * this.itemTable[cellIdx][0], 60 - 2 * this.itemTable[cellIdx][1], 0);
                g.drawImage(this.sprites.upperWindows, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - 3 * this.itemTable[cellIdx][0], 60 - 2 * this.itemTable[cellIdx][1], 24);
                g.drawImage(this.sprites.door411, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] / 2, 145, 33);
                g.drawImage(this.sprites.smokePipe, v + this.itemTable[cellIdx][0] / 2, 60, 24);
                break;
            }
            case 30: {
                g.setColor(3951179);
                g.fillRect(v, 145 - 3 * this.itemTable[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 3 * this.itemTable[cellIdx][1]);
                g.drawImage(this.sprites.handrail, v + this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2] - this.itemTable[cellIdx][0], 145 - this.itemTable[cellIdx][1], 40);
                break;
            }
            case 31: {
                g.setColor(3951179);
                g.fillRect(v, 145 - 3 * this.itemTable[cellIdx][1], this.sprites.layouts[this.world - 1][this.stage - 1][cellIdx][2], 3 * this.itemTable[cellIdx][1]);
                for (rowIdx = 0; rowIdx < 2; ++rowIdx) {
                    g.drawImage(this.sprites.stove, v + 2 * this.itemTable[cellIdx][0] + rowIdx * (this.sprites.stove.getWidth() + this.itemTable[cellIdx][0]), 145, 36);
                }
            }
        }
    }

}
