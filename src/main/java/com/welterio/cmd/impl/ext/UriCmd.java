/*
 * Single command addressed by a URI string, carrying an arbitrary data object with an integer
 * data-type code and a URI mode; it reports ctUri as its command type.
 */
package com.welterio.cmd.impl.ext;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.impl.Cmd;

public final class UriCmd extends Cmd implements IUriCmd
{
	private String uri = null;
	private int dataType = UNKNOW_DATE_TYPE;
	private Object data = null;
	/**
	 * Defaults to umPost unless setUriMode changes it.
	 */
	private UriMode uriMode = UriMode.umPost;
	
	@Override
	public String getURI() { return this.uri; }
	public void setURI(String uri) { this.uri = uri; }
	
	@Override
	public int getDataType() { return this.dataType; }
	public void setDataType(int type) { this.dataType = type; }
	
	@Override
	public Object getData() { return this.data; }
	public void setData(Object obj) { this.data = obj; }		
	
	@Override
	public CmdType getCmdType() { return ICmd.CmdType.ctUri; }
	
	@Override
	public UriMode getUriMode() { return this.uriMode; }
	public void setUriMode(UriMode mode) { this.uriMode = mode; }	
}
