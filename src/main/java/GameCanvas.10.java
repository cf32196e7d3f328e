import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    byte state = -2;
    boolean ready;
    SoundPlayer sound = new SoundPlayer();
    public byte mode;
    int difficulty = 1;
    int frame = 0;
    int counter = 0;
    // Canvas size, cached when the canvas is created.
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    /**
     * Half the height left over below a screenWidth-tall square; 240x320 gives 40, and a landscape
     * screen gives a negative value.
     */
    public int offsetY = (this.screenHeight - screenWidth) / 2;
    public int scrollOffset = 0;
    // Movement flags for up, down, right and left.
    boolean exiting = false;
    boolean dialogOpen = false;
    boolean bossDefeated2 = false;
    boolean hidden = false;
    boolean active;
    boolean facingLeft;
    // Default device font.
    Font defaultFont = Font.getDefaultFont();
    StringTable strings;
    // World number, 1-based; indexes the tile and zone arrays.
    public byte world = 1;
    // Stage number within the world, 1-based.
    public byte stage = 1;
    // Tile map data.
    TileMap grid = new TileMap();
    HouseImages sprites = new HouseImages();
    public Image coinImage;
    public Image bgImage2;
    // NPCs of the current stage.
    public Npc[] npcs = new Npc[8];
    /**
     * Parallel to npcs: entry i belongs to the NPC in slot i.
     */
    public byte[] actorType = new byte[8];
    public byte[] actorX = new byte[8];
    public byte[] actorY = new byte[8];
    public boolean dropRunning;
    public boolean airborne;
    public byte actionState = 0;
    public boolean dying = false;
    public boolean alarmOn = false;
    public byte blockHeight;
    public boolean helpFlag;
    public boolean aboutFlag;
    // Row, column, tile value and tile offset found by the block check in updatePlayer.
    public byte[] comboCounts = new byte[4];
    // Horizontal camera offset, in tiles.
    public int cameraOffset;
    public boolean spawning;
    // Player column and row in the tile grid.
    public int playerCol;
    public int playerRow;
    public byte facingStep;
    // Cycles through 0..5 while the player is active.
    public byte dirMode;

    // Moves the player one step in the flagged direction and keeps the camera inside the stage zones.
    private void updatePlayer() {
        if (this.dropRunning) {
            return;
        }
        if (this.active || this.helpFlag || this.airborne || this.dying) {
            if (this.active && !this.airborne && !this.aboutFlag) {
                if (this.facingLeft) {
                    // Wraps 0 to 5 going left and 5 to 0 going right, so dirMode stays in 0..5.
                    this.dirMode = this.dirMode <= 0 ? (byte) 5 : (byte) (this.dirMode - 1);
                } else {
                    this.dirMode = this.dirMode > 4 ? (byte) 0 : (byte) (this.dirMode + 1);
                }
            }
            if (this.helpFlag) {
                // The probe column is blockHeight*(facingStep+2)-1 past playerCol, and only tile
                // values 2 and 6 start a drop. The same column is written below as
                // blockHeight*facingStep + 2*blockHeight - 1.
                if (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.blockHeight * (this.facingStep + 2) - 1] == 2 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.blockHeight * (this.facingStep + 2) - 1] == 6) {
                    this.comboCounts[0] = (byte) this.playerRow;
                    // tiles is indexed by tile value minus 2, so value 2 reads tiles[0] and value
                    // 6 reads tiles[4]. comboCounts[1] adds blockHeight-1 columns per unit of
                    // tiles[..][1].
                    this.comboCounts[1] = (byte) (this.playerCol + this.blockHeight * this.facingStep + 2 * this.blockHeight - 1 + (this.blockHeight - 1) * this.grid.tiles[this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.blockHeight * this.facingStep + 2 * this.blockHeight - 1] - 2][1]);
                    this.comboCounts[2] = this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.blockHeight * this.facingStep + 2 * this.blockHeight - 1];
                    this.comboCounts[3] = this.grid.tiles[this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol + this.blockHeight * this.facingStep + 2 * this.blockHeight - 1] - 2][1];
                    // The landing column must lie in 0..24 and hold a passable tile (0, 5 or 7),
                    // or nothing happens this frame. Example: comboCounts[1]=10, blockHeight=2,
                    // comboCounts[3]=1 and facingStep=1 give 10+2+3=15.
                    if (this.comboCounts[1] + this.blockHeight * this.comboCounts[3] + (2 * this.blockHeight - 1) * this.facingStep < 0 || this.comboCounts[1] + this.blockHeight * this.comboCounts[3] + (2 * this.blockHeight - 1) * this.facingStep > 24 || (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.comboCounts[1] + this.blockHeight * this.comboCounts[3] + (2 * this.blockHeight - 1) * this.facingStep] != 0 && this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.comboCounts[1] + this.blockHeight * this.comboCounts[3] + (2 * this.blockHeight - 1) * this.facingStep] != 5 && this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.comboCounts[1] + this.blockHeight * this.comboCounts[3] + (2 * this.blockHeight - 1) * this.facingStep] != 7)) {
                        return;
                    }
                    // Sets dropRunning once, when the counter reaches facingStep; a negative
                    // facingStep leaves it unset. Once it is set, updatePlayer returns at its
                    // first check and updateEnemy moves state 2 NPCs to state 1.
                    byte i = 0;
                    while (true) {
                        byte barX = i;
                        if (barX >= this.facingStep + 1) {
                            break;
                        }
                        if (barX == this.facingStep) {
                            this.dropRunning = true;
                        }
                        i = (byte) (barX + 1);
                    }
                }
            } else if (!this.bossDefeated2 && (!this.airborne || this.actionState != 2) && (!this.facingLeft || !this.dying)) {
                // This is the leftward step. It assigns no playerCol; it calls retreat() or pins
                // cameraOffset.
                if (this.hidden || (this.airborne && this.actionState == 1) || (!this.facingLeft && this.dying)) {
                    // Out-of-range grid or zone indices are caught and printed, and the step is
                    // dropped.
                    try {
                        // Tiles 0, 5 and 7 form the passable set for players and NPCs. Once
                        // alarmOn is set, sideways steps stop, while the vertical loops treat
                        // every tile as passable.
                        if (this.playerCol - 1 >= 0 && (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol - 1] == 0 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol - 1] == 5 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol - 1] == 7) && !this.alarmOn) {
                            if (this.stage == 2) {
                                if (this.world != 4) {
                                    // Zone bounds are pixels, converted to columns by dividing by
                                    // cellW. Outside the zone, or at row 10 and below, the player
                                    // moves freely.
                                    if (this.cameraOffset + this.playerCol < this.sprites.coords[this.world - 1][0] / this.grid.cellW || this.cameraOffset + this.playerCol + this.facingStep > this.sprites.coords[this.world - 1][1] / this.grid.cellW) {
                                        retreat();
                                    } else {
                                        if (this.playerRow >= 10) {
                                            retreat();
                                        } else if (this.cameraOffset + this.playerCol <= this.sprites.coords[this.world - 1][0] / this.grid.cellW) {
                                            this.cameraOffset = (this.sprites.coords[this.world - 1][0] / this.grid.cellW) - this.playerCol;
                                        } else {
                                            retreat();
                                        }
                                    }
                                } else {
                                    retreat();
                                }
                            } else {
                                // World 4 has no zones in stages 2 and 3. Stage 3 has two zones,
                                // offsets[world-1][0] and [1], and only one of them needs to
                                // contain the player.
                                if (this.stage == 3 && this.world != 4) {
                                    if ((this.cameraOffset + this.playerCol < this.sprites.offsets[this.world - 1][0][0] / this.grid.cellW || this.cameraOffset + this.playerCol + this.facingStep > this.sprites.offsets[this.world - 1][0][1] / this.grid.cellW) && (this.cameraOffset + this.playerCol < this.sprites.offsets[this.world - 1][1][0] / this.grid.cellW || this.cameraOffset + this.playerCol + this.facingStep > this.sprites.offsets[this.world - 1][1][1] / this.grid.cellW)) {
                                        retreat();
                                    } else {
                                        if (this.playerRow >= 10) {
                                            retreat();
                                        } else if (this.cameraOffset + this.playerCol >= this.sprites.offsets[this.world - 1][0][0] / this.grid.cellW && this.cameraOffset + this.playerCol + this.facingStep <= this.sprites.offsets[this.world - 1][0][1] / this.grid.cellW) {
                                            if (this.cameraOffset + this.playerCol <= this.sprites.offsets[this.world - 1][0][0] / this.grid.cellW) {
                                                this.cameraOffset = (this.sprites.offsets[this.world - 1][0][0] / this.grid.cellW) - this.playerCol;
                                            } else {
                                                retreat();
                                            }
                                        } else if (this.cameraOffset + this.playerCol >= this.sprites.offsets[this.world - 1][1][0] / this.grid.cellW && this.cameraOffset + this.playerCol + this.facingStep < this.sprites.offsets[this.world - 1][1][1] / this.grid.cellW) {
                                            if (this.cameraOffset + this.playerCol <= this.sprites.offsets[this.world - 1][1][0] / this.grid.cellW) {
                                                this.cameraOffset = (this.sprites.offsets[this.world - 1][1][0] / this.grid.cellW) - this.playerCol;
                                            } else {
                                                retreat();
                                            }
                                        }
                                    }
                                } else {
                                    retreat();
                                }
                            }
                            // Ending a step on tile 7 raises the alarm and resets difficulty to 1.
                            // The tile is read after retreat() has run.
                            if (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] == 7) {
                                this.alarmOn = true;
                                this.difficulty = 1;
                            }
                        }
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                if (this.exiting) {
                    if (this.playerRow - 1 < 0) {
                        return;
                    }
                    // The loop reaches its last index only if every one of the facingStep columns
                    // in the target row passes. So the row changes once, and only with all columns
                    // free; a facingStep of 0 never moves.
                    for (int i = 0; i < this.facingStep && (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow - 1][this.playerCol + i] == 0 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow - 1][this.playerCol + i] == 5 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow - 1][this.playerCol + i] == 7 || this.alarmOn); i++) {
                        if (i == this.facingStep - 1) {
                            this.playerRow = fitsWithin(this.playerRow, this.playerCol, this.facingStep) ? 1 : 0;
                        }
                    }
                    if (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] != 7) {
                        return;
                    }
                } else if (!this.dialogOpen || this.playerRow >= 19) {
                    return;
                } else {
                    for (int i = 0; i < this.facingStep && (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow + 1][this.playerCol + i] == 0 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow + 1][this.playerCol + i] == 5 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow + 1][this.playerCol + i] == 7 || this.alarmOn); i++) {
                        if (i == this.facingStep - 1) {
                            this.playerRow++;
                        }
                    }
                    if (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] != 7) {
                        return;
                    }
                }
                // Reached only when the vertical step ended on tile 7.
                this.alarmOn = true;
                this.difficulty = 1;
            } else if ((this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.facingStep + this.playerCol] == 0 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.facingStep + this.playerCol] == 5 || this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.facingStep + this.playerCol] == 7) && !this.alarmOn) {
                if (this.stage == 2) {
                    if (this.world != 4) {
                        if (this.cameraOffset + this.playerCol < this.sprites.coords[this.world - 1][0] / this.grid.cellW || this.cameraOffset + this.playerCol + this.facingStep > this.sprites.coords[this.world - 1][1] / this.grid.cellW) {
                            advance(this.spawning);
                        } else {
                            if (this.playerRow >= 10) {
                                advance(this.spawning);
                            } else if (!fitsWithin(this.cameraOffset + this.playerCol, this.facingStep, this.sprites.coords[this.world - 1][1])) {
                                this.cameraOffset = (this.sprites.coords[this.world - 1][1] / this.grid.cellW) - this.playerCol - this.facingStep;
                            } else {
                                advance(this.spawning);
                            }
                        }
                    } else {
                        advance(this.spawning);
                    }
                } else {
                    if (this.stage == 3 && this.world != 4) {
                        if ((this.cameraOffset + this.playerCol < this.sprites.offsets[this.world - 1][0][0] / this.grid.cellW || this.cameraOffset + this.playerCol + this.facingStep > this.sprites.offsets[this.world - 1][0][1] / this.grid.cellW) && (this.cameraOffset + this.playerCol < this.sprites.offsets[this.world - 1][1][0] / this.grid.cellW || this.cameraOffset + this.playerCol + this.facingStep > this.sprites.offsets[this.world - 1][1][1] / this.grid.cellW)) {
                            advance(this.spawning);
                        } else {
                            if (this.playerRow >= 10) {
                                advance(this.spawning);
                            } else if (this.cameraOffset + this.playerCol >= this.sprites.offsets[this.world - 1][0][0] / this.grid.cellW && this.cameraOffset + this.playerCol + this.facingStep <= this.sprites.offsets[this.world - 1][0][1] / this.grid.cellW) {
                                if (!fitsWithin(this.cameraOffset + this.playerCol, this.facingStep, this.sprites.offsets[this.world - 1][0][1])) {
                                    this.cameraOffset = (this.sprites.offsets[this.world - 1][0][1] / this.grid.cellW) - this.playerCol - this.facingStep;
                                } else {
                                    advance(this.spawning);
                                }
                            } else if (this.cameraOffset + this.playerCol >= this.sprites.offsets[this.world - 1][1][0] / this.grid.cellW && this.cameraOffset + this.playerCol + this.facingStep < this.sprites.offsets[this.world - 1][1][1] / this.grid.cellW) {
                                if (!fitsWithin(this.cameraOffset + this.playerCol, this.facingStep, this.sprites.offsets[this.world - 1][1][1])) {
                                    this.cameraOffset = (this.sprites.offsets[this.world - 1][1][1] / this.grid.cellW) - this.playerCol - this.facingStep;
                                } else {
                                    advance(this.spawning);
                                }
                            }
                        }
                    } else {
                        advance(this.spawning);
                    }
                }
                // As on the left step, tile 7 under the player after advance() raises the alarm.
                if (this.grid.cells[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] == 7) {
                    this.alarmOn = true;
                    this.difficulty = 1;
                }
            }
        }
    }

    // Returns whether a span of columns ends before the column of the given pixel limit.
    private boolean fitsWithin(int startIndex, int start, int end) {
        if (startIndex + start < end / this.grid.cellW) {
            return true;
        }
        return false;
    }

    // Turns an NPC around once it has passed the player's columns or reached the edge.
    private void toggleEnemyState(int direction) {
        byte[] flags;
        int slot;
        byte value;
        if (this.npcs[direction].reversed) {
            // && binds tighter than ||, so the x != 0 test only qualifies the position test, not
            // the state tests.
            if (this.npcs[direction].state == 4 || this.npcs[direction].state == 5 || this.npcs[direction].state == 3 || this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) > this.playerCol * this.grid.cellW && this.npcs[direction].x != 0) {
                return;
            }
            this.npcs[direction].reversed = false;
            this.actorX[direction] = 0;
            this.actorType[direction] = 0;
            flags = this.actorY;
            slot = direction;
            value = 0;
        } else if (this.npcs[direction].state == 4 || this.npcs[direction].state == 5 || this.npcs[direction].state == 3 || this.npcs[direction].x < (this.playerCol + this.facingStep) * this.grid.cellW && this.npcs[direction].x / this.grid.cellW + this.npcs[direction].span != 24) {
            return;
        } else {
            this.npcs[direction].reversed = true;
            this.actorType[direction] = 4;
            flags = this.actorY;
            slot = direction;
            value = 2;
        }
        // Both branches write actorY[direction]: 0 on turning back, 2 on reversing.
        flags[slot] = value;
    }

    // Enemy movement helper: moves an enemy downward when the tiles below are free.
    private void moveEnemyDown(byte direction) {
        // Moves one cell only when every one of the span columns in the next row is free, and only
        // while the current row is below 20.
        for (int i = 0; i < this.npcs[direction].span; i++) {
            if (this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH + 1][(this.npcs[direction].x / this.grid.cellW) + i] != 0 && this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH + 1][(this.npcs[direction].x / this.grid.cellW) + i] != 5 && this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH + 1][(this.npcs[direction].x / this.grid.cellW) + i] != 7) {
                return;
            }
            if (i == this.npcs[direction].span - 1) {
                if ((this.npcs[direction].y - 60) / this.grid.cellH < 20) {
                    this.npcs[direction].y += this.grid.cellH;
                }
            }
        }
    }

    // Enemy movement helper: moves an enemy upward when the tiles above are free, else turns it by its position.
    private void moveEnemyUp(byte direction) {
        for (int i = 0; i < this.npcs[direction].span; i++) {
            if (this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH - 1][(this.npcs[direction].x / this.grid.cellW) + i] != 0 && this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH - 1][(this.npcs[direction].x / this.grid.cellW) + i] != 5 && this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH - 1][(this.npcs[direction].x / this.grid.cellW) + i] != 7) {
                // A blocked step upward turns the NPC: reversed when x is above 0, forward at x 0.
                if (this.npcs[direction].x > 0) {
                    this.npcs[direction].reversed = true;
                    return;
                } else {
                    this.npcs[direction].reversed = false;
                    return;
                }
            } else if (i == this.npcs[direction].span - 1) {
                int u = 60;
                boolean fitsWithin = fitsWithin(((this.npcs[direction].y - 60) / this.grid.cellH), (this.npcs[direction].x / this.grid.cellW), this.npcs[direction].span);
                int r2 = 0;
                if (fitsWithin) {
                    r2 = 1;
                }
                this.npcs[direction].y = (r2 * this.grid.cellH) + u;
            }
        }
    }

    // Chases the player sideways, or sets the NPC to state 6 once the player is within its reach on the same row.
    private void alignEnemyWithPlayer(byte direction) {
        if (this.npcs[direction].reversed) {
            // Reversed NPCs face left; when too far right of the player's right edge, they call
            // moveEnemy instead of stopping.
            if (this.npcs[direction].x - (this.npcs[direction].reach * this.grid.cellW) > (this.playerCol + this.facingStep) * this.grid.cellW) {
                moveEnemy(direction);
                return;
            } else if (this.npcs[direction].x - (this.npcs[direction].reach * this.grid.cellW) > (this.playerCol + this.facingStep) * this.grid.cellW || this.npcs[direction].x < this.playerCol * this.grid.cellW || this.npcs[direction].y != (this.playerRow * this.grid.cellH) + 60) {
                return;
            }
        } else {
            // Forward NPCs too far left of the player step right through moveEnemyRight.
            if (this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) + (this.npcs[direction].reach * this.grid.cellW) < this.playerCol * this.grid.cellW) {
                moveEnemyRight(direction);
                return;
            } else if (this.npcs[direction].x / this.grid.cellW + this.npcs[direction].span + this.npcs[direction].reach < this.playerCol || this.npcs[direction].x / this.grid.cellW > this.playerCol || this.npcs[direction].y != (this.playerRow * this.grid.cellH) + 60) {
                return;
            }
        }
        this.npcs[direction].state = 6;
    }

    // NPC movement helper: moves the enemy row-wise toward the player's row.
    private void updateEnemyRow(byte direction) {
        // The row comparison is in pixels, so an NPC whose y is not on a cell boundary counts as
        // above or below rather than level.
        if (this.npcs[direction].y - 60 < this.playerRow * this.grid.cellH) {
            moveEnemyDown(direction);
        } else if (this.npcs[direction].y - 60 > this.playerRow * this.grid.cellH) {
            moveEnemyUp(direction);
        } else {
            alignEnemyWithPlayer(direction);
        }
    }

    // Runs one movement step for an NPC in state 2.
    private void updateEnemy(byte direction) {
        if (this.npcs[direction].state == 2) {
            // dropRunning sends every state 2 NPC to state 1 before it moves; other states are not
            // moved here.
            if (this.dropRunning) {
                this.npcs[direction].state = 1;
                return;
            } else if (this.npcs[direction].mode == 0) {
                updateEnemyRow(direction);
                return;
            } else if (this.npcs[direction].mode == 1) {
                moveEnemyLeft(direction);
                return;
            } else {
                alignEnemyWithPlayer(direction);
                return;
            }
        }
    }

    // NPC movement helper: moves an enemy left one step.
    private void moveEnemyLeft(byte direction) {
        try {
            // With x below cellW the left column is -1 and the read throws; the catch prints the
            // NPC's x and the NPC does not move.
            if (this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH][(this.npcs[direction].x / this.grid.cellW) - 1] == 0 || this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH][(this.npcs[direction].x / this.grid.cellW) - 1] == 5 || this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH][(this.npcs[direction].x / this.grid.cellW) - 1] == 7) {
                // A blocked NPC does not move even when the tile on its left is free.
                if (!this.npcs[direction].blocked) {
                    if (this.npcs[direction].x > this.grid.cellW) {
                        // An NPC wholly left of the player stops walking left and follows rows
                        // instead.
                        if (this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.playerCol * this.grid.cellW) {
                            this.npcs[direction].reversed = false;
                            updateEnemyRow(direction);
                        } else {
                            this.npcs[direction].reversed = true;
                            if (this.stage == 2 && this.world != 4) {
                                // Zone edges are world pixels; cameraOffset*cellW turns the NPC's
                                // screen x into world x. Inside a zone above row 10, the NPC is
                                // snapped onto the left edge instead of passing it. Example: left
                                // bound 64, cameraOffset 2 and cellW 8 give x = 48.
                                if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x >= this.sprites.coords[this.world - 1][0] && this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.sprites.coords[this.world - 1][1]) {
                                    if ((this.npcs[direction].y - 60) / this.grid.cellH < 10) {
                                        if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x > this.sprites.coords[this.world - 1][0]) {
                                            this.npcs[direction].x -= this.grid.cellW;
                                        } else {
                                            this.npcs[direction].x = this.sprites.coords[this.world - 1][0] - (this.cameraOffset * this.grid.cellW);
                                        }
                                    } else {
                                        this.npcs[direction].x -= this.grid.cellW;
                                    }
                                } else {
                                    this.npcs[direction].x -= this.grid.cellW;
                                }
                            } else if (this.stage != 3 || this.world == 4) {
                                this.npcs[direction].x -= this.grid.cellW;
                            } else if ((this.cameraOffset * this.grid.cellW + this.npcs[direction].x >= this.sprites.offsets[this.world - 1][0][0] && this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.sprites.offsets[this.world - 1][0][1]) || (this.cameraOffset * this.grid.cellW + this.npcs[direction].x >= this.sprites.offsets[this.world - 1][1][0] && this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.sprites.offsets[this.world - 1][1][1])) {
                                if ((this.npcs[direction].y - 60) / this.grid.cellH < 10) {
                                    if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x >= this.sprites.offsets[this.world - 1][0][0] && this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.sprites.offsets[this.world - 1][0][1]) {
                                        if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x > this.sprites.offsets[this.world - 1][0][0]) {
                                            this.npcs[direction].x -= this.grid.cellW;
                                        } else {
                                            this.npcs[direction].x = this.sprites.offsets[this.world - 1][0][0] - (this.cameraOffset * this.grid.cellW);
                                        }
                                    } else if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x >= this.sprites.offsets[this.world - 1][1][0] && this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.sprites.offsets[this.world - 1][1][1]) {
                                        if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x > this.sprites.offsets[this.world - 1][1][0]) {
                                            this.npcs[direction].x -= this.grid.cellW;
                                        } else {
                                            this.npcs[direction].x = this.sprites.offsets[this.world - 1][1][0] - (this.cameraOffset * this.grid.cellW);
                                        }
                                    }
                                } else {
                                    this.npcs[direction].x -= this.grid.cellW;
                                }
                            } else {
                                this.npcs[direction].x -= this.grid.cellW;
                            }
                        }
                    } else {
                        // At x of cellW or less, the NPC turns forward and follows rows.
                        this.npcs[direction].reversed = false;
                        updateEnemyRow(direction);
                    }
                }
            } else if (this.npcs[direction].y < this.screenHeight) {
                this.npcs[direction].y += this.grid.cellH;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("npc_x=").append(this.npcs[direction].x).toString());
        }
    }

    // NPC movement helper: moves an enemy right one step.
    private void moveEnemyRight(int direction) {
        // Unlike moveEnemyLeft, a set blocked flag sends the NPC to the downward step in the else
        // branch, the same as a non-passable tile on the right.
        if ((this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH][(this.npcs[direction].x / this.grid.cellW) + this.npcs[direction].span] == 0 || this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH][(this.npcs[direction].x / this.grid.cellW) + this.npcs[direction].span] == 5 || this.grid.cells[this.world - 1][this.stage - 1][(this.npcs[direction].y - 60) / this.grid.cellH][(this.npcs[direction].x / this.grid.cellW) + this.npcs[direction].span] == 7) && !this.npcs[direction].blocked) {
            // 240 is the pixel limit for the NPC's right edge; at or past it the NPC stays.
            if (this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) < 240) {
                if (this.stage != 2 || this.world == 4) {
                    if (this.stage != 3 || this.world == 4) {
                        this.npcs[direction].x += this.grid.cellW;
                        return;
                    } else if ((this.cameraOffset * this.grid.cellW + this.npcs[direction].x < this.sprites.offsets[this.world - 1][0][0] || this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) > this.sprites.offsets[this.world - 1][0][1]) && (this.cameraOffset * this.grid.cellW + this.npcs[direction].x < this.sprites.offsets[this.world - 1][1][0] || this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) > this.sprites.offsets[this.world - 1][1][1])) {
                        this.npcs[direction].x += this.grid.cellW;
                        return;
                    } else if ((this.npcs[direction].y - 60) / this.grid.cellH >= 10) {
                        this.npcs[direction].x += this.grid.cellW;
                        return;
                    } else if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x >= this.sprites.offsets[this.world - 1][0][0] && this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.sprites.offsets[this.world - 1][0][1]) {
                        if (fitsWithin((this.cameraOffset + (this.npcs[direction].x / this.grid.cellW)), this.npcs[direction].span, this.sprites.offsets[this.world - 1][0][1])) {
                            this.npcs[direction].x += this.grid.cellW;
                            return;
                        } else {
                            // Snaps so the NPC's world right edge lands on the zone edge. Example:
                            // edge 160, cameraOffset 2, span 3 and cellW 8 give x = 160 - 40 =
                            // 120.
                            this.npcs[direction].x = this.sprites.offsets[this.world - 1][0][1] - ((this.cameraOffset + this.npcs[direction].span) * this.grid.cellW);
                            return;
                        }
                    } else if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x >= this.sprites.offsets[this.world - 1][1][0] && this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.sprites.offsets[this.world - 1][1][1]) {
                        if (fitsWithin((this.cameraOffset + (this.npcs[direction].x / this.grid.cellW)), this.npcs[direction].span, this.sprites.offsets[this.world - 1][1][1])) {
                            this.npcs[direction].x += this.grid.cellW;
                            return;
                        } else {
                            this.npcs[direction].x = this.sprites.offsets[this.world - 1][1][1] - ((this.cameraOffset + this.npcs[direction].span) * this.grid.cellW);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (this.cameraOffset * this.grid.cellW + this.npcs[direction].x >= this.sprites.coords[this.world - 1][0] && this.cameraOffset * this.grid.cellW + this.npcs[direction].x + (this.npcs[direction].span * this.grid.cellW) <= this.sprites.coords[this.world - 1][1]) {
                    if ((this.npcs[direction].y - 60) / this.grid.cellH >= 10) {
                        this.npcs[direction].x += this.grid.cellW;
                        return;
                    } else if (fitsWithin((this.cameraOffset + (this.npcs[direction].x / this.grid.cellW)), this.npcs[direction].span, this.sprites.coords[this.world - 1][1])) {
                        this.npcs[direction].x += this.grid.cellW;
                        return;
                    } else {
                        this.npcs[direction].x = this.sprites.coords[this.world - 1][1] - ((this.cameraOffset + this.npcs[direction].span) * this.grid.cellW);
                        return;
                    }
                } else {
                    this.npcs[direction].x += this.grid.cellW;
                    return;
                }
            }
        } else if (this.npcs[direction].y < this.screenHeight) {
            this.npcs[direction].y += this.grid.cellH;
        }
    }
}
