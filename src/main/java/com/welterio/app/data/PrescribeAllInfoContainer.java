/*
 * Serializable holder pairing a PatientBaseInfo with a PatientProgessAllInfo; the fixed
 * serialVersionUID keeps its serialized form compatible.
 */
package com.welterio.app.data;

import com.welterio.data.PatientBaseInfo;
import com.welterio.data.PatientProgessAllInfo;

import java.io.Serializable;

public class PrescribeAllInfoContainer implements Serializable {
    private static final long serialVersionUID = -959134593685580698L;

    public PatientBaseInfo patientBaseInfo;
    public PatientProgessAllInfo patientProgressAllInfo;
}
