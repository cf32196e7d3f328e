import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Canvas that draws the npcs. npcs, actorType, actorX, actorY and actorFlags are parallel arrays
 * indexed by the same slot 0..7. Each image array holds one sprite sheet per npc type 0..4, with
 * frames laid side by side.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener{


    byte state = -2;
    boolean ready;
    SoundPlayer sound = new SoundPlayer();
    public byte mode;
    int frame = 0;
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    TileMap grid = new TileMap();
    public boolean flashOn=false;
    /**
     * One row per npc type. Column 0 is used as the attack timer period. Case 4 divides it by 2
     * for every type and by 5 for types 3 and 4, so it must be at least 2 (5 for those types) or
     * the modulo throws.
     */
    public int[][] enemySpawnTable = {
        {30, 1, 2, 1, 4, 1, 2, 4},
        {30, 2, 0, 1, 3, 2, 2, 7},
        {60, 1, 2, 3, 7, 4, 2, 3},
        {150, 1, 3, 5, 10, 10, 5, 10},
        {300, 2, 3, 8, 5, 15, 2, 4}
    };
    public Image[] moveImages=new Image[5];
    public Image[] stopImages=new Image[5];
    public Image[] fightImages=new Image[5];
    public Image[] attackImages=new Image[5];
    public Image[] eventImages=new Image[2];
    public int cellWidth = 40;
    public Image []arrowImages=new Image[2];
    public Image []burstImages=new Image[3];
    public Image barImage;
    public Npc npcs[] = new Npc[8];
    public byte actorType[] = new byte[8];
    public byte actorX[] = new byte[8];
    public byte actorY[] = new byte[8];
    public byte actorFlags[] = new byte[8];
    public boolean bossDefeated;
    public boolean fastMode2 = false;
    public int playerCol;//player's column
    public int playerRow;
    public byte animStep;

    
    /**
     * Draws slot i according to its state. Some states change npc state, timer, flashing and the
     * shared frame counter, so repeating a paint call also advances the game.
     */
    private void drawNpc(Graphics g, byte i) {
    	
    	if (npcs[i].type == 3)
    	{
    		System.out.println("npc_x=" + npcs[i].x);
        	System.out.println("man_x="+ playerCol * 10);
    	}
    	
    	try {
			
        // Hidden or inactive npcs draw nothing, but the clip is still reset below.
        if (!npcs[i].hidden && !npcs[i].inactive) {

        switch (npcs[i].state) {
            case 1:
            case 6:
                if (npcs[i].type == 2 || npcs[i].type == 3) 
                {
                    byte type = npcs[i].type;
                    byte dir = getDirection(i);
                
                    // The frame is picked by clipping to one column of the sheet and shifting the
                    // whole image left. moveImages have 4 columns, so a 160 px sheet shows 40 px,
                    // and column k needs an x shift of -k*40. dir moves the sprite by whole cells
                    // of cellWidth, so dir 1 adds 40 px.
                    g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - moveImages[type].getHeight(), moveImages[type].getWidth() / 4, moveImages[type].getHeight());
                    // Same as !flashing || !flashOn: a flashing npc is skipped on frames where
                    // flashOn is set, which makes it blink.
                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                        if (npcs[i].unmirrored) {
                        	
                            g.drawImage(moveImages[type], npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            
                        } else {
                            // Mirroring moves source column k to column 3-k. Shifting left three
                            // quarters brings original column 0 into the clip, matching the
                            // unmirrored branch.
                            g.drawRegion(moveImages[type], 0, 0, moveImages[type].getWidth(), moveImages[type].getHeight(), Sprite.TRANS_MIRROR, -3 * moveImages[type].getWidth() / 4 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                } else {
                	// stopImages have 2 columns, and actorX[i] selects which one is shown.
                	g.setClip(npcs[i].x, npcs[i].y - stopImages[npcs[i].type].getHeight(), stopImages[npcs[i].type].getWidth() / 2, stopImages[npcs[i].type].getHeight());
                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                        if (npcs[i].unmirrored) {
                            g.drawImage(stopImages[npcs[i].type], -actorX[i] * stopImages[npcs[i].type].getWidth() / 2 + npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.drawRegion(stopImages[npcs[i].type], 0, 0, stopImages[npcs[i].type].getWidth(), stopImages[npcs[i].type].getHeight(), Sprite.TRANS_MIRROR, -actorX[i] * stopImages[npcs[i].type].getWidth() / 2 + npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }
                break;

            case 2:
                {
                    byte type = npcs[i].type;
                    byte dir = getDirection(i);
                 
                    g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - moveImages[type].getHeight(), moveImages[type].getWidth() / 4, moveImages[type].getHeight());
                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                        if (npcs[i].unmirrored) {
                            // Here the move column comes from actorType[i] instead of a fixed
                            // frame.
                            g.drawImage(moveImages[type], -actorType[i] * moveImages[type].getWidth() / 4 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.drawRegion(moveImages[type], 0, 0, moveImages[type].getWidth(), moveImages[type].getHeight(), Sprite.TRANS_MIRROR, -actorType[i] * moveImages[type].getWidth() / 4 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }
                break;

            case 3:
                // Types 0 and 4 skip this block and use the shared fight drawing after it.
                if (npcs[i].type != 0 && npcs[i].type != 4) {
                    if (npcs[i].type == 1) {
                    	
                        g.setClip(npcs[i].x, npcs[i].y - fightImages[npcs[i].type].getHeight(), fightImages[npcs[i].type].getWidth() / 2, fightImages[npcs[i].type].getHeight());
                        if (npcs[i].unmirrored) {
                            // The fight sheet for type 1 has 2 columns. Frame 0 shows the second
                            // column, and later frames show the first plus a bar.
                            if (npcs[i].animFrame == 0) {
                                g.drawImage(fightImages[1], npcs[i].x - fightImages[1].getWidth() / 2, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                g.drawImage(fightImages[1], npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);

                                // Bar column is 5 - animFrame, so the bar only draws up to
                                // animFrame 5. For example, animFrame 3 shows column 2, a shift of
                                // 2 quarters.
                                if (5 - npcs[i].animFrame >= 0) {
                                    g.setClip(npcs[i].x - 20, npcs[i].y - fightImages[1].getHeight() - 10, barImage.getWidth() / 4, barImage.getHeight());
                                    g.drawImage(barImage, -(5 - npcs[i].animFrame) * barImage.getWidth() / 4 + npcs[i].x - 20, npcs[i].y - fightImages[1].getHeight() - 10, 0);
                                }
                            }
                        } else {
                            if (npcs[i].animFrame == 0) {
                                g.drawRegion(fightImages[1], 0, 0, fightImages[1].getWidth(), fightImages[1].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                // Mirrored drawing is anchored on the right edge at x plus half
                                // the sheet width. The bar column then counts from the right as
                                // animFrame - 2.
                                g.drawRegion(fightImages[1], 0, 0, fightImages[1].getWidth(), fightImages[1].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fightImages[1].getWidth() / 2, npcs[i].y, Graphics.BOTTOM | Graphics.RIGHT);
                                if (npcs[i].animFrame - 2 <= 3) {
                                    g.setClip(npcs[i].x + fightImages[1].getWidth() / 2 - barImage.getWidth() / 4, npcs[i].y - fightImages[1].getHeight() - 10, barImage.getWidth() / 4, barImage.getHeight());
                                    g.drawRegion(barImage, 0, 0, barImage.getWidth(), barImage.getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fightImages[1].getWidth() / 2 - (npcs[i].animFrame - 2) * barImage.getWidth() / 4, npcs[i].y - fightImages[1].getHeight() - 10, Graphics.TOP | Graphics.RIGHT);
                                }
                            }
                        }
                    } else {
                        if (npcs[i].type == 2) {
                            byte dir = getDirection(i);
                            g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - fightImages[npcs[i].type].getHeight(), fightImages[npcs[i].type].getWidth() / 3, fightImages[npcs[i].type].getHeight());

                            // The type 2 fight sheet has 3 columns, and frame 3 reuses column 2,
                            // giving the sequence 0, 1, 2, 2.
                            byte animStep2 = npcs[i].animFrame == 3 ? (byte) 2 : npcs[i].animFrame;

                            // True only when flashing and flashOn are both set, so the blink frame
                            // draws nothing.
                            if (npcs[i].flashing && (!npcs[i].flashing || flashOn)) {
                                break;
                            }
                            if (npcs[i].unmirrored) {
                                g.drawImage(fightImages[npcs[i].type], -animStep2 * fightImages[npcs[i].type].getWidth() / 3 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            } else {

                                g.drawRegion(fightImages[npcs[i].type], 0, 0, fightImages[npcs[i].type].getWidth(), fightImages[npcs[i].type].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x - animStep2 * fightImages[npcs[i].type].getWidth() / 3 + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            
              
                        } else {
                            if (npcs[i].type == 3) {
                                byte dir = getDirection(i);
                                // Frames 0, 1 and 9 use the move sheet further down. The other
                                // frames use the 2-column fight sheet, with the column chosen by
                                // frame parity.
                                if (npcs[i].animFrame != 0 && npcs[i].animFrame != 1 && npcs[i].animFrame != 9) 
                                {
                                    g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - fightImages[3].getHeight(), fightImages[3].getWidth() / 2, fightImages[3].getHeight());
                                    if (npcs[i].unmirrored) {
                                        if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                                            g.drawImage(fightImages[3], -(npcs[i].animFrame % 2) * fightImages[3].getWidth() / 2 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                        }
                                        // even frames add a burst effect
                                        if (npcs[i].animFrame % 2 == 0) {
                                            // Maps even frames to burst images: 2 gives 0, 4 gives
                                            // 1, and 6 and 8 both give 2. This keeps the index
                                            // inside the 3 burst images.
                                            byte i1 = npcs[i].animFrame / 2 == 4 ? (byte) 2 : (byte) (npcs[i].animFrame / 2 - 1);
                                            // Widened back to the play area below the top 60 px so
                                            // the effect is not cut to the sprite frame.
                                            g.setClip(0, 60, screenWidth, screenHeight - 60);
                                            g.drawImage(burstImages[i1], npcs[i].x + 16 + dir * cellWidth, npcs[i].y - fightImages[3].getHeight() + 32, Graphics.TOP | Graphics.RIGHT);
                                        }
                                    } else {
                                        if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                                            g.drawRegion(fightImages[3], 0, 0, fightImages[3].getWidth(), fightImages[3].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                        }
                                        if (npcs[i].animFrame % 2 == 0) {
                                            byte i1 = npcs[i].animFrame / 2 == 4 ? (byte) 2 : (byte) (npcs[i].animFrame / 2 - 1);
                                            g.setClip(0, 60, screenWidth, screenHeight - 60);
                                            g.drawRegion(burstImages[i1], 0, 0, burstImages[i1].getWidth(), burstImages[i1].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fightImages[3].getWidth() / 2 - 16 + dir * cellWidth, npcs[i].y - fightImages[3].getHeight() + 32, Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                    break;
                                }
                                g.setClip(npcs[i].x + dir * cellWidth, npcs[i].y - moveImages[3].getHeight(), moveImages[3].getWidth() / 4, fightImages[3].getHeight());

                                if (npcs[i].unmirrored) {
                                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                                        g.drawImage(moveImages[3], npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                    }
                                    if (npcs[i].animFrame != 0 && npcs[i].animFrame != 1) {
                                        break;
                                    }
                                    g.setClip(0, 60, screenWidth, screenHeight - 60);
                                    // arrowImages has two entries, so only frames 0 and 1 reach
                                    // here.
                                    g.drawImage(arrowImages[npcs[i].animFrame], npcs[i].x + 16 + dir * cellWidth, npcs[i].y - fightImages[3].getHeight() + 16, Graphics.HCENTER | Graphics.VCENTER);
                                    break;
                                }
                                if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                                    g.drawRegion(moveImages[3], 0, 0, moveImages[3].getWidth(), moveImages[3].getHeight(), Sprite.TRANS_MIRROR, -moveImages[3].getWidth() / 4 + npcs[i].x + dir * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                if (npcs[i].animFrame != 0 && npcs[i].animFrame != 1) {
                                    break;
                                }
                                g.setClip(0, 60, screenWidth, screenHeight - 60);
                                g.drawRegion(arrowImages[npcs[i].animFrame], 0, 0, arrowImages[npcs[i].animFrame].getWidth(), arrowImages[npcs[i].animFrame].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + moveImages[3].getWidth() / 4 - 16 + dir * cellWidth, npcs[i].y - fightImages[3].getHeight() + 16, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }

                    }
                    break;
                }
                // Shared fight drawing for types 0 and 4.
                g.setClip(npcs[i].x, npcs[i].y - fightImages[npcs[i].type].getHeight(), fightImages[npcs[i].type].getWidth(), fightImages[npcs[i].type].getHeight());
                if (npcs[i].unmirrored) {
                    if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                        // When actorY[i] is 0, move column 2 is shown instead of the fight image.
                        if (actorY[i] == 0) {
                            g.drawImage(moveImages[npcs[i].type], -2 * moveImages[npcs[i].type].getWidth() / 4 + npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.drawImage(fightImages[npcs[i].type], npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                    g.setClip(0, 60, screenWidth, screenHeight - 60);
                    if (npcs[i].type == 0) {
                        if (npcs[i].animFrame != 0) {
                            g.drawImage(eventImages[0], npcs[i].x, npcs[i].y - 32, Graphics.BOTTOM | Graphics.RIGHT);
                            // The head image is followed by links for k = 2 up to animFrame - 1,
                            // each spaced by link width + 5 and centred vertically on the head.
                            // For example, animFrame 5 draws 3 links.
                            for (int k = 2; k < npcs[i].animFrame; k++) {
                                g.drawImage(eventImages[1], npcs[i].x - eventImages[0].getWidth() - (k - 1) * (eventImages[1].getWidth() + 5), npcs[i].y - 32 - (eventImages[0].getHeight() - eventImages[1].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
                            }
                        }
                        break;
                    }
                    if (npcs[i].type == 4) {
                        drawNpcOverlay(g, i);
                    }
                    break;
                }
                if (!npcs[i].flashing || npcs[i].flashing && !flashOn) {
                    if (actorY[i] == 0) {
                        // A one-quarter shift of the mirrored sheet shows original column 2,
                        // matching the -2/4 shift of the unmirrored branch.
                        g.drawRegion(moveImages[npcs[i].type], 0, 0, moveImages[npcs[i].type].getWidth(), moveImages[npcs[i].type].getHeight(), Sprite.TRANS_MIRROR, -moveImages[npcs[i].type].getWidth() / 4 + npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.drawRegion(fightImages[npcs[i].type], 0, 0, fightImages[npcs[i].type].getWidth(), fightImages[npcs[i].type].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 60, screenWidth, screenHeight - 60);
                if (npcs[i].type == 0) {
                    if (npcs[i].animFrame != 0) {
                        g.drawRegion(eventImages[0], 0, 0, eventImages[0].getWidth(), eventImages[0].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + fightImages[npcs[i].type].getWidth(), npcs[i].y - 32, Graphics.BOTTOM | Graphics.LEFT);
                        for (int k = 2; k < npcs[i].animFrame; k++) {
                            g.drawRegion(eventImages[1], 0, 0, eventImages[1].getWidth(), eventImages[1].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x + eventImages[0].getWidth() + (k - 1) * (eventImages[1].getWidth() + 5), npcs[i].y - 32 - (eventImages[0].getHeight() - eventImages[1].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
                            // stop once the chain reaches the player's cell on the same row
                            if (npcs[i].y == 60 + playerRow * grid.tileHeight && npcs[i].x + eventImages[0].getWidth() + (k - 1) * (eventImages[1].getWidth() + 5) >= playerCol * grid.tileWidth) {
                                break;
                            }
                        }
                    }
                    break;
                }
                if (npcs[i].type == 4) {
                    drawNpcOverlay(g, i);
                }
                break;
                

            case 4:
                {
                byte n=getDirection(i);
                byte n2=npcs[i].type;
                    
                    // On even animStep before the boss is defeated, an npc with time left shows
                    // move column 2 and returns to state 1. Otherwise the attack is drawn.
                    if (animStep % 2 != 1 && !bossDefeated)
                    {
                        if (npcs[i].timer > 0) {
                            g.setClip(npcs[i].x + n * cellWidth, npcs[i].y - moveImages[n2].getHeight(), moveImages[n2].getWidth() / 4, moveImages[n2].getHeight());
                            if (npcs[i].unmirrored) {
                                g.drawImage(moveImages[n2], npcs[i].x - 2 * moveImages[n2].getWidth() / 4 + n * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                g.drawRegion(moveImages[n2], 0, 0, moveImages[n2].getWidth(), moveImages[n2].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x - moveImages[n2].getWidth() / 4 + n * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            npcs[i].state = 1;
                        }
                        break;
                    }
                        
                    	// Attack sheets have 3 columns for types 2 and 3, and 2 columns for the
                    	// others.
                    	int divisor = (npcs[i].type != 2 && npcs[i].type != 3) ? 2 : 3;
                        g.setClip(npcs[i].x + n * cellWidth, npcs[i].y - attackImages[n2].getHeight(), attackImages[n2].getWidth() / divisor, attackImages[n2].getHeight());
                        if (npcs[i].timer > 0) 
                        {
                            int animStep2 = 0;
                            // In fastMode2 the timer drops by 5 per draw. The modulo checks below
                            // then only fire when the timer lands exactly on a multiple, e.g.
                            // period 150 checks 120, 90, 75, 60, 30.
                            npcs[i].timer -= fastMode2 ? 5 : 1;
                            // Types 3 and 4 flash every period/5 ticks, e.g. 150/5 = 30 for type
                            // 3. This also restarts the shared frame counter.
                            if ((n2 == 3 || n2 == 4) && npcs[i].timer > 0 && npcs[i].timer % (enemySpawnTable[n2][0] / 5) == 0) 
                            {
                                npcs[i].flashing = true;
                                npcs[i].state = 3;
                                frame = 0;
                            }
                            // At every half period, e.g. 75 for type 3, the npc switches to state
                            // 7 while time remains. When the timer reaches 0 exactly, only column
                            // 1 is drawn for that call.
                            if (npcs[i].timer % (enemySpawnTable[n2][0] / 2) == 0) 
                            {
                                animStep2 = 1;
                                if (npcs[i].timer > 0) 
                                {
                                    npcs[i].state = 7;
                                    break;
                                }
                            }
                          
                            if (npcs[i].unmirrored) 
                            {
                            		   g.drawImage(attackImages[n2], npcs[i].x - animStep2 * attackImages[n2].getWidth() / divisor + n * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            }
                            int offset = npcs[i].type != 2 && npcs[i].type != 3 ? 1 : 2;
                            g.drawRegion(attackImages[n2], 0, 0, attackImages[n2].getWidth(), attackImages[n2].getHeight(), Sprite.TRANS_MIRROR, npcs[i].x - offset * attackImages[n2].getWidth() / divisor - 15 + n * cellWidth, npcs[i].y, Graphics.BOTTOM | Graphics.LEFT);
                            break;
                        }
                        // With the timer used up, the next draw goes to state 5.
                        npcs[i].state = 5;
                }
                break;
                case 5:
                // Drawn only when actorFlags is even.
                if (actorFlags[i] % 2 == 0) {
                    if (npcs[i].type != 2 && npcs[i].type != 3)
                    {
                        drawSpriteSegment(g, i, 2);
                        break;
                    }
                    drawSpriteSegment(g, i, 3);
                }
                break;
            case 7:
                drawSpriteFlipped(g, i);
                break;
            default:
                break;
        }
        }


        // Restores the play-area clip for whatever is drawn after this npc.
        g.setClip(0, 60, screenWidth, screenHeight - 60);
    } 
    catch (Exception e) 
    {
    	// An exception from any draw step is printed and swallowed, so the caller keeps painting.
    	// The clip then stays as the failing branch set it.
    	System.out.println("type=" + npcs[i].type);
    	System.out.println("state=" + npcs[i].state);
    	System.out.println("draw npc err");
        e.printStackTrace();
        }
        }

}
