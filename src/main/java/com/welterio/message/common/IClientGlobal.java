package com.welterio.message.common;

import com.welterio.base.data.IData;

/**
  * data stored in the client cache to record the state.<br>
  */
public interface IClientGlobal extends IData {

}
