import javax.microedition.lcdui.Graphics;

/**
 * Idle Animation
 */
public class IdleAnimation {
    GameImages bank;
    /** Animation current frame */
    byte frame = 0;
    /** Animation index */
    byte idleTicks = 0;
    /** Animation states */
    byte phase = 0;
    /** Frames array */
    byte frames[] = new byte[]{1,1,3,3};
    /** Animation sequence */
    byte sequence[] ={0,1,2,1,3};
    /** Animation effect */
    byte visibility[] = {0,0,1,1,0};
    
    byte ticks = 0;
    
    public IdleAnimation(GameImages bank){
        this.bank = bank;
    }
    
    public void paint(Graphics g){
        // Clear current screen
        g.setColor(0xFFFFFF);
        // Fills the whole screen before the clip is set, so margins outside the game area are
        // cleared too.
        g.fillRect(0,0,DivaDeeDancing.screenWidth,DivaDeeDancing.screenHeight);
        // Set back layer default clip
        g.setClip(DivaDeeDancing.offsetX,DivaDeeDancing.offsetY,DivaDeeDancing.gameWidth,DivaDeeDancing.gameHeight);
        // Paint background layer
        g.drawImage(bank.getLayerBackImage(),DivaDeeDancing.offsetX,DivaDeeDancing.offsetY,Graphics.TOP | Graphics.LEFT);
        // Paint Diva
        drawCharacter(g);
    }
    
    /** 
     * Draw character moves
     * @param g
     */
    public void drawCharacter(Graphics g){
        // frame grows once per tick in advance and is wrapped here against the 4 poses.
        if(frame>=frames.length)
            frame = 0;
        g.drawImage(bank.getDivaImage(frames[frame]),DivaDeeDancing.offsetX + DivaDeeDancing.gameWidth/2 + 20,DivaDeeDancing.offsetY + 97,Graphics.BOTTOM | Graphics.RIGHT);  
        // ticks counts paints: the press image shows on paints 1-3, is hidden on 4-7, and the
        // count resets on the 7th.
        ticks++;
        if(ticks<4){    
           g.drawImage(bank.getLayerPressImage(),DivaDeeDancing.offsetX + DivaDeeDancing.gameWidth/2,DivaDeeDancing.offsetY + 109,Graphics.BOTTOM | Graphics.HCENTER); 
        } else if(ticks>6){
            ticks = 0;
        }
    }
    /**
     * Advance to next frame
     */
    public void advance(){
      
        
        // Called once per tick, every 500 ms in the idle state.
        frame++;
    }
}
