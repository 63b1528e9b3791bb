/*
 * The MIDlet entry point: it records itself statically, builds the single GameCanvas on the first
 * startApp and makes it current, while destroyApp only raises the canvas quit flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏的 MIDlet：创建唯一的 GameCanvas 并显示
 */
public class SanGuo extends MIDlet {

    public static SanGuo midlet;
    static GameCanvas canvas;

    public SanGuo() {
        midlet = this;
    }

    protected void startApp() {
        // A resume after pauseApp keeps the existing canvas.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.quitting = true;
    }
}
