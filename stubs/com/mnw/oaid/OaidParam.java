// Stand-in for the device OAID service (com.mnw.oaid, not served by the registries here): the id
// it answers.
package com.mnw.oaid;

public class OaidParam {
    private final String oaid;

    public OaidParam(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }

    @Override
    public String toString() {
        return "OaidParam{oaid='" + oaid + "'}";
    }
}
