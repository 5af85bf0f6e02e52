/*
 * Contract for a component that is initialized with an IEnv and reports its run status, built on
 * IBase's type code. The nested RunStatus enum lists the unknown, initializing, running and failed
 * states, and converts each to and from a fixed int code and a lowercase string. Unmatched input
 * in either direction falls back to rsUnknow, -1 or unknow, so every constant round-trips through
 * both forms.
 */
package com.welterio.base.component;

import com.welterio.base.IBase;
import com.welterio.base.env.IEnv;

public interface IComponent extends IBase {

    public enum RunStatus {

        rsUnknow,
        rsInitializing,
        rsRunning,
        rsFailed;
        /**
         * Codes 1 to 3 cover the known states; values such as 0, -1 or 7 all become rsUnknow.
         */
        public static final int UNKNOW = -1;
        public static final int INITIALIZING = 1;
        public static final int RUNNING = 2;
        public static final int FAILED = 3;
        
        public static final String STR_UNKNOW = "unknow";
        public static final String STR_INITIALIZING = "initializing";
        public static final String STR_RUNNING = "running";
        public static final String STR_FAILED = "failed";
        
        /**
         * Matching is exact and case-sensitive: running gives rsRunning, but Running gives
         * rsUnknow. A null str throws NullPointerException.
         */
        public static RunStatus ConvertTo(String str) {
            return str.equals(STR_INITIALIZING) ? rsInitializing
                    : str.equals(STR_RUNNING) ? rsRunning
                    : str.equals(STR_FAILED) ? rsFailed
                    : rsUnknow;
        }

        public static RunStatus ConvertTo(int i) {
            switch (i) {
                case INITIALIZING: {
                    return rsInitializing;
                }
                case RUNNING: {
                    return rsRunning;
                }
                case FAILED: {
                    return rsFailed;
                }
                default: {
                    return rsUnknow;
                }

            }
        }

        public static String ConvertToString(RunStatus type) {
            switch (type) {
                case rsInitializing: {
                    return STR_INITIALIZING;
                }
                case rsRunning: {
                    return STR_RUNNING;
                }
                case rsFailed: {
                    return STR_FAILED;
                }

                default: {
                    return STR_UNKNOW;
                }
            }
        }

        public static int ConvertToInt(RunStatus type) {
            switch (type) {
                case rsInitializing: {
                    return INITIALIZING;
                }
                case rsRunning: {
                    return RUNNING;
                }
                case rsFailed: {
                    return FAILED;
                }
                default: {
                    return UNKNOW;
                }
            }
        }
    }

    /**
     * Reports success as a boolean and may also throw Exception, so callers must handle both
     * failure paths.
     */
    public boolean Init(IEnv env) throws Exception;

    RunStatus getRunStatus();
    
}
