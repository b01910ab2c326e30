package tower.defense.game.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.pay.android.googlebilling.VerifiedPurchaseManagerGoogleBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import lv.yarr.defence.App;

/**
 * The launcher as far as it runs under Robolectric: libGDX's Android backend stops in initialize()
 * (Robolectric has no EGL), after the launcher has made the App.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void theLauncherMakesTheAppWithTheAndroidResolverAndTheVerifiedStore() throws Exception {
        App before = App.isInst() ? App.inst() : null;
        try {
            Robolectric.buildActivity(AndroidLauncher.class).create();
        } catch (UnsatisfiedLinkError noEgl) {
            // libGDX's GL surface needs the device's EGL.
        }

        App app = App.inst();
        assertNotSame(before, app);
        assertFalse(app.getParams().debug);
        assertTrue(app.getActionResolver() instanceof AndroidActionResolver);
        Field store = App.class.getDeclaredField("purchaseManager");
        store.setAccessible(true);
        assertTrue(store.get(app) instanceof VerifiedPurchaseManagerGoogleBilling);
    }
}
