/*
 * Plain holder grouping a parameter map, a key string and a file.
 */
package com.welterio.cmd.impl.ext;

import java.io.File;
import java.util.Map;

public class HttpParamKeyForFileFile
{
	public Map<String, String> params = null;
	public String keyForFile = null;		
	public File file = null;
}
