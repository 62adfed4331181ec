// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.domain;

/** The host hands in its API objects with install() before it starts a bundle. */
public final class URCapAPIFacade {
    private static SystemAPI systemAPI;
    private static URCapAPI urCapAPI;

    private URCapAPIFacade() {
    }

    public static void install(SystemAPI system, URCapAPI api) {
        systemAPI = system;
        urCapAPI = api;
    }

    public static SystemAPI getSystemAPI() {
        return systemAPI;
    }

    public static URCapAPI getURCapAPI() {
        return urCapAPI;
    }
}
