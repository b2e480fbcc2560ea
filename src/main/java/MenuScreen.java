/*
 * Runs the menu, stage select, help, option, highscore, pause and result screens over one shared
 * list. setState chooses the string array held in items and resets the cursor; paint draws
 * balloons, the title image and an animated diva before the list for the current state; handleKey
 * routes each key to a per-state handler. Choices call back into GameScreen to start, resume or
 * reload stages, and into the midlet to swap soft-key commands. After a stage, setStageInfo fills
 * the result list, setState(STATE_RESULT) shows it, and advance steps through result phases on
 * each Next.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {
   GameImages images;
   GameScreen game;
   int textX;
   int textY;
   int lineHeight;
   private String title = null;
   /**
    * Diva frames cycled by paintAnimation; null until setState or setStageInfo assigns a pattern,
    * so one of them must run before the first paint.
    */
   private byte[] frames;
   /**
    * Pulse is used after a failed stage, fast after a clear scoring over 1000, and beat otherwise
    * and for every non-result state.
    */
   private byte[] pulsePattern = { 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1 };
   private byte[] beatPattern = { 2, 2, 2, 2, 2, 2, 2, 2, 3, 3 };
   private byte[] fastPattern = { 4, 4, 4, 4, 4, 4, 5, 5 };
   private byte frameIndex = 0;
   static final byte LAST_INDEX = 6;
   /**
    * Six balloons, with positions relative to the game area and speeds in pixels moved per paint.
    */
   int[] offsetX = new int[6];
   int[] offsetY = new int[6];
   int[] speeds = new int[6];
   private String[] mainMenuItems = { "Start Game", "Select Stage", "How To Play", "Option", "Highscore" };
   private String[] gameMenuItems = { "Start Game", "Resume Game", "Select Stage", "How To Play", "Option", "Highscore" };
   /**
    * The second entry is rewritten with the chosen stage number, or with 'Not available' when no
    * stage is unlocked.
    */
   private String[] stageItems = { "Select a stage ", "" };
   private String[] helpLines = { "Arrow Keys", "1 = LEFT", "2 = UP", "3 = RIGHT ", "5 = DOWN", "Press the", "directional pad", "or number keys", "when the arrow", "is highlighted.", "Miss 12 arrows", "and you lose!" };
   private String[] soundItems = { "Sound", "Not Available" };
   private String[] retryItems = { "Try", "'New Game'" };
   /**
    * Label and value pairs: index 1 holds the total highscore and index 2n + 1 the score of stage
    * n; visibleCount hides the pairs for locked stages.
    */
   private String[] highscoreItems = { "Total Highscore", "Unavailable", "Stage 1", "", "Stage 2", "", "Stage 3", "", "Stage 4", "", "Stage 5", "", "Stage 6", "", "Stage 7", "", "Stage 8", "", "Stage 9", "", "Stage 10", "", "Crazy Dance", "" };
   private String[] pauseItems = { "Back to Game", "Restart", "Quit" };
   static final byte STATE_MAIN = 0;
   static final byte STATE_RESUME = 1;
   static final byte STATE_STAGES = 2;
   static final byte STATE_HELP = 3;
   static final byte STATE_OPTION = 4;
   static final byte STATE_HIGHSCORE = 5;
   static final byte STATE_PAUSE = 6;
   static final byte STATE_RESULT = 7;
   private boolean hasSavedGame = false;
   private byte state = 0;
   /**
    * The list that paintMenu and paintList draw; setting it to null blanks the list because both
    * return early.
    */
   private String[] items = this.mainMenuItems;
   /**
    * Cursor for menus, where it is the highlighted entry, and for lists, where it is the first
    * visible line.
    */
   private byte selected = 0;
   private boolean centered = true;
   /**
    * Once true, paintList draws the scroll arrows even for a two-entry list.
    */
   private boolean hasPicked = false;
   /**
    * 0 means no stage can be picked, 1 to 10 a stage, and 11 the Crazy Dance mode.
    */
   private byte stage = 0;
   /**
    * Number of leading entries paintList may show; the starting 1000 exceeds every list here, so
    * nothing is hidden until a state sets it.
    */
   private int visibleCount = 1000;
   private int stageScore = 0;
   private int missedKeys = 0;
   private boolean cleared = false;
   /**
    * Result-screen step driven by advance and reset to 0 by setStageInfo.
    */
   private byte phase = 0;
   /**
    * When true, Fire on the result screen returns to the menu instead of calling advance.
    */
   private boolean finished = false;
   /**
    * Filled by setStageInfo for a cleared stage, while stageInfoItems below gets the same values
    * for a failed one; the values go at the even indices 2 to 8, each under its label.
    */
   private String[] stageInfo = { "Stage ", "Total Score", "", "Stage Score", "", "Combos", "", "Missed keys", "" };
   private String[] stageInfoItems = { "Stage ", "Total Score", "", "Stage Score", "", "Combos", "", "Missed keys", "" };
   private String[] endingItems = { "Congratulations!", "You have cleared", "all of 10 stages.", "You can challenge", "Crazy Dance Mode", "from Select Stage", "Menu." };
   /**
    * Result list picked by setStageInfo or advance and copied into items by
    * setState(STATE_RESULT).
    */
   private String[] activeItems;

   public MenuScreen(GameScreen game, GameImages images) {
      this.game = game;
      this.images = images;
      this.initLayout();
   }

   public void initLayout() {
      // Text is anchored HCENTER|TOP, so textX is the centre of each text line, not its left edge.
      this.textX = DivaDeeDancing.offsetX + DivaDeeDancing.gameWidth / 2 + 2;
      // The three text rows sit at textY, +14 and +28, so the middle row at offsetY + 94 falls
      // inside the highlight bar that paintMenu fills from offsetY + 93.
      this.textY = DivaDeeDancing.offsetY + 80;
      this.lineHeight = 14;
      this.initBalloons();
   }

   public void paint(Graphics graphics) {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      graphics.setClip(DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.gameWidth, DivaDeeDancing.gameHeight);
      graphics.setColor(GameImages.colorOrange);
      graphics.fillRect(DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.gameWidth, DivaDeeDancing.gameHeight);
      // Each paint also moves the balloons and advances the diva frame, so animation speed follows
      // the paint rate.
      this.paintBalloons(graphics);
      graphics.drawImage(this.images.getTitleImage(), DivaDeeDancing.offsetX + 31, DivaDeeDancing.offsetY + 21, Graphics.TOP | Graphics.LEFT);
      this.paintAnimation(graphics);
      switch(this.state) {
      case STATE_MAIN:
         this.title = "MENU";
         this.paintMenu(graphics);
         break;
      case STATE_STAGES:
         this.title = "STAGES";
         this.paintMenu(graphics);
         break;
      case STATE_HELP:
         this.title = "HOW TO PLAY";
         this.paintList(graphics);
         break;
      case STATE_OPTION:
         this.title = "OPTION";
         this.paintMenu(graphics);
         break;
      case STATE_HIGHSCORE:
         this.title = "HIGHSCORE";
         this.paintList(graphics);
         break;
      case STATE_PAUSE:
         this.title = "MENU";
         this.paintMenu(graphics);
         break;
      case STATE_RESULT:
         this.title = "RESULT";
         this.paintResult(graphics);
      }

      graphics.setColor(GameImages.colorNavy);
      // The heading is drawn last, centred on the same x as the list text.
      graphics.drawString(this.title, DivaDeeDancing.offsetX + DivaDeeDancing.gameWidth / 2 + 2, DivaDeeDancing.offsetY + 59, Graphics.TOP | Graphics.HCENTER);
   }

   /**
    * Shows the entries before and after selected in the top and bottom rows, with selected in the
    * highlighted middle row; at selected 0 the top row stays empty.
    */
   public void paintMenu(Graphics graphics) {
      if(this.items == null) {
         return;
      }

      graphics.setColor(GameImages.colorBlack);
      if(this.selected - 1 > -1) {
         graphics.drawString(this.items[this.selected - 1], this.textX, this.textY, Graphics.TOP | Graphics.HCENTER);
      }

      if(this.selected + 1 < this.items.length) {
         graphics.drawString(this.items[this.selected + 1], this.textX, this.textY + this.lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
      }

      // highlight bar behind the selected entry
      graphics.setColor(GameImages.colorDimRed);
      graphics.fillRect(DivaDeeDancing.offsetX + 45, DivaDeeDancing.offsetY + 93, 85, 12);
      graphics.setColor(GameImages.colorIvory);
      graphics.drawString(this.items[this.selected], this.textX, this.textY + this.lineHeight * 1, Graphics.TOP | Graphics.HCENTER);
      graphics.drawImage(this.images.getMenuArrowImage(0), DivaDeeDancing.offsetX + 36, DivaDeeDancing.offsetY + 94, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.images.getMenuArrowImage(1), DivaDeeDancing.offsetX + 131, DivaDeeDancing.offsetY + 94, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.images.getMenuArrowImage(2), DivaDeeDancing.offsetX + 131, DivaDeeDancing.offsetY + 82, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.images.getMenuArrowImage(3), DivaDeeDancing.offsetX + 131, DivaDeeDancing.offsetY + 109, Graphics.TOP | Graphics.LEFT);
   }

   public void paintList(Graphics graphics) {
      if(this.items == null) {
         return;
      }

      // selected is the first visible line, so scrolling moves the three-line window through the
      // list.
      int index = this.selected;
      graphics.setColor(GameImages.colorBlack);
      int length = this.items.length;
      // Example: the highscore list with level 2 has visibleCount 6, so at selected 4 the window
      // shows 'Stage 2', its score, and a blank line for index 6.
      if(this.visibleCount < this.items.length) {
         length = this.visibleCount;
      }

      // three lines are visible, starting at the selected entry
      for(int line = 0; line < 3; ++line) {
         if(index >= 0 && index < length) {
            graphics.drawString(this.items[index], this.textX, this.textY + 14 * line, Graphics.TOP | Graphics.HCENTER);
         }

         ++index;
      }

      if(this.items.length > 2 || this.hasPicked) {
         graphics.drawImage(this.images.getMenuArrowImage(2), DivaDeeDancing.offsetX + 131, DivaDeeDancing.offsetY + 77, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(this.images.getMenuArrowImage(3), DivaDeeDancing.offsetX + 131, DivaDeeDancing.offsetY + 111, Graphics.TOP | Graphics.LEFT);
      }

   }

   private void paintAnimation(Graphics graphics) {
      // frameIndex is advanced before drawing, so after setStageInfo resets it to 0 the first
      // frame shown is entry 1.
      ++this.frameIndex;
      if(this.frameIndex >= this.frames.length) {
         this.frameIndex = 0;
      }

      graphics.drawImage(this.images.getMenuDivaImage(this.frames[this.frameIndex]), DivaDeeDancing.offsetX + 74, DivaDeeDancing.offsetY + 25, Graphics.TOP | Graphics.LEFT);
   }

   public void paintBalloons(Graphics graphics) {
      // A failed result shows balloon image 1; every other screen uses image 0.
      if(this.state == STATE_RESULT && !this.cleared) {
         this.paintBalloonSlots(graphics, 1);
      } else {
         this.paintBalloonSlots(graphics, 0);
      }

   }

   public void paintBalloonSlots(Graphics graphics, int imageIndex) {
      for(int slot = 0; slot < this.offsetX.length; ++slot) {
         this.offsetY[slot] -= this.speeds[slot];
         // once a balloon floats past the top it restarts below the screen
         if(this.offsetY[slot] < 20) {
            // A new speed and column are rolled as well, so each pass differs.
            this.speeds[slot] = StageBoard.randomBelow(2) + 2;
            this.offsetX[slot] = StageBoard.randomBelow(DivaDeeDancing.gameWidth);
            this.offsetY[slot] = StageBoard.randomBelow(10) + DivaDeeDancing.gameHeight;
         }

         graphics.drawImage(this.images.getBalloonImage(imageIndex), DivaDeeDancing.offsetX + this.offsetX[slot], DivaDeeDancing.offsetY + this.offsetY[slot], Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Phase 0 shows only the verdict; later phases draw the list that setState(STATE_RESULT) put in
    * items.
    */
   public void paintResult(Graphics graphics) {
      graphics.setColor(GameImages.colorBlack);
      // Phases 1 to 3 all draw the list in items, which in phase 3 holds the ending text set by
      // advance.
      switch(this.phase) {
      case 0:
         if(this.cleared) {
            graphics.setColor(GameImages.colorBlack);
            graphics.drawString("Success", DivaDeeDancing.offsetX + DivaDeeDancing.gameWidth / 2 + 2, DivaDeeDancing.offsetY + 85, Graphics.TOP | Graphics.HCENTER);
         } else {
            graphics.setColor(GameImages.colorBlack);
            graphics.drawString("Try again!", DivaDeeDancing.offsetX + DivaDeeDancing.gameWidth / 2 + 2, DivaDeeDancing.offsetY + 85, Graphics.TOP | Graphics.HCENTER);
         }
         break;
      case 1:
         this.paintList(graphics);
         break;
      case 2:
      case 3:
         this.paintList(graphics);
      }

   }

   public void onShow() {
   }

   private void initBalloons() {
      // Balloons start below the bottom edge at random columns so they float up into view.
      for(int slot = 0; slot < this.offsetX.length; ++slot) {
         this.offsetX[slot] = StageBoard.randomBelow(DivaDeeDancing.gameWidth);
         this.offsetY[slot] = StageBoard.randomBelow(10) + DivaDeeDancing.gameHeight;
         this.speeds[slot] = StageBoard.randomBelow(2) + 2;
      }

   }

   public void setState(byte newState) {
      this.state = newState;
      // Non-result states reset the diva to the beat pattern; the result state keeps the pattern
      // chosen by setStageInfo.
      if(this.state != STATE_RESULT) {
         this.frames = this.beatPattern;
      }

      switch(this.state) {
      case STATE_MAIN:
         int lastGame = this.game.getScores().readLastGame();
         // A last game from 1 to LAST_STAGE - 1 counts as saved and swaps in the list with 'Resume
         // Game'; a value below 1, or LAST_STAGE and above, gives the plain list.
         if(lastGame < 1 || lastGame >= GameScreen.LAST_STAGE) {
            this.items = this.mainMenuItems;
            this.hasSavedGame = false;
         } else {
            this.items = this.gameMenuItems;
            this.hasSavedGame = true;
         }

         this.selected = 0;
         this.centered = true;
         break;
      case STATE_RESUME:
         this.items = this.retryItems;
         this.centered = false;
         break;
      case STATE_STAGES:
         // With no unlocked level, stage stays 0 so that Fire leads back to the main menu, and
         // only a Back command is offered.
         if(this.game.getScores().readLevel() < 1) {
            this.stageItems[1] = "Not available";
            this.stage = 0;
            this.game.getMidlet().clearCommands();
            this.game.getMidlet().addBackCommand();
         } else {
            this.stageItems[1] = "1";
            this.stage = 1;
         }

         // Cursor 1 puts the stage value in the highlighted row, with 'Select a stage ' above it.
         this.selected = 1;
         this.items = this.stageItems;
         this.centered = false;
         this.hasPicked = true;
         break;
      case STATE_HELP:
         this.selected = 0;
         this.items = this.helpLines;
         this.visibleCount = this.items.length;
         this.centered = false;
         break;
      case STATE_OPTION:
         // Cursor 1 highlights 'Not Available' under 'Sound'.
         this.selected = 1;
         this.onHide();
         this.items = this.soundItems;
         this.centered = true;
         break;
      case STATE_HIGHSCORE:
         int level = this.game.getScores().readLevel();
         if(level > 0) {
            this.highscoreItems[1] = Integer.toString(this.game.getScores().readHighScore());

            // Example: level 3 fills indices 3, 5 and 7, and visibleCount 8 shows the list through
            // the score of Stage 3.
            for(int stageNumber = 1; stageNumber <= level; ++stageNumber) {
               this.highscoreItems[stageNumber * 2 + 1] = Integer.toString(this.game.getScores().readProgress(stageNumber));
            }

            this.items = this.highscoreItems;
            this.visibleCount = level * 2 + 2;
         } else {
            this.items = this.highscoreItems;
            // Without any level, only the total heading and 'Unavailable' show.
            this.visibleCount = 2;
         }

         this.selected = 0;
         this.centered = false;
         break;
      case STATE_PAUSE:
         this.selected = 0;
         this.items = this.pauseItems;
         this.centered = true;
         break;
      case STATE_RESULT:
         this.selected = 0;
         // activeItems must already be set by setStageInfo or advance, since its length is read
         // next.
         this.items = this.activeItems;
         this.visibleCount = this.items.length;
         this.centered = false;
      }

   }

   public void selectItem() {
      switch(this.state) {
      case STATE_MAIN:
         this.selectMenuItem(this.selected);
         break;
      case STATE_RESUME:
         // Fire here only clears the list; the state itself is unchanged.
         this.items = null;
         break;
      case STATE_STAGES:
         // Stage 0 returns to the main menu, 1 to LAST_STAGE starts that stage, and any higher
         // value calls startEnding.
         if(this.stage < 1) {
            this.showMainMenu();
         } else if(this.stage <= GameScreen.LAST_STAGE) {
            this.game.getMidlet().clearCommands();
            this.game.getMidlet().addSecondMenuCommand();
            this.game.startStage(this.stage);
         } else {
            this.game.getMidlet().clearCommands();
            this.game.getMidlet().addSecondMenuCommand();
            this.game.startEnding();
         }
         break;
      case STATE_HIGHSCORE:
         this.items = null;
         break;
      case STATE_PAUSE:
         this.selectPauseItem(this.selected);
      }

   }

   private void onHide() {
   }

   public void showMainMenu() {
      this.setState(STATE_MAIN);
   }

   private void selectMenuItem(byte index) {
      // without a saved game the "Resume Game" entry is missing from the list
      if(!this.hasSavedGame && index != 0) {
         // Example: with no saved game, 'Select Stage' sits at index 1 and becomes case 2.
         ++index;
      }

      switch(index) {
      case 0:
         this.game.startGame();
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addSecondMenuCommand();
         break;
      case 1:
         // The saved game is checked again; without a valid one, the retry text is shown with a
         // Back command instead of resuming.
         int lastGame = this.game.getScores().readLastGame();
         if(lastGame < 1 || lastGame >= GameScreen.LAST_STAGE) {
            this.setState(STATE_RESUME);
            this.game.getMidlet().clearCommands();
            this.game.getMidlet().addBackCommand();
            break;
         }

         this.game.continueGame();
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addSecondMenuCommand();
         break;
      case 2:
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addSelectCommand();
         this.setState(STATE_STAGES);
         break;
      case 3:
         this.setState(STATE_HELP);
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addBackCommand();
         break;
      case 4:
         this.setState(STATE_OPTION);
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addBackCommand();
         break;
      case 5:
         this.setState(STATE_HIGHSCORE);
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addBackCommand();
      }

   }

   private void selectPauseItem(byte index) {
      // Back to Game returns to the board, Restart reloads the current stage, and Quit goes back
      // to the main menu through the midlet.
      switch(index) {
      case 0:
         this.game.setState(GameScreen.STATE_BOARD);
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addSecondMenuCommand();
         break;
      case 1:
         this.game.loadStage(this.game.getStage());
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addSecondMenuCommand();
         break;
      case 2:
         this.game.getMidlet().backToMainMenu();
      }

   }

   /**
    * How To Play shares the list-scroll handler with the highscore screen, and STATE_RESUME
    * ignores keys.
    */
   public void handleKey(int keyCode) {
      switch(this.state) {
      case STATE_MAIN:
      case STATE_PAUSE:
         this.handleMenuKey(keyCode);
         break;
      case STATE_STAGES:
         this.handleStageKey(keyCode);
         break;
      case STATE_HELP:
         this.handleListKey(keyCode);
         break;
      case STATE_OPTION:
         this.handleOptionKey(keyCode);
         break;
      case STATE_HIGHSCORE:
         this.handleListKey(keyCode);
         break;
      case STATE_RESULT:
         this.handleResultKey(keyCode);
      }

   }

   public void onKeyReleased(int keyCode) {
   }

   public void handleMenuKey(int keyCode) {
      // selected is held within 0 to items.length-1.
      switch(this.game.getGameAction(keyCode)) {
      case Canvas.UP:
         --this.selected;
         if(this.selected < 0) {
            this.selected = 0;
         }
         break;
      case Canvas.DOWN:
         ++this.selected;
         if(this.selected >= this.items.length) {
            this.selected = (byte)(this.items.length - 1);
         }
         break;
      // Fire acts on the highlighted entry through selectItem for both the main and the pause
      // menus.
      case Canvas.FIRE:
         this.selectItem();
      }

   }

   public void handleStageKey(int keyCode) {
      int maxStage = this.game.getScores().readLevel();
      // after all 10 stages the extra Crazy Dance stage (11) becomes selectable
      if(maxStage >= GameScreen.LAST_STAGE) {
         maxStage = 11;
      }

      switch(this.game.getGameAction(keyCode)) {
      case Canvas.UP:
         // With nothing unlocked, neither Up nor Down moves the stage.
         if(maxStage == 0) {
            return;
         }

         // Up wraps from stage 1 to the highest open stage: with maxStage 3, Up at 1 gives 3.
         if(this.stage <= 1) {
            this.stage = (byte)maxStage;
         } else {
            --this.stage;
         }

         // Stage 11 is labelled by name; the others show their number.
         if(this.stage == 11) {
            this.stageItems[1] = "Crazy Dance Mode";
         } else {
            this.stageItems[1] = Integer.toString(this.stage);
         }
         break;
      case Canvas.DOWN:
         if(maxStage == 0) {
            return;
         }

         ++this.stage;
         // Down wraps past the highest open stage back to 1.
         if(this.stage > maxStage) {
            this.stage = 1;
         }

         if(this.stage == 11) {
            this.stageItems[1] = "Crazy Dance Mode";
         } else {
            this.stageItems[1] = Integer.toString(this.stage);
         }
         break;
      case Canvas.FIRE:
         this.selectItem();
      }

   }

   public void handleOptionKey(int keyCode) {
      switch(this.game.getGameAction(keyCode)) {
      case Canvas.UP:
      case Canvas.DOWN:
         // Up and Down only re-show the same sound list and enable the scroll arrows; Fire returns
         // to the main menu.
         this.hasPicked = true;
         this.items = this.soundItems;
         break;
      case Canvas.FIRE:
         this.showMainMenu();
      }

   }

   private void handleListKey(int keyCode) {
      switch(this.game.getGameAction(keyCode)) {
      case Canvas.UP:
         --this.selected;
         if(this.selected < 0) {
            this.selected = 0;
         }
         break;
      case Canvas.DOWN:
         ++this.selected;
         // The cursor may run past visibleCount up to the last entry, leaving the window blank
         // below the visible entries.
         if(this.selected >= this.items.length) {
            this.selected = (byte)(this.items.length - 1);
         }
         break;
      case Canvas.FIRE:
         this.showMainMenu();
      }

   }

   public void setStageInfo(int totalScore, int score, int comboCount, int missedKeys, boolean stageCleared, byte gamePhase, byte rank) {
      this.stageScore = score;
      this.missedKeys = missedKeys;
      this.cleared = stageCleared;
      // Example: a cleared stage scoring 1500 gets the fast pattern and one scoring 800 the beat
      // pattern, while any failure gets the pulse pattern regardless of score.
      if(!this.cleared) {
         this.frames = this.pulsePattern;
      } else if(score > 1000) {
         this.frames = this.fastPattern;
      } else {
         this.frames = this.beatPattern;
      }

      this.frameIndex = 0;
      // Results always restart at phase 0, unfinished, with only a Next command.
      this.phase = 0;
      this.finished = false;
      this.game.getMidlet().clearCommands();
      this.game.getMidlet().addNextCommand();
      // Each outcome fills its own copy of the info list, then points activeItems at it for
      // setState(STATE_RESULT).
      if(!this.cleared) {
         this.stageInfoItems[0] = "Stage " + this.game.getStage();
         this.stageInfoItems[2] = Integer.toString(totalScore);
         this.stageInfoItems[4] = Integer.toString(score);
         this.stageInfoItems[6] = Integer.toString(comboCount);
         this.stageInfoItems[8] = Integer.toString(missedKeys);
         this.activeItems = this.stageInfoItems;
      } else {
         this.stageInfo[0] = "Stage " + this.game.getStage();
         this.stageInfo[2] = Integer.toString(totalScore);
         this.stageInfo[4] = Integer.toString(score);
         this.stageInfo[6] = Integer.toString(comboCount);
         this.stageInfo[8] = Integer.toString(missedKeys);
         this.activeItems = this.stageInfo;
      }

      this.selected = 0;
   }

   /**
    * Phase steps on each Next. Phase 0 either ends a failed run (finished) or, on clear, saves
    * progress and goes to phase 1, or to 2 when rank is 3. Phase 1 starts the next stage, 2 shows
    * the ending text and 3 switches the game to STATE_END.
    */
   public void advance() {
      if(this.phase == 0) {
         this.phase = 1;
         this.game.getMidlet().clearCommands();
         if(!this.cleared) {
            this.finished = true;
            this.game.getMidlet().addMenuCommand();
         } else {
            // A clear during the start or play phase saves stage and score as the last game; in
            // the end phase the result simply finishes.
            switch(this.game.getPhase()) {
            case GameScreen.PHASE_START:
            case GameScreen.PHASE_PLAY:
               this.game.getScores().saveLastGame(this.game.getStage(), this.game.getScore());
               if(GameScreen.RANK_C == this.game.getRank()) {
                  this.phase = 2;
                  this.game.getMidlet().addNextCommand();
               } else {
                  this.game.getMidlet().addNextCommand();
               }
               break;
            case GameScreen.PHASE_END:
               this.finished = true;
               this.game.getMidlet().addMenuCommand();
            }
         }
      } else if(this.phase == 1) {
         // Phase is not changed here; setStageInfo puts it back to 0 for the next result.
         this.game.advanceStage();
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addSecondMenuCommand();
      } else if(this.phase == 2) {
         this.phase = 3;
         // Showing the ending reuses the result list: activeItems is set before setState copies it
         // into items.
         this.activeItems = this.endingItems;
         this.setState(STATE_RESULT);
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addNextCommand();
      } else if(this.phase == 3) {
         this.game.setState(GameScreen.STATE_END);
         this.game.getMidlet().clearCommands();
         this.game.getMidlet().addMenuCommand();
      }

   }

   public void handleResultKey(int keyCode) {
      switch(this.game.getGameAction(keyCode)) {
      case Canvas.UP:
         --this.selected;
         if(this.selected < 0) {
            this.selected = 0;
         }
         break;
      case Canvas.DOWN:
         ++this.selected;
         // Bounded by activeItems, which setState(STATE_RESULT) also placed in items.
         if(this.selected >= this.activeItems.length) {
            this.selected = (byte)(this.activeItems.length - 1);
         }
         break;
      case Canvas.FIRE:
         if(this.finished) {
            this.game.getMidlet().showMenu();
         } else {
            this.advance();
         }
      }

   }
}
