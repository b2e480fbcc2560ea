import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Main board to play game
 */
public class StageBoard {
    GameScreen screen;
    GameImages bank;

    ChartLoader chart;
    /** Auto hit */
    private boolean autoHit = false;
    /** Beat X in 4 lanes */
    private byte[] laneX    = new byte[]{2,12,20,28};
    /**
     * Per-lane hit-zone offsets, indexed 0..3 together with laneX. Only the row at the hit zone
     * uses them.
     */
    private byte[] laneY    = new byte[]{4,3,3,4};
    
    // lanes
    /** Left lane */
    static final byte LANE_LEFT = 1;
    /** Down lane */
    static final byte LANE_DOWN = 2;
    /** Up lane */
    static final byte LANE_UP = 3;
    /** Right lane */
    static final byte LANE_RIGHT = 4;
    
    /** Current input */
    private byte input = 0;
    /** Expects input */
    private byte expectedLane = 0;
    /** Hit lane */
    private byte hitLane = 0;
    /** Is no row ? */
    private boolean noRow = true;
    /** Is hit shown ? */
    private boolean hitShown = false;
    /** Current score */
    private int score = 0;
    /** Is board ended ? */
    private boolean ended = false;
    /** Board grid */
    private byte[][] notes;
    /** Board height */
    private int boardHeight = 85;
    /** Board top */
    private int boardTop = 18;
    /** Lane spacing */
    private byte laneSpacing = 9;
    /** Base for the miss bar scale */
    private byte maxPhase = 10;
    /** Visible cell count */
    private byte visibleRows = 6;
    /** Board offset for x */
    private int laneOffset = 2;
    /** Column width */
    private byte columnWidth = laneSpacing;
    /** Row height */
    private int rowHeight = (boardHeight - boardTop) / visibleRows;
    /** Current row */
    private int currentRow = 0;
    /** Number of rows */
    private int rowCount = 0;
    /** Row to complete */
    private int endRow = 0;
    /** Current rating */
    private byte rating = 0;
    /** Current ticks */
    private int ticks = 0;
    /** Current misses */
    private int misses = 0;
    
    /** Is stage intro done ? */
    private boolean introDone = false;
    /**
     * Counts renders, not update ticks. The intro ends once this exceeds introLength, i.e. after 9
     * renders.
     */
    private byte introTicks = 0;
    /** Frame to play intro in */
    private byte introLength = 8;
    
    /** Diva pattern */
    private byte[][] patterns = {{0,1,0,1,0,2,0,3},
                                    {3,4,3,4,1,2,5,6,5},
                                    {1,5,6,5,6},
                                    {3,4,3,4,1,2,5,6,5},
                                    {3,4,3,4,1,2,5,6,5}};
    /** Beat position X */
    private byte[] beatX = {67,65,71,60,52,66,67,53,64,55,74};
    /** Current Pattern */
    private byte[] pattern;
    
    /** Index on selected pattern */
    private byte patternIndex;
    /** Current level */
    private byte level;
    /** Combo count */
    private byte combo;
    /** Level ups */
    private byte levelUps;
    
    static final byte SPRITE_A = 3;
    /**
     * PATTERN_COUNT - 1 = 4 caps level so it stays a valid index into the 5 patterns.
     */
    static final byte PATTERN_COUNT = 5;
    static final byte SPRITE_C = 4;
    static final byte SPRITE_D = 3;
    
    private byte blinkIndex;
    /**
     * Cycles 0..3 in advanceFrame and picks the hit-message position in drawHit.
     */
    private byte frame = 0;
    /**
     * Set to 0 after a miss, then goes 1, 2, 3, 1... with each correct hit.
     */
    private byte hitFrame = 0;
    
    // Starting positions on left side
    private byte[] laneStartX = new byte[]{0,9,17,25};
    /**
     * All four entries are 60, so drawHit places the message 93 px right of offsetX. hitMessageY
     * gives y 30 or 80 as frame alternates.
     */
    private byte[] hitMessageX = new byte[]{60,60,60,60};
    // Hit message y offsets, picked by frame like hitMessageX
    private byte[] hitMessageY = new byte[]{20,70,20,70};
    
    // Enemy sprite sequence
    private byte[] enemyPattern = new byte[]{0,1,2,1,3,0,1,0,1};
    // Index into the enemy sprite sequence
    private byte spriteIndex;
    
    /**
     * Number of enemies in the wait state, recounted each update. judge turns it into the combo
     * bonus.
     */
    private byte waitingPets;

    // Enemies
    private int[] enemyX = new int[]{55,75,95};
    private int[] posX = new int[3];
    private int[] posY = new int[3];
    /**
     * One ENEMY_* value per slot; there are always three slots.
     */
    private byte[] enemyState = new byte[3];
    private byte[] enemyFrame = new byte[3];
    
    // Enemy States
    static final byte ENEMY_NONE  = 0;
    static final byte ENEMY_APPROACH = 1;
    static final byte ENEMY_WAIT  = 2;
    static final byte ENEMY_EXIT  = 3;
    
    /**
     * Has 17 entries. The left light reads it forward and the right light reads it backward.
     */
    private byte[] blinkPattern = {0,0,1,1, 0,1,0,1, 1,1,0,0, 1,0,1,0, 0};
    private byte blink = 0;
    // Random
    static Random random = new Random();
    
    /**
     * Leaves screen, bank and chart null. loadLevel and render need the two-argument constructor.
     */
    public StageBoard(){

    }
    
    public StageBoard(GameScreen gs,GameImages images){
    	this.screen = gs;
    	this.bank = images;
    	// Create chart loader
    	this.chart = new ChartLoader();
    }
    
    /**
     * Rendering also drives play. After the intro, each render advances currentRow by one and
     * picks the next judged row, so chart speed follows the repaint rate. During the intro only
     * introTicks counts up and nothing scrolls.
     */
    public void render(Graphics g){
        // Set default stage font
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Set paint area
        g.setClip(DivaDeeDancing.offsetX,DivaDeeDancing.offsetY,DivaDeeDancing.gameWidth,DivaDeeDancing.gameHeight);
        
        // Paint Blink
        drawBlink(g);
        
        // Paint lines
        if(hitShown){
            // hitLane is 1-based (1..4), hence the -1 for image and lane positions.
            g.setColor(GameImages.colorYellow);
            g.drawImage(bank.getArrowEffectImage(hitLane-1), DivaDeeDancing.offsetX + laneStartX[hitLane-1] + 4,DivaDeeDancing.offsetY + 1,Graphics.TOP | Graphics.LEFT);
            g.fillRect((hitLane-1)*columnWidth + DivaDeeDancing.offsetX + 8,DivaDeeDancing.offsetY + 16,6,88);
        }
        
        // Draw arrows
        drawNotes(g);
        
        // Paint Diva
        drawBeat(g);
        
        // Set clip for enemies area
        g.setClip(DivaDeeDancing.offsetX + 56,DivaDeeDancing.offsetY + 19,90,102);
        
        // Draw enemies
        drawEnemies(g);
     
        // Reset Graphics clip
        g.setClip(DivaDeeDancing.offsetX,DivaDeeDancing.offsetY,DivaDeeDancing.gameWidth,DivaDeeDancing.gameHeight);
        
        // Draw hit image
        drawHit(g);
        
        // Draw bars
        drawBars(g);
        
        // Set score color
        g.setColor(GameImages.colorNavy);
        // Draw score
        g.drawString(Integer.toString(score),DivaDeeDancing.offsetX + 145,DivaDeeDancing.offsetY + 24,Graphics.BOTTOM|Graphics.RIGHT);
        
        // Draw stage ready
        if(!introDone){
        	// Black band for the intro text, drawn last so it covers the board. Stages above
        	// LAST_STAGE show "Crazy Mode!" instead of the number.
        	g.setColor(GameImages.colorBlack);
        	g.fillRect(DivaDeeDancing.offsetX,DivaDeeDancing.offsetY + 45,DivaDeeDancing.gameWidth,50);
        	// set color to white
        	g.setColor(0xFFFFFF);
        	// Draw intro message
            if(screen.getStage()>GameScreen.LAST_STAGE)
                g.drawString("Crazy Mode!",DivaDeeDancing.offsetX + 95,DivaDeeDancing.offsetY + 64,Graphics.TOP | Graphics.HCENTER);
            else
                g.drawString("Stage "+screen.getStage()+" Ready",DivaDeeDancing.offsetX + 90,DivaDeeDancing.offsetY + 64,Graphics.TOP | Graphics.HCENTER);
        }
        // Set hit as hidden
        hitShown = false;
        
        // check intro
        if(introDone){
        // advance current row
        currentRow++;
        // Check current hit
        findHit();
        } else {
        	// Increase stage intro counts
        	introTicks++;
        	// Execution
        	if(introTicks > introLength){
        	   // From the next render on, rows start scrolling from row 0.
        	   introDone = true;
        	}
        }
    }
    
    /**
     * Draw background
     * 
     * @param	g - Graphics
     */
    private void drawBlink(Graphics g){
        // Paint background
        g.drawImage(bank.getBackImage(),DivaDeeDancing.offsetX,DivaDeeDancing.offsetY,Graphics.TOP | Graphics.LEFT);
        
        // Increase blink
        blink++;
        // Wrap around the blink pattern
        if(blink >= blinkPattern.length) blink = 0;
        
        // Paint left blink
        if(blinkPattern[blink]==1){
            // blink is stepped before the lookup, so entry 0 is first used only after a wrap.
            g.drawImage(bank.getLightImage(),DivaDeeDancing.offsetX+80,DivaDeeDancing.offsetY + 28,Graphics.TOP | Graphics.LEFT);
        }
        // Mirror index: blink 0..16 reads entries 16..0, so the right light plays the pattern in
        // reverse.
        if(blinkPattern[blinkPattern.length - blink - 1]==1){
            g.drawImage(bank.getLightImage(),DivaDeeDancing.offsetX+130,DivaDeeDancing.offsetY + 28,Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Draw Note
     * 
     * @param	g - Graphics
     */
    private void drawNotes(Graphics g){
    	// Starting row position
    	int rowPos = currentRow - visibleRows;
    	// Check every row
    	int r = 0;
    	// Execute and draw every row
    	while(r<=visibleRows){
            // Draws visibleRows + 1 rows (r = 0..6). r = 0 is currentRow - visibleRows, which
            // after the increment in render is exactly the row findHit judges. The note drawn at
            // the hit zone is therefore the one being scored.
            int showRow = rowPos + r;
            // Check dismissed rows
            if(showRow<0 || showRow>=rowCount){
            	// Rows before the chart start or past its end stay blank, letting the chart scroll
            	// in and out.
            	r++;
            	continue;
            }
            
            // Check every cell
            for(int c=0;c<notes[showRow].length;c++){
                 if(notes[showRow][c]!=0){
                      // r = 0 uses the per-lane hit-zone offsets. Higher rows sit at boardTop + (r
                      // - 1) * rowHeight, with rowHeight = (85 - 18) / 6 = 11, so r = 6 lands at y
                      // 73.
                      if(r==0)
                          // First row is drawn at the hit zone
                    	 g.drawImage(bank.getArrowImage(c),DivaDeeDancing.offsetX + laneX[c] + 4,DivaDeeDancing.offsetY + laneY[c], Graphics.TOP | Graphics.LEFT);
                      else
                          g.drawImage(bank.getArrowImage(c),DivaDeeDancing.offsetX + c*columnWidth + laneOffset + 4,DivaDeeDancing.offsetY + boardTop + (r-1)*rowHeight, Graphics.TOP | Graphics.LEFT);
                }

             }
             // Increase check row
             r++;
    	}
    }
    
    /**
     * Draw diva pose
     * 
     * @param	g - Graphics
     */
    private void drawBeat(Graphics g){
    	 // patternIndex grows every update without bound, and the pattern can switch to a shorter
    	 // one, so it is wrapped here before indexing.
    	 if(patternIndex>=pattern.length)
    		 patternIndex = 0;
    	 // Pattern values 0..6 select both the pose image and its x offset in beatX.
    	 g.drawImage(bank.getDivaImage(pattern[patternIndex]),DivaDeeDancing.offsetX + beatX[pattern[patternIndex]] + 30,DivaDeeDancing.offsetY + 94, Graphics.BOTTOM | Graphics.LEFT);	 
    }
    
    /**
     * Draw Hit
     * 
     * @param	g - Graphics
     */
    private void drawHit(Graphics g){
    	// Shown only while a row is judged. hitFrame 0 (after a miss) selects the first message
    	// image.
    	if(noRow) return;
    	// draw on top of everything
    	g.drawImage(bank.getMessageImage(hitFrame),DivaDeeDancing.offsetX + hitMessageX[frame] + 33,DivaDeeDancing.offsetY + hitMessageY[frame] + 10, Graphics.TOP | Graphics.LEFT);
    }
    

    /**
     * Draw Enemies
     * 
     * @param	g - Graphics
     */
    private void drawEnemies(Graphics g){
        // Paint the pets
    	for(int e=0;e<3;e++){
    		// Every visible enemy uses the same sprite, picked by the shared spriteIndex.
    		if(enemyState[e]!=ENEMY_NONE)
    	        g.drawImage(bank.getPetImage(enemyPattern[spriteIndex]),DivaDeeDancing.offsetX + posX[e] + 30,DivaDeeDancing.offsetY + posY[e] + 9,Graphics.BOTTOM | Graphics.LEFT );         
    	}        
    }
    
    /**
     * Draw Bars
     * 
     * @param	g - Graphics
     */
    private void drawBars(Graphics g){
    	// Execute misses  
        int missesWidth = misses * 95 / (maxPhase+2);
        
        // The bar reaches 95 px at 12 misses: misses * 95 / (maxPhase + 2), so 6 misses give 47
        // px. The clamp holds because misses keep counting past 12.
        if(missesWidth>95) missesWidth = 95;
        g.setColor(GameImages.colorRed);
        // Red Bar
        g.fillRect(DivaDeeDancing.offsetX + 50,DivaDeeDancing.offsetY + 111,missesWidth,6);
    	
        // Execute currentRow
        int frameWidth = currentRow * 95 / rowCount; 
        // rowCount is at least 1 after loadLevel, since an empty or failed chart is replaced by a
        // 240-row random one. currentRow runs on to rowCount + visibleRows, hence the clamp; row
        // 120 of 240 gives 47 px.
        if(frameWidth>95) frameWidth = 95;
        g.setColor(GameImages.colorGreen);
        // Green Bar
        g.fillRect(DivaDeeDancing.offsetX + 50,DivaDeeDancing.offsetY + 120,frameWidth,6);
    }
    
    /*
     * Load stage
     */
    public void loadLevel(byte number){
        // Stages up to LAST_STAGE come from data files, and higher stages always get a random
        // chart. loaded starts true so the random branch is not generated twice.
        boolean loaded = true;
        if(number<=GameScreen.LAST_STAGE){
            // Load level chart from file
            loaded = chart.loadLevel(number);
        } else {
            chart.generateRandom();
        }
        // A missing or unreadable file falls back to a random chart.
        if(!loaded){
            // Generate random if loading fail
        	chart.generateRandom();
        }
         // Get grid
        notes = chart.getGrid();
        // Get number of  rows
        rowCount = chart.getCellCount();
        // Set end row
        endRow = rowCount + visibleRows;
        // Get rating
        rating = chart.getColumns();
        // Current row
        currentRow = 0;
        
        // Reset input
        input = 0;
        // End level
        ended = false;
        // Reset score
        score = 0;
        // There is no judged row until the first findHit, so no miss can be counted during the
        // intro.
        noRow = true;
        ticks = 0;
        // Reset misses
        misses = 0;
        // Reset level ups
        levelUps = 0;
        // Reset combo
        combo = 0;
        // Set current level
        level = 0;
        // Set default pattern
        pattern = patterns[level];
        // Reset pattern index
        patternIndex = 0;
        // Reset blink index
        this.blinkIndex = 0;
        // Restarts both light sequences with the stage.
        blink = 0;
        // reset enemy crews
        resetEnemies();
        
        // Reset intro
        introDone = false;
        // The next 9 renders show the intro before rows scroll.
        introTicks = 0;
    }

    /**
     * Return current score
     * @return
     */
    public int getScore(){
        return score;
    }
    
    /**
     * Get current miss
     * @return
     */
    public int getMisses(){
        return misses;
    }
    
    /**
     * Get number level ups
     * @return
     */
    public byte getLevelUps(){
        return levelUps;
    }
    
    /**
     * Return current rating
     * @return
     */
    public byte getRating(){
    	return rating;
    }
    
    /**
     * Update board
     */
    public void update(){
        // End of board
        if(currentRow>endRow){
            // The stage ends once every row, plus visibleRows of run-out, has passed. Returning
            // here skips the miss check for this tick.
            ended = true;
            // Finish stage
            screen.finishStage();
            return;
        }
        
        // A judged row counts as missed unless a correct key was accepted since the last render
        // cleared hitShown. miss() itself ignores empty rows.
        if(!hitShown){
            // Execute miss
            miss();
        }
        // Increase ticks
        advanceFrame();
        // Update pattern index, for next beat position
        nextBeat();
        
        // Update enemies
        updateEnemies();
    }
    
    /**
     * A key scores only if it equals expectedLane. A wrong key costs nothing here, and a later
     * correct key on the same row still scores. Points are 10 + level (0..4) + a bonus for waiting
     * enemies (1 → 2, 2 → 5, 3 → 10); level 2 with 3 waiting gives 22. Every 6th straight hit
     * raises level (capped at 4), restarts the pattern and spawns one enemy; levelUps still counts
     * at the cap.
     */
    public void judge(){
    	// Skip hits
    	if(noRow)
           return;
    	
    	// Reset hit with auto play setting
    	if(autoHit)
    		input = expectedLane;
    	
        // check input with expected lane
        if(input == expectedLane){
        	// hitShown blocks further judging of this row and stops update from counting it as a
        	// miss.
        	hitLane = input;
        	hitShown = true;
        	// Update score
        	score += 10;
        	// Level score
        	score += level;
        	// Combo bonus
        	switch(waitingPets){
        	case 1: 
        		score+=2;
        		break;
        	case 2: 
        		score+=5;
        		break;
        	case 3: 
        		score+=10;
        		break;
        	default:
        		break;	
        	}
        	
        	// Update combo
        	combo++;
        	// Execute combo change
        	if(combo>5){
        		// increase level
        		if(level<PATTERN_COUNT-1)
        		this.level++;
        		// Reset pattern
        		pattern = patterns[level];
        		// Reset pattern index
        		patternIndex = 0;
        		// Reset combo
        		combo = 0;
        		
        		// increase level ups
        		levelUps++;
        		
        		// Spit out 1 pet
        		spawnEnemy();
        	}
        	// Advance hit message frame
        	hitFrame++;
        	// Reset frame
        	if(hitFrame>3)
        	   hitFrame = 1;
        }
    }
    
    /**
     * Stores the lane and judges at once unless this row already scored, so only the first correct
     * key per row counts.
     */
    public void setInput(byte input){
    	// keep last input
    	this.input = input;
        
    	// Skip if there was hit shown
    	if(!hitShown){
            // Execute hit judgement 
        	judge();
        }
    }
    
    /**
     * Set miss
     */
    public void miss(){
    	// Check hit
    	if(noRow) return;
    	
        // Increase miss
        misses++;
        
        // Reset combo
        combo =0;
        // Reset levels
        level = 0;
        // Set/Reset pattern
        pattern = patterns[level];
        // Reset hit message frame
        hitFrame = 0;
        // Set enemies flee
        setEnemiesFleeing();
    }
    
    /**
     * Runs on each update: clears the stored key and steps frame through 0..3.
     */
    private void advanceFrame(){
    	// reset input
    	input = 0;
    	// increase tick
    	ticks++;
    	// update frame
    	frame++;
    	// Execute looping
    	if(frame>=hitMessageX.length)
    			frame = 0;
    }
    
    /**
     * The judged row is currentRow - visibleRows - 1. Its lowest lane with a note becomes
     * expectedLane (1..4), and other notes in that row are ignored. A row out of range or without
     * notes sets noRow, so nothing is judged or missed.
     */
    private void findHit(){
    	this.expectedLane = 0;
    	// Reset found row
    	noRow = false;
       	// Row holding the expected note
    	byte[] hitRow = null;
    	// expected row
    	int hitRowIndex  = currentRow - visibleRows - 1;
        // Check row value
    	if(hitRowIndex<0 || hitRowIndex>=rowCount){
    		noRow = true;
    		return;
    	}
        // Get Hit row
        hitRow = notes[hitRowIndex];
        
        int c = 0;
        boolean hit = false;
        while(c<hitRow.length && !hit){
        	if(hitRow[c]!=0){
        		// Toggle hit
        		hit = true;
        		// 1-based, so 0 can mean no note.
        		expectedLane = (byte)(c+1);
        		// Breaks loop
        	}
           c++;
        }
        // Re-check hit
        if(expectedLane == 0)
        	noRow = true;
        
        else if(!hit){
        	noRow = true;
        }
    }
    
    /**
     * Handle action from game pad
     * @param mode
     */
    public void handleGameAction(int mode){
    	// FIRE and other actions do nothing.
    	switch(mode){
	    	case Canvas.UP: setInput(LANE_UP);
	    					break;
	    	case Canvas.DOWN: setInput(LANE_DOWN);
						    break;
			case Canvas.LEFT: setInput(LANE_LEFT);
	    					break;
			case Canvas.RIGHT: setInput(LANE_RIGHT);
	    					break;
			case Canvas.FIRE:
						    break;
	    	default: return;
    	}
    }
    /**
     * Hander for keycode
     * @param key
     */
    public void handleKey(int key){
    	// Digit keys 1, 2, 3, 5 map straight to lanes 1, 3, 4, 2. Only other keys go through the
    	// game-action mapping, so a digit is never handled twice.
    	boolean process = false;
    	switch(key){
    		case Canvas.KEY_NUM1: setInput(LANE_LEFT);
    								 process = true;
								     break;
    		case Canvas.KEY_NUM2: setInput(LANE_UP);
						             process = true;
					                 break;
    		case Canvas.KEY_NUM3: setInput(LANE_RIGHT);
						             process = true;
	                              	 break;
            case Canvas.KEY_NUM5: setInput(LANE_DOWN);
						             process = true;
				                     break;
    	}
    	// call game action for other keycode
    	if(!process){
    		handleGameAction(screen.getGameAction(key));
    	}
    }
    
    /**
     * Reset enemies position
     */
    private void resetEnemies(){
    	// Slots start hidden at x 130, the edge the exit test uses. With none waiting there is no
    	// combo bonus.
    	this.waitingPets = 0;
    	for(int e=0;e<3;e++){
    		enemyState[e] = ENEMY_NONE;
    		enemyFrame[e] = 0;
    		posX[e] = 130;
    		posY[e] = 90;
    	}
    }
    
    /**
     * Spawn an enemy
     */
    private void spawnEnemy(){
    	// Spawn a waiting enemy
    	// execution flag
    	boolean spawn = false;
    	// Traverse enemy states
    	for(int e=0;e<enemyState.length && !spawn;e++){
    		// Only one hidden or leaving slot is turned per call, and its position is kept, so a
    		// leaving enemy turns back from where it is. If all three are approaching or waiting,
    		// nothing happens.
    		if(enemyState[e]==ENEMY_EXIT || enemyState[e]==ENEMY_NONE){
    			// Set approaching state
    			enemyState[e] = ENEMY_APPROACH;
    			// Update spawn as positive
    			spawn = true;
    		}
    	}
    }
    
    /**
     * Set enemies to flee
     */
    private void setEnemiesFleeing(){
    	// Hidden slots are set too. They pass 130 on the next update and go back to hidden.
    	for(int e=0;e<3;e++)
    		// Set exiting state
    		enemyState[e] = ENEMY_EXIT;
    }
    
    /**
     * Called once per update. Approaching enemies move 10 px left until their stop x (55, 75, 95),
     * which from 130 takes 8, 6 and 4 updates. Each waiting enemy steps the shared spriteIndex
     * once, so more waiting enemies animate faster.
     */
    private void updateEnemies(){
    	// Recounted below
    	waitingPets = 0;
    	// Update enemies
    	for(int e=0;e<3;e++){
    		switch(enemyState[e]){
    		case ENEMY_APPROACH: 
    							posX[e]-=10;
    							if(posX[e]<enemyX[e]){
   							       posX[e]=enemyX[e];
    						       // Change to wait state
    						       enemyState[e] = ENEMY_WAIT;
    						       enemyFrame[e] = spriteIndex;
    							}
    							break;
    		case ENEMY_WAIT:
    		                    spriteIndex++;
    		   					if(spriteIndex >= enemyPattern.length)
    		   					   spriteIndex = 0;
    		   					enemyFrame[e] = spriteIndex;
    		   					waitingPets++;
    		   					break;
    		case ENEMY_EXIT:
		                		posX[e]+=10;
		 		   				// Past 130 the enemy is outside its clip area and returns to
		 		   				// hidden.
		 		   				if(posX[e]>130){
		 		   				    enemyState[e] = ENEMY_NONE;
		 		   				}
		 		   				break;
    		}
    	}
    }

    
    /**
     * Go to next beat
     */
    public void nextBeat(){
        // Wrapped in drawBeat, not here.
        patternIndex++;
    }
    
	static int randomPositive(){
        return Math.abs(random.nextInt());
	}
	
	/**
	 * The result lies in 0..bound-1 for positive bound; bound 0 throws ArithmeticException.
	 */
	static int randomBelow(int bound){
        return Math.abs(random.nextInt() % bound);
	}
    
}
