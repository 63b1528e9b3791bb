import java.lang.reflect.InvocationTargetException;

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
            Thread.sleep(300);
            // Another screen takes the display: the game pauses (hideNotify) and the emulator
            // stops painting it; GameHarness.boot resumes it.
            Display.getDisplay(midlet).setCurrent(new Form(""));
            Thread.sleep(500);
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
