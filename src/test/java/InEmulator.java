import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test method on the copy of its class that MicroEmulator's MIDlet class loader loads,
 * so the test sees the same GameCanvas, SaveData, ... as the running game. The game is started
 * once per JVM by the emulator (SanGuo creates and shows the canvas); the canvas is then hidden
 * so that only the test paints frames.
 */
public class InEmulator extends BlockJUnit4ClassRunner {

    static ClassLoader loader;
    static Object instance;

    public InEmulator(Class<?> klass) throws InitializationError {
        super(klass);
    }

    static synchronized ClassLoader boot() throws Exception {
        if (loader == null) {
            Headless.main(new String[] {"SanGuo"});
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            loader = midlet.getClass().getClassLoader();
            // Another screen takes the display: the game pauses (hideNotify) and the emulator
            // stops painting it; GameHarness.boot resumes it.
            Field field = loader.loadClass("SanGuo").getDeclaredField("canvas");
            field.setAccessible(true);
            Canvas canvas = (Canvas) field.get(null);
            for (int i = 0; i < 200 && !canvas.isShown(); i++) {
                Thread.sleep(50);
            }
            Display.getDisplay(midlet).setCurrent(new Form(""));
            Field hidden = loader.loadClass("GameCanvas").getField("hidden");
            for (int i = 0; i < 200 && !hidden.getBoolean(null); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
        }
        return loader;
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                Class<?> c = boot().loadClass(getTestClass().getName());
                if (instance == null || instance.getClass() != c) {
                    instance = c.getDeclaredConstructor().newInstance();
                }
                try {
                    c.getMethod(method.getName()).invoke(instance);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }
}
