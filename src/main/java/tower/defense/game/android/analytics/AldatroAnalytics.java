/*
 * Maps each game event name and its string properties onto one Aldatro call. Level events parse
 * the level property into an int for the typed level calls. Currency earn and spend events send
 * just their amount, ad events their placement and technology events their technology as the
 * single value. Any other name sends the whole map as text through mapper. onCreate initialises
 * Aldatro with the application context kept by the constructor, and pause and resume report focus
 * and pause state.
 */
package tower.defense.game.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.aldatro.Aldatro;

import java.util.Map;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.RevenueParams;
import lv.yarr.functional.Mapper;

/**
 * Forwards game events to Aldatro. Only logEvent and the lifecycle callbacks do anything;
 * revenue, user identity and GDPR changes are ignored.
 */
public class AldatroAnalytics extends Analytics<Map<String, String>> implements AndroidLifecycleListener {
        /**
         * Taken from the activity at construction and used only by onCreate.
         */
        private final Context appContext;
        private final Mapper<Map<String, String>, String> mapper;

        public AldatroAnalytics(Activity activity) {
            appContext = activity.getApplicationContext();

            // Turns a property map into its toString text, or into an empty string for null; only
            // the default branch uses it.
            mapper = properties -> {
                if (properties != null) {
                    return properties.toString();
                }
                return "";
            };
        }

        @Override
        public void logEvent(String event, Map<String, String> properties) {
            String mode = null;
            // properties must be non-null, since containsKey is called before any case is chosen.
            if (properties.containsKey("game_mode")) {
                mode = properties.get("game_mode");
            }
            switch (event) {
                case "LevelStarted":
                    // Integer.valueOf throws NumberFormatException if level is absent or not
                    // numeric, and the same holds for the next two cases.
                    int actualLevel = Integer.valueOf(properties.get("level"));
                    Aldatro.LevelStart(actualLevel);
                    break;
                case "LevelCompleted":
                    actualLevel = Integer.valueOf(properties.get("level"));
                    Aldatro.LevelComplete(actualLevel, null);
                    break;
                case "LevelFailed":
                    actualLevel = Integer.valueOf(properties.get("level"));
                    Aldatro.LevelFail(actualLevel, null);
                    break;

                case "PremiumEarn":
                    String source = properties.get("source");
                    String amountOfPremium = properties.get("amount");
                    String totalPremiumResource = properties.get("total");
                    // Only the amount string is sent as the event value; for example an amount of
                    // 50 arrives as "50" under the event name PremiumEarn.
                    Aldatro.SendEvent(event, amountOfPremium);
                    break;

                case "SoftEarn":
                    source = properties.get("source");
                    String amountOfSoft = properties.get("amount");
                    String totalSoftResource = properties.get("total");
                    Aldatro.SendEvent(event, amountOfSoft);
                    break;

                case "SoftSpend":
                    source = properties.get("source");
                    amountOfSoft = properties.get("amount");
                    totalSoftResource = properties.get("total");
                    Aldatro.SendEvent(event, amountOfSoft);
                    break;

                case "PremiumSpend":
                    source = properties.get("source");
                    amountOfPremium = properties.get("amount");
                    totalPremiumResource = properties.get("total");
                    Aldatro.SendEvent(event, amountOfPremium);
                    break;

                // The four ad events share one branch and send the placement property as their
                // value.
                case "int_shown":
                case "int_start":
                case "rew_shown":
                case "rew_start":
                    String unityPlacement = properties.get("placement");
                    Aldatro.SendEvent(event, unityPlacement);
                    break;

                case "TechnologyUnlocked":
                    String technologyEvent = properties.get("technology");
                    Aldatro.SendEvent(event, technologyEvent);
                    break;

                // Reads the same technology key as TechnologyUnlocked but keeps its own event
                // name.
                case "TechnologyUpgradeUnlocked":
                    String upgradeEvent = properties.get("technology");
                    Aldatro.SendEvent(event, upgradeEvent);
                    break;

                default:
                    // Unlisted events send the map's toString text, for example {a=1} for a map
                    // with one entry.
                    Aldatro.SendEvent(event, mapper.apply(properties));
                    break;
            }
        }

        @Override
        public void logRevenue(String event, RevenueParams revenue) {
        }

        @Override
        public void identifyUser(Map<String, String> properties) {
        }

        @Override
        public void onCreate(Application application) {
            // Uses the context captured in the constructor rather than the application passed in.
            Aldatro.Init(appContext);
        }

        @Override
        public void onStart(Application application) {
        }

        @Override
        public void onPause(Application application) {
            // Pause reports loss of focus and then pause. Resume reports the end of the pause and
            // then focus regained.
            Aldatro.OnApplicationFocus(false);
            Aldatro.OnApplicationPause(true);
        }

        @Override
        public void onResume(Application application) {
            Aldatro.OnApplicationPause(false);
            Aldatro.OnApplicationFocus(true);
        }

        @Override
        public void onGdprSettingChanged(boolean isAllow) {
        }
    }
