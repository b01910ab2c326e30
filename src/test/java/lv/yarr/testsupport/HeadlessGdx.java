package lv.yarr.testsupport;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Starts libGDX's headless backend once per test JVM, with a GL20 that answers "compiled" and
 * "linked" and hands out non-zero object names, so SpriteBatch and ShaderProgram construct, and a
 * phone-sized screen whose frames last {@link #FRAME} seconds. Tests drive the code on their own
 * thread; {@link #frame(com.badlogic.gdx.ApplicationListener)} renders one frame.
 */
public final class HeadlessGdx {
    public static final float FRAME = 1 / 30f;
    public static final int WIDTH = 414, HEIGHT = 736;

    private static HeadlessApplication application;

    private HeadlessGdx() {
    }

    public static synchronized void start() {
        if (application == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // No render loop: tests drive the code on their own thread.
            config.updatesPerSecond = -1;
            // The backend keeps preferences under the user's home; each test JVM gets its own
            // folder there, removed when the JVM ends.
            String preferences = ".prefs-test-" + ProcessHandle.current().pid();
            config.preferencesDirectory = preferences + File.separator;
            File folder = new File(System.getProperty("user.home"), preferences);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> new FileHandle(folder).deleteDirectory()));
            application = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
        Gdx.graphics = new MockGraphics() {
            @Override
            public float getDeltaTime() {
                return FRAME;
            }

            @Override
            public int getWidth() {
                return WIDTH;
            }

            @Override
            public int getHeight() {
                return HEIGHT;
            }

            @Override
            public int getBackBufferWidth() {
                return WIDTH;
            }

            @Override
            public int getBackBufferHeight() {
                return HEIGHT;
            }
        };
        Gdx.gl = Gdx.gl20 = glStub();
    }

    /** Renders one frame of the listener and runs what was posted to the application. */
    public static void frame(com.badlogic.gdx.ApplicationListener listener) {
        listener.render();
        application.executeRunnables();
    }

    /** Empties every preferences file the application has opened, as on a fresh install. */
    @SuppressWarnings("unchecked")
    public static void clearPreferences() {
        try {
            Field field = HeadlessApplication.class.getDeclaredField("preferences");
            field.setAccessible(true);
            for (Preferences preferences : ((ObjectMap<String, Preferences>) field.get(application)).values()) {
                preferences.clear();
                preferences.flush();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static GL20 glStub() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "glGetShaderiv":
                case "glGetProgramiv":
                    int pname = (Integer) args[1];
                    boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                    ((IntBuffer) args[2]).put(0, ok ? 1 : 0);
                    return null;
                case "glGetIntegerv":
                    ((IntBuffer) args[1]).put(0, 4096);
                    return null;
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "toString":
                    return "GL20 test stub";
                default:
                    break;
            }
            Class<?> type = method.getReturnType();
            if (type == int.class) return 1;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
    }
}
