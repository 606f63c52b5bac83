package com.telrotra.shooting.resources;

/**
 * For easier access to the resources.
 */
public final class R {

    private R() {
        // This is just for resource ids.
    }

    public static final class string {

        private string() {
            // This is just for resource ids.
        }

        public static final int app_name = 0x7f090000;

    }
}
