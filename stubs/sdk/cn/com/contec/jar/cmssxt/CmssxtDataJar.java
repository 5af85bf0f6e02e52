// Stand-in for the Contec CMSSXT glucose-meter SDK (one reading).
package cn.com.contec.jar.cmssxt;

public class CmssxtDataJar {
    public double m_data; // mmol/L
}
