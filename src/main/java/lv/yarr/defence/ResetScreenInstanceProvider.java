/*
 * Contract that returns a newly created screen of type T, used for resets.
 */
package lv.yarr.defence;

import com.soldatix.common.screenmanager.Screen;

public interface ResetScreenInstanceProvider<T extends Screen> {
    T createResetScreenInstance();
}
