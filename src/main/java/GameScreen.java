import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/*
 * Main game canvas.
 */
class GameScreen extends Canvas {
    
    /** Display of the midlet */
    Display display;
    
    DivaDeeDancing midlet;
    SaveData scores;
    /** Store game images */
    GameImages bank;
    /** Main board for playing the game */
    StageBoard board;
    /** Character idle animation */
    IdleAnimation idleAnimation;
    /** Record result to display */
    MenuScreen resultScreen;
    /** Ending animation */
    ArrowAnimator endScreen;
    
    /** Game Over ? */
    boolean gameOver;
    
    // Screen States
    /** State: nothing */
    static final byte STATE_NONE = 0;
    /** State: stage board */
    static final byte STATE_BOARD = 1;
    /** State: idle animation */
    static final byte STATE_IDLE = 4;
    /** State: loading stage board */
    static final byte STATE_LOADING = 5;
    /** State: show result */
    static final byte STATE_RESULT = 6;
    /** State: ending animation */
    static final byte STATE_END = 7;
    
    /** Current game state */
    byte state = STATE_NONE;
                                 
    /** Current stage */
    private byte stage = 0;
    /** Current stage number */
    private byte stageNumber = 0;
    
    /** Logged game total score */
    private int totalScore = 0;
    
    /** Additional score */
    private int bonus = 0;
    
    /** Previous state */
    private byte previousState = STATE_NONE;
                           
    /** Previous score history */
    private int[] scoreHistory = new int[10];
    
    /** Last stage of a game; the crazy stage comes after it */
    static final byte LAST_STAGE = 10;
    
    /** Maximum stages */
    static final byte MAX_STAGE = 12;
    
    /** Rank F */
    static final byte RANK_F = 0;
    /** Rank E */
    static final byte RANK_E = 1;
    /** Rank D */
    static final byte RANK_D = 2;
    /** Rank C */
    static final byte RANK_C = 3;
    
    /** Play ranking */
    private byte rank = 0;
     
    // Screen Phases
    /** Start of game phase */
    static final byte PHASE_SETUP = 0;
    /** First phase of game */
    static final byte PHASE_START = 1;
    /** Main phase of game */
    static final byte PHASE_PLAY = 2;
    /** Final phase of game */
    static final byte PHASE_END = 3;
    
    /** Screen phase */
    private byte phase = PHASE_SETUP;
    
    /** Fast frames delay */      
    static final int FRAME_DELAY_FAST     = 250;
    /** Medium frames delay */
    static final int FRAME_DELAY_MEDIUM = 333;
    /** Normal frames delay */
    static final int FRAME_DELAY_NORMAL = 500;
    /** Slow frames delay */
    static final int FRAME_DELAY_SLOW     = 1000;
     
    /** Now */
    long now = 0;
    /** Last tick */
    long lastTick  = 0;
    
    /** Screen frame delay */
    private int frameDelay = FRAME_DELAY_FAST;
    
    /** Screen pause ? */  
    private boolean paused = true;

	/**
	 * Only stores the shared objects. The sub-screens are built later in initScreens, so no state
	 * may be painted or updated before that call.
	 */
	public GameScreen(DivaDeeDancing midlet,SaveData scores,GameImages bank){
		this.midlet = midlet;
		this.scores = scores; 
		this.bank = bank;
	}
    
    void initScreens(){
         // A failed open is only logged. The game still starts, and later reads and saves go
         // through the same object.
         if(!scores.open()){
             System.out.println("Score open failed");
         }
    	 // Create gameboard
    	 board = new StageBoard(this,bank);
    	 // Create idle animation
    	 idleAnimation = new IdleAnimation(bank);
    	 // Create ending animation
         endScreen = new ArrowAnimator(this,bank);
         // Create result screen  
         resultScreen = new MenuScreen(this,bank);
         // Set midlet starting screen state
         setState(STATE_IDLE);
         
         // The sub-screens exist before the canvas is made current, so the first paint already
         // finds the idle animation ready.
         display = Display.getDisplay(midlet);
         display.setCurrent(this);
         repaint();
    }
    
    /**
     * Set start new game
     */
    public void startGame(){
    	// Set starting stage as 1
    	stageNumber = 1;
        // Set starting score as 0
        totalScore  = 0;
    	// Set phase to start
    	phase = PHASE_START;
        
        // Reset last play
        scores.saveLastGame(0,0);
    	// Execute start new game
    	loadStage(stageNumber);
    }
    
    /**
     * Continue to next stage
     */
    public void continueGame(){
        // The saved value is the last finished stage. It is cast to byte and then stepped by one,
        // so play resumes at the following stage with the saved running total.
        stageNumber = (byte)scores.readLastGame();
        // Set next stage
        stageNumber++;
        
        // Get total score
        totalScore = scores.readLastGameScore();
    
        // Set game phase to play
        phase = PHASE_PLAY;
       // Load new stage board
       loadStage(stageNumber);
    }
    
	/**
	 * Load next stage
	 */
	public void advanceStage(){
		// Increase current stage
		stageNumber++;
		// Load stage board
		loadStage(stageNumber);
	}
	
    /**
     * Game start game in specific stage
     * @param stageNumber
     */
    public void startStage(byte stageNumber){
        // Set starting stage
        this.stageNumber = stageNumber;
        // Set starting score as 0
        totalScore = 0;
        // Set phase to final
        phase = PHASE_END;
        // Load stage board
        loadStage(this.stageNumber);
    }
    
    /**
     * Start Ending Stage
     */
    public void startEnding(){
        // MAX_STAGE - 1 is 11, above LAST_STAGE, so the board builds a random chart and shows the
        // crazy-mode intro. The total restarts at 0 in phase 3.
        startStage((byte)(MAX_STAGE - 1));
    }
    
	public void onStageEnd(){
			
	}
	
    /**
     * Load stage board
     * @param stage - stage board
     */
    public void loadStage(byte stage){
         // Set current stage
         this.stage = stage;
         // Execute load stage
         board.loadLevel(stage);
         // Set speed level
         setFrameDelayLevel(board.getRating());
         // Set state to board
         setState(STATE_BOARD);
    }
    
	/**
	 * Ranks the finished stage, adds its score to the running total, stores records, then hands
	 * over to the result screen. The total is added before the high-score check, so the record
	 * compares cumulative points, not the stage score alone.
	 */
	public void finishStage(){
        
        // Get current score
        int currentScore = board.getScore();
        // Get misses
        int misses = board.getMisses();
        boolean cleared = false;
        
        
        // More than 12 misses gives rank E, not cleared. Exactly 12 misses still gives D, or C
        // on the last stage, matching the miss bar, which is full at 12.
        if(misses>12){
            rank = RANK_E;
        } else if(stage==LAST_STAGE){
            rank = RANK_C;
            cleared = true;
        } else {
            rank = RANK_D;
            cleared = true;
        }
        
        // update total score
        totalScore += currentScore;
        
        // Save new high score
        if(scores.readHighScore()<totalScore){
           // A failed save is only logged; the result screen still shows the new total.
           if(!scores.saveHighScore(totalScore)){
               System.out.println(" Highscore is not saved properly");
           }
        }
        
        // Ensure new stage
        if(stage > scores.readLevel()){
            // Save level
            scores.saveLevel(stage);
        }    
        
        // Check high score
        if(scores.readProgress(stage) < currentScore){
          // Save stage score
          scores.updateProgress(stage,currentScore);
        }
        
        // Set stage info to result screen
        resultScreen.setStageInfo(totalScore,currentScore,board.getLevelUps(),misses,cleared,phase,rank);
        
        // reset result screen state
        resultScreen.setState(MenuScreen.STATE_RESULT);
        // set game screen state to result screen
        setState(STATE_RESULT);
    }
    
	
	/**
	 * Get current rank
	 * @return
	 */
	public byte getRank(){
		return rank;
	}
	
	/**
	 * Get current stage board
	 * @return
	 */
	public byte getStage(){
		return stage;
	}
	
	/**
	 * Get current player total score
	 * @return
	 */
	public int getScore(){
		return totalScore;
	}
	
	/**
	 * Get current game phase
	 * @return
	 */
	public byte getPhase(){
		return phase;
	}
	
    /**
     * STATE_NONE and STATE_LOADING paint nothing, so the canvas keeps whatever was last drawn.
     */
    public void paint(Graphics g) {
        if(state == STATE_BOARD){
        	 board.render(g);
        } else if(state == STATE_IDLE){
             idleAnimation.paint(g);
        }else if(state == STATE_RESULT){
             resultScreen.paint(g);
        } else if(state == STATE_END){
             endScreen.paint(g);
        }
    }
    
    /**
     * In the idle state any key leaves for the menu. States with no branch ignore keys.
     */
    public void keyPressed(int keyCode) {
        if(state == STATE_BOARD){
            board.handleKey(keyCode);
        } else if(state == STATE_IDLE){
             midlet.showMenu();
        } else if(state == STATE_RESULT){
            resultScreen.handleKey(keyCode);
        } else if(state == STATE_END){
             endScreen.handleKey(keyCode);
        }
    }
    
    public void keyReleased(int keyCode) {
    	
    }
    
    /**
     * Set game screen state
     * @param state - state
     */
    public void setState(byte state){
        // Store new state
    	this.state = state;
        // Reset delay for current state
        if(this.state == STATE_BOARD){
        	// Set frame delay based on rating
			setFrameDelayLevel(board.getRating());
		} else if(this.state == STATE_IDLE){
			// Set frame delay
			setFrameDelayLevel(2);
		} else if(this.state  == STATE_END){
            // Reset animation
			endScreen.reset();
			// Set delay
			setFrameDelayLevel(2);
		} else if(this.state == STATE_RESULT){
			// Set frame delay
			setFrameDelayLevel(4);
		}
     
    }
    
    /**
     * Get game state code
     * @return
     */
    public short getStateCode(){
    	return state;
    }
    
    /**
     * Set screen frame delay level
     * @param delayLevel
     */
    public void setFrameDelayLevel(int delayLevel){
    	// Maps a level to milliseconds between updates: 1 = 1000, 2 = 500, 3 = 333, 4 = 250. Any
    	// other value, including a rating of 0, falls back to 500. A random chart reports 4, so it
    	// runs at 250 ms.
    	switch(delayLevel){
    			// Slow
    			case 1:
        				 frameDelay = FRAME_DELAY_SLOW;
        				 break;
    			// Normal
    			case 2:
    					 frameDelay = FRAME_DELAY_NORMAL;
   				         break;
    			// Medium
    			case 3:
    					 frameDelay = FRAME_DELAY_MEDIUM;
   				         break;
    			// Fast
    			case 4:
    					 frameDelay = FRAME_DELAY_FAST;
   				         break;
    			default:
    					frameDelay = FRAME_DELAY_NORMAL;
    	}
    }
    
    /**
     * Update screen frame basis on frame delay
     */
    public void updateFrame(){
        // Get newest time
        this.now = System.currentTimeMillis();
        // Check timing
        if(now  - lastTick
           < frameDelay)
           return;
        // Store last tick
        lastTick = now;
        
        // Update stage board
        if(state == STATE_BOARD){
            // This runs only when at least frameDelay ms have passed since the last accepted tick.
            // lastTick takes the current time rather than adding the delay, so late calls push
            // later ticks back: with 333 ms, calls at t, t+300 and t+400 tick at t and t+400.
            // board.update may end the stage and switch to STATE_RESULT before the repaint below.
            board.update();
        } else if(state == STATE_IDLE){
        	idleAnimation.advance();
        } else if(state == STATE_RESULT){
            // onShow is called on every tick while the result screen is up, not once on entry.
            resultScreen.onShow();
        } else if(state == STATE_END){
            endScreen.update();
        }
        
        // Paint the game board
        repaint();
    }

    /**
     * Get current stage board
     * @return
     */
	public StageBoard getBoard() {
		return board;
	}

	/**
	 * Get result screen
	 * @return
	 */
	public MenuScreen getResultScreen() {
		return resultScreen;
	}
	
	/**
	 * Get current midlet
	 * @return
	 */
	public DivaDeeDancing getMidlet(){
		return midlet;
	}
	
	/**
	 * Get current saved data
	 * @return
	 */
	public SaveData getScores(){
		return scores;
	}
   
}
