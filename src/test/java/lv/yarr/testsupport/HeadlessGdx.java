package lv.yarr.testsupport;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Starts libGDX's headless backend once per test JVM, with a GL20 that answers "compiled" and
 * "linked" and hands out non-zero object names, so SpriteBatch and ShaderProgram construct.
 */
public final class HeadlessGdx {
    private static HeadlessApplication application;

    private HeadlessGdx() {
    }

    public static synchronized void start() {
        if (application == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // No render loop: tests drive the code on their own thread.
            config.updatesPerSecond = -1;
            application = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
        Gdx.gl = Gdx.gl20 = glStub();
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
