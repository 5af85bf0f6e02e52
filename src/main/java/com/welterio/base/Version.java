/*
 * Supplies the name BASE and version numbers major 0, minor 9 through the BaseVersion overrides.
 */
package com.welterio.base;

import com.welterio.base.version.impl.BaseVersion;

public final class Version extends BaseVersion {

    @Override
    public String getName() {
        return "BASE";
    }

    @Override
    protected void InitVersion(VersionInfo verInfo) {
        verInfo.major = 0;
        verInfo.minor = 9;
    }
}
