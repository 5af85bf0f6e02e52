/*
 * A version number with a list of Doctor objects that starts null; not Serializable.
 */
package com.welterio.data;

import java.util.List;

public class MyDoctors {

	public int version;
	public List<Doctor> doctorList = null;
		
}
