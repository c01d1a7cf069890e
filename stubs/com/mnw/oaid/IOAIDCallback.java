// Stand-in for the device OAID service (com.mnw.oaid, not served by the registries here): the
// callback that receives the device's id.
package com.mnw.oaid;

public interface IOAIDCallback {
    void onOaidResult(OaidParam oaidParam, String message);
}
