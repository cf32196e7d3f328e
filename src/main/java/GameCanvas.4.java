import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
extends Canvas
implements Runnable, CommandListener {
    byte state = -2;
    public byte mode;
    public int screenWidth = this.getWidth();
    public int screenHeight = this.getHeight();
    /**
     * Requires screenWidth and screenHeight to be set first, which declaration order ensures. For
     * example, 240x320 gives 40.
     */
    public int offsetY = (this.screenHeight - this.screenWidth) / 2;
    boolean facingLeft;
    public byte world = 1;
    public byte stage = 1;
    TileMap grid = new TileMap();
    public byte blinkPhase = 0;
    public boolean fadeUp = false;
    public byte fadeStep = 0;
    public byte bossPhase = 0;
    public byte shotCount = 0;
    public byte mapScrollSpeed = 10;
    /**
     * counts[wave] is how many of these 8 slots are used, so it must not exceed 8.
     */
    public Npc[] npcs = new Npc[8];
    public byte wave;
    public byte[] counts = new byte[5];
    public byte attackLevel;
    public byte cardCount;
    public int[][] effects = new int[10][3];
    public boolean blockReady;
    public int cameraOffset;
    public boolean spawning;
    public int playerRow;
    public byte animStep;

    private void drawScene(Graphics g) {
        // stages 2 and 3 start drawing at row 0, except in world 4
        int startIndex = 10;
        if ((this.stage == 2 || this.stage == 3) && this.world != 4) {
            startIndex = 0;
        }
        for (int row = startIndex; row < 20; ++row) {
            // Three stages per world. For example, world 2 stage 3 reads entry 5.
            for (int i = 0; i < this.grid.spriteCounts[(this.world - 1) * 3 + (this.stage - 1)]; ++i) {
                // Sprites more than 4 columns left of the camera or 24 right of it are skipped.
                // Rows are drawn top to bottom, so lower rows overlap higher ones.
                if (this.grid.sprites[this.world - 1][this.stage - 1][i][1] - this.cameraOffset < -4 || this.grid.sprites[this.world - 1][this.stage - 1][i][1] - this.cameraOffset > 24 || row != this.grid.sprites[this.world - 1][this.stage - 1][i][0]) continue;
                this.drawItem(g, i);
            }
            if (this.attackLevel > 0 && this.spawning) {
                byte j = 0;
                while (j < this.counts[this.wave]) {
                    // Row from pixel y. For example, y = 100 with tileHeight 20 gives row 2.
                    if (row == (this.npcs[j].y - 60) / this.grid.tileHeight) {
                        this.drawItem(g, j);
                    }
                    j = (byte)(j + 1);
                }
            }
            if (row == this.playerRow) {
                this.drawEffects(g);
            }
        }
        // drawItem narrows the clip for framed images, so the play area below the 60 px band is
        // restored.
        g.setClip(0, 60, this.screenWidth, this.screenHeight - 60);
    }

    private void drawItem(Graphics g, int index) {
        g.setClip(0, 60, this.screenWidth, this.screenHeight - 60);
        try {
            if (this.grid.sprites[this.world - 1][this.stage - 1][index][2] > 10) {
                if (this.world > 1) {
                    for (int i = 0; i < this.mapScrollSpeed; ++i) {
                        // A block entry whose row is 0 counts as empty. Otherwise an entry matches
                        // this sprite only when both row and column are equal. Blocks start at
                        // world 2, hence the world - 2 index.
                        if (this.grid.blocks[this.world - 2][this.stage - 1][i][0] == 0 || this.grid.blocks[this.world - 2][this.stage - 1][i][0] != this.grid.sprites[this.world - 1][this.stage - 1][index][0] || this.grid.blocks[this.world - 2][this.stage - 1][i][1] != this.grid.sprites[this.world - 1][this.stage - 1][index][1]) continue;
                        // Block state 0 draws images[9] and stops. State 1 draws images[8] and
                        // moves to state 2. State 2 removes the sprite below.
                        if (this.grid.blocks[this.world - 2][this.stage - 1][i][3] == 0) {
                            int j = 0;
                            g.drawImage(this.grid.images[9], (this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, 36);
                            return;
                        }
                        if (this.grid.blocks[this.world - 2][this.stage - 1][i][3] != 1) continue;
                        g.drawImage(this.grid.images[8], (this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, 36);
                        this.grid.blocks[this.world - 2][this.stage - 1][i][3] = 2;
                        if (this.facingLeft ? this.animStep >= 2 && this.blockReady : this.animStep >= 5 && this.blockReady) {
                            this.grid.blocks[this.world - 2][this.stage - 1][i][3] = 2;
                        }
                        if (this.grid.blocks[this.world - 2][this.stage - 1][i][3] != 2) continue;
                        if (this.grid.sprites[this.world - 1][this.stage - 1][index][2] == 12) {
                            ++this.cardCount;
                            // effects has 10 slots, so cardCount must stay at or below 10. Each
                            // slot holds a screen row (top band rows plus sprite row), a column
                            // relative to the camera plus one, and a flag.
                            this.effects[this.cardCount - 1][0] = 60 / this.grid.tileHeight + this.grid.sprites[this.world - 1][this.stage - 1][index][0];
                            this.effects[this.cardCount - 1][1] = this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset + 1;
                            this.effects[this.cardCount - 1][2] = 1;
                            for (int j = 0; j < 3; ++j) {
                                // Occupancy is indexed by camera-relative column. This clears the
                                // three cells starting at the sprite's on-screen column.
                                this.grid.occupancy[this.world - 1][this.stage - 1][this.grid.sprites[this.world - 1][this.stage - 1][index][0]][this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset + j] = 0;
                            }
                            // Moving the sprite to row 0 takes it out of the rows drawScene visits
                            // when that loop starts at 10.
                            this.grid.sprites[this.world - 1][this.stage - 1][index][0] = 0;
                            continue;
                        }
                        if (this.grid.sprites[this.world - 1][this.stage - 1][index][2] > 12) {
                            for (int j = 0; j < this.counts[this.wave]; ++j) {
                                // An NPC matches a block when its pixel position equals the
                                // block's tile. y is measured below the 60 px top band. Only the
                                // first live match is killed.
                                if (this.npcs[j].x != (this.grid.blocks[this.world - 2][this.stage - 1][i][1] - this.cameraOffset) * this.grid.tileWidth || this.npcs[j].y - 60 != this.grid.blocks[this.world - 2][this.stage - 1][i][0] * this.grid.tileHeight || !this.npcs[j].alive) continue;
                                if (this.npcs[j].alive) {
                                    this.npcs[j].alive = false;
                                    this.grid.sprites[this.world - 1][this.stage - 1][index][0] = 0;
                                }
                                return;
                            }
                            continue;
                        }
                        for (int j = 0; j < 3; ++j) {
                            this.grid.occupancy[this.world - 1][this.stage - 1][this.grid.sprites[this.world - 1][this.stage - 1][index][0]][this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset + j] = 0;
                        }
                        this.grid.sprites[this.world - 1][this.stage - 1][index][0] = 0;
                    }
                    return;
                }
                return;
            }
            if (this.grid.sprites[this.world - 1][this.stage - 1][index][2] == 0) return;
            byte type = this.grid.sprites[this.world - 1][this.stage - 1][index][2];
            // Types 2 to 10 map to images 0 to 8. Anchor 36 is BOTTOM|LEFT, so the y value is the
            // tile's bottom edge.
            g.drawImage(this.grid.images[type - 2], (this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, 36);
            if (type == 5) {
                // barImage holds two frames side by side. The clip shows one, blinkPhase picks
                // which, and fadeStep slides it 5 px per step.
                g.setClip((this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + this.fadeStep * 5, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - this.grid.barImage.getHeight(), this.grid.barImage.getWidth() / 2, this.grid.barImage.getHeight());
                if (this.fadeUp) {
                    // Transform 2 is Sprite.TRANS_MIRROR.
                    g.drawRegion(this.grid.barImage, 0, 0, this.grid.barImage.getWidth(), this.grid.barImage.getHeight(), 2, (this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth - this.blinkPhase * this.grid.barImage.getWidth() / 2 + this.fadeStep * 5, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, 36);
                    return;
                }
                g.drawImage(this.grid.barImage, (this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth - this.blinkPhase * this.grid.barImage.getWidth() / 2 + this.fadeStep * 5, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight, 36);
                return;
            }
            if (type == 3) {
                g.drawImage(this.grid.markerImage, (this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + 10, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - 15, 36);
                // flashImage holds three frames and bossPhase picks one. Anchor 0 puts the clip
                // and the image at the same top-left.
                g.setClip((this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + 15, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - 30, this.grid.flashImage.getWidth() / 3, this.grid.flashImage.getHeight());
                g.drawImage(this.grid.flashImage, (this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + 15 - this.bossPhase * this.grid.flashImage.getWidth() / 3, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - 30, 0);
                return;
            }
            if (type < 8) return;
            // Types 8 and up get an iconImage frame (four frames, picked by shotCount) above the
            // base image. Type 8 sits 42 px right and 3 px lower, type 9 sits 25 px right and 10
            // px lower.
            int n = type == 8 ? 42 : (type == 9 ? 25 : 0);
            int n2 = 10;
            if (type == 8) {
                n2 = 3;
            }
            int n3 = n2;
            g.setClip((this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + n, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - this.grid.images[type - 2].getHeight() - this.grid.iconImage.getHeight() + n3, this.grid.iconImage.getWidth() / 4, this.grid.iconImage.getHeight());
            g.drawImage(this.grid.iconImage, (this.grid.sprites[this.world - 1][this.stage - 1][index][1] - this.cameraOffset) * this.grid.tileWidth + n - this.shotCount * this.grid.iconImage.getWidth() / 4, 60 + this.grid.sprites[this.world - 1][this.stage - 1][index][0] * this.grid.tileHeight - this.grid.images[type - 2].getHeight() - this.grid.iconImage.getHeight() + n3, 0);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Every path through the try block returns, so this line runs only after an exception has
        // been caught and printed.
        System.out.println("draw bar err");
    }

    private byte getDirection(byte npcIndex) {
        // Only kind 3 reports a direction (-1 for left, 1 for right). Every other kind returns 0.
        if (this.npcs[npcIndex].kind == 3) {
            if (this.npcs[npcIndex].facingLeft) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

}
