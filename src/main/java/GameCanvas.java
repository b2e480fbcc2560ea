/*
 * Paints a fixed screen: white over the whole display, then a text image and a row of four pet
 * images placed within the game area. Each image is loaded from the application resources the
 * first time a paint finds it unset and is kept afterwards.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas {
   Image titleImage;
   Image petImage;
   private int offsetX = 0;
   private int offsetY = 0;

   public void paint(Graphics graphics) {
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, DivaDeeDancing.screenWidth, DivaDeeDancing.screenHeight);
      graphics.setColor(GameImages.colorBlack);
      if(this.titleImage == null) {
         // A failed load is swallowed and leaves the field null, so each later paint tries to load
         // it again.
         try {
            this.titleImage = Image.createImage("/image/l_text.png");
         } catch (IOException e) {
         }
      }

      graphics.drawImage(this.titleImage, DivaDeeDancing.offsetX + 68, DivaDeeDancing.offsetY + 66, Graphics.TOP | Graphics.LEFT);
      if(this.petImage == null) {
         try {
            this.petImage = Image.createImage("/image/g_pet0.png");
         } catch (IOException e) {
         }
      }

      for(int i = 0; i < 4; ++i) {
         graphics.drawImage(this.petImage, DivaDeeDancing.offsetX + 58 + i * 15, DivaDeeDancing.offsetY + 49, Graphics.BOTTOM | Graphics.LEFT);
      }

   }
}
