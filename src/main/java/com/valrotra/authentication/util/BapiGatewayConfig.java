/*
 * Supplies gateway settings from two sources. Static methods read the bapiGatewayConfig resource
 * bundle, while instance methods fetch JWT and core API settings through the injected database
 * constant loader. Only the instance methods therefore need a Spring-managed bean.
 */
package com.valrotra.authentication.util;

import com.valrotra.authentication.service.projectConstants.BushchatDBProjectConstantLoader;

import java.util.ResourceBundle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class BapiGatewayConfig {
    /**
     * Loaded once when the class initializes. getString throws MissingResourceException for an
     * absent key, so the static getters fail rather than fall back to a default.
     */
    public static final ResourceBundle props = ResourceBundle.getBundle("bapiGatewayConfig");

    @Autowired
    private BushchatDBProjectConstantLoader bushchatDBProjectConstantLoader;

    // Any value other than TRUE or FALSE is treated as false
    public static Boolean isRemoteRegistrationAllowed() {
        String propVal = props.getString("isRemoteRegistrationAllowed");

        // Case is ignored, so both True and true give true.
        return (!"FALSE".equalsIgnoreCase(propVal) && !"TRUE".equalsIgnoreCase(propVal)) ? false : Boolean.valueOf(propVal);
    }

    public static boolean isAllowedRemoteShutdown() {
        String propVal = props.getString("allowRemoteShutdown");

        return (!"FALSE".equalsIgnoreCase(propVal) && !"TRUE".equalsIgnoreCase(propVal)) ? false : Boolean.valueOf(propVal);
    }

    public static String getSubmissionURL(){
        String propVal = props.getString("submitURL");
        if(propVal != null && !propVal.isEmpty()){
            return propVal;
        }
        throw new RuntimeException("SubmitURL is not set !");
    }

    public String getJWTSecretKey() {
        // Values come back exactly as stored, and a missing key gives null rather than an
        // exception.
        return bushchatDBProjectConstantLoader.getValueFor("jwt.secret");
    }

    public String getJWTValidityTime() {
        return bushchatDBProjectConstantLoader.getValueFor("jwt.validity.sec");
    }

    public String getCoreAPIHostAddress() {
        return bushchatDBProjectConstantLoader.getValueFor("core.api.host.address");
    }

}
