// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.contribution;

import java.net.URL;

public interface DaemonContribution {
    enum State { RUNNING, STOPPED, ERROR }

    void installResource(URL url);

    void start();

    void stop();

    State getState();
}
