/*
 * Names the MESSAGE component and sets its version to major 0, minor 2.
 */
package com.welterio.message;

import com.welterio.base.version.impl.BaseVersion;

public final class Version extends BaseVersion {

    public String getName() {
        return "MESSAGE";
    }

    protected void InitVersion(VersionInfo iv) {

        iv.major = 0;
        iv.minor = 2;
    }
}
