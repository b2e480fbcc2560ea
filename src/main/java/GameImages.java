/*
 * Loads the game's PNG artwork from the /image/ resource folder into fields and arrays, in three
 * groups: layer, game and menu images. Getters then hand out single images from those fields and
 * arrays. Each try block here ignores IOException, so a missing file stops only its own block,
 * leaving that slot and any later slots in the block null while other blocks still load. The array
 * getters throw if called before loadAll creates the arrays or with an index outside the sizes set
 * there.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class GameImages {

    /**
     * Colours are 24-bit 0xRRGGBB integers; for example 0xBF0000 is red 191 with no green or blue.
     */
    final static int colorRed = 0xff0000;
    final static int colorBlack = 0x000000;
    final static int colorNavy = 0x000099;
    final static int colorMaroon = 0xBF0000;
    final static int colorBrightRed = 0xff0000;
    final static int colorBlue = 0x0000ff;
    final static int colorGreen = 0x00ff00;
    final static int colorYellow = 0xffff00;
    final static int colorCyan = 0x24ffff;
    final static int colorOrange = 0xffdb00;
    final static int colorBrown = 0xe1db00;
    final static int colorDimRed = 0xdb4900;
    final static int colorIvory = 0xffffaa;
    Image spareImage;
    Image divaImages[];
    Image petImages[];
    Image arrowImages[];
    Image arrowEffectImages[];
    Image messageImages[];
    Image backImage;
    Image lightImage;
    /**
     * Becomes true once loadAll has run all three groups, even if some files failed.
     */
    private boolean loaded = false;
    Image titleImage;
    Image menuDivaImages[];
    Image balloonImages[];
    Image menuArrowImages[];
    Image spareImage2;
    Image layerPressImage;
    Image layerBackImage;

    public GameImages() {
    }

    public void loadAll() {
        // Runs on the caller's thread, so startApp blocks here until every load has been tried.
        loadLayerImages();
        loadGameImages();
        loadMenuImages();
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadGameImages() {
        divaImages = new Image[7];
        try {
            // One try wraps the whole loop: if g_diva3 is missing, slots 3 to 6 stay null.
            for (int i = 0; i < divaImages.length; i++) {
                divaImages[i] = Image.createImage("/image/g_diva" + i + ".png");
            }
        } catch (IOException e) {
        }
        petImages = new Image[4];
        arrowImages = new Image[4];
        arrowEffectImages = new Image[4];
        messageImages = new Image[4];
        try {
            // Four arrays share one loop: if g_arw2 fails, petImages[2] is set but the other three
            // index-2 slots and every index-3 slot stay null.
            for (int i = 0; i < petImages.length; i++) {
                petImages[i] = Image.createImage("/image/g_pet" + i + ".png");
                arrowImages[i] = Image.createImage("/image/g_arw" + i + ".png");
                arrowEffectImages[i] = Image.createImage("/image/g_arweff" + i + ".png");
                messageImages[i] = Image.createImage("/image/g_msg" + i + ".png");
            }
        } catch (IOException e) {
        }
        try {
            // If g_back fails, g_light is never tried and both stay null.
            backImage = Image.createImage("/image/g_back.png");
            lightImage = Image.createImage("/image/g_light.png");
        } catch (IOException e) {
        }
    }

    public Image getDivaImage(int i) {
        // Returns null for a slot whose file did not load.
        return divaImages[i];
    }

    public Image getPetImage(int i) {
        return petImages[i];
    }

    public Image getArrowImage(int i) {
        return arrowImages[i];
    }

    public Image getArrowEffectImage(int i) {
        return arrowEffectImages[i];
    }

    public Image getBackImage() {
        return backImage;
    }

    public Image getLightImage() {
        return lightImage;
    }

    public Image getMessageImage(int i) {
        return messageImages[i];
    }

    public void loadMenuImages() {
        balloonImages = new Image[2];
        // Each menu group has its own try, so a missing balloon file does not stop the diva, arrow
        // or title loads.
        try {
            for (int i = 0; i < balloonImages.length; i++) {
                balloonImages[i] = Image.createImage("/image/m_balloon" + i + ".png");
            }
        } catch (IOException e) {
        }
        menuDivaImages = new Image[6];
        try {
            for (int i = 0; i < menuDivaImages.length; i++) {
                menuDivaImages[i] = Image.createImage("/image/m_diva" + i + ".png");
            }
        } catch (IOException e) {
        }

        menuArrowImages = new Image[4];
        try {
            for (int i = 0; i < menuArrowImages.length; i++) {
                menuArrowImages[i] = Image.createImage("/image/m_arrow" + i + ".png");
            }
        } catch (IOException e) {
        }
        try {
            titleImage = Image.createImage("/image/m_title.png");
        } catch (IOException e) {
        }
    }

    public Image getTitleImage() {
        return titleImage;
    }

    public Image getMenuDivaImage(int i) {
        return menuDivaImages[i];
    }

    public Image getBalloonImage(int i) {
        return balloonImages[i];
    }

    public Image getMenuArrowImage(int i) {
        return menuArrowImages[i];
    }

    public void loadLayerImages() {
        try {
            // If l_back fails, l_press is never tried.
            layerBackImage = Image.createImage("/image/l_back.png");
            layerPressImage = Image.createImage("/image/l_press.png");
        } catch (IOException e) {
        }
    }

    public Image getLayerBackImage() {
        return layerBackImage;
    }

    public Image getLayerPressImage() {
        return layerPressImage;
    }
}
