import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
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
    public int scrollOffset = 0;

    public boolean loaded = false;
	boolean hidden = false;
	boolean menuOpen = false;
	boolean paused = false;
	boolean confirming = false;
	
	boolean facingLeft;

	public boolean bossFight;

	Font largeFont = Font.getFont(0, 0, 16);
	Font smallFont = Font.getFont(0, 0, 8);

	public byte phase;
	public Image bufferImage;

	public byte world = 1;
	public byte stage = 1;

	LevelData grid = new LevelData();
	Sprites sprites = new Sprites();

	public byte frameIndex = 0;

	public boolean soundEnabled;
	public boolean bossIntro;
	public boolean bossEnded;

	public boolean blinking;
	public Image cursorImage2;
	
	public boolean flashOn = false;

	public byte mapScrollSpeed = 10;

	/**
	 * Rows are indexed by npc type, so type must be 0 to 4. Columns 2 and 4 are reach in cells, 6
	 * the wait before attacking and 7 the attack frame count.
	 */
	public int[][] enemySpawnTable = {{30, 1, 2, 1, 4, 1, 2, 4}, {30, 2, 0, 1, 3, 2, 2, 7}, {60, 1, 2, 3, 7, 4, 2, 3},
            {150, 1, 3, 5, 10, 10, 5, 10}, {300, 2, 3, 8, 5, 15, 2, 4}};
	
	public Npc[] npcs = new Npc[8];
	public byte[] actorType = new byte[8];
	public byte[] actorX = new byte[8];
	public byte[] actorY = new byte[8];
	public byte actorCount = 1;
	public byte[] actorFlags = new byte[8];

	public byte wave;
	public byte actorSpeed;
	public byte[] counts = new byte[5];

	public byte attackLevel;
	public byte cardCount;
	public int[][] effects = new int[10][3];
	
	public boolean airborne;
	public byte actionState = 0;
	public boolean fastMode2 = false;
	public boolean dying = false;
	public boolean hurt;
	public boolean finishing;
	public boolean aboutFlag;

	public int cameraTargetX;
	public int cameraTargetY;
	public int cameraSpeed;
	public int score;
	public byte comboCount;
	public int deathTimer = 0;
	public int cameraOffset;
	public boolean spawning;

	public int playerCol;
	public int playerRow;

	public byte facingStep;
	public byte animStep;
	public byte dashDir;
	
    private void checkAttackHits() {
        if(airborne || aboutFlag || finishing || hurt || dying) return;
       
        for(int i2 = 0; i2<npcs.length; i2++){ 
        	
        	if(npcs[i2] == null){
        		continue;
        	}
        	
        	int npcX =npcs[i2].x, 
        		npcY =npcs[i2].y;
        	byte type = npcs[i2].type;
        	boolean facesRight = npcs[i2].facingRight;
        	boolean dead = npcs[i2].dead;
        	// These locals shadow the fields state and frame, so inside the loop both mean the
        	// npc's own values, not the canvas's.
        	byte state = npcs[i2].state;
        	byte npcDamage = npcs[i2].damage;
            byte frame = npcs[i2].frame;
        	
            if(dead) continue;
        	
             // A hit lands only in the last two attack frames. frame runs up to
             // enemySpawnTable[type][7] - 1, so a 4-frame attack (type 0) hits on frames 2 and 3.
             if(state == 3 && frame >= enemySpawnTable[type][7] - 2) {
                 // The board starts at y = 60 with 10-pixel rows, so an npc at y = 90 is on row 3.
                 if((npcY - 60) / 10 == playerRow) {
                    
                     if(facesRight) {
                         // The cell in front of the player must lie between column [2] cells left
                         // of npcX and column [4] cells right of it; type 0 at npcX 50 covers x 30
                         // to 90.
                         if((playerCol + facingStep) * 10 >= npcX - enemySpawnTable[type][2] * 10) {
                             if((playerCol + facingStep) * 10 <= npcX + enemySpawnTable[type][4] * 10 ){
                            	 airborne = true;
                            	 	animStep = (byte) (facingLeft?8:0);
                            	 	fastMode2 = false;
                            	 	cameraSpeed -=npcDamage;
                                // Three hits in a row from type 1 while the player faces right
                                // give actionState 1; a hit from any other type resets the count.
                                if(type == 1){ 
                                	comboCount++;
                                	
                                    if(!facingLeft){
                                    	if(comboCount >= 3){
                                    		comboCount = 0;
                                    		actionState = 1; 
                                    		
                                    	}else{
                                    		dashDir = -1;
                                    		actionState = 3;
                                    		
                                    	}
                                    }else{
                                    	actionState = 4;
                                        dashDir = 4;
                                    }
                                }else{
                                	comboCount = 0;
                                	  
                                    if(!facingLeft){
                                    	actionState = 1;
                                    }else{
                                    	actionState = 4;
                                        dashDir = 4;
                                    }
                                }
                             }
                         }
                     } else {
                          // Here the range starts at npcX and extends [2] + [4] cells to the
                          // right, and the damage below is doubled.
                          if(playerCol * 10 <= npcX + enemySpawnTable[type][4] * 10+enemySpawnTable[type][2] * 10) {
                              if(playerCol * 10 >= npcX) {
                            	  airborne = true;
                                  animStep = (byte) (facingLeft?8:0);
                                  fastMode2 = false;
                                  cameraSpeed -=npcDamage * 2; 
                                  
                                  if(type == 1){
                                	  	if(facingLeft){
                                	  		comboCount++;
                                	  	  	if(comboCount >= 3){
                                	  	  		comboCount = 0;
                                	  	  		actionState = 2;
                                	  	  		
                                	  	  	}else{ 
                                    		    dashDir = 4;
                                    		    actionState = 4;
                                    		  }
                                	  	}else{
                                    			actionState = 3;
                                    			dashDir = -1;
                                    	} 
                                       }else{ 
                                    	 comboCount = 0;
                                         if(facingLeft){
                                             actionState = 2;
                                         }else{
                                         	actionState = 3;
                                         	dashDir = -1;
                                         } 
                                     }
                               }
                         }
                     }
                 }
             } 
        	
        	// Runs after each npc, so a value pushed below zero is clamped to 0 and finishing is
        	// set before the next npc is tested.
        	if (cameraSpeed < 0) { 
            	cameraSpeed = 0;
             	deathTimer = 0;
              	finishing = true;
              	airborne = false;
            	actionState = 0;
            }
        }
     
	}

    // The sprite sheet holds two frames side by side; the clip shows one of them.
    private void drawItem(Graphics g,int itemX){
    	// frameIndex 0 or 1 shifts the sheet left by half its width; with a 40-pixel sheet, frame
    	// 1 is drawn 20 pixels left so its right half lands in the clip.
    	g.setClip(itemX + 5, 145-sprites.cat.getHeight()+5,sprites.cat.getWidth()/2,sprites.cat.getHeight());
		g.drawImage(sprites.cat,  itemX+ 5-frameIndex*sprites.cat.getWidth()/2,  145-sprites.cat.getHeight()+5, 0);
		// The clip is reset to the play area from y = 60, not the full screen, for the drawing
		// that follows.
		g.setClip(0,60,screenWidth,  12+73+sprites.footpath.getHeight());
	}
    
    
    /**
     * Npcs in states 5 or 7, hidden or finished keep their state.
     */
    private void scatterNpcs(){
        for(byte j = 0; j < counts[wave]; j++) {
            if(npcs[j].state != 7 && npcs[j].state != 5 && !npcs[j].hidden && !npcs[j].finished) {
                npcs[j].state = 4;
            }
        }
    }
   
	/**
	 * Returns true when a matching object or an npc occupies the target cell, and switches any
	 * such npc to state 4; while airborne it always returns false.
	 */
	private boolean canMove(){
		     
		     if(!airborne){ 
		    	if(facingLeft){
		    		if(playerCol  -1 >=0){ 
			    		// Tile values 11 to 14 are checked against objects, which is indexed from
			    		// world 2 and read over its first mapScrollSpeed entries. A match marks
			    		// entry [3] as 1 once and returns true; in world 1 such a tile returns
			    		// false.
			    		if(grid.tiles[world-1][stage-1][playerRow][playerCol-1] >10 && grid.tiles[world-1][stage-1][playerRow][playerCol-1] <15){
			             	if(world>1){
			     		    	for(byte b = 0;b<mapScrollSpeed;b++){
			     		    		// An entry whose first value is 0 is treated as empty on this
			     		    		// side.
			     		    		if(grid.objects[world-2][stage-1][b][0] !=0){
			     		     		 if(grid.objects[world-2][stage-1][b][0] == playerRow  &&   grid.objects[world-2][stage-1][b][1]+3 - cameraOffset == playerCol-1){
			     		    			 if (grid.objects[world-2][stage-1][b][3] ==0) {
				     		    			 grid.objects[world-2][stage-1][b][3] = 1;
				     		    		 }
				     		 			 
			     		     		 return true;
			     		     		 }
			     		    		}
			     		   	      } 
			     			 	} 
			     		}else{
			     	    	byte c = 0;
	
		            		for(int i = 0;i<counts[wave];i++ ){
		         	         // An npc spans scale cells from its x. With cellWidth 10, an npc at x
		         	         // 40 with scale 2 covers columns 4 to 6, and the player's column must
		         	         // fall inside.
		         	         if(npcs[i].y ==  60+playerRow * grid.cellHeight && npcs[i].x  +npcs[i].scale * grid.cellWidth >= playerCol * grid.cellWidth  && playerCol >= npcs[i].x /grid.cellWidth){
		            		if(npcs[i].state != 7 && npcs[i].state != 5 && !npcs[i].hidden && !npcs[i].finished){
		            		npcs[i].state = 4;
		     	           c +=1;
		            		}
		         	         }
		            		}
	     	    	if(c >0){ 
			     			return true; 
		     	   		}
			     		} 
		    		}
		    		 
		    	}else{
		    		if(grid.tiles[world-1][stage-1][playerRow][playerCol+facingStep] >10 && grid.tiles[world-1][stage-1][playerRow][playerCol+ facingStep] <15){
		    	     	if(world>1){
		    		    	for(byte b = 0;b<mapScrollSpeed;b++){
		    		    		
		    		    		if(grid.objects[world-2][stage-1][b][0] == playerRow  && grid.objects[world-2][stage-1][b][1] - cameraOffset == playerCol+ facingStep){
		    		    			if (grid.objects[world-2][stage-1][b][3] ==0) {
			    		    			 grid.objects[world-2][stage-1][b][3] = 1;
			    		    		 }
		    		    			 
		    		     			return true;
		    		    		}
		    		   	 	 } 
		    			}
		    		}else{
		    	    	byte c = 0;

		         		for(int i = 0;i<counts[wave];i++ ){
		         	         // The npc's x must be at or before the cell in front of the player,
		         	         // and its column at or past the player's.
		         	         if(npcs[i].y ==  60+playerRow * grid.cellHeight && npcs[i].x <= ( playerCol+facingStep) * grid.cellWidth  && playerCol <= npcs[i].x /grid.cellWidth){
		               			if(npcs[i].state != 7 && npcs[i].state != 5 && !npcs[i].hidden && !npcs[i].finished){
		               		    	npcs[i].state = 4; 
		         	           		c +=1;
		               		}}}
	    	    	if(c >0){ 
		    				return true; 
		    			}
		    			    			  
		    		} 
		    	}

		     }   
		     return false;
	}
	
    private void updateNpcs(){
        // Only the first counts[wave] slots are visited, and each must hold an npc, since there is
        // no null check as in checkAttackHits.
        for(byte index = 0 ; index<counts[wave]; index++) {
          if(!npcs[index].dead  && !npcs[index].finished && !bossFight){ //movable or not
          	if(npcs[index].hidden){
          		
          			// frame is one shared counter, so it advances once per hidden npc on each
          			// call; the npc reappears on every 30th count and flashOn flips on every even
          			// one.
          			frame++;
          			if(frame % 30==0){
                  		npcs[index].hidden =false;
                  		flashOn =  false;
                  		frame =0;
                  	}else{
                  		if(frame % 2 == 0){
                  		flashOn = ! flashOn;
                  		}
                  	} 
          	}

              stepNpc(index);
            
              if(npcs[index].state == 1 || npcs[index].state == 6){ 
                  if(npcs[index].state == 1) {
                      // The % tests gate each state step to every Nth value of difficulty. State 1
                      // moves to 2 on multiples of 10; state 6 counts its timer on multiples of 3
                      // and attacks once the timer passes column [6].
                      if(difficulty % 10 == 0) {
                          npcs[index].state = 2;
                      }
                  } else {
                      if(difficulty % 3 == 0) {
                          if(npcs[index].timer < enemySpawnTable[npcs[index].type][6]) {
                              npcs[index].timer++;
                          } else {
                              npcs[index].state = 3;
                              npcs[index].timer = 0;
                          }
                      }
                  }
              } else if(npcs[index].state == 2) {
                  // speed must stay in 0 to 3; at 4 the divisor here is zero and % throws, and at
                  // 3 the step runs on every tick.
                  if(difficulty % (4 - npcs[index].speed) == 0) {
                      advanceNpcState(index);
                  }
                  if(difficulty % (5 - npcs[index].speed) == 0) {
                      updateEnemy(index);
                  }
              } else if(npcs[index].state == 3) {
                  if(difficulty % 3 == 0) {
                      if(npcs[index].type == 0 || npcs[index].type == 4) {
                          if(actorY[index] == 0) {
                              actorY[index] = 1;
                          } else {
                              actorY[index] = 0;
                          }
                      }
                      // Attack frames advance every third tick until column [7] - 1, then the npc
                      // returns to state 2; type 2 also moves on each frame after the first.
                      if(npcs[index].frame < enemySpawnTable[npcs[index].type][7] - 1) {
                          npcs[index].frame++;
                          if(npcs[index].frame > 0 && npcs[index].type == 2) {
                              if(npcs[index].facingRight) {
                            	  moveEnemy(index);
                              } else {
                            	  moveEnemyRight(index);
                              }
                          }
                      } else {
                          npcs[index].frame = 0;
                          npcs[index].state = 2;
                      }
                  }
              } else if(npcs[index].state == 7) {
                  if(difficulty % 2 == 0 && (npcs[index].type == 2 || npcs[index].type == 3)) {
                      if(npcs[index].facingRight) {
                          if(actorCount == 1) {
                              actorCount = 2;
                          } 
                      } else {
                          if(actorCount == 1) {
                              actorCount = 0;
                          } 
                      }
                  }
                  if(difficulty % 20 == 0) {
                      npcs[index].state = 1;
                      actorCount = 1;
                  }
              } else if(npcs[index].state == 5) {
                  // A state-5 npc counts its flag up to 5 on even ticks and is then removed;
                  // removeNpc marks it dead, so this runs once.
                  if(actorFlags[index] < 5) {
                      if(difficulty % 2 == 0) {
                          actorFlags[index]++;
                      }
                  } else {
                      actorCount = 1;
                      removeNpc(index);
                  }
              }
          }
      }
  }
    private void removeNpc(byte slot) {
        try {
        	npcs[slot].dead = true;
            // Reaching 0 ends the wave; score and cameraTargetY change only while attackLevel is
            // above 0.
            if(attackLevel > 0) {
                attackLevel--;
                score += 5*npcs[slot].value;
                // Score is capped at 99999 and cameraTargetY at cameraTargetX.
                if(score >= 99999) {
                    score = 99999;
                }
                cameraTargetY  += npcs[slot].value;
                if(cameraTargetY  > cameraTargetX ) {
                	cameraTargetY  = cameraTargetX ;
                }
                
                if(npcs[slot].type == 2){
                    // Each type-2 kill writes one row of effects, so cardCount must stay at 10 or
                    // below; the stored column is two cells right of the npc's.
                    cardCount++;
                    effects[cardCount-1][0] = npcs[slot].y / grid.cellHeight;
                    effects[cardCount-1][1] = (npcs[slot].x / grid.cellWidth)+2;
                    effects[cardCount-1][2] = 1;
                }
                if(attackLevel == 0) {
                    // wave indexes counts, which has 5 entries, so wave 4 is the last one before
                    // the stage is complete.
                    if(wave < 4) { 
                    	spawning =false;
                    		} else {
                        wave = 0;
                        // The current sequence is released before the completion tune is loaded
                        // into the same player.
                        sound.release();
                        sound.load("/sound/complete.mid"); 
                        mode = 1;
                        if(soundEnabled){
      			     		sound.play(1);
      			     		}
                        // Stage 3 goes on to the boss fight; other stages save and switch state to
                        // 3.
                        if (stage == 3) {
                        	bossFight = true;
                            bossIntro = false;
                            bossEnded = false;
                            phase = 2;
                          
                        } else {
                            saveProgress();
                            state= 3;
                            
                        }
                        clearPendingInput();
                    }
                	// The image is loaded once and reused; a failed load leaves it null and is
                	// retried at the next wave end.
                	if (cursorImage2 == null) {
                	    try {
                	        cursorImage2 = Image.createImage("/img/GO.png");
                	    } catch (Exception e) {
                	    }
                	}
                	
                	
                	blinking = true;
                	
                	
                	// Grows by one per cleared wave, up to 4.
                	if(actorSpeed < 4) {
                        actorSpeed++;}
                                    }
               }
        }catch (Exception e) {
			e.printStackTrace();
			System.out.println("remove npc err");
		}
    }
 
 

    private void advanceNpcState(byte slot) {
        switch(npcs[slot].state) {
            case 3:
                // Toggles within the pair 0/1 or 2/3, so the value never crosses between the two
                // pairs.
                if(actorY[slot] < 2) {
                    if(actorY[slot] == 0) {
                        actorY[slot] = 1;
                    } else {
                        actorY[slot] = 0;
                    }
                } else {
                    if(actorY[slot] == 3) {
                        actorY[slot] = 2;
                    } else {
                        actorY[slot] = 3;
                    }
                }
                break;
            case 2:
                // Cycles 0 to 3, forward when facing right and backward otherwise.
                if(npcs[slot].facingRight) {
                    if(actorType[slot] < 3) {
                        actorType[slot]++;
                    } else {
                        actorType[slot] = 0;
                    }
                } else {
                    if(actorType[slot] > 0) {
                        actorType[slot]--;
                    } else {
                        actorType[slot] = 3;
                    }
                }
                break;
            case 1:
                if(actorX[slot] == 0) {
                    actorX[slot] = 1;
                } else {
                    actorX[slot] = 0;
                }
        }
    }
}
