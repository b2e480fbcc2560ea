/*
 * Animates a dancing scene in three calls: reset() prepares it, update() steps it once per tick
 * and paint() draws it. The diva plays four frame sequences one after another and then wraps to
 * the first. Meanwhile pets enter one at a time from the right, slide left to a fixed column and
 * then dance from a shared pattern position. The result screen's balloons are drawn behind
 * everything, and Fire switches the game to its idle state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ArrowAnimator {
   GameImages images;
   GameScreen game;
   private byte[] pauseFrames = { 4, 4, 4, 4, 4, 4, 5, 5 };
   private byte pauseCount = 0;
   /**
    * Diva frame sequences; advancePattern moves to the next one when the current one runs out and
    * goes back to the first after the last.
    */
   private byte[][] sequences = new byte[][]{{0, 1, 0, 1, 0, 2, 0, 3}, {3, 4, 3, 4, 1, 2, 5, 6, 5}, {1, 5, 6, 5, 6}, {3, 4, 3, 4, 1, 2, 5, 6, 5}};
   /**
    * Extra x offset for the diva, indexed by frame number, so every frame value in sequences must
    * be below its length of 11.
    */
   private byte[] pixelOffsets = new byte[]{47, 45, 51, 40, 32, 46, 47, 33, 44, 35, 54};
   private byte[] currentSequence;
   private byte sequenceIndex;
   private byte patternIndex;
   /**
    * Pet frame numbers for dancing pets, indexed by sequencePos, which all dancing slots share.
    */
   private byte[] pattern = new byte[]{0, 1, 2, 1, 3, 0, 1, 0, 1};
   /**
    * Pet frames alternated by frames[slot] while a pet is still moving in.
    */
   private byte[] pair = new byte[]{0, 1};
   private byte sequencePos;
   private byte phase;
   private int startX = 12;
   private int baseY = 90;
   private byte columnSpacing = 26;
   private byte rowSpacing = 20;
   private int[] xs = new int[4];
   private int[] ys = new int[4];
   private byte[] states = new byte[4];
   private byte[] frames = new byte[4];
   private byte tick = 0;
   /**
    * Last slot started by updateSlots; -1 after clearSlots so the first increment starts slot 0.
    */
   private short activeSlot = -1;
   static final byte STATE_IDLE = 10;
   static final byte STATE_HIDDEN = 0;
   static final byte STATE_MOVE = 1;
   static final byte STATE_DANCE = 2;
   static final byte STATE_DONE = 4;
   static final byte MAX_SLOTS = 15;

   public ArrowAnimator(GameScreen game, GameImages images) {
      this.game = game;
      this.images = images;
   }

   public void paint(Graphics graphics) {
      graphics.setClip(DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.gameWidth, DivaDeeDancing.gameHeight);
      graphics.setColor(GameImages.colorOrange);
      graphics.fillRect(DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.gameWidth, DivaDeeDancing.gameHeight);
      this.game.getResultScreen().paintBalloons(graphics);
      // currentSequence is null until reset() has run, so reset must come before the first paint
      // or update.
      graphics.drawImage(this.images.getDivaImage(this.currentSequence[this.sequenceIndex]), DivaDeeDancing.offsetX + this.pixelOffsets[this.currentSequence[this.sequenceIndex]] + 29, DivaDeeDancing.offsetY + 96, Graphics.BOTTOM | Graphics.LEFT);

      for(int slot = 0; slot < 4; ++slot) {
         if(this.states[slot] == STATE_DANCE) {
            // Every dancing pet shows the same pattern entry, while moving pets use their own
            // two-frame toggle.
            graphics.drawImage(this.images.getPetImage(this.pattern[this.sequencePos]), DivaDeeDancing.offsetX + this.xs[slot] + 33, DivaDeeDancing.offsetY + this.ys[slot] + 10, Graphics.BOTTOM | Graphics.LEFT);
         } else if(this.states[slot] == STATE_MOVE) {
            graphics.drawImage(this.images.getPetImage(this.pair[this.frames[slot]]), DivaDeeDancing.offsetX + this.xs[slot] + 33, DivaDeeDancing.offsetY + this.ys[slot] + 10, Graphics.BOTTOM | Graphics.LEFT);
         }
      }

   }

   public void update() {
      this.advancePattern();
      this.updateSlots();
   }

   public void reset() {
      this.sequenceIndex = 0;
      this.patternIndex = 0;
      this.currentSequence = this.sequences[this.patternIndex];
      this.clearSlots();
   }

   private void advancePattern() {
      ++this.sequenceIndex;
      if(this.sequenceIndex >= this.currentSequence.length) {
         this.sequenceIndex = 0;
         ++this.patternIndex;
         if(this.patternIndex >= this.sequences.length) {
            this.patternIndex = 0;
         }

         this.currentSequence = this.sequences[this.patternIndex];
      }

   }

   private void clearSlots() {
      this.activeSlot = -1;

      for(int slot = 0; slot < 4; ++slot) {
         this.states[slot] = STATE_HIDDEN;
         this.frames[slot] = 0;
         // Slots start off to the right at x 130 and are not drawn while hidden.
         this.xs[slot] = 130;
         this.ys[slot] = 90;
      }

   }

   private void updateSlots() {
      // every few ticks another slot starts moving in
      ++this.tick;
      // Counting from 0 and resetting once it passes 10, a new slot starts every 11 updates; once
      // activeSlot passes 3 no more slots start.
      if(this.tick > 10) {
         this.tick = 0;
         ++this.activeSlot;
         if(this.activeSlot < 4) {
            this.states[this.activeSlot] = STATE_MOVE;
         }
      }

      for(int slot = 0; slot < 4; ++slot) {
         switch(this.states[slot]) {
         case STATE_HIDDEN:
         default:
            break;
         case STATE_MOVE:
            // Slots 0 to 3 all give row 0, so the target is x 12 + 26 * slot at y 90; slot 2
            // starting from 130 reaches 60 after seven moves and is snapped to 64.
            int row = slot / 4;
            int column = slot % 4;
            int targetX = this.startX + column * this.columnSpacing;
            int targetY = this.baseY - row * this.rowSpacing;
            this.ys[slot] = targetY;
            this.xs[slot] -= 10;
            if(this.xs[slot] < targetX) {
               this.xs[slot] = targetX;
               this.states[slot] = STATE_DANCE;
               // The pet joins the dance at the current shared position instead of keeping its
               // walking frame.
               this.frames[slot] = this.sequencePos;
            } else {
               ++this.frames[slot];
               if(this.frames[slot] > 1) {
                  this.frames[slot] = 0;
               }
            }
            break;
         case STATE_DANCE:
            // The shared position advances once for each dancing slot in an update, so two dancing
            // pets move it two entries per tick.
            ++this.sequencePos;
            if(this.sequencePos >= this.pattern.length) {
               this.sequencePos = 0;
            }

            this.frames[slot] = this.sequencePos;
         }
      }

   }

   public void handleKey(int keyCode) {
      switch(this.game.getGameAction(keyCode)) {
      case Canvas.FIRE:
         this.game.setState(GameScreen.STATE_IDLE);
         break;
      default:
      }

   }
}
