/*
 * Single-method callback through which code hands a Bundle to a listener.
 */
package com.welterio.common.opendialog;

import android.os.Bundle;

public interface CallbackBundle 
{
    public void callback(Bundle bundle);
}
