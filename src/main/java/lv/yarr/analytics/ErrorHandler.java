/*
 * Receives exceptions caught during analytics dispatch; IGNORE_ERRORS drops them.
 */
package lv.yarr.analytics;

public interface ErrorHandler {
    void handleError(Exception error);

    ErrorHandler IGNORE_ERRORS = new ErrorHandler() {
        @Override
        public void handleError(Exception error) {
            // ignore errors
        }
    };
}
