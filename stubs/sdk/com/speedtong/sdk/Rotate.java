// Stand-in for the speedtong/CCP VoIP SDK (camera rotation).
package com.speedtong.sdk;

public enum Rotate { Rotate_Auto }
