/*
 * Holds PROPATH variable values by name, seeded with non-empty DLC and ROOT, with each value
 * stored through put forward-slashed for substitution into paths.
 */
package com.galletro.gradle.abl.propath

/**
 * USed to store PROPATH variables and map values.
 *
 */
class PropathVariables extends HashMap<String, String> {
    
    private String DLC
    private String ROOT
    
    PropathVariables(String dlc, String root) {
        if (dlc==null || dlc.isEmpty()) {
            throw new Exception("DLC can't be empty")
        }
        if (root==null || root.isEmpty()) {
            throw new Exception("ROOT can't be empty")
        }
        // The fields keep the raw values while the map gets forward-slashed copies, so "c:\dlc"
        // reads back unchanged from getDLC but as "c:/dlc" from the map.
        DLC = dlc
        ROOT = root
        this.put('DLC', dlc)
        this.put('ROOT', root)
    }

    String getDLC() {
        DLC
    }

    String getROOT() {
        ROOT
    }
    
    def setWork(String work) {
        WORK = work
    }
    
    def setRcode(String rcode) {
        RCODE = rcode
    }
    
    /**
     * enforce all PROPATH values to be directory separator neutral
     * Portable to all platforms forward slash
     */
    @Override
    String put(String key, String value) {
        return super.put(key, PropathUtil.getForwardSlashed(value))
    }
}
