/*
 * Lookup contract that maps a constant key to its string value.
 */
package com.valrotra.authentication.service.projectConstants;

public interface DBProjectConstantLoader {
    String getValueFor(String key);
}
